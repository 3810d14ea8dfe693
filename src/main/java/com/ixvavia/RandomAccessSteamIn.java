package com.ixvavia;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;

/**
 * Reads a file as one stream of bits, most significant bit of each byte first, from any bit
 * position. Values wider than a bit are read most significant bit first too.
 */
public class RandomAccessSteamIn {
    private RandomAccessFile file;
    private final byte[] buffer = new byte[8192];
    /**
     * -1 means nothing is buffered yet. Otherwise the buffer holds file bytes bufferStart to
     * bufferStart + bufferLength - 1.
     */
    private long bufferStart = -1;
    private int bufferLength;
    private long bitOffset;

    public void setFile(String path) throws IOException {
        close();
        file = new RandomAccessFile(path, "r");
        // Drop the previous file's buffer, or its bytes would be served for the new file.
        bufferStart = -1;
        bitOffset = 0;
    }

    public boolean readBoolean() {
        long bytePos = bitOffset >>> 3;
        // The file is read again only when the byte lies outside the buffer, so seeking back
        // inside it costs no read.
        if (bufferStart < 0 || bytePos < bufferStart || bytePos >= bufferStart + bufferLength) {
            try {
                file.seek(bytePos);
                bufferLength = file.read(buffer);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // read returns -1 at the end of the file, so reading a bit past the end throws instead
            // of giving 0.
            if (bufferLength <= 0) {
                throw new UncheckedIOException(new IOException("Read past the end of the file"));
            }
            bufferStart = bytePos;
        }
        // Example: bitOffset 11 is byte 1, shifted right by 7 - 3 = 4, the fifth bit from the top.
        int bit = (buffer[(int) (bytePos - bufferStart)] >> (7 - (int) (bitOffset & 7))) & 1;
        bitOffset++;
        return bit == 1;
    }

    // 8 bits as an unsigned value, 0 to 255
    public char readChar() {
        return (char) readBits(8);
    }

    public int readInt() {
        return readBits(32);
    }

    public int getBitOffset() {
        return (int) bitOffset;
    }

    // Moves to the absolute bit baseBit + relBit.
    public void seek(int relBit, int baseBit) {
        // The buffer is not touched here; the next readBoolean checks whether the new position is
        // still inside it.
        bitOffset = (long) baseBit + relBit;
    }

    public void close() throws IOException {
        if (file != null) {
            file.close();
            file = null;
        }
    }

    private int readBits(int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            // With 32 bits the first bit read lands in the sign, so values of 2^31 and more come
            // out negative.
            value = (value << 1) | (readBoolean() ? 1 : 0);
        }
        return value;
    }
}
