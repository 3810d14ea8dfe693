/*
 * Robolectric tests for the notes editor of one word. Stored notes may hold HTML image and link
 * markup. The editor shows that markup as numbered placeholders such as <image1> and <link1>, and
 * saving writes the original markup back. setUp stores a word whose notes are a sentence plus one
 * image and opens the editor with the same notes in its intent. The tests then work through paste,
 * copy, save, clear and leaving, and poll the stored row until the save shows up.
 */
package com.tormetor.mywordlist.free;

import static com.tormetor.mywordlist.free.TestStore.off;
import static com.tormetor.mywordlist.free.TestStore.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.tormetor.mywordlist.free.db.entity.WordEntity;
import com.tormetor.mywordlist.free.ui.activities.NotesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class NotesActivityTest {

    /**
     * Image markup stored in the notes. It appears in the editor only as the <image1> placeholder.
     */
    private static final String IMAGE = "<img src=\"https://images.example/cat.png\">";
    private int wordId;
    private NotesActivity activity;
    private EditText notes;

    @Before
    public void setUp() throws Exception {
        TestStore.freshDatabase();
        TestStore.installData(RuntimeEnvironment.getApplication());
        String stored = "A pet.\n" + IMAGE;
        // The word row and the intent extras carry the same notes, so the text the editor starts
        // from matches what is stored.
        wordId = off(() -> MyApp.getInstance().getRepository().addWord(
                new WordEntity("cat", stored, new Date(), null, new Date(), null, 0, null, 0, Util.WORD_STATUS_NEW)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotesActivity.class)
                .putExtra("wordId", wordId).putExtra("word", "cat").putExtra("notes", stored);
        activity = Robolectric.buildActivity(NotesActivity.class, intent).setup().get();
        notes = activity.findViewById(R.id.et_notes);
    }

    private String storedNotes() {
        // Reads the word back from the database through the shared helper, to see what a save
        // wrote.
        return WordActivityTest.wordById(wordId).notes;
    }

    @Test
    public void editedNotesAreSavedWithTheirImages() throws Exception {
        assertEquals("A pet.\n<image1>", notes.getText().toString());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "Likes fish. "));
        // moveTop sets the cursor at the start, so the paste puts the clipboard text before "A
        // pet.". moveBottom then puts the cursor at the end for the insert at the selection start.
        activity.moveTop(null);
        activity.paste(null);
        activity.moveBottom(null);
        notes.getText().insert(notes.getSelectionStart(), "\nSleeps a lot.");
        activity.save(null);
        // The saved notes expand <image1> back into the full image tag, with the pasted text in
        // front and the typed line after it.
        waitFor(() -> ("Likes fish. A pet.\n" + IMAGE + "\nSleeps a lot.").equals(storedNotes()));

        // Copy puts the placeholder form on the clipboard, not the stored markup.
        activity.copy(null);
        assertEquals("Likes fish. A pet.\n<image1>\nSleeps a lot.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void imageInsideALinkIsSavedBack() throws Exception {
        // An anchor wrapping the image collapses to a single <link1>. Saving without edits must
        // restore the whole anchor, image included, unchanged.
        String stored = "See <a href=\"https://pets.example\">" + IMAGE + "</a>";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotesActivity.class)
                .putExtra("wordId", wordId).putExtra("word", "cat").putExtra("notes", stored);
        NotesActivity linked = Robolectric.buildActivity(NotesActivity.class, intent).setup().get();
        assertEquals("See <link1>", ((EditText) linked.findViewById(R.id.et_notes)).getText().toString());
        linked.save(null);
        waitFor(() -> stored.equals(storedNotes()));
    }

    @Test
    public void clearingAsksAndLeavingWithChangesAsksToSave() throws Exception {
        // Saving first makes the "!" the only unsaved change, and that change is what triggers the
        // leave prompt.
        activity.save(null);
        notes.getText().append("!");
        activity.onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Dismissing the prompt keeps the activity open for the rest of the test.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        activity.clear(null);
        // Clearing asks first. Only the positive answer empties the field.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> notes.getText().length() == 0);

        // The cleared text differs from what was saved, so leaving asks again. Answering yes
        // stores an empty string and finishes the activity.
        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "".equals(storedNotes()));
        assertTrue(activity.isFinishing());
    }
}
