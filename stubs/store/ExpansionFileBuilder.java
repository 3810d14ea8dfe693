/*
 * Stand-in for the store's delivery of the dictionary data, which never ships with the app: the
 * store hands it over as an expansion (OBB) zip that the launcher unpacks. This builder writes
 * such a zip from the plain-text sources in stubs/store/data: the dictionary files in the format
 * com.ixvavia.HuffmanDecompress reads (def2.dat, defx2.dat, word2.dat, wordx2.dat), the sentence
 * file s2.dat, and a dataenc.db that the app's Room schema (version 6) opens, holding the
 * dictionary words, inflections, languages and predefined word lists. It also writes insert.txt
 * ("word|rank" lines), the file the dictionary download imports. It needs an Android context for
 * the database, so it runs inside the host (Robolectric), as the tests and the start runner do.
 */
package store;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.tormetor.mywordlist.free.db.AppDatabase;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ExpansionFileBuilder {

    public static final String OBB_NAME = "main.86.com.tormetor.mywordlist.free.obb";
    public static final String[] DATA_FILES = {"def2.dat", "defx2.dat", "word2.dat", "wordx2.dat", "s2.dat", "dataenc.db"};
    private static final int MAX_SENTENCES = 5;
    private static final Map<String, Integer> CODES = new HashMap<>();

    static {
        String[] names = {"pronunciation", "noun", "proper noun", "verb", "adjective", "adverb", "pronoun", "preposition"};
        for (int i = 0; i < names.length; i++) CODES.put(names[i], i + 1);
        CODES.put("conjunction", 90);
        CODES.put("interjection", 16);
        CODES.put("antonyms", 32);
        CODES.put("synonyms", 33);
    }

    /** The dictionary sources shipped with the project. */
    public static File sources() {
        return new File("stubs/store/data");
    }

    /**
     * Writes the data files and insert.txt into workDir and the zip of the data files into
     * obbDir, and returns the zip.
     */
    public static File build(Context context, File sourceDir, File workDir, File obbDir) throws IOException {
        workDir.mkdirs();
        obbDir.mkdirs();
        TreeMap<String, Entry> entries = readDictionary(new File(sourceDir, "dictionary.txt"));
        List<String> sentences = lines(new File(sourceDir, "sentences.txt"));

        ByteArrayOutputStream sentenceText = new ByteArrayOutputStream();
        for (String sentence : sentences) sentenceText.write((sentence + "\n").getBytes(StandardCharsets.UTF_8));
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(workDir, "s2.dat")))) {
            zip.putNextEntry(new ZipEntry("s2.txt"));
            zip.write(sentenceText.toByteArray());
            zip.closeEntry();
        }

        // Entries in String.compareTo order, as the lookup's binary search expects.
        List<byte[]> words = new ArrayList<>();
        List<byte[]> definitions = new ArrayList<>();
        for (Entry entry : entries.values()) {
            words.add(entry.word.getBytes(StandardCharsets.UTF_8));
            StringBuilder record = new StringBuilder(entry.definition);
            List<Integer> offsets = sentenceOffsets(entry.word, sentences);
            for (int offset : offsets) record.append(' ').append(offset);
            entry.sentenceCount = offsets.isEmpty() ? 0 : offsets.size() + 1;
            definitions.add(record.append('\n').toString().getBytes(StandardCharsets.UTF_8));
        }
        int[] wordStarts = writeHuffman(words, new File(workDir, "word2.dat"));
        int[] definitionStarts = writeHuffman(definitions, new File(workDir, "def2.dat"));
        try (DataOutputStream wordx = new DataOutputStream(new FileOutputStream(new File(workDir, "wordx2.dat")));
             DataOutputStream defx = new DataOutputStream(new FileOutputStream(new File(workDir, "defx2.dat")))) {
            int i = 0;
            for (Entry entry : entries.values()) {
                wordx.writeLong(((long) words.get(i).length << 45) | ((long) wordStarts[i] << 19)
                        | ((long) entry.top << 3) | entry.sentenceCount);
                defx.writeInt(definitionStarts[i]);
                i++;
            }
        }

        StringBuilder insert = new StringBuilder();
        for (Entry entry : entries.values()) insert.append(entry.word).append('|').append(entry.rank).append('\n');
        Files.write(new File(workDir, "insert.txt").toPath(), insert.toString().getBytes(StandardCharsets.UTF_8));

        writeDatabase(context, sourceDir, entries, new File(workDir, "dataenc.db"));

        File obb = new File(obbDir, OBB_NAME);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            for (String name : DATA_FILES) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(Files.readAllBytes(new File(workDir, name).toPath()));
                zip.closeEntry();
            }
        }
        return obb;
    }

    private static class Entry {
        String word;
        int rank;
        int top;
        int sentenceCount;
        String definition = "";
    }

    // A definition record: per line a part-of-speech code byte and the text, lines joined by tabs.
    private static TreeMap<String, Entry> readDictionary(File file) throws IOException {
        TreeMap<String, Entry> entries = new TreeMap<>();
        Entry entry = null;
        for (String line : lines(file)) {
            if (line.startsWith("@")) {
                String[] head = line.substring(1).split(" ");
                entry = new Entry();
                entry.word = head[0];
                entry.rank = Integer.parseInt(head[1]);
                entry.top = Integer.parseInt(head[2]);
                entries.put(entry.word, entry);
            } else {
                String[] part = line.split("\\|", 2);
                Integer code = CODES.get(part[0]);
                if (code == null) throw new IOException("Unknown part of speech: " + part[0]);
                entry.definition += (entry.definition.isEmpty() ? "" : "\t") + (char) code.intValue() + part[1];
            }
        }
        return entries;
    }

    /*
     * The first offset is where the word's first example line starts in the sentence text, each
     * later one the distance from the previous example line's start (characters, lines ending in
     * a single newline). At most five.
     */
    private static List<Integer> sentenceOffsets(String word, List<String> sentences) {
        Pattern wholeWord = Pattern.compile("\\b" + Pattern.quote(word) + "\\b", Pattern.CASE_INSENSITIVE);
        List<Integer> offsets = new ArrayList<>();
        int position = 0;
        int previous = 0;
        for (String sentence : sentences) {
            if (offsets.size() < MAX_SENTENCES && wholeWord.matcher(sentence).find()) {
                offsets.add(position - previous);
                previous = position;
            }
            position += sentence.length() + 1;
        }
        return offsets;
    }

    private static class Node implements Comparable<Node> {
        final int symbol;
        final long weight;
        final Node left;
        final Node right;

        Node(int symbol, long weight, Node left, Node right) {
            this.symbol = symbol;
            this.weight = weight;
            this.left = left;
            this.right = right;
        }

        @Override
        public int compareTo(Node other) {
            return Long.compare(weight, other.weight);
        }
    }

    /*
     * One bit stream: the Huffman tree in preorder (1 and an 8-bit byte for a leaf, 0 then the left
     * and the right subtree for an inner node; 0 goes left), a 32-bit record count, then the
     * records' codes. Returns each record's start bit, counted from just after the count.
     */
    private static int[] writeHuffman(List<byte[]> records, File file) throws IOException {
        long[] weights = new long[256];
        for (byte[] record : records) for (byte b : record) weights[b & 0xff]++;
        PriorityQueue<Node> queue = new PriorityQueue<>();
        for (int symbol = 0; symbol < 256; symbol++) {
            if (weights[symbol] > 0) queue.add(new Node(symbol, weights[symbol], null, null));
        }
        while (queue.size() > 1) {
            Node a = queue.poll();
            Node b = queue.poll();
            queue.add(new Node(-1, a.weight + b.weight, a, b));
        }
        Node root = queue.poll();
        String[] codes = new String[256];
        assignCodes(root, "", codes);

        BitWriter out = new BitWriter();
        writeTree(root, out);
        out.write(records.size(), 32);
        int payloadStart = out.count;
        int[] starts = new int[records.size()];
        for (int i = 0; i < records.size(); i++) {
            starts[i] = out.count - payloadStart;
            for (byte b : records.get(i)) {
                for (char bit : codes[b & 0xff].toCharArray()) out.write(bit == '1' ? 1 : 0, 1);
            }
        }
        Files.write(file.toPath(), out.toByteArray());
        return starts;
    }

    private static void assignCodes(Node node, String prefix, String[] codes) {
        if (node.left == null) {
            codes[node.symbol] = prefix;
        } else {
            assignCodes(node.left, prefix + '0', codes);
            assignCodes(node.right, prefix + '1', codes);
        }
    }

    private static void writeTree(Node node, BitWriter out) {
        if (node.left == null) {
            out.write(1, 1);
            out.write(node.symbol, 8);
        } else {
            out.write(0, 1);
            writeTree(node.left, out);
            writeTree(node.right, out);
        }
    }

    // Bits, most significant first, packed into bytes; the last byte is padded with zeros.
    private static class BitWriter {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private int current;
        int count;

        void write(int value, int width) {
            for (int i = width - 1; i >= 0; i--) {
                current = (current << 1) | ((value >>> i) & 1);
                if (++count % 8 == 0) {
                    bytes.write(current);
                    current = 0;
                }
            }
        }

        byte[] toByteArray() {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            all.write(bytes.toByteArray(), 0, bytes.size());
            if (count % 8 != 0) all.write(current << (8 - count % 8));
            return all.toByteArray();
        }
    }

    // The app's own schema through Room, then the dictionary's tables.
    private static void writeDatabase(Context context, File sourceDir, TreeMap<String, Entry> entries, File file) throws IOException {
        file.delete();
        AppDatabase database = Room.databaseBuilder(context, AppDatabase.class, file.getAbsolutePath())
                .setJournalMode(RoomDatabase.JournalMode.TRUNCATE).build();
        SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            for (Entry entry : entries.values()) {
                insert(db, "dict_words", "name", entry.word, "freq", entry.rank);
            }
            for (String line : lines(new File(sourceDir, "inflections.txt"))) {
                String[] pair = line.split(" ");
                insert(db, "inflections", "form", pair[0], "word", pair[1]);
            }
            for (String line : lines(new File(sourceDir, "languages.txt"))) {
                String[] language = line.split("\\|");
                insert(db, "languages", "name", language[0], "code", language[1]);
            }
            long now = System.currentTimeMillis();
            for (String line : lines(new File(sourceDir, "lists.txt"))) {
                String[] list = line.split("\\|");
                long listId = insert(db, "word_lists", "name", list[0], "wordListTypeId", 2, "createDate", now, "updateDate", now);
                for (String word : list[1].split(",")) {
                    insert(db, "word_lists_words", "wordListId", listId, "word", word.trim());
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            database.close();
        }
    }

    private static long insert(SupportSQLiteDatabase db, String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            Object value = columnsAndValues[i + 1];
            if (value instanceof String) values.put((String) columnsAndValues[i], (String) value);
            else values.put((String) columnsAndValues[i], ((Number) value).longValue());
        }
        return db.insert(table, SQLiteDatabase.CONFLICT_ABORT, values);
    }

    // The non-empty lines of a source file, without its "#" comment lines.
    private static List<String> lines(File file) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) lines.add(line);
        }
        return lines;
    }
}
