/*
 * Robolectric tests of the main screen, whose tab 0 shows the user's words, tab 1 the dictionary
 * and tab 2 the study lists. Most tests install data with TestStore.installData and optionally add
 * words. They then start MainActivity and drive the tabs, filters, dialogs and options menu,
 * checking adapter counts, the repository and shared preferences. Other tests cover the first run
 * from the expansion file, the error when that file is absent, and the backup that a second
 * application start schedules.
 */
package com.tormetor.mywordlist.free;

import static com.tormetor.mywordlist.free.TestStore.off;
import static com.tormetor.mywordlist.free.TestStore.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.tormetor.mywordlist.free.db.DataRepository;
import com.tormetor.mywordlist.free.db.entity.WordEntity;
import com.tormetor.mywordlist.free.ui.activities.FlashcardSetupActivity;
import com.tormetor.mywordlist.free.ui.activities.HistoryActivity;
import com.tormetor.mywordlist.free.ui.activities.ImportExportActivity;
import com.tormetor.mywordlist.free.ui.activities.ListContentActivity;
import com.tormetor.mywordlist.free.ui.activities.MainActivity;
import com.tormetor.mywordlist.free.ui.activities.MyWordGroupsActivity;
import com.tormetor.mywordlist.free.ui.activities.SettingsActivity;
import com.tormetor.mywordlist.free.ui.activities.StatsActivity;
import com.tormetor.mywordlist.free.ui.activities.WhatsNewActivity;
import com.tormetor.mywordlist.free.ui.activities.WordActivity;
import com.tormetor.mywordlist.free.ui.activities.WordFinderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Only the database is reset here; each test chooses whether to install data, place the
        // expansion file, or do neither.
        TestStore.freshDatabase();
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static MainActivity startWithData() throws Exception {
        TestStore.installData(RuntimeEnvironment.getApplication());
        return start();
    }

    /**
     * Package-visible shortcut for TestStore.row that matches rows by their tv_word text.
     */
    static View row(RecyclerView list, String word) throws InterruptedException {
        return TestStore.row(list, R.id.tv_word, word);
    }

    /**
     * Returns 0 while no adapter is set, so a wait can start before the list is wired up.
     */
    static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static void addWord(String name, int status) throws Exception {
        off(() -> {
            WordEntity word = new WordEntity(name, null, new Date(), null, new Date(), null, 0, null, 0, status);
            MyApp.getInstance().getRepository().addWord(word);
        });
    }

    @Test
    public void firstRunUnpacksTheExpansionFileAndListsTheDictionary() throws Exception {
        // The expansion file is placed but no data is installed, so starting the activity has to
        // unpack the file.
        TestStore.placeExpansionFile(RuntimeEnvironment.getApplication());
        MainActivity activity = start();
        RecyclerView dictionary = activity.findViewById(R.id.rv_dict_words);
        // The dictionary built from the expansion file must list 14 words.
        waitFor(() -> count(dictionary) == 14);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_dictionary).getVisibility());
        assertTrue(MyApp.defFile.exists() && MyApp.sentFile.exists() && MyApp.dbFile.exists());
        // The read defaults to true when the key is absent, so false shows that the first run was
        // recorded.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("FIRSTRUN", true));
        assertTrue(MyApp.wordDB.getWordInfo("cat", 0).definition.contains("domesticated"));
    }

    @Test
    public void absentExpansionFileShowsTheError() throws Exception {
        // An external storage directory exists but no expansion file is placed, so start-up must
        // show the OBB error dialog.
        ShadowEnvironment.addExternalDir("storage");
        start();
        // Waits until a dialog exists and has a message before reading it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("The OBB expansion file was not found"));
    }

    @Test
    public void wordAddedFromTheDictionaryShowsInMyWordsWithItsCount() throws Exception {
        MainActivity activity = startWithData();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // The word is added from tab 1; back on tab 0, the count text must read 1 words and list
        // cat.
        row(activity.findViewById(R.id.rv_dict_words), "cat").findViewById(R.id.fl_add_dict_word).performClick();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(0).select();
        TextView wordsCount = activity.findViewById(R.id.tv_words_count);
        waitFor(() -> wordsCount.getText().toString().equals("1 words"));
        row(activity.findViewById(R.id.rv_words), "cat");
    }

    @Test
    public void levelFilterHidesTheOtherLevels() throws Exception {
        addWordsAfterData();
        MainActivity activity = start();
        RecyclerView words = activity.findViewById(R.id.rv_words);
        waitFor(() -> count(words) == 2);
        ((Spinner) activity.findViewById(R.id.sp_level_words)).setSelection(Util.WORD_STATUS_LEARNING);
        waitFor(() -> count(words) == 1);
        row(words, "dog");
    }

    @Test
    public void groupFilterShowsTheWordsOfAnyOrOfAllCheckedGroups() throws Exception {
        addWordsAfterData();
        int pets = TestStore.addGroup("Pets");
        int home = TestStore.addGroup("Home");
        // cat belongs to Pets and Home, and dog only to Pets. Requiring all checked groups
        // therefore keeps cat alone, while any checked group keeps both words.
        off(() -> {
            DataRepository repository = MyApp.getInstance().getRepository();
            repository.addListToWord(pets, repository.getWordByName("cat").id);
            repository.addListToWord(home, repository.getWordByName("cat").id);
            repository.addListToWord(pets, repository.getWordByName("dog").id);
        });
        MainActivity activity = start();
        RecyclerView words = activity.findViewById(R.id.rv_words);
        waitFor(() -> count(words) == 2);
        // The dialog is opened twice: first with chk_and_groups checked, expecting 1 word, then
        // unchecked, expecting 2. Both groups are checked again in each new dialog.
        for (boolean all : new boolean[]{true, false}) {
            activity.findViewById(R.id.btn_groups_filter).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            RecyclerView groups = dialog.findViewById(R.id.rv_groups);
            for (String group : new String[]{"Pets", "Home"}) {
                ((CheckBox) TestStore.row(groups, R.id.tv_content, group).findViewById(R.id.chk_select)).setChecked(true);
            }
            ((CheckBox) dialog.findViewById(R.id.chk_and_groups)).setChecked(all);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> count(words) == (all ? 1 : 2));
            row(words, "cat");
        }
    }

    /**
     * Installs data first, then adds cat with status new and dog with status learning.
     */
    private static void addWordsAfterData() throws Exception {
        TestStore.installData(RuntimeEnvironment.getApplication());
        addWord("cat", Util.WORD_STATUS_NEW);
        addWord("dog", Util.WORD_STATUS_LEARNING);
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        addWordsAfterData();
        MainActivity activity = start();
        RecyclerView words = activity.findViewById(R.id.rv_words);
        row(words, "cat").findViewById(R.id.fl_remove).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The word is still listed while the confirmation dialog waits.
        assertEquals(2, count(words));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> count(words) == 1);
        assertNull(off(() -> MyApp.getInstance().getRepository().getWordByName("cat")));
    }

    @Test
    public void studyListCardOpensItsWords() throws Exception {
        MainActivity activity = startWithData();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        RecyclerView lists = activity.findViewById(R.id.rv_study_lists);
        waitFor(() -> count(lists) == 2);
        // The cards exist as child views only after layout, and child 0 is expected to be the
        // Animals study list.
        TestStore.layOut(lists, 2000);
        lists.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListContentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(MyApp.WORD_LIST_PREDEFINED, started.getIntExtra("wordListTypeId", 0));
        assertEquals("Animals", started.getStringExtra("wordListName"));
    }

    @Test
    public void redirectWordIsSearchedOnce() throws Exception {
        // A pending redirect word must be copied into the dictionary search on start and then
        // cleared, so it is searched only once.
        MyApp.redirectWord = "dog";
        MainActivity activity = startWithData();
        assertEquals("dog", ((EditText) activity.findViewById(R.id.et_search_dict)).getText().toString());
        assertNull(MyApp.redirectWord);
        RecyclerView dictionary = activity.findViewById(R.id.rv_dict_words);
        waitFor(() -> count(dictionary) == 1);
        row(dictionary, "dog");
    }

    @Test
    public void secondStartSchedulesTheBackupWhichWritesWordsZip() throws Exception {
        TestStore.installData(RuntimeEnvironment.getApplication());
        start();
        // Forty words give the backup something to write.
        for (int i = 0; i < 40; i++) addWord("word" + i, Util.WORD_STATUS_NEW);

        // Calling onCreate again acts as a second application start, which the test expects to
        // schedule the backup after BACKUP_INTERVAL_MINUTES_START minutes.
        MyApp.getInstance().onCreate();
        File backup = new File(RuntimeEnvironment.getApplication().getFilesDir(), MyApp.BACKUP_ZIP_DATA_FILE_NAME);
        // One minute short of the interval the file must not exist yet; the remaining minute must
        // produce it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(MyApp.BACKUP_INTERVAL_MINUTES_START - 1));
        assertFalse(backup.exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor(backup::exists);
    }

    @Test
    public void menuLeadsToEveryScreen() throws Exception {
        MainActivity activity = startWithData();
        int[] items = {R.id.action_word_groups, R.id.action_word_finder, R.id.action_flashcards, R.id.action_stats,
                R.id.action_history, R.id.action_settings, R.id.action_import_export, R.id.action_whats_new, R.id.action_paste};
        Class<?>[] screens = {MyWordGroupsActivity.class, WordFinderActivity.class, FlashcardSetupActivity.class, StatsActivity.class,
                HistoryActivity.class, SettingsActivity.class, ImportExportActivity.class, WhatsNewActivity.class, WordActivity.class};
        // Each menu item must start the screen at the same index in screens. Each
        // getNextStartedActivity call takes one intent, so the final null check proves that
        // nothing else was started.
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
        }
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    @Test
    public void displaySettingsArePersistedAndHideMasteredWords() throws Exception {
        addWordsAfterData();
        // run is mastered, so hiding mastered words must drop the count from 3 to 2.
        addWord("run", Util.WORD_STATUS_MASTERED);
        MainActivity activity = start();
        RecyclerView words = activity.findViewById(R.id.rv_words);
        waitFor(() -> count(words) == 3);
        shadowOf(activity).clickMenuItem(R.id.action_display_settings);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.chk_hide_mastered)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.chk_show_delete_button)).setChecked(false);
        // Confirming must save hideMastered in the default preferences and hide the remove button
        // on the remaining rows.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> count(words) == 2);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("hideMastered", false));
        assertEquals(View.GONE, row(words, "cat").findViewById(R.id.fl_remove).getVisibility());
    }
}
