/*
 * Robolectric tests for the word page. Each test resets the singletons and installs the data
 * files, then opens the page with intent extras. open waits until the definition WebView has
 * received HTML through loadDataWithBaseURL. The tests then drive buttons, tabs, dialogs and
 * spinners, and read repository state on a worker thread through TestStore.off. The static helpers
 * open, definition, saveWord and wordById are also used by WebViewActivityTest. Tests that change
 * shared statics (the translate host, the purchased SKUs) restore them in a finally block.
 */
package com.tormetor.mywordlist.free;

import static com.tormetor.mywordlist.free.TestStore.off;
import static com.tormetor.mywordlist.free.TestStore.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.ixvavia.HuffmanDecompress;
import com.tormetor.mywordlist.free.billingmodule.billing.BillingManager;
import com.tormetor.mywordlist.free.db.entity.WordEntity;
import com.tormetor.mywordlist.free.ui.activities.MyWordGroupsActivity;
import com.tormetor.mywordlist.free.ui.activities.NotesActivity;
import com.tormetor.mywordlist.free.ui.activities.WebViewActivity;
import com.tormetor.mywordlist.free.ui.activities.WordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Date;

import translate.TranslationServer;

@RunWith(RobolectricTestRunner.class)
public class WordActivityTest {

    @Before
    public void setUp() throws Exception {
        TestStore.freshDatabase();
        TestStore.installData(RuntimeEnvironment.getApplication());
    }

    static WordActivity open(Intent intent) throws Exception {
        // Setting the class here lets callers pass intents that have only an action and extras.
        intent.setClass(RuntimeEnvironment.getApplication(), WordActivity.class);
        WordActivity activity = Robolectric.buildActivity(WordActivity.class, intent).setup().get();
        // Returning only once a definition has loaded means each test starts after the lookup has
        // finished.
        waitFor(() -> definition(activity) != null);
        return activity;
    }

    static WordActivity open(String word) throws Exception {
        return open(new Intent().putExtra("word", word));
    }

    static String definition(WordActivity activity) {
        WebView webView = activity.findViewById(R.id.web_view);
        // This is null while nothing has been loaded through loadDataWithBaseURL, which is what
        // open and the tests poll on.
        return webView == null || shadowOf(webView).getLastLoadDataWithBaseURL() == null ? null
                : shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    static int saveWord(String name) throws Exception {
        return off(() -> MyApp.getInstance().getRepository().addWord(
                new WordEntity(name, null, new Date(), null, new Date(), null, 0, null, 0, Util.WORD_STATUS_NEW)));
    }

    static String text(WordActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void openedWordShowsItsDefinitionAndGoesIntoHistory() throws Exception {
        // cat is in the dictionary but not saved, so it shows the TOP 5% frequency label and the
        // add button, with the star hidden.
        WordActivity activity = open("cat");
        assertTrue(definition(activity).contains("A small domesticated animal"));
        assertEquals("TOP 5%", text(activity, R.id.tv_freq));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ib_add_word).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_star).getVisibility());
        waitFor(() -> {
            try {
                // The history comes as LiveData, so TestStore.await takes its next value.
                // InterruptedException is wrapped because the supplier cannot throw it.
                return TestStore.await(MyApp.getInstance().getRepository().getHistory()).size() == 1;
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });

        saveWord("dog");
        // Once saved, a word shows the star instead of the add button.
        WordActivity saved = open("dog");
        assertEquals(View.VISIBLE, saved.findViewById(R.id.btn_star).getVisibility());
        assertEquals(View.GONE, saved.findViewById(R.id.ib_add_word).getVisibility());

        // An unknown word loads the definition_not_found string into the definition view.
        assertTrue(definition(open("unicorn")).contains(RuntimeEnvironment.getApplication().getString(R.string.definition_not_found)));
    }

