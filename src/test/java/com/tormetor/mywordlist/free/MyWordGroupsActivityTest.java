/*
 * Robolectric tests for the word-groups screen. Each test starts from a fresh database holding two
 * groups and three words, then drives the screen through its views or its public action methods.
 * Checks that depend on repository writes or list loading are polled with waitFor instead of being
 * asserted once. Repository calls go through TestStore.off, and their results come back as plain
 * values. The expected counts, ids and remaining rows all follow from the data that setUp seeds.
 */
package com.tormetor.mywordlist.free;

import static com.tormetor.mywordlist.free.TestStore.off;
import static com.tormetor.mywordlist.free.TestStore.row;
import static com.tormetor.mywordlist.free.TestStore.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormetor.mywordlist.free.db.DataRepository;
import com.tormetor.mywordlist.free.db.entity.WordEntity;
import com.tormetor.mywordlist.free.db.entity.WordListEntity;
import com.tormetor.mywordlist.free.ui.activities.ListContentActivity;
import com.tormetor.mywordlist.free.ui.activities.MyWordGroupsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MyWordGroupsActivityTest {

    /**
     * Shared repository handle, used both to seed data and to inspect it after the screen acts.
     */
    private DataRepository repository;
    private MyWordGroupsActivity activity;
    private RecyclerView groups;
    /**
     * The Pets id is kept for the Intent extra check. The cat id is kept to prove that the word
     * was deleted together with its group.
     */
    private int petsId;
    private int catId;

    @Before
    public void setUp() throws Exception {
        // The database is wiped before the data is installed, so only the rows seeded below exist
        // and the counts asserted later are exact.
        TestStore.freshDatabase();
        TestStore.installData(RuntimeEnvironment.getApplication());
        repository = MyApp.getInstance().getRepository();
        // Seeding gives Pets two words (cat, dog) and Friends one word (dog, through the extra
        // link). The word "go" belongs to no group. These are the counts that
        // groupsShowTheirWordCountsAndTheTotal expects.
        petsId = TestStore.addGroup("Pets");
        int friendsId = TestStore.addGroup("Friends");
        catId = off(() -> repository.addWordWithWordListId(word("cat"), petsId));
        // addWordWithWordListId returns the new word's id, and addListToWord uses it to put dog
        // into Friends as well as Pets.
        off(() -> repository.addListToWord(friendsId, repository.addWordWithWordListId(word("dog"), petsId)));
        off(() -> repository.addWord(word("go")));
        // The activity is built only after seeding, so its first load already sees both groups.
        activity = Robolectric.buildActivity(MyWordGroupsActivity.class).setup().get();
        groups = activity.findViewById(R.id.my_word_groups_recycler_view);
    }

    private static WordEntity word(String name) {
        // Builds a bare new word with the current time in both date slots, nulls and zeros
        // elsewhere, and the new-word status.
        return new WordEntity(name, null, new Date(), null, new Date(), null, 0, null, 0, Util.WORD_STATUS_NEW);
    }

    /**
     * Looks up the recycler row whose name field shows the given text. Tests also call it on its
     * own to check that such a row appears.
     */
    private View group(String name) throws InterruptedException {
        return row(groups, R.id.et_card_view_list_name, name);
    }

    @Test
    public void groupsShowTheirWordCountsAndTheTotal() throws Exception {
        // The total counts distinct words: 3, even though dog is in two groups and go is in none.
        waitFor(() -> ((TextView) activity.findViewById(R.id.tv_total_db_words)).getText().toString().equals("3"));
        assertEquals("2", ((TextView) group("Pets").findViewById(R.id.tv_card_view_total_words)).getText().toString());
        assertEquals("1", ((TextView) group("Friends").findViewById(R.id.tv_card_view_total_words)).getText().toString());
    }

    @Test
    public void groupIsCreatedWithoutCommasWithinTheLengthAndNotEmpty() throws Exception {
        EditText name = activity.findViewById(R.id.et_list_name);
        // The view argument is not used here, so null is passed. With the name field empty, the
        // call only shows the toast asserted next.
        activity.addWordList(null);
        assertEquals("Enter a word group name.", ShadowToast.getTextOfLatestToast());
        name.getText().append("Verbs");
        // The comma is dropped by the field's input handling, so the three appends join into
        // "Verbs to learn" and not "Verbs, to learn".
        name.getText().append(",");
        name.getText().append(" to learn");
        assertEquals("Verbs to learn", name.getText().toString());
        activity.addWordList(null);
        // The lookup itself is the check that a row for the new group shows up.
        group("Verbs to learn");

        name.setText("");
        // Appending MAX_LIST_NAME_SIZE + 10 characters must leave exactly MAX_LIST_NAME_SIZE, so
        // longer names are cut at input.
        name.getText().append("x".repeat(MyApp.MAX_LIST_NAME_SIZE + 10));
        assertEquals(MyApp.MAX_LIST_NAME_SIZE, name.getText().length());
    }

    @Test
    public void groupIsRenamed() throws Exception {
        View pets = group("Pets");
        ((EditText) pets.findViewById(R.id.et_card_view_list_name)).setText("Cats");
        // Editing a row's name reveals the confirm button in place of the remove button.
        assertEquals(View.VISIBLE, pets.findViewById(R.id.fl_check).getVisibility());
        // A row bound again shows its own name, unchanged, with the remove button.
        groups.getAdapter().notifyDataSetChanged();
        // After the adapter rebinds, the row is still found as "Pets". This shows that typing
        // alone stored nothing and the unsaved edit was discarded.
        pets = group("Pets");
        assertEquals(View.GONE, pets.findViewById(R.id.fl_check).getVisibility());
        assertEquals(View.VISIBLE, pets.findViewById(R.id.fl_remove).getVisibility());

        ((EditText) pets.findViewById(R.id.et_card_view_list_name)).setText("Animals");
        assertEquals(View.VISIBLE, pets.findViewById(R.id.fl_check).getVisibility());
        // Only the confirm click saves the rename. The repository update lands later, so the new
        // name is awaited before the old name is checked as gone.
        pets.findViewById(R.id.fl_check).performClick();
        waitFor(() -> wordList("Animals") != null);
        assertNull(wordList("Pets"));
    }

    /**
     * Wraps the checked exception from off, so this lookup can be used inside waitFor conditions
     * and assertions.
     */
    private WordListEntity wordList(String name) {
        try {
            return off(() -> repository.getWordListByName(name));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void groupIsDeletedWithItsOwnWordsAfterTwoConfirmations() throws Exception {
        group("Pets").findViewById(R.id.fl_remove).performClick();
        // The first positive click does not delete anything. It opens a second dialog, recognised
        // by its "Yes" button and its title, and the group still exists after it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().equals("Yes")
                && "Delete this word group.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertNotNull(wordList("Pets"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> wordList("Pets") == null);
        // Deleting Pets removes cat, which belonged only to Pets, and keeps dog, which still
        // belongs to Friends.
        assertNull(off(() -> repository.getWordById(catId)));
        assertNotNull(off(() -> repository.getWordByName("dog")));
    }

    @Test
    public void groupOpensItsWordsAndTheWordsToAdd() throws Exception {
        // A row click opens ListContentActivity with list type 1 and that group's id. The add
        // button on the same row opens list type 3.
        group("Pets").performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListContentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("wordListTypeId", 0));
        assertEquals(petsId, opened.getIntExtra("mWordListId", 0));

        group("Pets").findViewById(R.id.btnAddWordsToGroup).performClick();
        assertEquals(3, shadowOf(activity).getNextStartedActivity().getIntExtra("wordListTypeId", 0));
    }

    @Test
    public void helpIsShown() throws Exception {
        // Passing the main layout as the view shows a snackbar whose text is the first help
        // string.
        activity.help(activity.findViewById(R.id.ll_main));
        waitFor(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.my_word_groups_help_text1), snackbar.getText().toString());
    }
}
