/*
 * Robolectric tests of the list content screen, which is opened with an intent carrying the list
 * id, name and type. setUp builds a custom group Pets that holds dog and cat. The tests cover
 * opening and removing group words, adding study-list words to the user's words, and adding words
 * to a group from all words. They also cover the remembered A-Z sort and its letter index,
 * scrolling to a letter, and the help text for each list type.
 */
package com.tormetor.mywordlist.free;

import static com.tormetor.mywordlist.free.TestStore.off;
import static com.tormetor.mywordlist.free.TestStore.row;
import static com.tormetor.mywordlist.free.TestStore.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetor.mywordlist.free.db.DataRepository;
import com.tormetor.mywordlist.free.db.dao.WordListDetailDao;
import com.tormetor.mywordlist.free.db.entity.WordEntity;
import com.tormetor.mywordlist.free.ui.activities.ListContentActivity;
import com.tormetor.mywordlist.free.ui.activities.WordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ListContentActivityTest {

    private DataRepository repository;
    private int petsId;

    @Before
    public void setUp() throws Exception {
        TestStore.freshDatabase();
        TestStore.installData(RuntimeEnvironment.getApplication());
        repository = MyApp.getInstance().getRepository();
        petsId = TestStore.addGroup("Pets");
        off(() -> repository.addWordWithWordListId(word("dog"), petsId));
        off(() -> repository.addWordWithWordListId(word("cat"), petsId));
    }

    /**
     * Builds a word with status new and no notes; every word seeded in these tests comes from
     * here.
     */
    private static WordEntity word(String name) {
        return new WordEntity(name, null, new Date(), null, new Date(), null, 0, null, 0, Util.WORD_STATUS_NEW);
    }

    /**
     * The extras keys mWordListId, wordListName and wordListTypeId are the ones this test expects
     * ListContentActivity to read.
     */
    private static ListContentActivity open(int listId, String name, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListContentActivity.class)
                .putExtra("mWordListId", listId).putExtra("wordListName", name).putExtra("wordListTypeId", type);
        return Robolectric.buildActivity(ListContentActivity.class, intent).setup().get();
    }

    private static RecyclerView list(ListContentActivity activity) {
        return activity.findViewById(R.id.rv_list_content);
    }

    /**
     * Counts the words the repository links to the list, independent of what the screen shows.
     */
    private int groupSize(int listId) throws InterruptedException {
        return TestStore.await(repository.getCustomWordsByListId(listId)).size();
    }

    @Test
    public void groupWordIsRemovedAndOpened() throws Exception {
        ListContentActivity activity = open(petsId, "Pets", 1);
        // Tapping a row opens WordActivity for that word. The row's remove button, used below,
        // only unlinks the word from the group.
        row(list(activity), R.id.tv_word, "cat").performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WordActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("cat", opened.getStringExtra("word"));

        row(list(activity), R.id.tv_word, "cat").findViewById(R.id.ib_remove).performClick();
        waitFor(() -> list(activity).getAdapter().getItemCount() == 1);
        assertEquals(1, groupSize(petsId));
        // The word itself must survive the removal; only its link to the group is gone.
        assertNotNull(off(() -> repository.getWordByName("cat")));
    }

    @Test
    public void studyListWordIsAddedToMyWords() throws Exception {
        // Takes the first predefined study list, which the test treats as Animals containing cat
        // and dog.
        WordListDetailDao.WordListDetail animals = TestStore.await(repository.getWordListsDetailLiveData(MyApp.WORD_LIST_PREDEFINED)).get(0);
        // Clearing the user word data leaves cat and dog out of the user's words, so their add
        // buttons should be visible.
        off(() -> repository.deleteWordsUserData());
        ListContentActivity activity = open(animals.id, "Animals", MyApp.WORD_LIST_PREDEFINED);
        // The sort button is hidden for a study list.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_sort).getVisibility());
        View cat = row(list(activity), R.id.tv_word, "cat");
        assertEquals(View.VISIBLE, cat.findViewById(R.id.ib_add).getVisibility());
        cat.findViewById(R.id.ib_add).performClick();
        // Looks the row up afresh on every check instead of reusing the earlier view, and waits
        // until its add button is hidden.
        waitFor(() -> rowQuietly(list(activity), "cat").findViewById(R.id.ib_add).getVisibility() == View.GONE);
        assertNotNull(off(() -> repository.getWordByName("cat")));
        // Only the tapped word is added; dog stays out of the user's words.
        assertNull(off(() -> repository.getWordByName("dog")));
    }

    /**
     * Wraps TestStore.row so it can be used inside a waitFor lambda, turning the checked
     * InterruptedException into a RuntimeException.
     */
    private static View rowQuietly(RecyclerView list, String word) {
        try {
            return row(list, R.id.tv_word, word);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void wordIsAddedToTheGroupFromAllWords() throws Exception {
        off(() -> repository.addWord(word("go")));
        // With type 3, words not yet in the group, such as go, get an add button. cat, already in
        // Pets, gets none.
        ListContentActivity activity = open(petsId, "Pets", 3);
        View go = row(list(activity), R.id.tv_word, "go");
        assertEquals(View.GONE, row(list(activity), R.id.tv_word, "cat").findViewById(R.id.ib_add).getVisibility());
        go.findViewById(R.id.ib_add).performClick();
        waitFor(() -> rowQuietly(list(activity), "go").findViewById(R.id.ib_add).getVisibility() == View.GONE);
        // dog and cat plus the added go make three.
        assertEquals(3, groupSize(petsId));
    }

    @Test
    public void sortChoiceIsRememberedAndTheIndexFollowsIt() throws Exception {
        // With A-Z sort saved before the screen opens, cat must be the first row.
        MyApp.getInstance().setCustomListDefaultSortAZ(true);
        ListContentActivity activity = open(petsId, "Pets", 1);
        assertEquals("cat", ((TextView) rowAt(list(activity), 0).findViewById(R.id.tv_word)).getText().toString());
        activity.findViewById(R.id.btn_sort).performClick();
        // The sort button opens a popup whose list must hold two menu items, the first one checked
        // for the saved A-Z order.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        waitFor(() -> popup.isShowing());
        ListView items = findListView(popup.getContentView());
        assertEquals(2, items.getAdapter().getCount());
        assertTrue(((MenuItem) items.getAdapter().getItem(0)).isChecked());
        // Picking the second item must clear the saved A-Z flag, hide the letter index, and bring
        // dog to the top.
        items.performItemClick(null, 1, items.getAdapter().getItemId(1));
        assertFalse(MyApp.getInstance().getCustomListDefaultSortAZ());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_alphabetical_index).getVisibility());
        waitFor(() -> ((TextView) rowAt(list(activity), 0).findViewById(R.id.tv_word)).getText().toString().equals("dog"));

        // A freshly opened screen reads the saved choice, so the index stays hidden there too.
        ListContentActivity reopened = open(petsId, "Pets", 1);
        assertEquals(View.GONE, reopened.findViewById(R.id.ll_alphabetical_index).getVisibility());
    }

    /**
     * Depth-first search for the first ListView in the popup content. Returns null if the view
     * tree has none.
     */
    private static ListView findListView(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * On each check, lays the list out at 2000 pixels high until more than index children exist,
     * then returns that child. An interrupted wait becomes a RuntimeException.
     */
    private static View rowAt(RecyclerView list, int index) {
        try {
            waitFor(() -> {
                TestStore.layOut(list, 2000);
                return list.getChildCount() > index;
            });
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return list.getChildAt(index);
    }

    @Test
    public void letterScrollsToItsFirstWord() throws Exception {
        // Adds anta to antt and eela to eelt, twenty of each, which with cat and dog makes 42
        // words. In A-Z order the ant words take positions 0 to 19, cat is 20, dog is 21 and the
        // eel words follow, so the letter D should scroll to 21.
        for (int i = 0; i < 20; i++) {
            int n = i;
            off(() -> repository.addWordWithWordListId(word("ant" + (char) ('a' + n)), petsId));
            off(() -> repository.addWordWithWordListId(word("eel" + (char) ('a' + n)), petsId));
        }
        MyApp.getInstance().setCustomListDefaultSortAZ(true);
        ListContentActivity activity = open(petsId, "Pets", 1);
        RecyclerView list = list(activity);
        waitFor(() -> list.getAdapter().getItemCount() == 42);
        // Finds the touchable TextView labelled D in the index and passes it straight to
        // letter_click.
        for (View letter : activity.findViewById(R.id.ll_alphabetical_index).getTouchables()) {
            if (letter instanceof TextView && ((TextView) letter).getText().toString().equals("D")) activity.letter_click(letter);
        }
        // Lays the list out at 400 pixels high on each check until position 21, dog, is the first
        // visible item.
        waitFor(() -> {
            TestStore.layOut(list, 400);
            return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() == 21;
        });
        assertEquals("dog", ((TextView) list.getChildAt(0).findViewById(R.id.tv_word)).getText().toString());
    }

    @Test
    public void helpTextFitsTheListType() throws Exception {
        // Expected help strings for list types 1, 2 and 3, indexed by type minus 1.
        int[] texts = {R.string.list_content_my_word_group_delete_help_text1, R.string.list_content_help_text1,
                R.string.list_content_my_word_group_add_help_text1};
        for (int type = 1; type <= 3; type++) {
            ListContentActivity activity = open(petsId, "Pets", type);
            activity.help(list(activity));
            // Waits until the snackbar text view exists before comparing its text.
            waitFor(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
            assertEquals(activity.getString(texts[type - 1]),
                    ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        }
    }
}
