/*
 * Checks that ZipManager.zip stores files from different folders under their base names only, and
 * that unzip into one folder restores their exact bytes. The progress listener must receive 1 and
 * 2 while the two files are zipped, then 1 and 2 again while they are unzipped.
 */
package com.tormetor.mywordlist.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.tormetor.mywordlist.free.backup.ZipManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ZipManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void zipStoresFilesByBaseNameAndUnzipRestoresThem() throws Exception {
        // The two files sit in different folders, so finding both directly in one restore folder
        // shows that only base names were stored.
        File first = new File(folder.newFolder("a"), "words_details_notes.txt");
        File second = new File(folder.newFolder("b"), "word_lists.txt");
        Files.write(first.toPath(), "cat\tLikes fish".getBytes(StandardCharsets.UTF_8));
        Files.write(second.toPath(), "Pets".getBytes(StandardCharsets.UTF_8));
        File zip = new File(folder.getRoot(), "words.zip");
        ZipManager zipManager = new ZipManager();
        List<Integer> progress = new ArrayList<>();
        zipManager.setOnTaskProgressUpdatedListener((task, value) -> progress.add(value));
        zipManager.zip(new String[]{first.getPath(), second.getPath()}, zip.getPath());

        File target = folder.newFolder("restore");
        zipManager.unzip(zip.getPath(), target.getPath() + File.separator);
        assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(new File(target, "words_details_notes.txt").toPath()));
        assertArrayEquals(Files.readAllBytes(second.toPath()), Files.readAllBytes(new File(target, "word_lists.txt").toPath()));
        assertEquals(List.of(1, 2, 1, 2), progress);
    }
}
