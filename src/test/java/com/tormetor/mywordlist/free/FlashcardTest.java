/*
 * Drives the flashcard setup screen and the flashcard player over three words, cat, dog and run,
 * each with a note. setup() opens the setup screen. play() presses skip, builds the player from
 * the intent the setup screen started and reports a status to every TextToSpeech it holds. It then
 * waits for the front text. Cards are moved by synthetic touches from gesture(). The tests read
 * the front text, the HTML loaded into the back web view and the counter. Options go through MyApp
 * before the screens read them; sort order 2 shows cat, dog and run in that order.
 */
package com.tormetor.mywordlist.free;

import static com.tormetor.mywordlist.free.TestStore.off;
import static com.tormetor.mywordlist.free.TestStore.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.tormetor.mywordlist.free.db.entity.WordEntity;
import com.tormetor.mywordlist.free.ui.activities.FlashcardActivity;
import com.tormetor.mywordlist.free.ui.activities.FlashcardSetupActivity;
import com.tormetor.mywordlist.free.ui.activities.WordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FlashcardTest {

    @Before
    public void setUp() throws Exception {
        TestStore.freshDatabase();
        TestStore.installData(RuntimeEnvironment.getApplication());
        // Each word gets the note "Note on " plus its name, which the back of its card is expected
        // to show.
        for (String name : new String[]{"cat", "dog", "run"}) {
            off(() -> MyApp.getInstance().getRepository().addWord(
                    new WordEntity(name, "Note on " + name, new Date(), null, new Date(), null, 0, null, 0, Util.WORD_STATUS_NEW)));
        }
    }

    /**
     * Rereads the word from the database and wraps the checked exception, so the helper can be
     * used inside waitFor conditions.
     */
    private static WordEntity word(String name) {
        try {
            return off(() -> MyApp.getInstance().getRepository().getWordByName(name));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a new setup screen on each call, so a second call shows what the first one stored.
     */
    private static FlashcardSetupActivity setup() throws InterruptedException {
        FlashcardSetupActivity setup = Robolectric.buildActivity(FlashcardSetupActivity.class).setup().get();
        waitFor(() -> true);
        return setup;
    }

    // Starts the deck and the player; the device's speech engines report ready.
    private static FlashcardActivity play(FlashcardSetupActivity setup) throws Exception {
        return play(setup, TextToSpeech.SUCCESS);
    }

    /**
     * speechStatus lets a test report a failed engine start instead of a ready one.
     */
    private static FlashcardActivity play(FlashcardSetupActivity setup, int speechStatus) throws Exception {
        setup.findViewById(R.id.btn_skip).performClick();
        // A one-element array lets the lambda keep the intent it finds.
        Intent[] started = {null};
        waitFor(() -> (started[0] = shadowOf(setup).getNextStartedActivity()) != null);
        FlashcardActivity player = Robolectric.buildActivity(FlashcardActivity.class, started[0]).setup().get();
        // The player's TextToSpeech fields are found by type through reflection, and each gets the
        // given status through its init listener.
        for (Field field : FlashcardActivity.class.getDeclaredFields()) {
            if (field.getType() == TextToSpeech.class) {
                field.setAccessible(true);
                shadowOf((TextToSpeech) field.get(player)).getOnInitListener().onInit(speechStatus);
            }
        }
        // The front text view exists only once a card is shown, so its presence marks the deck as
        // ready.
        waitFor(() -> player.findViewById(R.id.tv_front_text) != null);
        return player;
    }

    private static String front(FlashcardActivity player) {
        TextView text = player.findViewById(R.id.tv_front_text);
        // Null when the front side is not in the view tree.
        return text == null ? null : text.getText().toString();
    }

    private static String back(FlashcardActivity player) {
        WebView back = player.findViewById(R.id.webViewFlashcard);
        // Null when the web view is missing or has not loaded any HTML yet.
        return back == null || shadowOf(back).getLastLoadDataWithBaseURL() == null ? null
                : shadowOf(back).getLastLoadDataWithBaseURL().data;
    }

    // The touch goes through the view's parent, which passes on the rest of a gesture only to a
    // view that took its down event. A web view has no size here, so it is touched directly.
    private static void gesture(View view, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        ViewGroup parent = (ViewGroup) view.getParent();
        // Laying out the parent gives the view the left, top and width used below.
        TestStore.layOut(parent, 800);
        View touched = view.getWidth() > 0 ? parent : view;
        // Touches 10 pixels inside the view's top-left corner. The move goes halfway and the up
        // ends at the full offset, so dx 300 is a 300-pixel swipe to the right.
        float x = view.getLeft() + 10, y = view.getTop() + 10;
        touched.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A tap with no offset sends only down and up.
        if (dx != 0 || dy != 0) {
            touched.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        }
        touched.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Advancing the clock one second lets the work posted after the gesture run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void setupChoicesPersistAndComeBack() throws Exception {
        int pets = TestStore.addGroup("Pets");
        FlashcardSetupActivity setup = setup();
        ((CheckBox) setup.findViewById(R.id.chk_word_audio)).setChecked(true);
        setup.findViewById(R.id.rb_words_back).performClick();
        NumberPicker cards = setup.findViewById(R.id.number_picker);
        // The picker's value is 1-based into its displayed values; the default shown is 20.
        assertEquals("20", cards.getDisplayedValues()[cards.getValue() - 1]);
        setup.findViewById(R.id.btn_next).performClick();
        ((CheckBox) setup.findViewById(R.id.chk_include_notes)).setChecked(true);
        ((RadioButton) setup.findViewById(R.id.rb_sort_za)).setChecked(true);
        // Choosing Z-A updates the order note at once.
        assertEquals("Cards will be shown in this order: Z-A", ((TextView) setup.findViewById(R.id.tv_scroll_note)).getText().toString());
        setup.findViewById(R.id.btn_next).performClick();
        // The third page's views are awaited before use, since they appear only after moving to
        // it.
        waitFor(() -> setup.findViewById(R.id.chip_group_groups) != null);
        ((CheckBox) setup.findViewById(R.id.chk_status_mastered)).setChecked(true);
        ((Chip) ((ChipGroup) setup.findViewById(R.id.chip_group_letters)).getChildAt(2)).setChecked(true);
        // All three words still match the chosen filters, so the counter reads 3/3.
        assertEquals("3/3", ((TextView) setup.findViewById(R.id.tv_flashcard_counter)).getText().toString());

        assertTrue(MyApp.getInstance().getFlashcardsWordAudioOn());
        assertFalse(MyApp.getInstance().getFlashcardsWordsOnFront());
        assertTrue(MyApp.getInstance().getFlashcardsIncludeNotes());
        // Z-A is stored as sort order 3.
        assertEquals(3, MyApp.getInstance().getFlashcardsSortOrder());
        assertTrue(MyApp.getInstance().getFlashcardsMasteredLevel());
        assertTrue(MyApp.getInstance().getFlashcardsLetters().contains("c"));

        FlashcardSetupActivity again = setup();
        assertTrue(((CheckBox) again.findViewById(R.id.chk_word_audio)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rb_words_back)).isChecked());
        ((ViewPager) again.findViewById(R.id.view_pager)).setCurrentItem(1);
        assertTrue(((RadioButton) again.findViewById(R.id.rb_sort_za)).isChecked());
        ((ViewPager) again.findViewById(R.id.view_pager)).setCurrentItem(2);
        // Pets, added before the screen opened, is the only group chip.
        waitFor(() -> again.findViewById(R.id.chip_group_groups) != null
                && ((ChipGroup) again.findViewById(R.id.chip_group_groups)).getChildCount() == 1);
        assertTrue(((Chip) ((ChipGroup) again.findViewById(R.id.chip_group_letters)).getChildAt(2)).isChecked());
        assertEquals("Pets", ((Chip) ((ChipGroup) again.findViewById(R.id.chip_group_groups)).getChildAt(0)).getText().toString());
    }

    @Test
    public void startBuildsTheDeckOrSaysItIsEmpty() throws Exception {
        MyApp.getInstance().setFlashcardsSortOrder(2);
        // The first card shows even when a speech engine fails to start.
        FlashcardActivity player = play(setup(), TextToSpeech.ERROR);
        assertEquals("cat", front(player));
        assertEquals("1/3", ((TextView) player.findViewById(R.id.tv_flashcard_counter)).getText().toString());

        // No stored word starts with z, so skip shows a dialog instead of starting the player.
        MyApp.getInstance().setFlashcardsLetters(java.util.Collections.singletonList("z"));
        FlashcardSetupActivity empty = setup();
        empty.findViewById(R.id.btn_skip).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("No flashcards available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void cardFlipsMovesAndTakesALevel() throws Exception {
        MyApp.getInstance().setFlashcardsSortOrder(2);
        MyApp.getInstance().setFlashcardsIncludeNotes(true);
        // Translations are asked for, but with no language set none is awaited.
        MyApp.getInstance().setFlashcardsIncludeTranslation(true);
        FlashcardActivity player = play(setup());
        // A tap with no movement flips the card to its back.
        gesture(player.findViewById(R.id.rl_flashcard_front), 0, 0);
        waitFor(() -> back(player) != null && back(player).contains("Note on "));
        // The back holds the dictionary definition as well as the note.
        assertTrue(back(player).contains("domesticated"));
        assertEquals(View.VISIBLE, player.findViewById(R.id.ll_card_back_footer).getVisibility());

        // A right swipe on the back returns to the front of the same card; an upward swipe moves
        // to the next card and a downward one moves back.
        gesture(player.findViewById(R.id.webViewFlashcard), 300, 0);
        waitFor(() -> "cat".equals(front(player)));
        gesture(player.findViewById(R.id.rl_flashcard_front), 0, -300);
        waitFor(() -> "dog".equals(front(player)));
        assertEquals("2/3", ((TextView) player.findViewById(R.id.tv_flashcard_counter)).getText().toString());
        gesture(player.findViewById(R.id.rl_flashcard_front), 0, 300);
        waitFor(() -> "cat".equals(front(player)));

        // Rating a card stores its new status and moves on; the star then marks the current card,
        // dog, as a favorite.
        player.findViewById(R.id.btn_advanced).performClick();
        waitFor(() -> "dog".equals(front(player)) && word("cat").statusId == Util.WORD_STATUS_ADVANCED);
        player.findViewById(R.id.btn_star).performClick();
        waitFor(() -> word("dog").favorite == 1);
        player.findViewById(R.id.btn_new).performClick();
        waitFor(() -> "run".equals(front(player)));
        // Swiping up past the last card ends the deck with a Completed dialog.
        gesture(player.findViewById(R.id.rl_flashcard_front), 0, -300);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Completed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void backOpensTheWordAndSchedulesTheReview() throws Exception {
        MyApp.getInstance().setFlashcardsSortOrder(2);
        FlashcardActivity player = play(setup());
        gesture(player.findViewById(R.id.rl_flashcard_front), 0, 0);
        // The back's buttons exist only after the flip.
        waitFor(() -> player.findViewById(R.id.btn_open_word) != null);
        player.findViewById(R.id.btn_open_word).performClick();
        Intent opened = shadowOf(player).getNextStartedActivity();
        assertEquals(WordActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("cat", opened.getStringExtra("word"));

        player.findViewById(R.id.btn_star_back).performClick();
        waitFor(() -> word("cat").favorite == 1);
        TextView next = player.findViewById(R.id.tvSpacedRepNext);
        // The review label offers 3 days; tapping it stores a due date and level 2 and counts the
        // one view of cat.
        assertEquals("REVIEW IN 3 DAYS", next.getText().toString());
        next.performClick();
        waitFor(() -> word("cat").spacedRepDueDate != null);
        assertEquals(2, (int) word("cat").spacedRepLevel);
        assertEquals(1, word("cat").totalViews);
    }

    @Test
    public void autoPlayTurnsTheCardsUntilPaused() throws Exception {
        MyApp.getInstance().setFlashcardsSortOrder(2);
        FlashcardActivity player = play(setup());
        // Play tapped again soon after a pause runs one timer, so a card's back stays its time.
        player.findViewById(R.id.btn_auto_play).performClick();
        // Idling lets the first auto play start before it is paused.
        shadowOf(Looper.getMainLooper()).idle();
        player.findViewById(R.id.btn_pause_play).performClick();
        player.findViewById(R.id.btn_auto_play).performClick();
        // 13 seconds of simulated time move the deck from card 1 to card 2 and no further.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertEquals("2/3", ((TextView) player.findViewById(R.id.tv_flashcard_counter)).getText().toString());
        player.findViewById(R.id.btn_pause_play).performClick();
        player.findViewById(R.id.btn_auto_play).performClick();
        // While auto play runs, the pause button is the one shown.
        assertEquals(View.VISIBLE, player.findViewById(R.id.btn_pause_play).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> !"2/3".equals(((TextView) player.findViewById(R.id.tv_flashcard_counter)).getText().toString()));
        player.findViewById(R.id.btn_pause_play).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.btn_auto_play).getVisibility());
        String counter = ((TextView) player.findViewById(R.id.tv_flashcard_counter)).getText().toString();
        // 30 more seconds with play paused leave the counter unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(counter, ((TextView) player.findViewById(R.id.tv_flashcard_counter)).getText().toString());
        // Whichever side is showing, the card still has content.
        assertNotNull(front(player) != null ? front(player) : back(player));
    }
}
