/*
 * Writes a list of files into one archive, or extracts an archive into a folder, while reporting
 * progress. zip sends the file count as the maximum, then opens the archive and streams each file
 * into its own entry through the shared copy loop, reporting after each one. unzip sends the entry
 * count, then checks, creates and fills each entry's target in the same way. Both operations pass
 * the same tag with every report. A listener only hears the calls made after it is set, and a
 * missing listener is skipped.
 */
package com.tormetor.mywordlist.free.backup;

import com.tormetor.mywordlist.free.ui.OnTaskProgressSetMax;
import com.tormetor.mywordlist.free.ui.OnTaskProgressUpdated;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zips files under their base names and unzips them into a folder, reporting the number of
 * entries and the progress through the two listeners when they are set.
 */
public class ZipManager {
    /**
     * Sent with every maximum and progress report, whether zipping or unzipping.
     */
    private static final String TASK = "zip";
    private OnTaskProgressSetMax mProgressSetMax;
    private OnTaskProgressUpdated mProgressUpdated;

    public void setOnTaskProgressSetMaxListener(OnTaskProgressSetMax listener) {
        mProgressSetMax = listener;
    }

    public void setOnTaskProgressUpdatedListener(OnTaskProgressUpdated listener) {
        mProgressUpdated = listener;
    }

    public void zip(String[] files, String zipFileName) throws IOException {
        setMax(files.length);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileName))) {
            for (int i = 0; i < files.length; i++) {
                File file = new File(files[i]);
                // Two inputs with the same base name in different folders give the same entry
                // name, and ZipOutputStream throws a ZipException for the duplicate.
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, out);
                }
                out.closeEntry();
                // Counts files finished, so the last report equals the maximum sent at the start.
                progress(i + 1);
            }
        }
    }

    // destDirectory ends with a separator; entries that would land outside it are refused.
    public void unzip(String zipFilePath, String destDirectory) throws IOException {
        File destDir = new File(destDirectory);
        try (ZipFile zip = new ZipFile(zipFilePath)) {
            // size() counts directory entries too, and the loop reports every entry, so the final
            // progress value matches this maximum.
            setMax(zip.size());
            int done = 0;
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                File target = new File(destDir, entry.getName());
                // The added separator keeps a sibling folder from passing by prefix. For example,
                // with dest /a/b, the entry ../b2/x resolves to /a/b2/x, which starts with /a/b
                // but not /a/b/. An entry that resolves to the folder itself also fails.
                if (!target.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
                    throw new IOException("Entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // A file entry may come without entries for its folders, so its parents are
                    // created first.
                    target.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                        copy(in, out);
                    }
                }
                progress(++done);
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 only at the end of the stream, so a read of zero bytes just loops again.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private void setMax(int max) {
        if (mProgressSetMax != null) mProgressSetMax.OnTaskProgressSetMax(TASK, max);
    }

    private void progress(int value) {
        if (mProgressUpdated != null) mProgressUpdated.OnTaskProgressUpdated(TASK, value);
    }
}
