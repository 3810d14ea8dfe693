/*
 * Robolectric tests for the settings screen. They cover stored preferences and their effect on the
 * word page, confirmation dialogs before data is cleared, the language spinner, the help snackbar,
 * the copy-notification type and its watcher service, and the dictionary data download. For
 * downloads, fileServer serves files from a local folder over loopback HTTP, and listDownloads
 * registers those files in the Firestore "download_info" collection that the download flow reads.
 * Each test resets the database and clears Firestore's local persistence first. The helpers open,
 * confirm and confirmIfAsked put waitFor passes between actions, so dialogs and background work
 * can settle before the next check.
 */
package com.tormetor.mywordlist.free;

import static com.tormetor.mywordlist.free.TestStore.off;
import static com.tormetor.mywordlist.free.TestStore.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.sun.net.httpserver.HttpServer;
import com.tormetor.mywordlist.free.db.DataRepository;
import com.tormetor.mywordlist.free.db.entity.DictWordExtraEntity;
import com.tormetor.mywordlist.free.db.entity.HistoryEntity;
import com.tormetor.mywordlist.free.db.entity.WordEntity;
import com.tormetor.mywordlist.free.ui.activities.SettingsActivity;
import com.tormetor.mywordlist.free.ui.activities.WordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private DataRepository repository;

    @Before
    public void setUp() throws Exception {
        TestStore.freshDatabase();
        TestStore.installData(RuntimeEnvironment.getApplication());
        repository = MyApp.getInstance().getRepository();
        // Clears Firestore's locally persisted data, so download listings added by one test do not
        // appear in the next.
        FirebaseFirestore.getInstance().clearPersistence();
    }

    private static SettingsActivity open() throws InterruptedException {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With a condition that is always true, waitFor returns on its first check; it is called
        // for that single pass before the activity is returned.
        waitFor(() -> true);
        return activity;
    }

    /**
     * Presses the positive button on the newest dialog and waits until that dialog closes. A
     * following confirm then acts on the next dialog, not the same one.
     */
    private static void confirm() throws InterruptedException {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void choicesPersistAndTheWordPageFollowsThem() throws Exception {
        SettingsActivity activity = open();
        ((CheckBox) activity.findViewById(R.id.chk_track_history)).setChecked(false);
        ((CheckBox) activity.findViewById(R.id.chk_show_UK_pronunciation)).setChecked(false);
        ((CheckBox) activity.findViewById(R.id.chkSetGoals)).setChecked(false);
        // Unchecking a box writes its preference right away, without any save step.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("trackHistory", true));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("setGoals", true));

        // A word page opened afterwards follows the choices: the UK pronunciation button is
        // hidden, the US one stays visible, and no history entry is recorded.
        WordActivity word = WordActivityTest.open("cat");
        assertEquals(View.GONE, word.findViewById(R.id.ib_uk_pronunciation).getVisibility());
        assertEquals(View.VISIBLE, word.findViewById(R.id.ib_us_pronunciation).getVisibility());
        assertTrue(TestStore.await(repository.getHistory()).isEmpty());
    }

    @Test
    public void clearingAndDeletingAskFirst() throws Exception {
        off(() -> repository.addHistory(new HistoryEntity("cat", new Date())));
        // The word is moved a spaced-repetition step, so it has a due date that the reset must
        // later clear.
        int dog = off(() -> repository.addWord(new WordEntity("dog", null, new Date(), null, new Date(), null, 0, null, 0, 1)));
        off(() -> repository.updateWordSpacedRep(repository.getWordById(dog), 2));
        MyApp.savedWordFinderText = "Some text";
        SettingsActivity activity = open();

        // Clearing the word finder text takes effect immediately, with no confirmation.
        activity.findViewById(R.id.btn_clear_word_finder_text).performClick();
        assertEquals("", MyApp.savedWordFinderText);

        activity.findViewById(R.id.btn_clear_history).performClick();
        confirm();
        // The checked InterruptedException from await is rethrown unchecked, because the waitFor
        // condition cannot throw it.
        waitFor(() -> {
            try {
                return TestStore.await(repository.getHistory()).isEmpty();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });

        activity.findViewById(R.id.btnResetSpacedRepetition).performClick();
        confirm();
        waitFor(() -> WordActivityTest.wordById(dog).spacedRepDueDate == null);

        // Deleting data needs two confirmations. After the first one the word still exists, and
        // only the second removes it.
        activity.findViewById(R.id.btn_delete_data).performClick();
        confirm();
        assertNotNull(WordActivityTest.wordById(dog));
        confirm();
        waitFor(() -> WordActivityTest.wordById(dog) == null);
    }

    @Test
    public void translationLanguageIsChosenFromTheLanguages() throws Exception {
        SettingsActivity activity = open();
        Spinner languages = activity.findViewById(R.id.sp_languages);
        // The language list loads asynchronously, so the spinner is awaited until it holds all six
        // entries. Entry 2 is German, with code "de".
        waitFor(() -> languages.getAdapter() != null && languages.getAdapter().getCount() == 6);
        languages.setSelection(2);
        waitFor(() -> "de".equals(MyApp.getInstance().getLanguageCode()));
        assertEquals("German", languages.getSelectedItem().toString());
    }

    @Test
    public void helpShowsItsTips() throws Exception {
        SettingsActivity activity = open();
        // Help is reached through the options menu here. It must show a snackbar with some text.
        shadowOf(activity).clickMenuItem(R.id.action_help);
        waitFor(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertTrue(((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().length() > 0);
    }

    @Test
    public void notificationTypeRestartsOrStopsTheWatcher() throws Exception {
        SettingsActivity activity = open();
        // Clears the services started so far, so getNextStartedService below only reports services
        // started by the radio changes.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        ((RadioButton) activity.findViewById(R.id.rb_notification_silent)).setChecked(true);
        assertEquals(MyApp.NOTIFICATION_SILENT, MyApp.getInstance().getCopyNotificationType());
        assertEquals(CBWatcherService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(activity.getString(R.string.notification_silent_msg), ((TextView) activity.findViewById(R.id.tv_notification_explanation)).getText().toString());

        ((RadioButton) activity.findViewById(R.id.rb_notification_none)).setChecked(true);
        assertEquals(MyApp.NOTIFICATION_NONE, MyApp.getInstance().getCopyNotificationType());
        assertNull(shadowOf(activity).getNextStartedService());

        ((RadioButton) activity.findViewById(R.id.rb_notification_notification_permanent)).setChecked(true);
        assertEquals(MyApp.NOTIFICATION_TIMER_PERMANENT, MyApp.getInstance().getCopyNotificationTimerType());
        assertEquals(MyApp.NOTIFICATION_TIMER_PERMANENT, PreferenceManager.getDefaultSharedPreferences(activity).getInt("copy_notification_timer_type", 0));

        // The test button puts a sample sentence on the clipboard, which is what the watcher
        // reacts to.
        activity.findViewById(R.id.btn_test_notification).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("You can copy a word"));
    }

    // Serves the stand-in data files, as the download host does.
    private static final AtomicInteger servedFiles = new AtomicInteger();

    private static HttpServer fileServer(File folder) throws Exception {
        // Port 0 lets the system pick a free port. Binding to loopback keeps the server local to
        // the test.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The request path without its leading slash names a file in the folder; for example,
            // "/def2.dat" maps to folder/def2.dat.
            File file = new File(folder, exchange.getRequestURI().getPath().substring(1));
            if (!file.exists()) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            // The counter goes up only after the body stream is closed, so a counted file was
            // fully sent.
            servedFiles.incrementAndGet();
        });
        server.start();
        return server;
    }

    /**
     * Adds one Firestore document for each of the six data files, giving its name, its URL on the
     * given server, its size in the folder and version 2. File.length returns 0 for a file that is
     * not there.
     */
    private static void listDownloads(String baseUrl, File folder) {
        for (String name : new String[]{"def2.dat", "defx2.dat", "word2.dat", "wordx2.dat", "s2.dat", "insert.txt"}) {
            Map<String, Object> document = new HashMap<>();
            document.put("file_name", name);
            document.put("url", baseUrl + "/" + name);
            document.put("size", new File(folder, name).length());
            document.put("version", 2L);
            FirebaseFirestore.getInstance().collection("download_info").add(document);
        }
    }

    @Test
    public void newDictionaryDataIsDownloadedAndImported() throws Exception {
        File served = new File(TestStore.WORK, "served");
        served.mkdirs();
        for (String name : new String[]{"def2.dat", "defx2.dat", "word2.dat", "wordx2.dat", "s2.dat", "insert.txt"}) {
            Files.copy(TestStore.file(name).toPath(), new File(served, name).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        // An extra "zebra|900" line is appended to insert.txt. After import, a single dictionary
        // entry named zebra proves that the downloaded insert file was applied.
        Files.write(new File(served, "insert.txt").toPath(), "zebra|900\n".getBytes(StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.APPEND);
        HttpServer server = fileServer(served);
        try {
            listDownloads("http://127.0.0.1:" + server.getAddress().getPort(), served);
            // Local data files are removed, and the installed version is set to 1, below the
            // latest. Together these make the download button visible and force every file to be
            // fetched.
            for (File data : RuntimeEnvironment.getApplication().getExternalFilesDir(null).listFiles()) data.delete();
            MyApp.getInstance().setCurrentInstalledDBVersion(1);

            SettingsActivity activity = open();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_download_new_data).getVisibility());
            activity.findViewById(R.id.btn_download_new_data).performClick();
            confirmIfAsked();
            // Completion is recognised by the installed version reaching LATEST_DB_VERSION. After
            // that the button hides, the data files exist and insert.txt is gone once imported.
            waitFor(() -> MyApp.getInstance().getCurrentInstalledDBVersion() == MyApp.LATEST_DB_VERSION);
            assertEquals(View.GONE, activity.findViewById(R.id.btn_download_new_data).getVisibility());
            assertTrue(MyApp.defFile.exists() && MyApp.sentFile.exists());
            assertFalse(new File(activity.getExternalFilesDir(null), "insert.txt").exists());
            assertTrue(MyApp.wordDB.getWordInfo("cat", 0).definition.contains("domesticated"));
            List<DictWordExtraEntity> zebra = TestStore.await(MyApp.getInstance().getDatabase().dictWordDao().getDictWordsOrderByName("zebra", 10));
            assertEquals(1, zebra.size());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failedQueryOrDownloadShowsTheError() throws Exception {
        // With Firestore's network disabled, the query for download listings fails, and the error
        // dialog's message must start with the download error text.
        MyApp.getInstance().setCurrentInstalledDBVersion(1);
        FirebaseFirestore.getInstance().disableNetwork();
        try {
            SettingsActivity activity = open();
            activity.findViewById(R.id.btn_download_new_data).performClick();
            confirmIfAsked();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                    && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(activity.getString(R.string.error_downloading_msg)));
        } finally {
            // The network is re-enabled in finally, so the second half of this test can query
            // again.
            FirebaseFirestore.getInstance().enableNetwork();
        }

        // One file of the six is missing; the others, served after it fails, replace nothing.
        File partial = new File(TestStore.WORK, "partial");
        partial.mkdirs();
        for (String name : new String[]{"def2.dat", "defx2.dat", "word2.dat", "wordx2.dat", "insert.txt"}) {
            Files.copy(TestStore.file(name).toPath(), new File(partial, name).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        // The counter is static and so shared across tests. It is reset so that exactly five
        // served files can be counted here.
        servedFiles.set(0);
        HttpServer server = fileServer(partial);
        try {
            listDownloads("http://127.0.0.1:" + server.getAddress().getPort(), TestStore.WORK);
            for (File data : RuntimeEnvironment.getApplication().getExternalFilesDir(null).listFiles()) data.delete();
            SettingsActivity activity = open();
            activity.findViewById(R.id.btn_download_new_data).performClick();
            confirmIfAsked();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                    && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("There was an error downloading the files."));
            // All five files that exist are still served after the error dialog appears. The pause
            // and the extra pass let any writes still in progress finish before files are checked.
            waitFor(() -> servedFiles.get() == 5);
            Thread.sleep(500);
            waitFor(() -> true);
            // Downloaded files stay under their temporary "-tmp" names and the installed version
            // stays at 1, so a partial download replaces nothing.
            assertTrue(new File(activity.getExternalFilesDir(null), "insert.txt-tmp").exists());
            assertEquals(1, MyApp.getInstance().getCurrentInstalledDBVersion());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Presses the positive button only when a showing dialog has a visible positive button.
     * Otherwise it does nothing, so callers work whether or not the download asks first.
     */
    private static void confirmIfAsked() throws InterruptedException {
        waitFor(() -> true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing() && dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null
                && dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility() == View.VISIBLE) {
            confirm();
        }
    }
}
