/*
 * Robolectric tests for the word finder screen. Text pasted from the clipboard, typed by hand or
 * loaded from a page on the loopback address is searched for words in the user's list, and each
 * match becomes a clickable span. setUp resets the database through TestStore, stores "go" as a
 * learning word and "cat" as a new word, clears MyApp's static savedWordFinderText and starts the
 * activity, so every test starts from the same data. The helpers paste, links and link put text in
 * and read the spans back. Checks on search results wait with waitFor until spans or a toast
 * appear, rather than asserting at once.
 */
package com.tormetor.mywordlist.free;

import static com.tormetor.mywordlist.free.TestStore.off;
import static com.tormetor.mywordlist.free.TestStore.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tormetor.mywordlist.free.db.entity.WordEntity;
import com.tormetor.mywordlist.free.ui.activities.WordActivity;
import com.tormetor.mywordlist.free.ui.activities.WordFinderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class WordFinderActivityTest {

    /**
     * Two paragraphs: "went" starts at index 5, and "cats" starts at 20 (15 characters, plus the
     * newline, plus "The "). These are the positions the link checks expect.
     */
    private static final String TEXT = "They went home.\nThe cats ran. A dog slept.";
    private WordFinderActivity activity;
    private EditText text;

    @Before
    public void setUp() throws Exception {
        TestStore.freshDatabase();
        TestStore.installData(RuntimeEnvironment.getApplication());
        // "go" is stored as learning so that its form "went" is found, and "cat" as new so that
        // "cats" is found. The excluded-levels test depends on the two having different levels.
        off(() -> MyApp.getInstance().getRepository().addWord(word("go", Util.WORD_STATUS_LEARNING)));
        off(() -> MyApp.getInstance().getRepository().addWord(word("cat", Util.WORD_STATUS_NEW)));
        // Cleared so the activity does not start with text saved by an earlier test, and so the
        // first test can check that pasting sets it.
        MyApp.savedWordFinderText = null;
        activity = Robolectric.buildActivity(WordFinderActivity.class).setup().get();
        text = activity.findViewById(R.id.edit_text);
    }

    private static WordEntity word(String name, int status) {
        // Only the name and the last argument, the status, matter to these tests. Both dates are
        // set to now.
        return new WordEntity(name, null, new Date(), null, new Date(), null, 0, null, 0, status);
    }

    private void paste(String pasted) throws InterruptedException {
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("copied", pasted));
        // A null view is passed, as for a handler that does not use the view it was called from.
        activity.paste(null);
        // Either outcome ends the wait: at least one span, or the toast saying no matches were
        // found. So a text with no list words does not keep the test waiting.
        waitFor(() -> text.getText() instanceof Spanned && links().size() > 0 || "No matches were found".equals(ShadowToast.getTextOfLatestToast()));
    }

    // The highlighted words of the text, by their start.
    private Map<Integer, String> links() {
        // A TreeMap keeps the spans in order of their start, so the map prints in text order, for
        // example "{5=went, 20=cats}".
        Map<Integer, String> links = new TreeMap<>();
        // Before any search the text may not be Spanned at all. An empty map is returned then.
        if (!(text.getText() instanceof Spanned)) return links;
        Spanned spanned = (Spanned) text.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            links.put(spanned.getSpanStart(span), spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString());
        }
        return links;
    }

    /**
     * Returns a span whose covered text equals the word exactly, or null if none does.
     */
    private ClickableSpan link(String word) {
        Spanned spanned = (Spanned) text.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(word)) return span;
        }
        return null;
    }

    @Test
    public void myWordsAndTheirFormsAreFoundAndOpenTheBaseWord() throws Exception {
        paste(TEXT);
        // Only the two inflected list words are marked. "home", "ran", "dog" and "slept" are not
        // in the list and stay plain.
        assertEquals("{5=went, 20=cats}", links().toString());
        assertEquals(TEXT, MyApp.savedWordFinderText);
        // Clicking "went" must open WordActivity for the base word "go", not for "went".
        link("went").onClick(text);
        Intent[] opened = {null};
        // The one-element array lets the lambda keep the started intent for the checks after the
        // wait.
        waitFor(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(WordActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("go", opened[0].getStringExtra("word"));

        // A newly built activity must show the text that pasting saved in savedWordFinderText.
        WordFinderActivity again = Robolectric.buildActivity(WordFinderActivity.class).setup().get();
        assertEquals(TEXT, ((TextView) again.findViewById(R.id.edit_text)).getText().toString());
    }

    @Test
    public void excludedLevelsAreLeftOut() throws Exception {
        paste(TEXT);
        activity.findViewById(R.id.ib_settings).performClick();
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) settings.findViewById(R.id.chk_exclude_learning_word_finder)).setChecked(true);
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "{20=cats}".equals(links().toString()));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("excludeLearningWords", false));
    }

    @Test
    public void pageOfAnAddressIsSearchedAndABadAddressIsRefused() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address. The port is read back
        // below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/story.html", exchange -> {
            // The page contains markup and a newline inside the paragraph. The check below expects
            // only the text, with the newline turned into a space.
            byte[] page = "<html><body><p>The <b>cats</b> went\nout.</p></body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        try {
            activity.openURLDialog(null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.et_URL)).setText("http://127.0.0.1:" + server.getAddress().getPort() + "/story.html");
            dialog.findViewById(R.id.btn_ok).performClick();
            // Two spans are expected: "cats" and "went".
            waitFor(() -> links().size() == 2);
            assertEquals("The cats went out.", text.getText().toString().trim());

            activity.openURLDialog(null);
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.et_URL)).setText("not an address");
            dialog.findViewById(R.id.btn_ok).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("This url cannot be imported."));
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void textToolsCopyMoveEditClearAndResize() throws Exception {
        paste(TEXT);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // nextWord moves the cursor to the next span start: 5, then 20. previousWord goes back to
        // 5.
        activity.nextWord(null);
        assertEquals(5, text.getSelectionStart());
        activity.nextWord(null);
        assertEquals(20, text.getSelectionStart());
        activity.previousWord(null);
        assertEquals(5, text.getSelectionStart());
        activity.nextWord(null);
        // With the cursor back on "cats", copyLine must give "The cats ran", without the full
        // stop. copyParagraph must give the whole second paragraph after the newline.
        activity.copyLine(null);
        assertEquals("The cats ran", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.copyParagraph(null);
        assertEquals("The cats ran. A dog slept.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.enableEdit(null);
        assertTrue(text.isFocusableInTouchMode());
        // The stored size is in sp, so the view's pixel size must equal it times scaledDensity.
        // For example, a stored 14 with a scaledDensity of 1.5 gives 21 px.
        int size = MyApp.getInstance().getDictionaryFontSize();
        activity.findViewById(R.id.ib_increase_font_size).performClick();
        assertEquals(size + 1, MyApp.getInstance().getDictionaryFontSize());
        assertEquals((size + 1) * activity.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01);
        // At the largest size a tap stores nothing more, so one tap back makes it smaller.
        MyApp.getInstance().setDictionaryFontSize(MyApp.MAX_FONT_SIZE);
        activity.findViewById(R.id.ib_increase_font_size).performClick();
        activity.findViewById(R.id.ib_decrease_font_size).performClick();
        assertEquals(MyApp.MAX_FONT_SIZE - 1, MyApp.getInstance().getDictionaryFontSize());

        // After clearing there is no span, so nextWord shows its toast instead of moving.
        activity.clear(null);
        assertEquals("", text.getText().toString());
        activity.nextWord(null);
        assertEquals("No matches found in this text.", ShadowToast.getTextOfLatestToast());
        // Hand-typed text is searched only after the refresh button is pressed. One span is
        // expected, for "Go".
        text.setText("Go!");
        activity.findViewById(R.id.ib_refresh).performClick();
        waitFor(() -> links().size() == 1);

        // Help shows its first text in a Material snackbar, and the spans found earlier must still
        // be there afterwards.
        activity.help(text);
        waitFor(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals(activity.getString(R.string.word_finder_help_text1),
                ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        assertFalse(links().isEmpty());
    }
}
