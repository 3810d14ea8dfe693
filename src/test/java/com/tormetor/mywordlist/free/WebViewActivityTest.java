/*
 * Tests long presses on an image in the in-app browser. setUp saves the word cat with the notes "A
 * pet.". The helper opens the page for a search address and that word's id, fakes an image
 * hit-test result and invokes the long-click listener. When MyApp.showAddNotesDialog is set, the
 * menu has two items, and the second appends the image tag and typed text to the notes. Otherwise
 * the single item copies the tag to the clipboard and leaves the notes alone.
 */
package com.tormetor.mywordlist.free;

import static com.tormetor.mywordlist.free.TestStore.off;
import static com.tormetor.mywordlist.free.TestStore.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.tormetor.mywordlist.free.db.entity.WordEntity;
import com.tormetor.mywordlist.free.ui.activities.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * The image address is the hit-test extra, and the tests expect it inside an img tag.
     */
    private static final String IMAGE = "https://images.example/cat.png";
    private int wordId;

    @Before
    public void setUp() throws Exception {
        TestStore.freshDatabase();
        TestStore.installData(RuntimeEnvironment.getApplication());
        // The saved word's id goes in as the wordId extra, which tells the activity whose notes to
        // change.
        wordId = off(() -> MyApp.getInstance().getRepository().addWord(
                new WordEntity("cat", "A pet.", new Date(), null, new Date(), null, 0, null, 0, Util.WORD_STATUS_NEW)));
    }

    private WebViewActivity openAndLongPressImage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "https://www.google.com/search?q=cat&tbm=isch").putExtra("wordId", wordId);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals("https://www.google.com/search?q=cat&tbm=isch", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, IMAGE));
        // The WebView hands its long presses to the page's engine, which the host does not have;
        // the press reaches the activity's listener directly.
        shadowOf(webView).getOnLongClickListener().onLongClick(webView);
        return activity;
    }

    @Test
    public void longPressedImageIsAddedToTheWordsNotes() throws Exception {
        MyApp.showAddNotesDialog = true;
        openAndLongPressImage();
        // The menu can appear after background work, so the test polls until it has its two items.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getListView().getCount() == 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog noteDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(noteDialog).getView()).setText("Our cat");
        noteDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The expected notes are the old notes, a newline, the image tag, a newline and the typed
        // text.
        waitFor(() -> ("A pet.\n<img src=\"" + IMAGE + "\">\nOur cat").equals(wordNotes()));
    }

    private String wordNotes() {
        return WordActivityTest.wordById(wordId).notes;
    }

    @Test
    public void withoutTheAddNotesOptionTheImageIsOnlyCopied() throws Exception {
        MyApp.showAddNotesDialog = false;
        openAndLongPressImage();
        // With the option off there is one item. Clicking it puts only the tag on the clipboard,
        // and the notes stay "A pet.".
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("<img src=\"" + IMAGE + "\">", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("A pet.", wordNotes());
    }
}