    @Test
    public void copiedAndSelectedWordsAreLookedUp() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds "Dog." with a capital and a full stop. The page's definition
        // containing "barks" shows it was looked up as dog.
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "Dog."));
        WordActivity pasted = Robolectric.buildActivity(WordActivity.class, new Intent(RuntimeEnvironment.getApplication(), WordActivity.class)
                .putExtra("need_paste", true)).setup().get();
        // need_paste pages read the clipboard when the window gains focus, and Robolectric doesn't
        // send that event on its own.
        pasted.onWindowFocusChanged(true);
        waitFor(() -> definition(pasted) != null && definition(pasted).contains("barks"));

        // The selected text "water," has a trailing comma, and the dog and water lookups still
        // find their definitions.
        WordActivity selected = open(new Intent(Intent.ACTION_PROCESS_TEXT).putExtra(Intent.EXTRA_PROCESS_TEXT, "water,"));
        assertTrue(definition(selected).contains("clear liquid"));
    }

    @Test
    public void wordOfAPastedParagraphOpensItsMeaning() throws Exception {
        // With copy_paste_text, the word extra is shown as a paragraph with clickable spans.
        WordActivity activity = Robolectric.buildActivity(WordActivity.class, new Intent(RuntimeEnvironment.getApplication(), WordActivity.class)
                .putExtra("word", "The dog ran home").putExtra("copy_paste_text", true)).setup().get();
        TextView paragraph = activity.findViewById(R.id.tv_copy_paste);
        waitFor(() -> paragraph.getVisibility() == View.VISIBLE && paragraph.getText() instanceof Spanned);
        // A language chosen before any word is tapped has nothing to translate.
        Spinner target = activity.findViewById(R.id.sp_language_target);
        waitFor(() -> target.getAdapter() != null && target.getAdapter().getCount() > 1);
        // Idling the looper lets the language choice take effect before any word is tapped.
        target.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        Spanned text = (Spanned) paragraph.getText();
        // Only the span that covers exactly "dog" is tapped.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals("dog")) {
                // A tap selects the word under the finger, then clicks its span.
                Selection.setSelection((Spannable) text, text.getSpanStart(span), text.getSpanEnd(span));
                span.onClick(paragraph);
            }
        }
        waitFor(() -> definition(activity) != null && definition(activity).contains("barks"));
    }

    @Test
    public void dictionaryWordIsAddedToMyWords() throws Exception {
        WordActivity activity = open("cat");
        // Adding the word finishes the page. The wait ends on a started activity or on finishing,
        // and the word must then be in the repository.
        activity.findViewById(R.id.ib_add_word).performClick();
        waitFor(() -> shadowOf(activity).getNextStartedActivity() != null || activity.isFinishing());
        assertNotNull(off(() -> MyApp.getInstance().getRepository().getWordByName("cat")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fontSizeGoesUpAndDown() throws Exception {
        WordActivity activity = open("cat");
        // One increase raises both the stored size and the WebView's default size by 1. Two
        // decreases then leave it at the starting size minus 1.
        int size = MyApp.getInstance().getDictionaryFontSize();
        activity.findViewById(R.id.ib_increase_font_size).performClick();
        assertEquals(size + 1, MyApp.getInstance().getDictionaryFontSize());
        assertEquals(size + 1, ((WebView) activity.findViewById(R.id.web_view)).getSettings().getDefaultFontSize());
        activity.findViewById(R.id.ib_decrease_font_size).performClick();
        activity.findViewById(R.id.ib_decrease_font_size).performClick();
        assertEquals(size - 1, ((WebView) activity.findViewById(R.id.web_view)).getSettings().getDefaultFontSize());
    }

    @Test
    public void pronunciationButtonsSpeakTheWord() throws Exception {
        WordActivity activity = open("cat");
        // The UK button speaks the word through the shadowed engine.
        activity.findViewById(R.id.ib_uk_pronunciation).performClick();
        ShadowTextToSpeech uk = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("cat", uk.getLastSpokenText());
        activity.findViewById(R.id.ib_us_pronunciation).performClick();
        assertEquals(TextToSpeech.class, ShadowTextToSpeech.getLastTextToSpeechInstance().getClass());

        // An engine that fails offers the speech app; without a store app, OK opens its web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.tts"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.ERROR);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void settingsDialogChangesTheNotesAndPronunciationOptions() throws Exception {
        WordActivity activity = open("cat");
        // Clicking the small-image box toggles MyApp.notesSmallImage. Checking the pronunciation
        // box sets MyApp.showPronunciation and the showPronunciation preference.
        boolean small = MyApp.notesSmallImage;
        activity.findViewById(R.id.imageButtonWordSettings).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.checkBoxNotesSmallImage)).performClick();
        ((CheckBox) dialog.findViewById(R.id.chkShowPronunciation)).setChecked(true);
        assertEquals(!small, MyApp.notesSmallImage);
        assertTrue(MyApp.showPronunciation);
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("showPronunciation", false));
    }

    @Test
    public void examplesTabSearchesTheSentences() throws Exception {
        WordActivity activity = open("cat");
        TextView sentences = activity.findViewById(R.id.tv_sentences);
        // The example counts are 4 for the word, including "The cats were…". Whole-word "cat"
        // gives 3 and drops that sentence. Wildcard "d?g" gives 2. Case-sensitive "Cat" finds
        // nothing.
        waitFor(() -> sentences.getText().toString().contains("4 examples found"));
        assertTrue(sentences.getText().toString().contains("The cats were sleeping under the tree."));

        SearchView search = activity.findViewById(R.id.sv_examples);
        ((CheckBox) activity.findViewById(R.id.chk_whole_word)).setChecked(true);
        search.setQuery("cat", true);
        waitFor(() -> sentences.getText().toString().contains("3 examples found"));
        assertFalse(sentences.getText().toString().contains("The cats were"));

        ((CheckBox) activity.findViewById(R.id.chk_wildcard)).setChecked(true);
        search.setQuery("d?g", true);
        waitFor(() -> sentences.getText().toString().contains("2 examples found"));

        ((CheckBox) activity.findViewById(R.id.chk_wildcard)).setChecked(false);
        ((CheckBox) activity.findViewById(R.id.chk_case_sensitive)).setChecked(true);
        search.setQuery("Cat", true);
        waitFor(() -> sentences.getText().toString().equals(activity.getString(R.string.no_examples_found)));
    }

    @Test
    public void studyTabSetsLevelGroupsReviewAndDeletes() throws Exception {
        int catId = saveWord("cat");
        int petsId = TestStore.addGroup("Pets");
        WordActivity activity = open("cat");
        // The view count being filled shows that the study data has loaded.
        waitFor(() -> !text(activity, R.id.txtTotalViews).isEmpty());

        // The third level button stores WORD_STATUS_ADVANCED.
        activity.findViewById(R.id.btn_level3).performClick();
        waitFor(() -> wordById(catId).statusId == Util.WORD_STATUS_ADVANCED);

        ChipGroup groups = activity.findViewById(R.id.chipGroupFilterGroups);
        // There is one chip, for the only custom group, Pets. Checking it puts cat in that group.
        waitFor(() -> groups.getChildCount() == 1);
        ((Chip) groups.getChildAt(0)).setChecked(true);
        waitFor(() -> {
            try {
                return TestStore.await(MyApp.getInstance().getRepository().getCustomWordsByListId(petsId)).size() == 1;
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });

        activity.findViewById(R.id.btn_add_to_list).performClick();
        assertEquals(MyWordGroupsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Button next = activity.findViewById(R.id.btnSpacedRepNext);
        // A word saved as new offers a review in 3 days. dog, set to level 3, offers 30 days on
        // its own page, and afterwards cat's button still stores level 2 for cat.
        assertEquals("REVIEW IN 3 DAYS", next.getText().toString());
        // Another word's page opened since leaves this page's review choices as they are.
        WordEntity dog = wordById(saveWord("dog"));
        dog.spacedRepLevel = Util.WORD_SPACED_REP_LEVEL_3;
        off(() -> MyApp.getInstance().getRepository().updateWord(dog));
        WordActivity other = open("dog");
        waitFor(() -> text(other, R.id.btnSpacedRepNext).equals("REVIEW IN 30 DAYS"));
        next.performClick();
        waitFor(() -> wordById(catId).spacedRepLevel != null && wordById(catId).spacedRepLevel == 2);
        waitFor(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // The snackbar confirms when the review was set.
        assertTrue(snackbar.getText().toString().startsWith("Review set for "));

        activity.findViewById(R.id.btn_delete).performClick();
        // Deleting asks first, and only the positive button removes the word.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> wordById(catId) == null);
    }

    /**
     * Checked exceptions are wrapped in a RuntimeException so that this can be called inside
     * waitFor lambdas. It returns null once the word is gone.
     */
    static WordEntity wordById(int id) {
        try {
            return off(() -> MyApp.getInstance().getRepository().getWordById(id));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void notesTabShowsTheNotesWithTheWordsFormsAndOpensTheEditor() throws Exception {
        int id = saveWord("run");
        // The stored notes contain the form "ran" and an address with a dollar sign and a digit.
        // Both must reach the page as written.
        off(() -> MyApp.getInstance().getRepository().updateWordNotes(wordById(id), "He ran home.\n<img src=\"https://images.example/a$1.png\">", new Date()));
        WordActivity activity = open("run");
        WebView notes = activity.findViewById(R.id.webViewNotes);
        // On the notes page, the form "ran" of run ends up closed by a span tag.
        waitFor(() -> shadowOf(notes).getLastLoadDataWithBaseURL() != null
                && shadowOf(notes).getLastLoadDataWithBaseURL().data.contains("ran</span>"));
        assertTrue(shadowOf(notes).getLastLoadDataWithBaseURL().data.contains("<img src=\"https://images.example/a$1.png\">"));
        assertEquals(View.GONE, activity.findViewById(R.id.textViewNoNotes).getVisibility());

        // Add note opens NotesActivity with the current notes and the word's id as extras.
        activity.findViewById(R.id.btnAddNote).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotesActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("He ran home.\n<img src=\"https://images.example/a$1.png\">", editor.getStringExtra("notes"));
        assertEquals(id, editor.getIntExtra("wordId", 0));
    }

    @Test
    public void linkButtonsOpenTheirAddressesForTheWord() throws Exception {
        WordActivity activity = open("cat");
        activity.findViewById(R.id.btnGoWikipedia).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://en.wikipedia.org/wiki/cat", browser.getStringExtra("url"));
        activity.findViewById(R.id.btnGoBingImage).performClick();
        // The Bing image search address puts the word in both the query and the pq parameter.
        assertEquals("https://www.bing.com/images/search?q=cat+meaning&qs=n&form=QBIDMH&sp=-1&pq=cat&sc=8-6&first=1&tsc=ImageHoverTitle",
                shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        LinearLayout links = (LinearLayout) ((ViewGroup) activity.findViewById(R.id.btnGoWikipedia).getParent());
        // Every link button is clicked in turn. The Google Translate one starts nothing. Each
        // other one opens an address that contains the word and has no spaces or braces.
        for (int i = 0; i < links.getChildCount(); i++) {
            links.getChildAt(i).performClick();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            if (links.getChildAt(i).getId() == R.id.btn_google_translate) {
                assertNull(opened);
            } else {
                assertTrue(opened.getStringExtra("url"), opened.getStringExtra("url").matches("https?://[^ {}]*cat[^ {}]*"));
            }
        }
    }

    @Test
    public void translateTabTranslatesThroughTheServerAndCaches() throws Exception {
        // A local translation server with a glossary replaces the translate host. The finally
        // block restores the host and stops the server.
        TranslationServer server = new TranslationServer(TranslationServer.glossary());
        String realHost = HuffmanDecompress.translateHost;
        HuffmanDecompress.translateHost = server.url();
        try {
            WordActivity activity = open("cat");
            Spinner target = activity.findViewById(R.id.sp_language_target);
            // The target list has six languages and starts on English, and entry 5 is saved as
            // "es".
            waitFor(() -> target.getAdapter() != null && target.getAdapter().getCount() == 6);
            assertEquals("English", target.getSelectedItem().toString());
            target.setSelection(5);
            waitFor(() -> "es".equals(MyApp.getInstance().getTranslateLanguageTarget()));

            EditText text = activity.findViewById(R.id.et_translate);
            assertEquals("cat", text.getText().toString());
            WebView result = activity.findViewById(R.id.web_view_translate);
            // The keyboard's Done translates the field's text and keeps the translation.
            text.onEditorAction(EditorInfo.IME_ACTION_DONE);
            waitFor(() -> shadowOf(result).getLastLoadDataWithBaseURL() != null
                    && shadowOf(result).getLastLoadDataWithBaseURL().data.contains("gato"));

            text.setText("house");
            activity.findViewById(R.id.btn_translate).performClick();
            waitFor(() -> shadowOf(result).getLastLoadDataWithBaseURL().data.contains("casa"));

            // After the server stops, cat still shows gato, from the kept translation. The
            // untranslated dog gets a network error message.
            server.stop();
            text.setText("cat");
            text.onEditorAction(EditorInfo.IME_ACTION_DONE);
            waitFor(() -> shadowOf(result).getLastLoadDataWithBaseURL().data.contains("gato"));

            text.setText("dog");
            activity.findViewById(R.id.btn_translate).performClick();
            TextView message = activity.findViewById(R.id.tv_translate_msg);
            waitFor(() -> message.getVisibility() == View.VISIBLE && message.getText().toString().startsWith("Network error"));

            // Clear empties the field, and the reverse button swaps the source and target to
            // Spanish and English.
            activity.findViewById(R.id.btn_clear_translate).performClick();
            assertEquals("", text.getText().toString());
            Spinner source = activity.findViewById(R.id.sp_language_source);
            activity.findViewById(R.id.iv_reverse_language).performClick();
            assertEquals("Spanish", source.getSelectedItem().toString());
            assertEquals("English", target.getSelectedItem().toString());
        } finally {
            HuffmanDecompress.translateHost = realHost;
            server.stop();
        }
    }

    @Test
    public void adShowsUnlessRemoveAdsWasBought() throws Exception {
        WordActivity activity = open("cat");
        assertNotNull(activity.findViewById(R.id.adView));
        // A purchased remove-ads SKU makes a freshly opened page drop its ad view. The finally
        // block clears the purchases for later tests.
        BillingClient.setPurchasedSkusForTest(BillingManager.SKU_REMOVE_ADS);
        try {
            WordActivity paid = open("cat");
            waitFor(() -> paid.findViewById(R.id.adView) == null);
        } finally {
            BillingClient.setPurchasedSkusForTest();
        }
    }
}
