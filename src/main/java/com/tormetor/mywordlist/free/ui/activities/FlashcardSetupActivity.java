/*
 * Runs a three-page setup wizard that gathers flashcard query options into one FlashcardSettings
 * object, asks FlashcardViewModel for matching words, and starts FlashcardActivity with the
 * result. The activity owns the settings, the letter list and the word-group list. Each page
 * fragment finds the activity in onAttach and binds its widgets to that same settings instance, so
 * every widget change is written into it at once, with no save step. One listener registered in
 * onCreate handles every view model task: a "getCustomWordLists" result fills allWordGroups, which
 * the third page turns into chips when its view is built, and a "getFlashcards" or
 * "getFlashcardsStored" result either opens FlashcardActivity or shows a dialog. Each page's
 * visibility hint sends a "n/3" string to updateCounter, and that string decides which of the
 * Prev, Start and Next buttons show.
 */
package com.tormetor.mywordlist.free.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.R;
import com.tormetor.mywordlist.free.db.entity.FlashcardSettings;
import com.tormetor.mywordlist.free.db.entity.KeyValueSelectedEntity;
import com.tormetor.mywordlist.free.db.entity.WordEntity;
import com.tormetor.mywordlist.free.db.entity.WordListEntity;
import com.tormetor.mywordlist.free.model.FlashcardViewModel;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;

/**
 * Holds all wizard state in instance fields that the nested fragments read and write through their
 * mFlashcardSetupActivity reference. onCreate builds a fresh FlashcardSettings each time it runs,
 * so the fragments bind to whichever instance the current activity holds when their views are
 * created.
 */
public class FlashcardSetupActivity extends AppCompatActivity {

    /**
     * Shared log tag, also used by the static nested fragments, which can reach this private
     * static field.
     */
    private static final String TAG = "MWL";

    /**
     * Each letter's array index becomes the id of its entry in allLetters, and Fragment3 uses that
     * id as the letter chip's view id.
     */
    String[] letters = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n",
            "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};

    /**
     * One entry per letter, built once in onCreate; Fragment3's letter chips flip the selected
     * flag of the entry at their tag position.
     */
    List<KeyValueSelectedEntity> allLetters = new ArrayList<>();
    /**
     * Names of the checked letters. onCreate points this at the list returned by the settings'
     * getLetters, and Fragment3 adds or removes names here and then hands the list back through
     * setLetters.
     */
    List<String> selectedLetters = new ArrayList<>();
    /**
     * Raw result of the "getCustomWordLists" task, kept only to build allWordGroups.
     */
    private List<WordListEntity> wordGroups;
    /**
     * One unselected entry per custom word list, keyed by the list's id; Fragment3's group chips
     * find their entry by position, stored in the chip tag.
     */
    List<KeyValueSelectedEntity> allWordGroups = new ArrayList<>();
    /**
     * Last successful flashcard query result. openFlashCardActivity checks it for null or empty to
     * decide whether the current card resets to 0.
     */
    private List<WordEntity> flashcards;

    /**
     * Scoped to this activity, so the same view model instance is returned again after a
     * configuration change.
     */
    FlashcardViewModel flashcardViewModel;
    /**
     * The single settings object shared by reference with all three pages and sent to
     * FlashcardActivity as an extra.
     */
    FlashcardSettings mFlashcardSettings;


    /**
     * Page count of the pager. The Next button reads an index equal to this value as a request to
     * start the flashcards instead of turning the page.
     */
    private static int MAX_LAYOUTS = 3;



