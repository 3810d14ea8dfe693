/*
 * Robolectric tests of the import and export screen that send word data out to files and back in.
 * One test exports a report with notes, empties the data, then feeds the report back in through
 * the document picker result and checks the notes, status and group. Another writes the automatic
 * backup with BackupWorker and restores it through the confirmation dialog. The last checks the
 * message shown when no backup exists. Every test starts from a fresh database with data
 * installed.
 */
package com.tormetor.mywordlist.free;

import static com.tormetor.mywordlist.free.TestStore.off;
import static com.tormetor.mywordlist.free.TestStore.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Spinner;
import android.widget.TextView;

import com.tormetor.mywordlist.free.backup.BackupWorker;
import com.tormetor.mywordlist.free.db.DataRepository;
import com.tormetor.mywordlist.free.db.entity.WordEntity;
import com.tormetor.mywordlist.free.db.entity.WordListEntity;
import com.tormetor.mywordlist.free.ui.activities.ImportExportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ImportExportActivityTest {

    private DataRepository repository;

    @Before
    public void setUp() throws Exception {
        TestStore.freshDatabase();
        TestStore.installData(RuntimeEnvironment.getApplication());
        repository = MyApp.getInstance().getRepository();
    }

    /**
     * Adds a learning word and, if listId is not null, links it to that list. Both repository
     * calls run in one off block, so the link uses the id returned by addWord.
     */
    private void addWord(String name, String notes, Integer listId) throws Exception {
        off(() -> {
            int id = repository.addWord(new WordEntity(name, notes, new Date(), null, new Date(), null, 0, null, 0, Util.WORD_STATUS_LEARNING));
            if (listId != null) repository.addListToWord(listId, id);
        });
    }

    private static String result(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_result)).getText().toString();
    }

    /**
     * Callers wait for a substring to appear in tv_result instead of reading the text once after
     * the click.
     */
    private static void waitForResult(Activity activity, String text) throws InterruptedException {
        waitFor(() -> result(activity).contains(text));
    }

    @Test
    public void reportWithNotesImportsBackWithNotesAndGroup() throws Exception {
        // A group named like the study list it was made from.
        int animals = TestStore.addGroup("Animals");
        // These notes contain a line break and double quotes. The report must encode both so that
        // the import can restore them unchanged.
        addWord("cat", "Likes fish.\nSleeps a lot.", animals);
        addWord("dog", "Barks \"woof\".", animals);

        ImportExportActivity activity = Robolectric.buildActivity(ImportExportActivity.class).setup().get();
        ((Spinner) activity.findViewById(R.id.sp_report)).setSelection(2);
        // The spinner was set to position 2 just above. The test expects that choice to write the
        // words, details and notes report file opened below.
        activity.findViewById(R.id.btn_export).performClick();
        waitForResult(activity, "successfully");
        File report = new File(activity.getExternalFilesDir(null), MyApp.REPORT_BACKUP_WORDS_DETAILS_NOTES_FILE_NAME);
        String text = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
        // In the report file, each line break is written as <newline> and each double quote as
        // <quote>.
        assertTrue(text.contains("cat") && text.contains("Likes fish.<newline>Sleeps a lot."));
        assertTrue(text.contains("dog") && text.contains("Barks <quote>woof<quote>."));

        // The group links and the user's word data are emptied, so the import has to recreate both
        // words. The null check below confirms that cat is gone.
        off(() -> {
            repository.removeAllWordsFromWordList(animals);
            repository.deleteWordsUserData();
        });
        assertNull(off(() -> repository.getWordByName("cat")));

        activity.findViewById(R.id.btn_import).performClick();
        // Import first starts an ACTION_OPEN_DOCUMENT picker. The test answers it with a file Uri
        // for the exported report, as if the user had picked that file.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(report)));
        // Two records, cat and dog, must come back from the report.
        waitForResult(activity, "Import completed successfully. Total added/updated records: 2");

        WordEntity cat = off(() -> repository.getWordByName("cat"));
        assertEquals("Likes fish.\nSleeps a lot.", cat.notes);
        assertEquals(Util.WORD_STATUS_LEARNING, cat.statusId);
        assertEquals("Barks \"woof\".", off(() -> repository.getWordByName("dog")).notes);
        assertGroupHolds("Animals", 2);
    }

    /**
     * Looks the group up by name, checks that it is a custom list, and checks how many words the
     * repository links to it.
     */
    private void assertGroupHolds(String name, int words) throws Exception {
        WordListEntity group = off(() -> repository.getWordListByName(name));
        assertEquals(MyApp.WORD_LIST_CUSTOM, group.wordListTypeId);
        assertEquals(words, TestStore.await(repository.getCustomWordsByListId(group.id)).size());
    }

    @Test
    public void restoreBringsBackTheAutomaticBackup() throws Exception {
        int animals = TestStore.addGroup("Animals");
        // Thirty words with notes give the backup real content. The same count must appear in the
        // restore message below.
        for (int i = 0; i < 30; i++) addWord("word" + i, "A note long enough to fill the backup.", animals);
        new BackupWorker(RuntimeEnvironment.getApplication()).writeBackupFiles();
        File backup = new File(RuntimeEnvironment.getApplication().getFilesDir(), MyApp.BACKUP_ZIP_DATA_FILE_NAME);
        waitFor(backup::exists);
        // Only the group links are removed, so the restore must link all thirty words to Animals
        // again.
        off(() -> repository.removeAllWordsFromWordList(animals));

        ImportExportActivity activity = Robolectric.buildActivity(ImportExportActivity.class).setup().get();
        activity.findViewById(R.id.btn_restore).performClick();
        // Restore asks for confirmation first; the positive button starts it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForResult(activity, "Total added/updated records: 30");
        assertEquals("A note long enough to fill the backup.", off(() -> repository.getWordByName("word7")).notes);
        assertGroupHolds("Animals", 30);
    }

    @Test
    public void restoreWithoutBackupSaysSo() {
        ImportExportActivity activity = Robolectric.buildActivity(ImportExportActivity.class).setup().get();
        activity.findViewById(R.id.btn_restore).performClick();
        // The test asserts without waiting, so this message must already be set when the click
        // returns.
        assertTrue(result(activity).startsWith("No backup was found."));
    }
}