    /**
     * Overlays DarkModeTheme on the base theme whenever MyApp.darkMode is set; passing true to
     * applyStyle lets the overlay replace attributes the base theme already defines.
     */
    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        // night mode
        if (MyApp.darkMode) {
            theme.applyStyle(R.style.DarkModeTheme, true);
        }
        return theme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "FlashcardSetupActivity onCreate");
        setContentView(R.layout.activity_flashcard_setup);
        // The view model must exist before the task listener below is registered and before any
        // button can call openFlashCardActivity.
        flashcardViewModel = ViewModelProviders.of(this).get(FlashcardViewModel.class);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        // requireNonNull throws at once if the layout's toolbar did not become the support action
        // bar; the later calls then reuse the same non-null bar.
        Objects.requireNonNull(getSupportActionBar()).setTitle("Flashcards Setup");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // Fresh settings with the defaults set by FlashcardSettings' constructor; every page reads
        // its starting widget state from this instance.
        mFlashcardSettings = new FlashcardSettings();
        // Marks a letter selected when the settings' letter list contains it; with a null list
        // every letter starts unselected. When the loop ends, selectedLetters refers to whatever
        // getLetters returned.
        for (int i = 0; i < letters.length; i++) {
            selectedLetters = mFlashcardSettings.getLetters();
            boolean selected = false;
            if (selectedLetters != null) {
                selected = selectedLetters.contains(letters[i]);
            }
            allLetters.add(new KeyValueSelectedEntity(i, letters[i], selected));
        }
        // The pager starts on index 0. Its adapter gives each page the setUserVisibleHint calls
        // that drive updateCounter.
        ViewPager vpPager = findViewById(R.id.view_pager);
        MyPagerAdapter adapterViewPager = new MyPagerAdapter(getSupportFragmentManager());
        vpPager.setAdapter(adapterViewPager);
        Button btnNext = findViewById(R.id.btn_next);
        // Example: on index 0 the next index is 1, below 3, so the pager moves; on index 2 the
        // next index is 3, equal to MAX_LAYOUTS, so the query runs instead.
        btnNext.setOnClickListener(v -> {
            int nextPageIndex = vpPager.getCurrentItem() + 1;
            if (nextPageIndex < MAX_LAYOUTS) {
                vpPager.setCurrentItem(nextPageIndex);
            } else if (nextPageIndex == MAX_LAYOUTS) {
                openFlashCardActivity();
            }
        });
        Button btnPrev = findViewById(R.id.btn_prev);
        // On the first page the previous index is -1 and the tap does nothing.
        btnPrev.setOnClickListener(v -> {
            int prevPageIndex = vpPager.getCurrentItem() - 1;
            if (prevPageIndex >= 0) {
                vpPager.setCurrentItem(prevPageIndex);
            }
        });
        // The button with id btn_skip runs the query from any page, skipping the pages not yet
        // seen; updateCounter keeps it visible on all three.
        Button btnStart = findViewById(R.id.btn_skip);
        btnStart.setOnClickListener(v -> openFlashCardActivity());

        Log.d(TAG, "called getCustomWordLists");
        // The outcome is handled in the "getCustomWordLists" branch of the listener registered on
        // the next line.
        flashcardViewModel.getCustomWordLists();
        // A single listener serves every task of the view model: it dispatches on the task name
        // string, and taskStatus carries a success flag plus an untyped result that each branch
        // casts to its own list type.
        flashcardViewModel.setOnTaskCompletedListener((task, taskStatus) -> {
            Log.d(TAG, "called setOnTaskCompletedListener");
            if (task.equals("getFlashcards") || task.equals("getFlashcardsStored")) {
                Log.d(TAG, "task.equals getFlashcards");
                if (taskStatus.success) {
                    // Unchecked cast of the untyped result; storing it lets openFlashCardActivity
                    // see on the next run whether an earlier query returned cards.
                    flashcards = (List<WordEntity>) taskStatus.result;
                    if (flashcards != null) {
                        // Only a non-empty list opens the flashcard screen. The list is cast to
                        // Serializable so that putExtra takes the Serializable overload; the
                        // settings go along so the next screen applies the same options.
                        if (flashcards.size() > 0) {
                            // new intent
                            Intent intent = new Intent(FlashcardSetupActivity.this, FlashcardActivity.class);
                            intent.putExtra("flashcards", (Serializable) flashcards);
                            intent.putExtra("flashcard_settings", mFlashcardSettings);
                            startActivity(intent);
                        } else {
                            // An empty result shows a dialog whose text depends on spaced
                            // repetition, since with it on an empty list means no card is due yet.
                            // The dialog theme follows MyApp.darkMode. A successful but null
                            // result shows nothing.
                            AlertDialog dialog = new AlertDialog.Builder(FlashcardSetupActivity.this, !MyApp.darkMode ? R.style.DialogThemeLight : R.style.DialogThemeDark).create();
                            if(mFlashcardSettings.getSpacedRepetition()) {
                                dialog.setTitle("Spaced Repetition");
                                dialog.setMessage("There are no flashcards to review at this time. Please change your settings.");
                            } else {
                                dialog.setTitle("No flashcards available");
                                dialog.setMessage("There are no flashcards available with these settings. Please change your settings.");
                            }
                            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                    (dialog1, which) -> dialog1.dismiss());
                            dialog.show();
                        }
                    }
                } else {
                    // A failed flashcard task shows a generic error dialog, whatever the cause.
                    AlertDialog dialog = new AlertDialog.Builder(FlashcardSetupActivity.this, !MyApp.darkMode ? R.style.DialogThemeLight : R.style.DialogThemeDark).create();
                    dialog.setTitle("An error occurred.");
                    dialog.setMessage("An error occurred. Please try again with different settings.");
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            (dialog12, which) -> dialog12.dismiss());
                    dialog.show();
                }
            }
            // A separate if rather than else-if, but the task names differ, so at most one branch
            // runs per callback.
            if (task.equals("getCustomWordLists")) {
                Log.d(TAG, "task = getCustomWordLists");
                if (taskStatus.success) {
                    Log.d(TAG, "getCustomWordLists success");
                    wordGroups = (List<WordListEntity>) taskStatus.result;
                    if (wordGroups != null) {
                        // Each word list becomes an unselected entry with its id and name,
                        // appended to allWordGroups; a null result adds nothing.
                        for (int i = 0; i < wordGroups.size(); i++) {
                            KeyValueSelectedEntity entity = new KeyValueSelectedEntity(wordGroups.get(i).id, wordGroups.get(i).name, false);
                            allWordGroups.add(entity);
                        }
                    }
                } else {
                    Log.d(TAG, "getCustomWordLists failed");
                }
            }
        });
    }

    /**
     * Runs on first start and each time the activity returns to the foreground, including the
     * return from FlashcardActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag that openFlashCardActivity reads to decide whether to restart from the
        // first card.
        mFlashcardSettings.newQuery = false;
    }

    /**
     * Resets the current card to 0 when the settings flag a new query or no earlier query returned
     * cards; otherwise the stored position is left as is. The query result comes back to the task
     * listener in onCreate, which opens the next screen.
     */
    private void openFlashCardActivity() {
        Log.d(TAG, "openFlashCardActivity");
        if (mFlashcardSettings.newQuery || flashcards == null || flashcards.size() == 0) {
            mFlashcardSettings.setCurrentCard(0);
        }
        // The second argument is passed as null; the request uses this activity's shared settings
        // instance, including changes made after an earlier run.
        flashcardViewModel.getFlashcards(this.mFlashcardSettings, null);
    }

    /**
     * Called from each page's visibility hint with "1/3", "2/3" or "3/3". Any other text changes
     * only the label. On the first page Prev is hidden; on the last page Next is hidden, so Start
     * is the only way forward there; Start shows on all three.
     */
    public void updateCounter(String text) {
        TextView tv = findViewById(R.id.tv_flashcard_counter);
        tv.setText(text);

        Button btnPrev = findViewById(R.id.btn_prev);
        Button btnSkip = findViewById(R.id.btn_skip);
        Button btnnext = findViewById(R.id.btn_next);
        switch (text) {
            case "1/3":
                btnPrev.setVisibility(View.GONE);
                btnSkip.setVisibility(View.VISIBLE);
                btnnext.setVisibility(View.VISIBLE);
                break;
            case "2/3":
                btnPrev.setVisibility(View.VISIBLE);
                btnSkip.setVisibility(View.VISIBLE);
                btnnext.setVisibility(View.VISIBLE);
                break;
            case "3/3":
                btnPrev.setVisibility(View.VISIBLE);
                btnSkip.setVisibility(View.VISIBLE);
                btnnext.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Builds a two-message help sequence and shows it one message at a time through displaySnack.
     */
    public void help(View view) {

        Queue<String> dQueue = new LinkedList<>();

        dQueue.offer("Swipe left and right to change the Settings. If you want to jump straight to the flashcard, tap the 'Start' button.\n\n" +
                "Space Repetition: Select this option if you want to show only the cards that are due or past due. " +
                "So these cards are displayed in order of priority level and due date. ");
        dQueue.offer("You can return to the Settings by tapping the Back button on the Flashcards screen.");
        displaySnack(dQueue, view);
    }

    /**
     * Shows the head of the queue in an indefinite Snackbar, labelled NEXT while more messages
     * remain and OK for the last one. Example: with two queued messages the first shows NEXT;
     * tapping it dismisses the bar with DISMISS_EVENT_ACTION, the callback sees one message left
     * and calls this method again, which shows the second with OK. A swipe or any other dismissal
     * ends the chain.
     */
    public void displaySnack(Queue dQueue, View v) {

        // The label is chosen before the poll, so a size of 1 means the message about to show is
        // the last one.
        String actionText;
        if (dQueue.size() == 1) {
            actionText = "OK";
        } else {
            actionText = "NEXT";
        }
        // requireNonNull makes an empty queue fail here with an exception instead of building a
        // Snackbar with no text.
        Object message = dQueue.poll();
        Objects.requireNonNull(message);
        // LENGTH_INDEFINITE keeps each message on screen until its action is tapped or it is
        // dismissed some other way.
        Snackbar snackbar = Snackbar.make(v, (String) message, Snackbar.LENGTH_INDEFINITE).addCallback(new Snackbar.Callback() {
            @Override
            // Callback is invoked when the Snackbar is no longer displayed.
            public void onDismissed(Snackbar snackbar, int event) {
                // show the next message when the action button was tapped
                if (event == Snackbar.Callback.DISMISS_EVENT_ACTION && dQueue.size() > 0) {
                    // Recursion re-reads the same queue, which this call's poll has already
                    // shortened by one message.
                    displaySnack(dQueue, v);
                }
            }

            // set an action button
        }).setAction(actionText, view -> {
            // no-op
        })
                .setActionTextColor(ContextCompat.getColor(v.getContext(), R.color.colorWhite))
                .addCallback(new Snackbar.Callback() {
                    @Override
                    // Callback is invoked when the Snackbar is no longer displayed.
                    public void onDismissed(Snackbar snackbar, int event) {
                    }

                    @Override
                    // called then it starts to be displayed.
                    public void onShown(Snackbar snackbar) {
                    }
                });
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        sbView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.shape_snack_bar_help, null));
        // snackbar_text is the Material Snackbar's own message view; raising its line limit lets
        // the long first help message show in full instead of being cut short.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setMaxLines(100);
        textView.setTextSize(16);
        snackbar.show();
    }

    public boolean onCreateOptionsMenu(Menu menu) {

        // menu_simple supplies the help action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_simple, menu);
        return true;
    }

    /**
     * Help anchors its Snackbar on the window's content root. The home case has no return, so
     * after finish() the item still goes on to the superclass handler.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_help:
                View vhelp = findViewById(android.R.id.content);
                help(vhelp);
                return true;
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Built with the single-argument FragmentPagerAdapter constructor, whose behaviour calls
     * setUserVisibleHint on the page being shown; the fragments' overrides of that method depend
     * on this to update the counter. Created pages are kept by the fragment manager, so getItem
     * runs only when a page is first needed.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Must match the number of cases in getItem and the "n/3" strings the pages send to
            // updateCounter.
            return MAX_LAYOUTS;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = Fragment1.newInstance();
                    break;
                case 1:
                    fragment = Fragment2.newInstance();
                    break;
                case 2:
                    fragment = Fragment3.newInstance();
                    break;
                default:
                    fragment = Fragment1.newInstance();
                    break;
            }
            return fragment;
        }

    }


    /**
     * First page: audio, card side, number of cards, language and spaced repetition, each written
     * straight into the shared settings.
     */
    public static class Fragment1 extends Fragment {
        View mRootView;
        /**
         * Set in onAttach, which runs before onCreateView; when the host is some other activity it
         * stays null and the layout is returned with nothing bound.
         */
        FlashcardSetupActivity mFlashcardSetupActivity;
        FlashcardSettings mFlashcardSettings;

        public static Fragment1 newInstance() {
            Fragment1 fragmentFirst = new Fragment1();
            return fragmentFirst;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mRootView = inflater.inflate(R.layout.fragment_flashcards_setup_1, container, false);
            if (mFlashcardSetupActivity != null) {
                mFlashcardSettings = mFlashcardSetupActivity.mFlashcardSettings;
                CheckBox chkDefAudio  = mRootView.findViewById(R.id.chk_definition_audio);
                CheckBox chkWordAudio  = mRootView.findViewById(R.id.chk_word_audio);

                // Initial states are set before the listeners are attached, so loading them writes
                // nothing back to the settings.
                chkDefAudio.setChecked(mFlashcardSettings.getDefinitionAudioOn());
                chkWordAudio.setChecked(mFlashcardSettings.getWordAudioOn());

                chkWordAudio.setOnCheckedChangeListener((compoundButton, b) -> {
                    mFlashcardSettings.setWordAudioOn(chkWordAudio.isChecked());
                });
                // Turning definition audio on also checks word audio, and that box's own listener
                // then writes wordAudioOn as true. Turning definition audio off leaves word audio
                // as it is.
                chkDefAudio.setOnCheckedChangeListener((compoundButton, b) -> {
                    mFlashcardSettings.setDefinitionAudioOn(chkDefAudio.isChecked());
                    if (b) chkWordAudio.setChecked(true);
                });

                // Click listeners rather than checked-change listeners, so only a user tap writes
                // wordsOnFront, not the setChecked calls above.
                RadioButton rbWordsOnFront = mRootView.findViewById(R.id.rb_words_front);
                RadioButton rbWordsOnBack = mRootView.findViewById(R.id.rb_words_back);
                rbWordsOnFront.setChecked(mFlashcardSettings.getWordsOnFront());
                rbWordsOnBack.setChecked(!mFlashcardSettings.getWordsOnFront());
                rbWordsOnFront.setOnClickListener(v -> mFlashcardSettings.setWordsOnFront(true));
                rbWordsOnBack.setOnClickListener(v -> mFlashcardSettings.setWordsOnFront(false));

                NumberPicker numberPicker = mRootView.findViewById(R.id.number_picker);
                // Picker values 1 to 20 are shown through the labels "10" to "200": a value v
                // displays values[v - 1]. Example: value 5 shows "50", and choosing 7 stores 70
                // total cards.
                String[] values = new String[20];
                for (int i = 0; i < 20; i++) values[i] = Integer.toString((i + 1) * 10);
                numberPicker.setMinValue(1);  //from array first value
                numberPicker.setMaxValue(20); //to array last value
                numberPicker.setWrapSelectorWheel(false);
                numberPicker.setDisplayedValues(values);
                // Integer division maps a stored total to a picker value, e.g. 35 gives 3, shown
                // as "30"; any total from 0 to 9 gives 0, and the picker then starts at 2, shown
                // as "20".
                int value = mFlashcardSettings.getTotalCards() / 10;
                if (value == 0) value = 2;
                numberPicker.setValue(value);
                // The new value i1 is scaled back by 10 before it is stored.
                numberPicker.setOnValueChangedListener((numberPicker1, i, i1) -> mFlashcardSettings.setTotalCards(i1 * 10));

                SwitchCompat switchLanguage = mRootView.findViewById(R.id.switch_flashcard_language);
                switchLanguage.setChecked(mFlashcardSettings.getLanguageUS());
                switchLanguage.setOnCheckedChangeListener((compoundButton, b) -> mFlashcardSettings.setLanguageUS(b));

                // The spaced repetition flag also picks which empty-result dialog the activity
                // shows.
                CheckBox chkSpacedRepetition = mRootView.findViewById(R.id.chkSpacedRepetition);
                chkSpacedRepetition.setChecked(mFlashcardSettings.getSpacedRepetition());
                chkSpacedRepetition.setOnCheckedChangeListener((compoundButton, b) -> mFlashcardSettings.setSpacedRepetition(b));

            }
            return mRootView;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (context instanceof FlashcardSetupActivity) {
                mFlashcardSetupActivity = (FlashcardSetupActivity) context;
            }
        }

        /**
         * Called by the pager adapter when this page becomes current; the null check covers a hint
         * that arrives before onAttach.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void setUserVisibleHint(boolean isVisible) {
            super.setUserVisibleHint(isVisible);
            if (isVisible) {
                if (mFlashcardSetupActivity != null) {
                    mFlashcardSetupActivity.updateCounter("1/3");
                }
            }
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);
        }

    }

    /**
     * Second page: which card content to include, plus the sort order, each written straight into
     * the shared settings.
     */
    public static class Fragment2 extends Fragment {

        View mRootView;
        FlashcardSetupActivity mFlashcardSetupActivity;
        FlashcardSettings mFlashcardSettings;

        public static Fragment2 newInstance() {
            Fragment2 fragmentSecond = new Fragment2();
            return fragmentSecond;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mRootView = inflater.inflate(R.layout.fragment_flashcards_setup_2, container, false);
            if (mFlashcardSetupActivity != null) {
                mFlashcardSettings = mFlashcardSetupActivity.mFlashcardSettings;
                // As on the first page, each box is set from the settings before its listener is
                // attached, so loading writes nothing back.
                CheckBox chkExamples  = mRootView.findViewById(R.id.chk_include_examples);
                chkExamples.setChecked(mFlashcardSettings.getIncludeSentences());
                chkExamples.setOnCheckedChangeListener((compoundButton, b) -> mFlashcardSettings.setIncludeSentences(b));

                CheckBox chkDefinition  = mRootView.findViewById(R.id.chk_include_definition);
                chkDefinition.setChecked(mFlashcardSettings.getIncludeDefinition());
                chkDefinition.setOnCheckedChangeListener((compoundButton, b) -> mFlashcardSettings.setIncludeDefinition(b));

                CheckBox chkNotes  = mRootView.findViewById(R.id.chk_include_notes);
                chkNotes.setChecked(mFlashcardSettings.getIncludeNotes());
                chkNotes.setOnCheckedChangeListener((compoundButton, b) -> mFlashcardSettings.setIncludeNotes(b));

                CheckBox chkTranslation  = mRootView.findViewById(R.id.chk_include_translation);
                chkTranslation.setChecked(mFlashcardSettings.getIncludeTranslation());
                chkTranslation.setOnCheckedChangeListener((compoundButton, b) -> mFlashcardSettings.setIncludeTranslation(b));

                CheckBox chkSmallImages  = mRootView.findViewById(R.id.chkShowSmallImages);
                chkSmallImages.setChecked(mFlashcardSettings.getSmallImages());
                chkSmallImages.setOnCheckedChangeListener((compoundButton, b) -> mFlashcardSettings.setSmallImages(b));

                // Maps the stored sort constant to its radio button and to the note text built
                // from the flashcards_sort_msg format. An unknown value shows A-Z without changing
                // the stored order. The case labels must be compile-time constants in
                // FlashcardSettings.
                RadioGroup rgSort = mRootView.findViewById(R.id.rb_flashcard_sort);
                TextView tvScrollNote = mRootView.findViewById(R.id.tv_scroll_note);
                switch (mFlashcardSetupActivity.mFlashcardSettings.getSortOrder()) {
                    case FlashcardSettings.SORT_ORDER_RANDOM_ORDER:
                        tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"Random Order"));
                        rgSort.check(R.id.rb_sort_random);
                        break;
                    case FlashcardSettings.SORT_ORDER_A_Z:
                        tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"A-Z"));
                        rgSort.check(R.id.rb_sort_az);
                        break;
                    case FlashcardSettings.SORT_ORDER_Z_A:
                        tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"Z-A"));
                        rgSort.check(R.id.rb_sort_za);
                        break;
                    case FlashcardSettings.SORT_ORDER_MOST_COMMON:
                        tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"Most Common"));
                        rgSort.check(R.id.rb_sort_most_common);
                        break;
                    case FlashcardSettings.SORT_ORDER_LEAST_COMMON:
                        tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"Least Common"));
                        rgSort.check(R.id.rb_sort_least_common);
                        break;
                    case FlashcardSettings.SORT_ORDER_DATE_ADDED_ASC:
                        tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"Date Added Ascending"));
                        rgSort.check(R.id.rb_sort_date_added_asc);
                        break;
                    case FlashcardSettings.SORT_ORDER_DATE_ADDED_DESC:
                        tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"Date Added Descending"));
                        rgSort.check(R.id.rb_sort_date_added_desc);
                        break;
                    case FlashcardSettings.SORT_ORDER_LAST_VIEWED_ASC:
                        tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"Last Viewed Ascending"));
                        rgSort.check(R.id.rb_sort_last_viewed_asc);
                        break;
                    case FlashcardSettings.SORT_ORDER_LAST_VIEWED_DESC:
                        tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"Last Viewed Descending"));
                        rgSort.check(R.id.rb_sort_last_viewed_desc);
                        break;
                    case FlashcardSettings.SORT_ORDER_MODIFIED_ASC:
                        tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"Modified Ascending"));
                        rgSort.check(R.id.rb_sort_modified_asc);
                        break;
                    case FlashcardSettings.SORT_ORDER_MODIFIED_DESC:
                        tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"Modified Descending"));
                        rgSort.check(R.id.rb_sort_modified_desc);
                        break;
                    // This pairing, label "Most Views Ascending" with MOST_TOTAL_VIEWS_ASC and
                    // rb_sort_most_total_views, must match the listener below, or a saved order
                    // would show a different button from the one that wrote it.
                    case FlashcardSettings.SORT_ORDER_MOST_TOTAL_VIEWS_ASC:
                        tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"Most Views Ascending"));
                        rgSort.check(R.id.rb_sort_most_total_views);
                        break;
                    // MOST_TOTAL_VIEWS_DESC pairs with rb_sort_least_total_views and the label
                    // "Least Views Descending"; the listener uses the same pairing in reverse.
                    case FlashcardSettings.SORT_ORDER_MOST_TOTAL_VIEWS_DESC:
                        tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"Least Views Descending"));
                        rgSort.check(R.id.rb_sort_least_total_views);
                        break;
                    case FlashcardSettings.SORT_ORDER_MASTERED_ASC:
                        tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"Mastered Ascending"));
                        rgSort.check(R.id.rb_sort_mastered_asc);
                        break;
                    case FlashcardSettings.SORT_ORDER_MASTERED_DESC:
                        tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"Mastered Descending"));
                        rgSort.check(R.id.rb_sort_mastered_desc);
                        break;
                    case FlashcardSettings.SORT_ORDER_TOTAL_VIEWS_TO_MASTER_ASC:
                        tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"Views To Master Ascending"));
                        rgSort.check(R.id.rb_total_views_to_master_asc);
                        break;
                    case FlashcardSettings.SORT_ORDER_TOTAL_VIEWS_TO_MASTER_DESC:
                        tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"Views To Master Descending"));
                        rgSort.check(R.id.rb_total_views_to_master_desc);
                        break;
                    default:
                        // The default branch checks rb_sort_az before the listener is attached, so
                        // the stored value stays unknown until the user picks an order.
                        tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"A-Z"));
                        rgSort.check(R.id.rb_sort_az);
                }

                // Reverse mapping from the checked button to the sort constant and note text; each
                // id must exist in the page's layout. Because it is attached after the initial
                // check, only user choices write the sort order.
                rgSort.setOnCheckedChangeListener((radioGroup, checkedId) -> {
                    switch (checkedId) {
                        case R.id.rb_sort_random:
                            tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"Random Order"));
                            mFlashcardSetupActivity.mFlashcardSettings.setSortOrder(FlashcardSettings.SORT_ORDER_RANDOM_ORDER);
                            break;
                        case R.id.rb_sort_az:
                            tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"A-Z"));
                            mFlashcardSetupActivity.mFlashcardSettings.setSortOrder(FlashcardSettings.SORT_ORDER_A_Z);
                            break;
                        case R.id.rb_sort_za:
                            tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"Z-A"));
                            mFlashcardSetupActivity.mFlashcardSettings.setSortOrder(FlashcardSettings.SORT_ORDER_Z_A);
                            break;
                        case R.id.rb_sort_most_common:
                            tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"Most Common"));
                            mFlashcardSetupActivity.mFlashcardSettings.setSortOrder(FlashcardSettings.SORT_ORDER_MOST_COMMON);
                            break;
                        case R.id.rb_sort_least_common:
                            tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"Least Common"));
                            mFlashcardSetupActivity.mFlashcardSettings.setSortOrder(FlashcardSettings.SORT_ORDER_LEAST_COMMON);
                            break;
                        case R.id.rb_sort_date_added_asc:
                            tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"Date Added Ascending"));
                            mFlashcardSetupActivity.mFlashcardSettings.setSortOrder(FlashcardSettings.SORT_ORDER_DATE_ADDED_ASC);
                            break;
                        case R.id.rb_sort_date_added_desc:
                            tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"Date Added Descending"));
                            mFlashcardSetupActivity.mFlashcardSettings.setSortOrder(FlashcardSettings.SORT_ORDER_DATE_ADDED_DESC);
                            break;
                        case R.id.rb_sort_last_viewed_asc:
                            tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"Last Viewed Ascending"));
                            mFlashcardSetupActivity.mFlashcardSettings.setSortOrder(FlashcardSettings.SORT_ORDER_LAST_VIEWED_ASC);
                            break;
                        case R.id.rb_sort_last_viewed_desc:
                            tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"Last Viewed Descending"));
                            mFlashcardSetupActivity.mFlashcardSettings.setSortOrder(FlashcardSettings.SORT_ORDER_LAST_VIEWED_DESC);
                            break;
                        case R.id.rb_sort_modified_asc:
                            tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"Modified Ascending"));
                            mFlashcardSetupActivity.mFlashcardSettings.setSortOrder(FlashcardSettings.SORT_ORDER_MODIFIED_ASC);
                            break;
                        case R.id.rb_sort_modified_desc:
                            tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"Modified Descending"));
                            mFlashcardSetupActivity.mFlashcardSettings.setSortOrder(FlashcardSettings.SORT_ORDER_MODIFIED_DESC);
                            break;
                        case R.id.rb_sort_most_total_views:
                            tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"Most Views Ascending"));
                            mFlashcardSetupActivity.mFlashcardSettings.setSortOrder(FlashcardSettings.SORT_ORDER_MOST_TOTAL_VIEWS_ASC);
                            break;
                        case R.id.rb_sort_least_total_views:
                            tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"Least Views Descending"));
                            mFlashcardSetupActivity.mFlashcardSettings.setSortOrder(FlashcardSettings.SORT_ORDER_MOST_TOTAL_VIEWS_DESC);
                            break;
                        case R.id.rb_sort_mastered_asc:
                            tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"Mastered Ascending"));
                            mFlashcardSetupActivity.mFlashcardSettings.setSortOrder(FlashcardSettings.SORT_ORDER_MASTERED_ASC);
                            break;
                        case R.id.rb_sort_mastered_desc:
                            tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"Mastered Descending"));
                            mFlashcardSetupActivity.mFlashcardSettings.setSortOrder(FlashcardSettings.SORT_ORDER_MASTERED_DESC);
                            break;
                        case R.id.rb_total_views_to_master_asc:
                            tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"Views To Master Ascending"));
                            mFlashcardSetupActivity.mFlashcardSettings.setSortOrder(FlashcardSettings.SORT_ORDER_TOTAL_VIEWS_TO_MASTER_ASC);
                            break;
                        case R.id.rb_total_views_to_master_desc:
                            tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"Views To Master Descending"));
                            mFlashcardSetupActivity.mFlashcardSettings.setSortOrder(FlashcardSettings.SORT_ORDER_TOTAL_VIEWS_TO_MASTER_DESC);
                            break;
                        default:
                            // Any id not listed above stores A-Z.
                            tvScrollNote.setText(String.format(getResources().getString(R.string.flashcards_sort_msg),"A-Z"));
                            mFlashcardSetupActivity.mFlashcardSettings.setSortOrder(FlashcardSettings.SORT_ORDER_A_Z);
                            break;
                    }
                });
            }
            return mRootView;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (context instanceof FlashcardSetupActivity) {
                mFlashcardSetupActivity = (FlashcardSetupActivity) context;
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void setUserVisibleHint(boolean isVisible) {
            super.setUserVisibleHint(isVisible);
            if (isVisible) {
                if (mFlashcardSetupActivity != null) {
                    mFlashcardSetupActivity.updateCounter("2/3");
                }
            }
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);
        }

    }

    /**
     * Third page: word filters by mastery level, word group, first letter and favourite state,
     * bound to the shared settings and to the activity's letter and group lists.
     */
    public static class Fragment3 extends Fragment {

        View mRootView;
        FlashcardSetupActivity mFlashcardSetupActivity;
        FlashcardSettings mFlashcardSettings;
        private Context mContext;

        /**
         * Chip containers filled in onCreateView, one chip per entry of allLetters and
         * allWordGroups.
         */
        ChipGroup mChipGroupLetters, mChipGroupGroups;

        public static Fragment3 newInstance() {
            Fragment3 fragmentThird = new Fragment3();
            return fragmentThird;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mRootView = inflater.inflate(R.layout.fragment_flashcards_setup_3, container, false);
            if (mFlashcardSetupActivity != null) {
                mFlashcardSettings = mFlashcardSetupActivity.mFlashcardSettings;
                mContext = Objects.requireNonNull(getActivity()).getApplicationContext();
                ImageButton button = mRootView.findViewById(R.id.imageButtonFlashcardsFavorite);
                // The star icon for the favourite filter follows MyApp.darkMode.
                button.setBackgroundResource(MyApp.darkMode ? R.drawable.ic_star_yellow : R.drawable.ic_star);

                mChipGroupLetters = mRootView.findViewById(R.id.chip_group_letters);
                mChipGroupGroups = mRootView.findViewById(R.id.chip_group_groups);

                CheckBox chkAllLevels  = mRootView.findViewById(R.id.chk_status_all);
                CheckBox chkNewLevel  = mRootView.findViewById(R.id.chk_status_new);
                CheckBox chkLearningLevel  = mRootView.findViewById(R.id.chk_status_learning);
                CheckBox chkAdvancedLevel  = mRootView.findViewById(R.id.chk_status_advanced);
                CheckBox chkMasteredLevel  = mRootView.findViewById(R.id.chk_status_mastered);

                // Level boxes are loaded before any listener exists, so loading writes nothing
                // back.
                chkAllLevels.setChecked(mFlashcardSettings.getAllLevels());
                chkNewLevel.setChecked(mFlashcardSettings.getNewLevel());
                chkLearningLevel.setChecked(mFlashcardSettings.getLearningLevel());
                chkAdvancedLevel.setChecked(mFlashcardSettings.getAdvancedLevel());
                chkMasteredLevel.setChecked(mFlashcardSettings.getMasteredLevel());

                // Builds a chip for each word group already in allWordGroups; groups that reach
                // the activity after this view is created get no chip until the view is built
                // again.
                if (mFlashcardSetupActivity.allWordGroups != null) {
                    Log.d(TAG, " (mFlashcardSetupActivity.allWordGroups != null)");
                    Log.d(TAG, String.valueOf(mFlashcardSetupActivity.allWordGroups.size()));
                    for (int i = 0; i < mFlashcardSetupActivity.allWordGroups.size(); i++) {
                        KeyValueSelectedEntity group = mFlashcardSetupActivity.allWordGroups.get(i);
                        Chip chip = new Chip(getContext());
                        // The chip's view id comes from the word list's id, while its tag holds
                        // the entry's position, which the listener uses to find the entry.
                        chip.setId(group.id);
                        chip.setText(group.getName());
                        chip.setTag(i);
                        chip.setCheckable(true);
                        chip.setCheckedIconVisible(false);
                        // Starts from the entry's stored flag, so chips rebuilt for a recreated
                        // view keep their earlier selection.
                        chip.setChecked(mFlashcardSetupActivity.allWordGroups.get(i).getSelected());
                        chip.setClickable(true);
                        chip.setFocusable(true);
                        chip.setEnsureMinTouchTargetSize(false);
                        chip.setChipBackgroundColor(ContextCompat.getColorStateList(getContext(), R.color.background_color_chip_state_list));
                        chip.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_color_chip_state_list));

                        chip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                Log.d(TAG, "onCheckedChanged");
                                int i = (Integer) compoundButton.getTag();
                                mFlashcardSetupActivity.allWordGroups.get(i).setSelected(b);
                                mFlashcardSettings.setAllWordGroups(mFlashcardSetupActivity.allWordGroups);
                            }
                        });
                        mChipGroupGroups.addView(chip);
                    }
                }
                // One chip per letter, with its position stored as the tag; chips are skipped
                // while the fragment has no context.
                for (int i = 0; i < mFlashcardSetupActivity.allLetters.size(); i++) {
                    KeyValueSelectedEntity letter = mFlashcardSetupActivity.allLetters.get(i);
                    if (getContext() != null) {
                        Chip letterChip = new Chip(getContext());
                        letterChip.setId(letter.getId());
                        letterChip.setText(letter.getName());
                        letterChip.setTag(i);
                        letterChip.setEnsureMinTouchTargetSize(false);
                        letterChip.setCheckable(true);
                        letterChip.setCheckedIconVisible(false);
                        letterChip.setChecked(mFlashcardSetupActivity.allLetters.get(i).getSelected());
                        letterChip.setClickable(true);
                        letterChip.setFocusable(true);
                        letterChip.setMinimumWidth(100);
                        letterChip.isTextAlignmentResolved();
                        letterChip.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        letterChip.setChipBackgroundColor(ContextCompat.getColorStateList(getContext(), R.color.background_color_chip_state_list));
                        letterChip.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_color_chip_state_list));

                        letterChip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                Log.d(TAG, "onCheckedChanged");
                                int i = (Integer) compoundButton.getTag();
                                KeyValueSelectedEntity letter = mFlashcardSetupActivity.allLetters.get(i);
                                letter.setSelected(b);
                                mFlashcardSetupActivity.allLetters.set(i, letter);
                                if (b) mFlashcardSetupActivity.selectedLetters.add(letter.getName());
                                else mFlashcardSetupActivity.selectedLetters.remove(letter.getName());
                                mFlashcardSettings.setLetters(mFlashcardSetupActivity.selectedLetters);
                            }
                        });
                        mChipGroupLetters.addView(letterChip);
                    }
                }
                // Keeps "all levels" exclusive of the single levels. Checking it clears the four
                // level flags and unchecks their boxes; each uncheck fires that box's listener,
                // which writes false again and, since its flag is false, leaves All alone.
                // Unchecking All only writes false.
                chkAllLevels.setOnCheckedChangeListener((compoundButton, b) -> {
                    mFlashcardSettings.setAllLevels(b);
                    if(b) {
                        mFlashcardSettings.setNewLevel(false);
                        mFlashcardSettings.setLearningLevel(false);
                        mFlashcardSettings.setAdvancedLevel(false);
                        mFlashcardSettings.setMasteredLevel(false);
                        chkNewLevel.setChecked(false);
                        chkLearningLevel.setChecked(false);
                        chkAdvancedLevel.setChecked(false);
                        chkMasteredLevel.setChecked(false);
                    }
                });
                // Checking any single level unchecks All, whose listener then writes allLevels as
                // false. Example: with All on, tapping Learning leaves learningLevel true and
                // allLevels false.
                chkNewLevel.setOnCheckedChangeListener((compoundButton, b) -> {
                    mFlashcardSettings.setNewLevel(b);
                    if(b) chkAllLevels.setChecked(false);
                });
                chkLearningLevel.setOnCheckedChangeListener((compoundButton, b) -> {
                    mFlashcardSettings.setLearningLevel(b);
                    if(b) chkAllLevels.setChecked(false);
                });
                chkAdvancedLevel.setOnCheckedChangeListener((compoundButton, b) -> {
                    mFlashcardSettings.setAdvancedLevel(b);
                    if(b) chkAllLevels.setChecked(false);
                });
                chkMasteredLevel.setOnCheckedChangeListener((compoundButton, b) -> {
                    mFlashcardSettings.setMasteredLevel(b);
                    if(b) chkAllLevels.setChecked(false);
                });

                CheckBox chkFavorite  = mRootView.findViewById(R.id.chk_favorite);
                CheckBox chkNotFavorite  = mRootView.findViewById(R.id.chk_not_favorite);
                // A favourite value of 1 checks Favorite, 2 checks Not favorite, and any other
                // value leaves both unchecked. The two boxes then write their flags independently,
                // so both can be on at once.
                if (mFlashcardSettings.getFavoriteValue() == 1) chkFavorite.setChecked(true);
                else if (mFlashcardSettings.getFavoriteValue() == 2) chkNotFavorite.setChecked(true);
                chkFavorite.setOnCheckedChangeListener((compoundButton, b) -> mFlashcardSettings.setFavorite(b));
                chkNotFavorite.setOnCheckedChangeListener((compoundButton, b) -> mFlashcardSettings.setNotFavorite(b));
            }
            return mRootView;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (context instanceof FlashcardSetupActivity) {
                mFlashcardSetupActivity = (FlashcardSetupActivity) context;
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void setUserVisibleHint(boolean isVisible) {
            super.setUserVisibleHint(isVisible);
            if (isVisible) {
                if (mFlashcardSetupActivity != null) {
                    mFlashcardSetupActivity.updateCounter("3/3");
                }
            }
        }

    }

}
