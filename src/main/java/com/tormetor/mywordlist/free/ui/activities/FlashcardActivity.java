/*
 * Runs a flashcard session over a word list and a settings object taken from the launching intent,
 * showing one side of one card at a time as a fragment in R.id.container. flipCard is the single
 * navigation point: taps, swipes, level buttons and auto-play all call it to turn the card over or
 * move the shared current-card index. All four text-to-speech engines must report back before the
 * first card is added, and their utterance callbacks drive auto-play when definition audio is on;
 * otherwise a Handler timer does. A background task fills a static per-card sentence list that the
 * definition side reads each time it is built.
 */
package com.tormetor.mywordlist.free.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.OnSwipeTouchListener;
import com.tormetor.mywordlist.free.R;
import com.tormetor.mywordlist.free.Util;
import com.tormetor.mywordlist.free.db.entity.FlashcardSettings;
import com.tormetor.mywordlist.free.db.entity.WordEntity;
import com.tormetor.mywordlist.free.model.FlashcardViewModel;
import com.tormetor.mywordlist.free.model.WordViewModel;
import com.tormetor.mywordlist.free.ui.OnTaskCanceled;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.ixvavia.TranslateEntity;
import com.ixvavia.WordInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Queue;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Implements OnTaskCanceled so the sentence task can report its cancellation back here;
 * onTaskCanceled passes it on to mTaskCanceledListener when one has been set.
 */
public class FlashcardActivity extends AppCompatActivity implements OnTaskCanceled {
    private final static String TAG = "MWL";

    /**
     * Direction codes passed to flipCard. LEFT and RIGHT turn the current card over with mirrored
     * flip animations, TOP moves to the next card and BOTTOM to the previous one.
     */
    static int DIRECTION_LEFT = 0;
    static int DIRECTION_RIGHT = 1;
    static int DIRECTION_TOP = 2;
    static int DIRECTION_BOTTOM = 3;

    /**
     * Levels the two spaced-repetition buttons send when tapped. They are static and rewritten by
     * loadSpacedRepetition each time a definition side is built, so a click sends the values for
     * the most recently built card; the next level is null once a word is at level 4.
     */
    static Integer mSpacedRepNextButtonLevel;
    static Integer mSpacedRepPrevButtonLevel;

    /**
     * ttsUS and ttsUK read definitions and pronunciations at rate 0.9, while the two Word engines
     * read the card's word at the slower rate 0.7 (1.0 is normal speed). Each engine is created in
     * configureTextToSpeech and shut down in onDestroy.
     */
    private TextToSpeech ttsUS;
    private TextToSpeech ttsUK;
    private TextToSpeech ttsUSWord;
    private TextToSpeech ttsUKWord;

    /**
     * One list of example sentences per card, indexed like mFlashcards. Static so the background
     * task and the UI thread share it; the task replaces it with a fresh list sized to the cards.
     */
    static List<List<String>> mSentences;
    /**
     * The session's cards in order; mFlashcardSettings.getCurrentCard() is the index into this
     * list, and every side is built from the entity at that index.
     */
    List<WordEntity> mFlashcards;

    /**
     * Rendering flags for setupCardBack's two asynchronous results. They are static so the
     * listener lambdas and later calls see the same values, and setupCardBack resets them for each
     * card it builds.
     */
    static boolean inflectionsDone;
    static boolean inflectionsNeeded;

    static boolean translationsNeeded;
    static boolean translationsDone;

    /**
     * Set by whichever asynchronous result completes the set, which then loads the page in the
     * WebView.
     */
    static boolean htmlCompleted;

    private SentencesAsyncTask mAsyncTask;

    /**
     * Set true by flipCard when it changes card and false when it only turns the card over;
     * onCreate and the auto-play wrap-around also set it true.
     */
    static boolean mNewCard = true;

    /**
     * Accent colour resolved once in onCreate and handed to the sentence task as an argument.
     */
    int colorAccentInt;
    FlashcardViewModel mFlashCardViewModel;
    public WordViewModel mWordViewModel;
    FlashcardSettings mFlashcardSettings;
    /**
     * True while the side built by CardFrontFragment is displayed. Each fragment's onCreateView
     * sets it, and flipCard and auto-play read it to pick the next move.
     */
    boolean mShowingFront = true;
    /**
     * One ready flag per engine. Each init callback sets its own and adds the first card once the
     * other three are already set.
     */
    boolean mUSSpeechLoaded = false;
    boolean mUKSpeechLoaded = false;
    boolean mUSWordSpeechLoaded = false;
    boolean mUKWordSpeechLoaded = false;
    FragmentManager mFragmentManager;
    /**
     * Guards loadFragment so the first card is added once, whichever of the four engine callbacks
     * happens to finish last.
     */
    boolean mFragmentsLoaded = false;
    /**
     * True between startAudio and stopAudio. The timer runnable and the speech path both test it
     * before each step, so clearing it ends auto-play at the next step.
     */
    boolean mIsAutoPlayOn = false;
    /**
     * Built while the activity is constructed on the main thread, so the runnables posted to it
     * run there and may touch views.
     */
    private final Handler mAutoPlayHandler = new Handler();
    /**
     * Auto-play delays in milliseconds: a side with a definition to read gets AUTO_PLAY_LONG, the
     * word side AUTO_PLAY_SHORT, and AUTO_PLAY_SPEECH_PAUSE is the wait after a spoken utterance
     * finishes.
     */
    private static final int AUTO_PLAY_SHORT = 4000;
    private static final int AUTO_PLAY_LONG = 12000;
    private static final int AUTO_PLAY_SPEECH_PAUSE = 3000;
    /**
     * Size bound for a card's sentence list during the full-file scan in getSentencesForAllWords.
     */
    private static final int MAX_EXAMPLES = 8;
    private static final int MAX_TRANSLATIONS = 5;

    /**
     * While MyApp.darkMode is set, each request for the theme applies the dark style on top;
     * passing true lets its attributes replace those already in the theme.
     */
    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        if (MyApp.darkMode) {
            theme.applyStyle(R.style.DarkModeTheme, true);
        }
        return theme;
    }

    /**
     * Reads cards and settings from the intent and, only when settings are present, wires the
     * controls, shows the counter, starts the speech engines and, if sentences are wanted, starts
     * the sentence task. The first card is not added here: loadFragment runs from the speech
     * engines' init callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (MyApp.DEBUG) Log.d(TAG, "onCreate: FlashcardActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flashcard);
        // mNewCard is static and may still hold a value left by an earlier instance, so it is
        // reset for this session.
        mNewCard = true;
        colorAccentInt = ContextCompat.getColor(getApplicationContext(), R.color.colorAccentText);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        //noinspection ConstantConditions
        getSupportActionBar().setTitle("Flashcard");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The footer starts hidden because the first side comes up first; flipCard shows it only
        // while the second side of a card is displayed.
        LinearLayout linearLayout = findViewById(R.id.ll_card_back_footer);
        if (linearLayout != null) linearLayout.setVisibility(View.INVISIBLE);


        // Unchecked cast of the serialized card list. A saved index past its end, such as 12 for a
        // 10-card list, is reset to the first card just below.
        mFlashcards = (List<WordEntity>) getIntent().getSerializableExtra("flashcards");
        mFlashcardSettings = (FlashcardSettings) getIntent().getSerializableExtra("flashcard_settings");
        if (mFlashcardSettings != null) {
            //noinspection ConstantConditions
            if (mFlashcardSettings.getCurrentCard() >= mFlashcards.size()) {
                //noinspection ConstantConditions
                mFlashcardSettings.setCurrentCard(0);
            }
            // Both view models are scoped to this activity, and the static helpers reach them
            // through the activity reference they are given.
            mFlashCardViewModel = ViewModelProviders.of(this).get(FlashcardViewModel.class);
            mWordViewModel = ViewModelProviders.of(this).get(WordViewModel.class);
            ImageButton ibAutoPlay = findViewById(R.id.btn_auto_play);
            ImageButton ibPause = findViewById(R.id.btn_pause_play);
            // Auto-play starts from whichever side is showing: from the first side it turns the
            // card over (RIGHT), from the second it moves on (TOP). With definition audio on, that
            // first flip is all this handler does, and later steps come from the speech engines'
            // onDone callbacks via runAutoPlayWithSoundWait.
            ibAutoPlay.setOnClickListener(v -> {
                // Sets mIsAutoPlayOn and swaps play for pause before the first flip, so any
                // callback triggered by that flip already sees auto-play as on.
                FlashcardActivity.startAudio(FlashcardActivity.this);
                //noinspection ConstantConditions
                if (mFlashcardSettings.getDefinitionAudioOn()) {
                    //noinspection ConstantConditions
                    if (mFlashcardSettings.getCurrentCard() >= mFlashcards.size() - 1) {
                        //noinspection ConstantConditions
                        mFlashcardSettings.setCurrentCard(0);
                    }
                    // A session started at or past the last index has just been reset to 0, so
                    // this flip builds the second side of card 0, or moves on from index 0 when
                    // the second side is up.
                    if (mShowingFront) {
                        if (MyApp.DEBUG)
                            Log.d(TAG, "onCreate: mShowingFront = true mFlashcardSettings.getDefinitionAudioOn flipCard");
                        //noinspection ConstantConditions
                        flipCard(FlashcardActivity.this, DIRECTION_RIGHT);
                    } else {
                        if (MyApp.DEBUG)
                            Log.d(TAG, "onCreate: mShowingFront = false mFlashcardSettings.getDefinitionAudioOn flipCard");
                        //noinspection ConstantConditions
                        flipCard(FlashcardActivity.this, DIRECTION_TOP);
                    }
                } else {
                    // Without definition audio, auto-play runs on timers instead of speech
                    // callbacks. The runnable reposts itself until mIsAutoPlayOn goes false; a
                    // chain left from an earlier play is dropped first, so only one runs.
                    Handler handler = mAutoPlayHandler;
                    handler.removeCallbacksAndMessages(null);
                    // Each run performs one step and reposts itself. After turning to the second
                    // side it waits LONG when words are on the first side, since the definition is
                    // then showing, else SHORT; after moving to the next card it waits the
                    // opposite. With words on the first side one card takes 12000 + 4000 ms.
                    final Runnable r = new Runnable() {
                        public void run() {
                            //noinspection ConstantConditions
                            if (mIsAutoPlayOn) {
                                //noinspection ConstantConditions
                                if (mFlashcardSettings.getCurrentCard() >= mFlashcards.size() - 1) {
                                    //noinspection ConstantConditions
                                    mFlashcardSettings.setCurrentCard(0);
                                    if (MyApp.DEBUG) Log.d(TAG, "runAutoPlayWithSoundWait: setCurrentCard(0) AlertDialog.Builder ");
                                    // Reaching the last index resets it to 0 and shows the
                                    // completion dialog, whose OK finishes the activity; the step
                                    // below still runs and reposts, since mIsAutoPlayOn is
                                    // unchanged.
                                    new AlertDialog.Builder(FlashcardActivity.this, MyApp.darkMode ? R.style.DialogThemeDark : R.style.DialogThemeLight)
                                            .setTitle("Completed")
                                            .setMessage("You are done!")
                                            .setPositiveButton("OK", (dialogInterface, i) -> finish())
                                            .create()
                                            .show();
                                }
                                if (mShowingFront) {
                                    if (MyApp.DEBUG)
                                        Log.d(TAG, "onCreate: mShowingFront = true mFlashcardSettings.getDefinitionAudioOn = false flipCard");
                                    //noinspection ConstantConditions
                                    flipCard(FlashcardActivity.this, DIRECTION_RIGHT);

                                    //noinspection ConstantConditions
                                    if (mFlashcardSettings.getWordsOnFront()) handler.postDelayed(this, AUTO_PLAY_LONG);
                                    else handler.postDelayed(this, AUTO_PLAY_SHORT);
                                } else {
                                    if (MyApp.DEBUG)
                                        Log.d(TAG, "onCreate: mShowingFront = false mFlashcardSettings.getDefinitionAudioOn = false flipCard");
                                    //noinspection ConstantConditions
                                    flipCard(FlashcardActivity.this, DIRECTION_TOP);
                                    //noinspection ConstantConditions
                                    if (mFlashcardSettings.getWordsOnFront()) handler.postDelayed(this, AUTO_PLAY_SHORT);
                                    else handler.postDelayed(this, AUTO_PLAY_LONG);
                                }
                            }
                        }
                    };
                    if (MyApp.DEBUG) Log.d(TAG, "handler.postDelayed(runnable, 0); ");
                    // Even with delay 0 the first step is queued behind the current click handling
                    // rather than run inline.
                    handler.postDelayed(r, 0);

                }
            });

            // Pause clears the flag and stops speech; a timer step already queued still fires
            // once, finds mIsAutoPlayOn false and does not repost.
            ibPause.setOnClickListener(v -> stopAudio(FlashcardActivity.this));

            // The counter is 1-based: index 0 of 10 cards shows 1/10. flipCard rewrites it after
            // every move.
            TextView tvFlashcardCounter = findViewById(R.id.tv_flashcard_counter);
            //noinspection ConstantConditions
            tvFlashcardCounter.setText(String.valueOf(mFlashcardSettings.getCurrentCard() + 1) + "/" + String.valueOf(mFlashcards.size()));
            if (MyApp.DEBUG) Log.d(TAG, "onCreate: getCurrentCard " + mFlashcardSettings.getCurrentCard());
            // Engines start only after the view models and settings exist, since their callbacks
            // add the first fragment, which reads mFlashcardSettings, mFlashCardViewModel and
            // mWordViewModel.
            configureTextToSpeech();
            // Level button listeners are attached to the activity's views once here rather than
            // per card; each reads the current index at click time.
            initLevelInfo();
            //noinspection ConstantConditions
            if (mFlashcardSettings.getIncludeSentences()) {
                // The sentence archive MyApp.SENT_FILE_NAME is looked up in this app-specific
                // external directory.
                File f = getExternalFilesDir(null);
                //noinspection ConstantConditions
                String extStorageDir = f.getAbsolutePath();
                // The thread pool executor keeps this task from queuing behind other AsyncTasks on
                // the default serial executor. doInBackground reads its arguments by position
                // (cards, settings, sentence lists, directory, colour), so this order must match.
                mAsyncTask = (SentencesAsyncTask) new SentencesAsyncTask(this).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        mFlashcards,
                        mFlashcardSettings,
                        mSentences,
                        extStorageDir,
                        colorAccentInt);
            }

        }

    }

    /**
     * Adds the first card's first side. Runs from whichever engine callback finds the other three
     * flags set; mFragmentsLoaded and the null check keep it from adding a second fragment.
     */
    private void loadFragment() {
        if (!mFragmentsLoaded) {
            mFragmentsLoaded = true;
            if (mFragmentManager == null) {
                mFragmentManager = getSupportFragmentManager();
                mFragmentManager.beginTransaction()
                        .add(R.id.container, new CardFrontFragment())
                        .commit();
            }
        }
    }

    /**
     * Creates four engines. Whichever init callback runs last sees the other three flags set and
     * adds the first card, so the card appears only after every engine has reported, successful or
     * not. Language, rate and progress listener are set only on success, so a failed engine stays
     * non-null but unconfigured and speaks nothing.
     */
    private void configureTextToSpeech() {

                ttsUS = new TextToSpeech(this, status -> {

                    mUSSpeechLoaded = true;

                    if (mUKSpeechLoaded && mUSWordSpeechLoaded && mUKWordSpeechLoaded)
                        loadFragment();

                    if (status == TextToSpeech.SUCCESS) {
                        ttsUS.setLanguage(new Locale("en", "US"));
                        ttsUS.setSpeechRate((float) 0.9);

                        // The definition engine forwards every completion;
                        // runAutoPlayWithSoundWait checks the auto-play flag and the utterance id
                        // itself and switches to the UI thread before changing cards.
                        ttsUS.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                            @Override
                            public void onDone(String utteranceId) {
                                if (MyApp.DEBUG)
                                    Log.d(TAG, "onDone: runAutoPlayWithSoundWait " + utteranceId);
                                runAutoPlayWithSoundWait(utteranceId);
                            }

                            @Override
                            public void onError(String utteranceId) {
                            }

                            @Override
                            public void onStart(String utteranceId) {
                            }
                        });
                    }

                });

                ttsUSWord = new TextToSpeech(this, status -> {
                    mUSWordSpeechLoaded = true;
                    if (mUSSpeechLoaded && mUKSpeechLoaded && mUKWordSpeechLoaded)
                        loadFragment();
                    if (status == TextToSpeech.SUCCESS) {
                        ttsUSWord.setLanguage(new Locale("en", "US"));
                        ttsUSWord.setSpeechRate((float) 0.7);
                        // The word engines advance auto-play only when definition audio is on;
                        // with it off, the Handler timer from onCreate drives the steps instead.
                        ttsUSWord.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                            @Override
                            public void onDone(String utteranceId) {
                                //noinspection ConstantConditions
                                if (mIsAutoPlayOn && mFlashcardSettings.getDefinitionAudioOn()) {
                                    runAutoPlayWithSoundWait(utteranceId);
                                }
                            }

                            @Override
                            public void onError(String utteranceId) {
                            }

                            @Override
                            public void onStart(String utteranceId) {
                            }
                        });
                    }
                });

                // British English counterpart of ttsUS, used for the UK pronunciation button and
                // for definition reading when ttsUS is null.
                ttsUK = new TextToSpeech(this, status -> {
                    mUKSpeechLoaded = true;
                    if (mUSSpeechLoaded && mUSWordSpeechLoaded && mUKWordSpeechLoaded)
                        loadFragment();
                    if (status == TextToSpeech.SUCCESS) {
                        ttsUK.setLanguage(new Locale("en", "GB"));
                        ttsUK.setSpeechRate((float) 0.9);
                        ttsUK.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                            @Override
                            public void onDone(String utteranceId) {
                                runAutoPlayWithSoundWait(utteranceId);
                            }

                            @Override
                            public void onError(String utteranceId) {
                            }

                            @Override
                            public void onStart(String utteranceId) {
                            }
                        });
                    }
                });


                ttsUKWord = new TextToSpeech(this, status -> {
                    // As with the other three engines, the flag is set whether or not the engine
                    // started, so the first card does not wait for a failed one.
                    mUKWordSpeechLoaded = true;
                    if (mUSSpeechLoaded && mUKSpeechLoaded && mUSWordSpeechLoaded)
                        loadFragment();
                    if (status == TextToSpeech.SUCCESS) {
                        ttsUKWord.setLanguage(new Locale("en", "GB"));
                        ttsUKWord.setSpeechRate((float) 0.7);
                        ttsUKWord.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                            @Override
                            public void onDone(String utteranceId) {
                                //noinspection ConstantConditions
                                if (mIsAutoPlayOn && mFlashcardSettings.getDefinitionAudioOn()) {
                                    runAutoPlayWithSoundWait(utteranceId);
                                }
                            }

                            @Override
                            public void onError(String utteranceId) {
                            }

                            @Override
                            public void onStart(String utteranceId) {
                            }
                        });
                    }
                });

    }

    /**
     * Only utterances queued with id "auto_play" (the word in setupCardFront, the definition in
     * setupCardBack) advance the session. After AUTO_PLAY_SPEECH_PAUSE on a new thread it rechecks
     * mIsAutoPlayOn on the UI thread, so pausing during the wait cancels the step. It then wraps
     * at the last card and flips RIGHT from the first side or TOP from the second, and the newly
     * built side may speak again, closing the loop.
     */
    public void runAutoPlayWithSoundWait(String utteranceId) {

        if (mIsAutoPlayOn) {
            if (MyApp.DEBUG) Log.d(TAG, "runAutoPlayWithSoundWait: autoplay is on");
            if (utteranceId.equals("auto_play")) {

                if (MyApp.DEBUG) Log.d(TAG, "runAutoPlayWithSoundWait: utteranceId.equals(\"auto_play\") ");
                // A separate thread does the sleeping so that neither the speech callback thread
                // nor the UI thread is held for the pause.
                new Thread(() -> {

                    try {
                        Thread.sleep(AUTO_PLAY_SPEECH_PAUSE);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Card state and views are touched only from here, on the UI thread.
                    runOnUiThread(() -> {
                        //noinspection ConstantConditions
                        if (mIsAutoPlayOn) {
                            //noinspection ConstantConditions
                            if (mFlashcardSettings.getCurrentCard() >= mFlashcards.size() - 1) {
                                //noinspection ConstantConditions
                                mFlashcardSettings.setCurrentCard(0);
                                // At or past the last index, e.g. index 4 of 5 cards, the index
                                // resets to 0 and the completion dialog appears; OK finishes the
                                // activity, and the flip below still runs.
                                mNewCard = true;
                                if (MyApp.DEBUG) Log.d(TAG, "runAutoPlayWithSoundWait: setCurrentCard(0) AlertDialog.Builder ");
                                new AlertDialog.Builder(FlashcardActivity.this, MyApp.darkMode ? R.style.DialogThemeDark : R.style.DialogThemeLight)
                                        .setTitle("Completed")
                                        .setMessage("You are done!")
                                        .setPositiveButton("OK", (dialogInterface, i) -> finish())
                                        .create()
                                        .show();
                            }

                            if (mShowingFront) {
                                if (MyApp.DEBUG)
                                    Log.d(TAG, "runAutoPlayWithSoundWait: auto_play mShowingFront flipCard");
                                // This code already runs on the UI thread, where runOnUiThread
                                // executes the flip immediately instead of posting it.
                                runOnUiThread(() ->
                                        //noinspection ConstantConditions
                                        flipCard(FlashcardActivity.this, DIRECTION_RIGHT));

                            } else {
                                if (MyApp.DEBUG)
                                    Log.d(TAG, "runAutoPlayWithSoundWait: auto_play mShowingFront = false flipCard");
                                runOnUiThread(() ->
                                        //noinspection ConstantConditions
                                        flipCard(FlashcardActivity.this, DIRECTION_TOP));
                            }

                        }

                    });

                }).start();

            }
        }
    }

    /**
     * Builds the word side: name, favourite star, pronunciation buttons and optional word audio.
     * When words are not on the first side, this is the side reached by turning over, so it
     * records the view; setupCardBack does the same in the other layout, so stats change whenever
     * a card's second side is built.
     */
    private static void setupCardFront(View rootView, FlashcardActivity flashcardActivity, WordEntity wordEntity) {
        //noinspection ConstantConditions
        if (!flashcardActivity.mFlashcardSettings.getWordsOnFront())
            flashcardActivity.mFlashCardViewModel.updateWordStats(wordEntity.id, new Date());
        // The word is shown as plain text from the entity's name.
        TextView tvName = rootView.findViewById(R.id.tv_front_text);
        tvName.setText(wordEntity.name);

        final ImageButton ibStar = rootView.findViewById(R.id.btn_star);
        if (wordEntity.favorite == 1)
            ibStar.setBackgroundResource(MyApp.darkMode ? R.drawable.ic_star_yellow : R.drawable.ic_star);
        else
            ibStar.setBackgroundResource(R.drawable.ic_star_border);
        // Toggles the shared WordEntity in place and saves it, so the other side, built later from
        // the same object, shows the new star state.
        ibStar.setOnClickListener(view -> {
            if (wordEntity.favorite == 1) {
                ibStar.setBackgroundResource(R.drawable.ic_star_border);
                wordEntity.favorite = 0;
            } else {
                ibStar.setBackgroundResource(MyApp.darkMode ? R.drawable.ic_star_yellow : R.drawable.ic_star);
                wordEntity.favorite = 1;
            }
            flashcardActivity.mFlashCardViewModel.updateWord(wordEntity);
        });


        ImageButton ibPronunciationUS = rootView.findViewById(R.id.ib_us_pronunciation);
        TextView tvPronunciationUS = rootView.findViewById(R.id.tv_us_pronunciation);
        ImageButton ibPronunciationUK = rootView.findViewById(R.id.ib_uk_pronunciation);
        TextView tvPronunciationUK = rootView.findViewById(R.id.tv_uk_pronunciation);
        // The pronunciation buttons on this side read the bare word name.
        setPronunciation(flashcardActivity, ibPronunciationUS, tvPronunciationUS, ibPronunciationUK, tvPronunciationUK, wordEntity.name);

        // Word audio is queued with id "auto_play", and the Word engines continue auto-play from
        // it only when definition audio is on. QUEUE_FLUSH drops anything still queued on that
        // engine; getLanguageUS picks the US engine, else UK, and a null engine means silence.
        if (flashcardActivity.mFlashcardSettings.getWordAudioOn()) {
            if (flashcardActivity.mFlashcardSettings.getLanguageUS()) {
                if (flashcardActivity.ttsUSWord != null) {
                    if (MyApp.DEBUG) Log.d(TAG, "setupCardFront: flashcardActivity.ttsUSWord.speak(wordEntity.name, TextToSpeech.QUEUE_FLUSH, map);");
                    flashcardActivity.ttsUSWord.speak(wordEntity.name, TextToSpeech.QUEUE_FLUSH, null,
                            "auto_play");
                }
            } else {
                if (flashcardActivity.ttsUKWord != null) {
                    if (MyApp.DEBUG) Log.d(TAG, "setupCardFront:        flashcardActivity.ttsUKWord.speak(wordEntity.name, TextToSpeech.QUEUE_FLUSH, map);");
                    flashcardActivity.ttsUKWord.speak(wordEntity.name, TextToSpeech.QUEUE_FLUSH, null,
                            "auto_play");
                }
            }

        }
    }

    /**
     * Attaches gestures to whichever view fills the first side: the word block when words are on
     * the first side, else the definition WebView. Every gesture that moves stops speech first,
     * which also ends auto-play, so touching the card pauses it. On the definition layout vertical
     * swipes return true and change nothing.
     */
    private static void setupSwipeFront(Context context, View rootView, FlashcardActivity flashcardActivity) {

        View view1;
        //noinspection ConstantConditions
        if (flashcardActivity.mFlashcardSettings.getWordsOnFront()) {
            view1 = rootView.findViewById(R.id.rl_flashcard_front);
            view1.setOnTouchListener(new OnSwipeTouchListener(context) {
                // A tap on the word side turns the card over with the LEFT animation, as a left
                // swipe does.
                @Override
                public boolean onTap() {
                    if (MyApp.DEBUG)
                        Log.d(TAG, "setupSwipeFront: onTap rl_flashcard_front clicked stopAudio flipCard");
                    stopAudio(flashcardActivity);
                    flipCard(flashcardActivity, DIRECTION_LEFT);

                    return true;
                }

                @Override
                public boolean onSwipeTop() {
                    if (MyApp.DEBUG) Log.d(TAG, "setupSwipeFront rl_flashcard_front stopAudio flipCard onSwipeTop: ");
                    stopAudio(flashcardActivity);
                    flipCard(flashcardActivity, DIRECTION_TOP);

                    return true;
                }

                @Override
                public boolean onSwipeRight() {
                    if (MyApp.DEBUG) Log.d(TAG, "setupSwipeFront rl_flashcard_front stopAudio flipCard onSwipeRight: ");
                    stopAudio(flashcardActivity);
                    flipCard(flashcardActivity, DIRECTION_RIGHT);

                    return true;
                }

                @Override
                public boolean onSwipeLeft() {
                    if (MyApp.DEBUG) Log.d(TAG, "setupSwipeFront rl_flashcard_front stopAudio flipCard onSwipeLeft: ");
                    stopAudio(flashcardActivity);
                    flipCard(flashcardActivity, DIRECTION_LEFT);

                    return true;
                }

                public boolean onSwipeBottom() {
                    if (MyApp.DEBUG) Log.d(TAG, "setupSwipeFront rl_flashcard_front stopAudio flipCard onSwipeBottom: ");
                    stopAudio(flashcardActivity);
                    flipCard(flashcardActivity, DIRECTION_BOTTOM);

                    return true;
                }
            });
        } else {
            // Here the first side is the definition, so only taps and horizontal swipes act; up
            // and down swipes are consumed without changing card.
            view1 = rootView.findViewById(R.id.webViewFlashcard);
            view1.setOnTouchListener(new OnSwipeTouchListener(context) {
                @Override
                public boolean onTap() {

                    if (MyApp.DEBUG) Log.d(TAG, "setupSwipeFront: onTap webViewFlashcard onTap stopAudio flipCard onTap");
                    stopAudio(flashcardActivity);
                    flipCard(flashcardActivity, DIRECTION_LEFT);

                    return true;
                }

                @Override
                public boolean onSwipeTop() {
                    if (MyApp.DEBUG) Log.d(TAG, "setupSwipeFront webViewFlashcard onSwipeTop: ");
                    return true;
                }

                @Override
                public boolean onSwipeRight() {
                    if (MyApp.DEBUG)
                        Log.d(TAG, "setupSwipeFront: webViewFlashcard onTap stopAudio flipCard onSwipeRight");
                    stopAudio(flashcardActivity);
                    flipCard(flashcardActivity, DIRECTION_RIGHT);

                    return true;
                }

                @Override
                public boolean onSwipeLeft() {
                    if (MyApp.DEBUG)
                        Log.d(TAG, "setupSwipeFront: webViewFlashcard onTap stopAudio flipCard onSwipeLeft");
                    stopAudio(flashcardActivity);
                    flipCard(flashcardActivity, DIRECTION_LEFT);

                    return true;
                }

                public boolean onSwipeBottom() {
                    if (MyApp.DEBUG) Log.d(TAG, "setupSwipeFront onSwipeBottom: ");
                    return true;
                }
            });

        }


    }

    /**
     * Mirror of setupSwipeFront for the second side. On the definition WebView a tap moves to the
     * next card (TOP), which is the tap-to-skip the help text describes, while vertical swipes do
     * nothing; on the word layout a tap turns back with RIGHT and vertical swipes change cards.
     */
    private static void setupSwipeBack(Context context, View rootView, FlashcardActivity flashcardActivity) {

        View view1;
        //noinspection ConstantConditions
        if (flashcardActivity.mFlashcardSettings.getWordsOnFront()) {
            if (MyApp.DEBUG) Log.d(TAG, "setupSwipeBack: getWordsOnFront");
            view1 = rootView.findViewById(R.id.webViewFlashcard);
            view1.setOnTouchListener(new OnSwipeTouchListener(context) {
                @Override
                public boolean onTap() {
                    if (MyApp.DEBUG)
                        Log.d(TAG, "setupSwipeBack: webViewFlashcard onTap stopAudio flipCard onTap");
                    stopAudio(flashcardActivity);
                    // Tapping the definition side goes straight to the next card instead of
                    // turning back.
                    flipCard(flashcardActivity, DIRECTION_TOP);

                    return true;
                }

                @Override
                public boolean onSwipeTop() {

                    if (MyApp.DEBUG) Log.d(TAG, "setupSwipeBack webViewFlashcard onSwipeTop: ");
                    return true;
                }

                @Override
                public boolean onSwipeRight() {
                    if (MyApp.DEBUG) Log.d(TAG, "onSwipeRight: stopAudio flipCard onSwipeRight");
                    stopAudio(flashcardActivity);
                    flipCard(flashcardActivity, DIRECTION_RIGHT);

                    return true;
                }

                @Override
                public boolean onSwipeLeft() {
                    if (MyApp.DEBUG) Log.d(TAG, "onSwipeRight: stopAudio flipCard onSwipeLeft");
                    stopAudio(flashcardActivity);
                    flipCard(flashcardActivity, DIRECTION_LEFT);

                    return true;
                }

                public boolean onSwipeBottom() {
                    if (MyApp.DEBUG) Log.d(TAG, "onSwipeBottom: ");
                    return true;
                }
            });
        } else {

            view1 = rootView.findViewById(R.id.rl_flashcard_front);
            view1.setOnTouchListener(new OnSwipeTouchListener(context) {
                @Override
                public boolean onTap() {
                    if (MyApp.DEBUG)
                        Log.d(TAG, "setupSwipeBack: rl_flashcard_front clicked stopAudio flipCard");

                    stopAudio(flashcardActivity);
                    // Tapping the word on the second side turns the card back to the definition
                    // side.
                    flipCard(flashcardActivity, DIRECTION_RIGHT);

                    return true;
                }

                @Override
                public boolean onSwipeTop() {
                    if (MyApp.DEBUG) Log.d(TAG, "setupSwipeBack rl_flashcard_front stopAudio  flipCard onSwipeTop: ");
                    stopAudio(flashcardActivity);
                    flipCard(flashcardActivity, DIRECTION_TOP);

                    return true;
                }

                @Override
                public boolean onSwipeRight() {
                    if (MyApp.DEBUG) Log.d(TAG, "setupSwipeBack rl_flashcard_front stopAudio  flipCard onSwipeRight: ");
                    stopAudio(flashcardActivity);
                    flipCard(flashcardActivity, DIRECTION_RIGHT);

                    return true;
                }

                @Override
                public boolean onSwipeLeft() {
                    if (MyApp.DEBUG) Log.d(TAG, "setupSwipeBack rl_flashcard_front stopAudio  flipCard onSwipeLeft: ");
                    stopAudio(flashcardActivity);
                    flipCard(flashcardActivity, DIRECTION_LEFT);

                    return true;
                }

                public boolean onSwipeBottom() {
                    if (MyApp.DEBUG) Log.d(TAG, "setupSwipeBack rl_flashcard_front stopAudio  flipCard onSwipeBottom: ");
                    stopAudio(flashcardActivity);
                    flipCard(flashcardActivity, DIRECTION_BOTTOM);

                    return true;
                }

            });

        }

    }

    /**
     * Shows the US and UK buttons per the app's two flags. Each button stops all speech and
     * auto-play first and then speaks text on its engine; because stopAudio clears mIsAutoPlayOn,
     * runAutoPlayWithSoundWait returns early when this speech finishes and no step is taken.
     */
    private static void setPronunciation(FlashcardActivity flashcardActivity, ImageButton ibPronunciationUS, TextView tvPronunciationUS, ImageButton ibPronunciationUK, TextView tvPronunciationUK,
                                         final String text) {
        if (MyApp.showUKPronunciation) {
            ibPronunciationUK.setVisibility(View.VISIBLE);
            tvPronunciationUK.setVisibility(View.VISIBLE);
        } else {
            ibPronunciationUK.setVisibility(View.GONE);
            tvPronunciationUK.setVisibility(View.GONE);
        }
        if (MyApp.showUSPronunciation) {
            ibPronunciationUS.setVisibility(View.VISIBLE);
            tvPronunciationUS.setVisibility(View.VISIBLE);
        } else {
            ibPronunciationUS.setVisibility(View.GONE);
            tvPronunciationUS.setVisibility(View.GONE);
        }
        // With both flags off, the US button alone stays visible without its label, so one
        // pronunciation button is always present.
        if (!MyApp.showUSPronunciation && !MyApp.showUKPronunciation) {
            ibPronunciationUS.setVisibility(View.VISIBLE);
            tvPronunciationUS.setVisibility(View.GONE);
        }
        ibPronunciationUS.setOnClickListener(view -> {
            if (MyApp.DEBUG) Log.d(TAG, "setPronunciation: stopAudio ");
            stopAudio(flashcardActivity);
            if (flashcardActivity.ttsUS != null) {
                if (MyApp.DEBUG) Log.d(TAG, "setPronunciation: flashcardActivity.ttsUS != null");
                if (MyApp.DEBUG) Log.d(TAG, "setPronunciation:  flashcardActivity.ttsUS.speak(text, TextToSpeech.QUEUE_FLUSH, map);");
                flashcardActivity.ttsUS.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
            }

        });

        ibPronunciationUK.setOnClickListener(view -> {
            if (MyApp.DEBUG) Log.d(TAG, "setPronunciation: stopAudio");
            stopAudio(flashcardActivity);
            if (flashcardActivity.ttsUK != null) {
                if (MyApp.DEBUG) Log.d(TAG, "setPronunciation: flashcardActivity.ttsUK != null");
                if (MyApp.DEBUG) Log.d(TAG, "setPronunciation:   flashcardActivity.ttsUK.speak(text, TextToSpeech.QUEUE_FLUSH, map);");
                flashcardActivity.ttsUK.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
            }

        });
    }

    /**
     * Builds the definition side in three parts joined in this order: intro (definition and
     * example sentences), notes with inflections highlighted, and translations. The intro is ready
     * at once; notes and translations return through mWordViewModel's listener, and the page is
     * loaded by whichever result completes the set, or directly near the end when neither is
     * needed. It also wires the star, open-word button, level outline and review buttons, and may
     * speak the text.
     */
    public static void setupCardBack(View rootView, FlashcardActivity flashcardActivity, WordEntity wordEntity, WordInfo wordInfo) {
        StringBuilder plainTextTranslations;
        StringBuilder htmlText;
        StringBuilder htmlTextIntro;

        if (MyApp.DEBUG) Log.d(TAG, "setupCardBack: called translate");
        plainTextTranslations = new StringBuilder();
        htmlText = new StringBuilder();
        htmlTextIntro = new StringBuilder();


        // These four static flags coordinate the two async results below. Whichever of
        // translations and inflections arrives last renders the page, and a result that is not
        // needed counts as done. Both are reset for every card.
        // A translation is needed only when one will be asked for, which takes a language code.
        translationsNeeded = flashcardActivity.mFlashcardSettings.getIncludeTranslation()
                && MyApp.getInstance().getLanguageCode() != null && !MyApp.getInstance().getLanguageCode().isEmpty();
        // Starts as the notes setting and is cleared further down when no inflection request will
        // be made.
        inflectionsNeeded = flashcardActivity.mFlashcardSettings.getIncludeNotes();
        // The done flags start false for every card, so a result left from the previous card
        // cannot count toward this one's completion.
        translationsDone = false;
        inflectionsDone = false;
        htmlCompleted = false;
        //noinspection ConstantConditions
        if (flashcardActivity.mFlashcardSettings.getWordsOnFront())
            flashcardActivity.mFlashCardViewModel.updateWordStats(wordEntity.id, new Date());
        // When words are on the first side this definition side is the one reached by turning
        // over, which is why the stats update just above happens only in that case.
        WebView webViewFlashcard = rootView.findViewById(R.id.webViewFlashcard);


        // A fresh copy of the word from the database, not the intent's object, decides which level
        // button is outlined; its result comes back through the listener registered next.
        flashcardActivity.mFlashCardViewModel.getWordById(wordEntity.id);
        flashcardActivity.mFlashCardViewModel.setOnTaskCompletedListener((taskName, status) -> {
            if (taskName.equals("getWordById")) {
                if (status.success) {
                    WordEntity w = (WordEntity) status.result;
                    if (w != null) {
                        loadLevelInfo(flashcardActivity, w);
                    }
                }
            }
        });

        //noinspection ConstantConditions
        if (flashcardActivity.mFlashcards != null) {

            // Transparent so the card background shows through. JavaScript and DOM storage are
            // enabled for the generated page, and cached resources are used before the network.
            webViewFlashcard.setBackgroundColor(Color.TRANSPARENT);
            webViewFlashcard.getSettings().setJavaScriptEnabled(true);
            webViewFlashcard.getSettings().setDomStorageEnabled(true);
            webViewFlashcard.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webViewFlashcard.getSettings().setDefaultFontSize(MyApp.getInstance().getDictionaryFontSize());

            String definition;
            // true when the word's own notes are shown as its definition
            boolean definitionFromNotes;
            // The dictionary entry is preferred; without one the word's own notes stand in, and
            // failing that a not-found string. When notes stand in, definitionFromNotes later
            // keeps the inflection step from appending them a second time.
            if (wordInfo == null) {
                if (wordEntity.notes != null && !wordEntity.notes.trim().isEmpty()) {
                    definition = wordEntity.notes;
                    definitionFromNotes = true;
                } else {
                    definition = flashcardActivity.getString(R.string.definition_not_found);
                    definitionFromNotes = false;
                }
            } else {
                definition = wordInfo.definition;
                definitionFromNotes = false;
            }

            // Without the definition setting the intro holds only sentences, or nothing at all.
            if (flashcardActivity.mFlashcardSettings.getIncludeDefinition()) {
                htmlTextIntro.append(definition);
            }


            // Sentences come from the static list at the current card's index; the task may still
            // be filling it, so a card can show only the examples found so far.
            if (flashcardActivity.mFlashcardSettings.getIncludeSentences()) {
                if (mSentences != null) {
                    List<String> examples = mSentences.get(flashcardActivity.mFlashcardSettings.getCurrentCard());
                    if (examples != null) {
                        if (examples.size() > 0) {
                            // Iterating a synchronized list needs its lock held by hand, which
                            // keeps the task from adding a line mid-iteration.
                            synchronized (examples) {
                                for (String example : examples) {
                                    htmlTextIntro.append("<br><br>");
                                    htmlTextIntro.append(example);
                                }
                            }
                        }
                    }
                }
            }

            // Registered before getInflections and getTranslation are called below, so both
            // results reach this handler. The three builders are captured by the lambda and still
            // filled after this method has returned.
            flashcardActivity.mWordViewModel.setOnTaskCompletedListener((taskName, status) -> {
                if (taskName.equals("getTranslation")) {
                    if (status.success) {
                        if (status.result != null) {
                            //Remove duplicates and empty transliterations, limit size
                            List<TranslateEntity> translations = (List<TranslateEntity>) status.result;
                            // Keeps first-seen order and drops repeats by word text.
                            List<String> translationsUnique = new ArrayList<>();
                            int i = 0;
                            int e = translations.size();
                            if (e > 0) {
                                // The heading is added as soon as there is at least one result.
                                plainTextTranslations.append("<br><br>Translations:<br>");
                            }
                            for (TranslateEntity t : translations) {

                                // The first result is taken without a rating check. Later ones
                                // need a non-null rating and either a scaled rating of at least 1
                                // (rating 0.01 or more) or five or fewer words collected so far.
                                // Example: rating 0.004 gives (int) 0.4 = 0, so that word is kept
                                // only while the list holds five or fewer words.
                                if (i == 0) {


                                    if (t.word != null) {
                                        if (!translationsUnique.contains(t.word)) {
                                            plainTextTranslations.append(t.word);
                                            translationsUnique.add(t.word);
                                            if (t.transliteration != null && !t.transliteration.isEmpty()) {
                                                // Non-breaking spaces keep the transliteration
                                                // visibly apart from the word in the rendered HTML.
                                                plainTextTranslations.append("&nbsp;&nbsp;&nbsp;&nbsp;");
                                                plainTextTranslations.append(t.transliteration);
                                            }
                                        }
                                    }
                                } else {
                                    if (t.rating != null) {
                                        if ((int) (t.rating  * 100.0) > 0 || translationsUnique.size() <= 5) {
                                            if (t.word != null) {
                                                if (!translationsUnique.contains(t.word)) {
                                                    plainTextTranslations.append("<br>");
                                                    plainTextTranslations.append(t.word);
                                                    translationsUnique.add(t.word);

                                                    if (t.transliteration != null && !t.transliteration.isEmpty()) {

                                                        plainTextTranslations.append("&nbsp;&nbsp;&nbsp;&nbsp;");
                                                        plainTextTranslations.append(t.transliteration);

                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                                i++;

                            }

                        } else {
                            if (MyApp.DEBUG) Log.d(TAG, "setupCardBack: getTranslation results is null");

                        }
                    } else {
                        if (MyApp.DEBUG) Log.d(TAG, "setupCardBack: getTranslation failed");
                    }
                    if (MyApp.DEBUG) Log.d(TAG, "setupCardBack: translationsDone");
                    // Marks this half done; the page is rendered here only if inflections are not
                    // needed or already done. Example: translations arrive first while notes are
                    // needed, htmlCompleted stays false, and the inflections branch renders both.
                    translationsDone = true;
                    if (inflectionsNeeded) {
                        if (inflectionsDone) {
                            htmlCompleted = true;
                        }
                    } else {
                        htmlCompleted = true;
                    }
                    if (htmlCompleted) {
                        if (MyApp.DEBUG) Log.d(TAG, "setupCardBack: htmlCompleted");
                        // Same join order as the other two render points, so the page looks the
                        // same whichever result finishes last.
                        String htmlText3 = htmlTextIntro.toString() + htmlText.toString() + plainTextTranslations.toString();
                        webViewFlashcard.loadDataWithBaseURL("file:///android_asset", Util.convertTextToDefinitionsHtmlForFlashCard(htmlText3), "text/html", "utf-8", null);
                        ImageButton ibPronunciationUS = rootView.findViewById(R.id.ib_us_pronunciation_back);
                        TextView tvPronunciationUS = rootView.findViewById(R.id.tv_us_pronunciation_back);
                        ImageButton ibPronunciationUK = rootView.findViewById(R.id.ib_uk_pronunciation_back);
                        TextView tvPronunciationUK = rootView.findViewById(R.id.tv_uk_pronunciation_back);
                        // The back pronunciation buttons read the whole page as plain text, with
                        // the HTML tags stripped by Html.fromHtml.
                        setPronunciation(flashcardActivity, ibPronunciationUS, tvPronunciationUS, ibPronunciationUK, tvPronunciationUK, Html.fromHtml(htmlText3).toString());
                    }
                } else if (taskName.equals("getInflections")) {
                    // A null result counts as done, with the notes unhighlighted. An empty list
                    // also appends the notes as they are, and a non-empty one highlights the
                    // listed word forms in them before converting to HTML.
                    if (status.result != null) {
                        List inflections = (List) status.result;
                        htmlText.append("<br>");
                        if (inflections.size() > 0) {
                            htmlText.append(Util.convertTextToHtmlForNotes(Util.highlightWordsHTML(wordEntity.notes, inflections), false, false));
                        } else {
                            htmlText.append(wordEntity.notes);
                        }
                    } else {
                        if (MyApp.DEBUG) Log.d(TAG, "setupCardBack: getInflections failed");
                        htmlText.append(wordEntity.notes);
                    }
                    if (MyApp.DEBUG) Log.d(TAG, "setupCardBack: inflectionsDone");
                    // Mirrors the translation branch: renders only if translations are not needed
                    // or already arrived.
                    inflectionsDone = true;
                    if (translationsNeeded) {
                        if (translationsDone) {
                            htmlCompleted = true;
                        }
                    } else {
                        htmlCompleted = true;
                    }
                    if (htmlCompleted) {
                        if (MyApp.DEBUG) Log.d(TAG, "setupCardBack: htmlCompleted");
                        String htmlText3 = htmlTextIntro.toString() + htmlText.toString() + plainTextTranslations.toString();
                        webViewFlashcard.loadDataWithBaseURL("file:///android_asset",
                                Util.convertTextToDefinitionsHtmlForFlashCard(htmlText3), "text/html", "utf-8", null);
                        ImageButton ibPronunciationUS = rootView.findViewById(R.id.ib_us_pronunciation_back);
                        TextView tvPronunciationUS = rootView.findViewById(R.id.tv_us_pronunciation_back);
                        ImageButton ibPronunciationUK = rootView.findViewById(R.id.ib_uk_pronunciation_back);
                        TextView tvPronunciationUK = rootView.findViewById(R.id.tv_uk_pronunciation_back);
                        setPronunciation(flashcardActivity, ibPronunciationUS, tvPronunciationUS, ibPronunciationUK, tvPronunciationUK, Html.fromHtml(htmlText3).toString());
                    }
                } else if (taskName.equals("updateWordSpacedRep")) {
                    if (status.success) {
                        if (status.result != null) {
                            Date dueDate = (Date) status.result;
                            Snackbar.make(rootView, "Review set for " + DateFormat.getMediumDateFormat(rootView.getContext()).format(dueDate), Snackbar.LENGTH_SHORT).show();
                        } else {
                            Snackbar.make(rootView, "Review completed!", Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            // Inflections are requested only when notes exist and are not already shown as the
            // definition; in the other two cases the flag is cleared, so the translation branch
            // alone can complete the page.
            if (flashcardActivity.mFlashcardSettings.getIncludeNotes()) {
                if (definitionFromNotes) {
                    inflectionsNeeded = false;
                } else {
                    if (wordEntity.notes != null && !wordEntity.notes.trim().isEmpty()) {
                        flashcardActivity.mWordViewModel.getInflections(wordEntity.name);
                    } else {
                        inflectionsNeeded = false;
                    }
                }
            }
            // The request goes from English to the app's language code, which translationsNeeded
            // already required to be non-empty.
            if (translationsNeeded) {
                if (MyApp.DEBUG) Log.d(TAG, "setupCardBack: called flashcardActivity.mWordViewModel.getTranslation");
                flashcardActivity.mWordViewModel.getTranslation(wordEntity.name, "en", MyApp.getInstance().getLanguageCode(), true);
            }
            if (MyApp.DEBUG) Log.d(TAG, "setupCardBack: translationsNeeded " + translationsNeeded);
            if (MyApp.DEBUG) Log.d(TAG, "setupCardBack: inflectionsNeeded " + inflectionsNeeded);

            // Neither result is pending, so the page is rendered now from the intro alone; when a
            // request was made this block is skipped and the listener renders later.
            if (!translationsNeeded && !inflectionsNeeded) {
                if (MyApp.DEBUG) Log.d(TAG, "setupCardBack: (!translationsNeeded && !inflectionsNeeded) ");
                String htmlText3 = htmlTextIntro.toString() + htmlText.toString() + plainTextTranslations.toString();
                webViewFlashcard.loadDataWithBaseURL("file:///android_asset", Util.convertTextToDefinitionsHtmlForFlashCard(htmlText3), "text/html", "utf-8", null);

                ImageButton ibPronunciationUS = rootView.findViewById(R.id.ib_us_pronunciation_back);
                TextView tvPronunciationUS = rootView.findViewById(R.id.tv_us_pronunciation_back);
                ImageButton ibPronunciationUK = rootView.findViewById(R.id.ib_uk_pronunciation_back);
                TextView tvPronunciationUK = rootView.findViewById(R.id.tv_uk_pronunciation_back);
                setPronunciation(flashcardActivity, ibPronunciationUS, tvPronunciationUS, ibPronunciationUK, tvPronunciationUK, Html.fromHtml(htmlText3).toString());
            }

            // The second-side star follows the same toggle-and-save rule as the first side's star.
            ImageButton ibStar = rootView.findViewById(R.id.btn_star_back);

            if (wordEntity.favorite == 1) {
                ibStar.setBackgroundResource(MyApp.darkMode ? R.drawable.ic_star_yellow : R.drawable.ic_star);
            } else {
                ibStar.setBackgroundResource(R.drawable.ic_star_border);
            }

            ibStar.setOnClickListener(view -> {
                if (wordEntity.favorite == 1) {
                    ibStar.setBackgroundResource(R.drawable.ic_star_border);
                    wordEntity.favorite = 0;
                } else {
                    ibStar.setBackgroundResource(MyApp.darkMode ? R.drawable.ic_star_yellow : R.drawable.ic_star);
                    wordEntity.favorite = 1;
                }
                flashcardActivity.mFlashCardViewModel.updateWord(wordEntity);
            });

            // Opens the word's own screen by name; this activity stays on the back stack, and its
            // onPause stops speech and cancels the sentence task.
            ImageButton ibOpenWord = rootView.findViewById(R.id.btn_open_word);
            ibOpenWord.setOnClickListener(view -> {
                Intent i = new Intent(flashcardActivity, WordActivity.class);
                i.putExtra("word", wordEntity.name);
                flashcardActivity.startActivity(i);
            });



            // Sets the review buttons' labels and the static levels they send, before the click
            // handlers below read them.
            loadSpacedRepetition(rootView, wordEntity);

            TextView tvPrev = rootView.findViewById(R.id.tvSpacedRepPrev);
            TextView tvNext = rootView.findViewById(R.id.tvSpacedRepNext);


            // The level is read from the static field when clicked, not captured now.
            tvPrev.setOnClickListener(v -> {
                flashcardActivity.mWordViewModel.updateWordSpacedRep(wordEntity, mSpacedRepPrevButtonLevel);
            });

            tvNext.setOnClickListener(v -> {
                flashcardActivity.mWordViewModel.updateWordSpacedRep(wordEntity, mSpacedRepNextButtonLevel);
            });
        }
        // The definition is read only when definition audio and the US setting are both on; the UK
        // engine speaks it only if ttsUS is null. The text spoken is what the builders hold at
        // this point in the method, with tags stripped, queued as "auto_play" so it can advance
        // the session.
        if (flashcardActivity.mFlashcardSettings.getDefinitionAudioOn() && flashcardActivity.mFlashcardSettings.getLanguageUS()) {
            if (flashcardActivity.ttsUS != null) {
                String plainText1 = htmlTextIntro.toString();
                String plainText2 = htmlText.toString();
                String plainText3 = plainTextTranslations.toString();
                if (MyApp.DEBUG)
                    Log.d(TAG, "setupCardBack:  flashcardActivity.ttsUS.speak(plainText1, TextToSpeech.QUEUE_FLUSH, map);");
                flashcardActivity.ttsUS.speak(Html.fromHtml(plainText1 + plainText2 + plainText3).toString(), TextToSpeech.QUEUE_FLUSH, null, "auto_play");

            } else if (flashcardActivity.ttsUK != null) {
                String plainText1 = htmlTextIntro.toString();
                String plainText2 = htmlText.toString();
                String plainText3 = plainTextTranslations.toString();
                if (MyApp.DEBUG) Log.d(TAG, "setupCardBack: flashcardActivity.ttsUK.speak(plainText2, TextToSpeech.QUEUE_FLUSH, map); ");
                flashcardActivity.ttsUK.speak(Html.fromHtml(plainText1 + plainText2 + plainText3).toString(), TextToSpeech.QUEUE_FLUSH, null, "auto_play");
            }

        }
    }


    /**
     * Stops every engine that is speaking, swaps pause back to play and clears mIsAutoPlayOn;
     * pending timer steps and speech callbacks test that flag, so auto-play ends at its next step.
     */
    public static void stopAudio(FlashcardActivity flashcardActivity) {
        if (MyApp.DEBUG) Log.d(TAG, "stopAudio: ");
        if (flashcardActivity.ttsUS != null && flashcardActivity.ttsUS.isSpeaking())
            flashcardActivity.ttsUS.stop();
        if (flashcardActivity.ttsUK != null && flashcardActivity.ttsUK.isSpeaking())
            flashcardActivity.ttsUK.stop();
        if (flashcardActivity.ttsUSWord != null && flashcardActivity.ttsUSWord.isSpeaking())
            flashcardActivity.ttsUSWord.stop();
        if (flashcardActivity.ttsUKWord != null && flashcardActivity.ttsUKWord.isSpeaking())
            flashcardActivity.ttsUKWord.stop();

        // Looked up on the activity, so this works whichever card fragment is showing.
        ImageButton ibAutoPlay = flashcardActivity.findViewById(R.id.btn_auto_play);
        ImageButton ibPause = flashcardActivity.findViewById(R.id.btn_pause_play);

        ibAutoPlay.setVisibility(View.VISIBLE);
        ibPause.setVisibility(View.GONE);
        flashcardActivity.mIsAutoPlayOn = false;
    }

    /**
     * Stops only the two definition engines before turning auto-play on; the word engines are left
     * alone. The buttons swap to show pause.
     */
    public static void startAudio(FlashcardActivity flashcardActivity) {
        if (flashcardActivity.ttsUS != null && flashcardActivity.ttsUS.isSpeaking())
            flashcardActivity.ttsUS.stop();
        if (flashcardActivity.ttsUK != null && flashcardActivity.ttsUK.isSpeaking())
            flashcardActivity.ttsUK.stop();

        ImageButton ibAutoPlay = flashcardActivity.findViewById(R.id.btn_auto_play);
        ImageButton ibPause = flashcardActivity.findViewById(R.id.btn_pause_play);

        ibAutoPlay.setVisibility(View.GONE);
        ibPause.setVisibility(View.VISIBLE);
        flashcardActivity.mIsAutoPlayOn = true;
    }

    /**
     * Every navigation path ends here. TOP and BOTTOM replace the container with a new first side
     * for the next or previous index; LEFT and RIGHT replace it with the other side of the same
     * card. Afterwards the counter is rewritten and the footer shown only when the second side is
     * up.
     */
    public static void flipCard(FlashcardActivity flashcardActivity, int direction) {
        if (MyApp.DEBUG) Log.d(TAG, "flipCard: ");
        //noinspection ConstantConditions
        if (flashcardActivity.mFlashcardSettings.getCurrentCard() == flashcardActivity.mFlashcards.size() - 1 && direction == DIRECTION_TOP) {
            if (MyApp.DEBUG) Log.d(TAG, "flipCard: getCurrentCard done");
            // Moving on from the last card shows the completion dialog; the TOP branch below still
            // wraps the index to -1 and then 0, so the first card is already loaded behind the
            // dialog. Example with 10 cards at index 9: dialog shown, index becomes 0, counter
            // reads 1/10.
            new AlertDialog.Builder(flashcardActivity, MyApp.darkMode ? R.style.DialogThemeDark : R.style.DialogThemeLight)
                    .setTitle("Completed")
                    .setMessage("You are done!")
                    .setPositiveButton("OK", (dialogInterface, i) -> flashcardActivity.finish())
                    .show();
        } else {
            //noinspection ConstantConditions
            if (MyApp.DEBUG) Log.d(TAG, "flipCard: getCurrentCard " + flashcardActivity.mFlashcardSettings.getCurrentCard());
        }
        // Starts as the side now showing and ends true when the first side will be up, false for
        // the second; it decides the footer's visibility at the end.
        boolean animFlip = flashcardActivity.mShowingFront;

        // Both card changes set mNewCard and always land on the first side of the new card.
        if (direction == DIRECTION_TOP) {
            mNewCard = true;
            //noinspection ConstantConditions
            if (flashcardActivity.mFlashcardSettings.getCurrentCard() >= flashcardActivity.mFlashcards.size() - 1) {
                //noinspection ConstantConditions
                flashcardActivity.mFlashcardSettings.setCurrentCard(-1);

            }
            //noinspection ConstantConditions
            if (flashcardActivity.mFlashcardSettings.getCurrentCard() < flashcardActivity.mFlashcards.size() - 1) {
                // Increments the index before the transaction, since the new fragment reads the
                // index when its view is created.
                flashcardActivity.mFlashcardSettings.setCurrentCard(flashcardActivity.mFlashcardSettings.getCurrentCard() + 1);
                flashcardActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
                        .replace(R.id.container, new CardFrontFragment())
                        .commit();

                animFlip = true;
            }

        } else if (direction == DIRECTION_BOTTOM) {
            // Moving back stops at index 0: on the first card a downward swipe changes nothing and
            // animFlip keeps its starting value.
            mNewCard = true;
            //noinspection ConstantConditions
            if (flashcardActivity.mFlashcardSettings.getCurrentCard() > 0) {
                //noinspection ConstantConditions
                flashcardActivity.mFlashcardSettings.setCurrentCard(flashcardActivity.mFlashcardSettings.getCurrentCard() - 1);
                // The out animation is listed first here, the reverse order of the TOP branch.
                flashcardActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_out_down, R.anim.slide_in_down)
                        .replace(R.id.container, new CardFrontFragment())
                        .commit();

                animFlip = true;
            }
        } else {
            // Turning over keeps the same index; LEFT and RIGHT differ only in which way the flip
            // animations run.
            mNewCard = false;
            // From the first side the second is built; the pop animations are given but the
            // transaction is not added to the back stack.
            if (animFlip) {
                if (direction == DIRECTION_LEFT) {
                    flashcardActivity.getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out,
                                    R.animator.card_flip_left_in, R.animator.card_flip_left_out)
                            .replace(R.id.container, new CardBackFragment())
                            .commit();
                    animFlip = false;
                } else if (direction == DIRECTION_RIGHT) {
                    flashcardActivity.getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.animator.card_flip_left_in, R.animator.card_flip_left_out,
                                    R.animator.card_flip_right_in, R.animator.card_flip_right_out)
                            .replace(R.id.container, new CardBackFragment())
                            .commit();
                    animFlip = false;
                }
            } else {
                // From the second side a new first side is built for the same card.
                if (direction == DIRECTION_LEFT) {
                    flashcardActivity.getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out,
                                    R.animator.card_flip_left_in, R.animator.card_flip_left_out)
                            .replace(R.id.container, new CardFrontFragment())
                            .commit();
                    animFlip = true;
                } else if (direction == DIRECTION_RIGHT) {
                    flashcardActivity.getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.animator.card_flip_left_in, R.animator.card_flip_left_out,
                                    R.animator.card_flip_right_in, R.animator.card_flip_right_out)
                            .replace(R.id.container, new CardFrontFragment())
                            .commit();
                    animFlip = true;
                }
            }
        }
        // Same 1-based format as in onCreate.
        TextView tvFlashcardCounter = flashcardActivity.findViewById(R.id.tv_flashcard_counter);
        //noinspection ConstantConditions
        tvFlashcardCounter.setText((flashcardActivity.mFlashcardSettings.getCurrentCard() + 1) + "/" + String.valueOf(flashcardActivity.mFlashcards.size()));
        LinearLayout linearLayout = flashcardActivity.findViewById(R.id.ll_card_back_footer);
        // The footer is shown only on the second side.
        if (animFlip) {
            if (linearLayout != null) linearLayout.setVisibility(View.INVISIBLE);
        } else {
            if (linearLayout != null) linearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each level button stops speech and auto-play, saves the new status only if it differs, and
     * then moves to the next card. The entity changed is the one in mFlashcards at the current
     * index, the same object the card's fragments display.
     */
    private void initLevelInfo() {
        if (MyApp.DEBUG) Log.d(TAG, "initLevelInfo: ");
        MaterialButton btnStatusNew = findViewById(R.id.btn_new);
        MaterialButton btnStatusLearning = findViewById(R.id.btn_learning);
        MaterialButton btnStatusAdvanced = findViewById(R.id.btn_advanced);
        MaterialButton btnStatusMastered = findViewById(R.id.btn_mastered);

        // Repeating the current status skips the database write but still moves on.
        btnStatusNew.setOnClickListener(v -> {
            if (MyApp.DEBUG) Log.d(TAG, "initLevelInfo: stopAudio");
            stopAudio(FlashcardActivity.this);
            //noinspection ConstantConditions
            WordEntity wordEntity = mFlashcards.get(mFlashcardSettings.getCurrentCard());
            if (wordEntity.statusId != Util.WORD_STATUS_NEW) {
                wordEntity.statusId = Util.WORD_STATUS_NEW;
                mFlashCardViewModel.updateWord(wordEntity);
            }
            //noinspection ConstantConditions
            flipCard(FlashcardActivity.this, DIRECTION_TOP);

        });

        btnStatusLearning.setOnClickListener(v -> {
            if (MyApp.DEBUG) Log.d(TAG, "initLevelInfo: stopAudio");
            stopAudio(FlashcardActivity.this);
            //noinspection ConstantConditions
            WordEntity wordEntity = mFlashcards.get(mFlashcardSettings.getCurrentCard());
            if (wordEntity.statusId != Util.WORD_STATUS_LEARNING) {
                wordEntity.statusId = Util.WORD_STATUS_LEARNING;
                mFlashCardViewModel.updateWord(wordEntity);
            }
            //noinspection ConstantConditions
            flipCard(FlashcardActivity.this, DIRECTION_TOP);

        });

        btnStatusAdvanced.setOnClickListener(v -> {
            if (MyApp.DEBUG) Log.d(TAG, "initLevelInfo: stopAudio");
            stopAudio(FlashcardActivity.this);
            //noinspection ConstantConditions
            WordEntity wordEntity = mFlashcards.get(mFlashcardSettings.getCurrentCard());
            if (wordEntity.statusId != Util.WORD_STATUS_ADVANCED) {
                wordEntity.statusId = Util.WORD_STATUS_ADVANCED;
                mFlashCardViewModel.updateWord(wordEntity);
            }
            //noinspection ConstantConditions
            flipCard(FlashcardActivity.this, DIRECTION_TOP);


        });

        btnStatusMastered.setOnClickListener(v -> {
            if (MyApp.DEBUG) Log.d(TAG, "initLevelInfo: stopAudio");
            stopAudio(FlashcardActivity.this);
            //noinspection ConstantConditions
            WordEntity wordEntity = mFlashcards.get(mFlashcardSettings.getCurrentCard());
            if (wordEntity.statusId != Util.WORD_STATUS_MASTERED) {
                wordEntity.statusId = Util.WORD_STATUS_MASTERED;
                mFlashCardViewModel.updateWord(wordEntity);
            }
            //noinspection ConstantConditions
            flipCard(FlashcardActivity.this, DIRECTION_TOP);


        });


    }

    /**
     * Outlines the button that matches the word's status and clears the other three.
     */
    private static void loadLevelInfo(FlashcardActivity flashcardActivity, WordEntity wordEntity) {
        MaterialButton btnStatusNew = flashcardActivity.findViewById(R.id.btn_new);
        MaterialButton btnStatusLearning = flashcardActivity.findViewById(R.id.btn_learning);
        MaterialButton btnStatusAdvanced = flashcardActivity.findViewById(R.id.btn_advanced);
        MaterialButton btnStatusMastered = flashcardActivity.findViewById(R.id.btn_mastered);

        // The stroke width, in pixels, for the outlined button.
        int strokeWidth = 8;


        if (MyApp.DEBUG) Log.d(TAG, "loadLevelInfo: " + wordEntity.statusId);

        // A status matching none of the four leaves every stroke as it was.
        if (wordEntity.statusId == Util.WORD_STATUS_NEW) {
            btnStatusNew.setStrokeWidth(strokeWidth);
            btnStatusLearning.setStrokeWidth(0);
            btnStatusAdvanced.setStrokeWidth(0);
            btnStatusMastered.setStrokeWidth(0);
        } else if (wordEntity.statusId == Util.WORD_STATUS_LEARNING) {
            btnStatusNew.setStrokeWidth(0);
            btnStatusLearning.setStrokeWidth(strokeWidth);
            btnStatusAdvanced.setStrokeWidth(0);
            btnStatusMastered.setStrokeWidth(0);
        }

        if (wordEntity.statusId == Util.WORD_STATUS_ADVANCED) {
            btnStatusNew.setStrokeWidth(0);
            btnStatusLearning.setStrokeWidth(0);
            btnStatusAdvanced.setStrokeWidth(strokeWidth);
            btnStatusMastered.setStrokeWidth(0);
        }

        if (wordEntity.statusId == Util.WORD_STATUS_MASTERED) {
            btnStatusNew.setStrokeWidth(0);
            btnStatusLearning.setStrokeWidth(0);
            btnStatusAdvanced.setStrokeWidth(0);
            btnStatusMastered.setStrokeWidth(strokeWidth);
        }

    }

    /**
     * Either shows when the next review is due or offers two review buttons: one keeping the
     * current level and one moving to the next.
     */
    private static void loadSpacedRepetition(View view, WordEntity wordEntity) {
        if (MyApp.DEBUG) Log.d(TAG, "loadSpacedRepetition: ");
        TextView tvPrev = view.findViewById(R.id.tvSpacedRepPrev);
        TextView tvNext = view.findViewById(R.id.tvSpacedRepNext);
        TextView tvMessage = view.findViewById(R.id.tvSpacedRepMessage);

        // The current time is compared with the due date, time of day included.
        final Calendar calendarToday = Calendar.getInstance();


        // A due date still in the future hides both buttons and shows the date; with no date, or
        // one now or earlier, the buttons are offered.
        if (wordEntity.spacedRepDueDate != null && (wordEntity.spacedRepDueDate.compareTo(calendarToday.getTime()) > 0)) {
            if (MyApp.DEBUG) Log.d(TAG, "loadSpacedRepetition: wordEntity.spacedRepDueDate " + wordEntity.spacedRepDueDate.toString());
            tvPrev.setVisibility(View.GONE);
            tvNext.setVisibility(View.GONE);
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText("Review set for " + DateFormat.getMediumDateFormat(view.getContext()).format(wordEntity.spacedRepDueDate));
        } else {
            // A word with no level yet is offered the same choices as level 1.
            if (wordEntity.spacedRepLevel == null) {
                tvPrev.setText("REVIEW TOMORROW");
                tvNext.setText("REVIEW IN 3 DAYS");
                mSpacedRepPrevButtonLevel = Util.WORD_SPACED_REP_LEVEL_1;
                mSpacedRepNextButtonLevel = Util.WORD_SPACED_REP_LEVEL_2;
            } else {
                if (wordEntity.spacedRepLevel == Util.WORD_SPACED_REP_LEVEL_1) {
                    tvPrev.setText("REVIEW TOMORROW");
                    tvNext.setText("REVIEW IN 3 DAYS");
                    mSpacedRepPrevButtonLevel = Util.WORD_SPACED_REP_LEVEL_1;
                    mSpacedRepNextButtonLevel = Util.WORD_SPACED_REP_LEVEL_2;
                } else if (wordEntity.spacedRepLevel == Util.WORD_SPACED_REP_LEVEL_2) {
                    tvPrev.setText("REVIEW IN 3 DAYS");
                    tvNext.setText("REVIEW IN A WEEK");
                    mSpacedRepPrevButtonLevel = Util.WORD_SPACED_REP_LEVEL_2;
                    mSpacedRepNextButtonLevel = Util.WORD_SPACED_REP_LEVEL_3;
                } else if (wordEntity.spacedRepLevel == Util.WORD_SPACED_REP_LEVEL_3) {
                    tvPrev.setText("REVIEW IN A WEEK");
                    tvNext.setText("REVIEW IN 30 DAYS");
                    mSpacedRepPrevButtonLevel = Util.WORD_SPACED_REP_LEVEL_3;
                    mSpacedRepNextButtonLevel = Util.WORD_SPACED_REP_LEVEL_4;
                } else if (wordEntity.spacedRepLevel == Util.WORD_SPACED_REP_LEVEL_4) {
                    // At level 4 the second button reads DONE and sends a null level.
                    tvPrev.setText("REVIEW IN 30 DAYS");
                    tvNext.setText("DONE");
                    mSpacedRepPrevButtonLevel = Util.WORD_SPACED_REP_LEVEL_4;
                    mSpacedRepNextButtonLevel = null;

                }
            }
        }
    }

    /**
     * Four help messages are queued and shown one Snackbar at a time by displaySnack.
     */
    public void help(View view) {
        Queue<String> dQueue = new LinkedList<>();
        dQueue.offer("Swipe the card up and down to switch cards. Swipe the card left and right to flip it. To skip to the next card after reading, just tap the card. \n\nTo use Spaced Repetition, tap 'REVIEW... '. This will add cards to your review deck. ");
        dQueue.offer("Tap the Play button to auto-play. You can pause at any time by tapping or swiping the card, or tapping the Pause button.");
        dQueue.offer("Tapping the learning level will change the level, and switch to the next card. When you flip the card, the word's stats ('last view date') are updated. If you change the level, the 'modified date' will change.");
        dQueue.offer("Note: Sometimes it might take a while for all the sentences and translations to load, because their processing takes longer, so be patient. \n\nThe obsolete definitions were removed and some definitions were shortened for simplicity.");
        displaySnack(dQueue, view);
    }

    /**
     * Shows one message per Snackbar, indefinitely. Only the action button continues the chain:
     * onDismissed returns for any other event, such as a swipe, leaving the rest unread. The
     * button reads NEXT while more remain after this one and OK on the last; four queued messages
     * give three NEXTs and then OK.
     */
    public void displaySnack(Queue dQueue, View view) {
        String btnName = "OK";
        if (dQueue.size() > 1) {
            btnName = "NEXT";
        }
        // poll removes the head here, so the size check above counts this message and the later
        // check in onDismissed does not.
        Snackbar snackBar = Snackbar.make(view, (String) Objects.requireNonNull(dQueue.poll()), Snackbar.LENGTH_INDEFINITE)
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar transientBottomBar, int event) {
                        // Only a dismissal by the action button moves on to the next message.
                        if (event != DISMISS_EVENT_ACTION)
                            return;
                        if (dQueue.size() > 0)
                            displaySnack(dQueue, view);
                    }
                })
                .setAction(btnName, v -> {
                })
                .setActionTextColor(ContextCompat.getColor(view.getContext(), R.color.colorWhite))
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar transientBottomBar, int event) {
                    }

                    @Override
                    public void onShown(Snackbar sb) {
                    }
                });
        View snackBarView = snackBar.getView();
        snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        snackBarView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.shape_snack_bar_help, null));
        TextView textView = snackBarView.findViewById(R.id.snackbar_text);
        // Raised line limit and larger text so long help messages are shown whole.
        textView.setMaxLines(100);
        textView.setTextSize((float) 16.0);
        snackBar.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_simple, menu);
        return true;
    }


    /**
     * The toolbar's up arrow closes the activity, and the help item shows the help messages over
     * the content view.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_help) {
            help(findViewById(android.R.id.content));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the first side shown for the current card: the word layout when getWordsOnFront is
     * true, the definition layout otherwise. onAttach stores the activity before onCreateView
     * runs; if the host is not a FlashcardActivity, or there is no card, no view is returned.
     */
    public static class CardFrontFragment extends Fragment {
        FlashcardActivity mFlashcardActivity;
        View mRootView;
        WordEntity mWordEntity;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            if (MyApp.DEBUG) Log.d(TAG, "CardFrontFragment onCreateView: translat");
            if (mFlashcardActivity != null) {
                // Set before any setup so flipCard and auto-play see this side as showing.
                mFlashcardActivity.mShowingFront = true;

                //noinspection ConstantConditions
                if (mFlashcardActivity.mFlashcards != null) {
                    // The index was already moved by flipCard before this transaction ran, so this
                    // is the new card.
                    mWordEntity = (WordEntity) mFlashcardActivity.mFlashcards.get(mFlashcardActivity.mFlashcardSettings.getCurrentCard());
                    if (mWordEntity != null) {

                        //noinspection ConstantConditions
                        if (mFlashcardActivity.mFlashcardSettings.getWordsOnFront()) {
                            // Inflate the layout for this fragment
                            mRootView = inflater.inflate(R.layout.fragment_flashcard_front, container, false);
                            setupCardFront(mRootView, mFlashcardActivity, mWordEntity);


                        } else {
                            // The definition layout is inflated here, so first-side gestures apply
                            // to its WebView.
                            mRootView = inflater.inflate(R.layout.fragment_flashcard_back, container, false);


                            // The dictionary lookup runs on the calling thread, here the UI
                            // thread, while the view is being created.
                            WordInfo wordInfo = MyApp.wordDB.getWordInfo(mWordEntity.name, 3);

                            if (MyApp.DEBUG) Log.d(TAG, "CardFrontFragment onCreateView: calling setupCardBack translat nNewCard = "+mNewCard);
                            setupCardBack(mRootView, mFlashcardActivity, mWordEntity, wordInfo);

                        }
                        //noinspection ConstantConditions
                        setupSwipeFront(getContext(), mRootView, mFlashcardActivity);
                    }
                }
            }
            return mRootView;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (context instanceof FlashcardActivity) {
                mFlashcardActivity = (FlashcardActivity) context;

            }
        }

    }

    /**
     * Builds the second side for the current card, choosing the layout opposite to
     * CardFrontFragment's, and attaches the second-side gestures.
     */
    public static class CardBackFragment extends Fragment {
        FlashcardActivity mFlashcardActivity;
        View mRootView;
        WordEntity mWordEntity;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            if (mFlashcardActivity != null) {
                // Set first so auto-play and flipCard treat the second side as up.
                mFlashcardActivity.mShowingFront = false;
                //noinspection ConstantConditions
                if (mFlashcardActivity.mFlashcards != null) {
                    mWordEntity = (WordEntity) mFlashcardActivity.mFlashcards.get(mFlashcardActivity.mFlashcardSettings.getCurrentCard());
                    if (mWordEntity != null) {

                        //noinspection ConstantConditions
                        if (mFlashcardActivity.mFlashcardSettings.getWordsOnFront()) {
                            // Inflate the layout for this fragment
                            mRootView = inflater.inflate(R.layout.fragment_flashcard_back, container, false);


                            WordInfo wordInfo = MyApp.wordDB.getWordInfo(mWordEntity.name, 3);
                            setupCardBack(mRootView, mFlashcardActivity, mWordEntity, wordInfo);

                        } else {
                            mRootView = inflater.inflate(R.layout.fragment_flashcard_front, container, false);

                            setupCardFront(mRootView, mFlashcardActivity, mWordEntity);
                        }

                        // Gestures use the second-side mapping whichever layout was inflated.
                        setupSwipeBack(getContext(), mRootView, mFlashcardActivity);
                    }

                }
            }
            return mRootView;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (context instanceof FlashcardActivity) {
                mFlashcardActivity = (FlashcardActivity) context;

            }
        }

    }

    /**
     * Leaving the screen stops speech and auto-play and cancels the sentence task.
     */
    @Override
    protected void onPause() {
        if (MyApp.DEBUG) Log.d(TAG, "onPause: stopAudio");
        stopAudio(this);

        // The task is cancelled and its reference dropped.
        cancelAsyncTask();

        super.onPause();
    }

    /**
     * Engines are stopped and released; their fields keep pointing at the shut-down instances.
     */
    @Override
    public void onDestroy() {
        if (ttsUS != null) {
            ttsUS.stop();
            ttsUS.shutdown();
        }

        if (ttsUK != null) {
            ttsUK.stop();
            ttsUK.shutdown();
        }

        if (ttsUSWord != null) {
            ttsUSWord.stop();
            ttsUSWord.shutdown();
        }

        if (ttsUKWord != null) {
            ttsUKWord.stop();
            ttsUKWord.shutdown();
        }


        super.onDestroy();
    }

    /**
     * Receives the cancellation string from the sentence task through onTaskCanceled when set.
     */
    OnTaskCanceledListener mTaskCanceledListener;

    @Override
    public void onTaskCanceled(String result) {
        if (mTaskCanceledListener != null) {
            mTaskCanceledListener.onTaskCanceled(result);
        }
    }


    /**
     * Callback type for whoever wants to hear that the sentence task was cancelled.
     */
    public interface OnTaskCanceledListener {
        void onTaskCanceled(String result);
    }


    /**
     * Fills the static mSentences off the UI thread: first by direct offsets from each word's
     * dictionary entry, then by scanning the whole sentence file for lines containing each word.
     * The count it returns is mTotalSentences.
     */
    public static class SentencesAsyncTask extends AsyncTask<Object, Object, Integer> {

        /**
         * Notified from onCancelled; the activity passes itself here.
         */
        private final OnTaskCanceled listener;

        int mTotalSentences = 0;
        List<WordEntity> mFlashcards;
        FlashcardSettings mFlashcardSettings;
        int colorInt;
        String extStorageDir;

        /**
         * Package-private; the activity creates it in onCreate with itself as listener.
         */
        SentencesAsyncTask(OnTaskCanceled listener) {
            this.listener = listener;
        }

        /**
         * Arguments arrive in the order given to executeOnExecutor: cards, settings, sentence
         * lists, storage directory, colour.
         */
        protected Integer doInBackground(Object... objects) {


            mFlashcards = (List<WordEntity>) objects[0];
            mFlashcardSettings = (FlashcardSettings) objects[1];
            mSentences = (List<List<String>>) objects[2];
            extStorageDir = (String) objects[3];
            colorInt = (int) objects[4];


            // The argument just read is replaced by a fresh list holding one empty list per card.
            // The static field is what setupCardBack reads on the UI thread, so cards shown before
            // the task finishes show only the sentences found so far. The field is set once the
            // list is full, and each card's list is synchronized, as this thread adds to it.
            List<List<String>> sentenceLists = new ArrayList<>();

            for (int i = 0; i < mFlashcards.size(); i++) {
                sentenceLists.add(Collections.synchronizedList(new ArrayList<String>()));
            }
            mSentences = sentenceLists;

            int n = 0;
            //noinspection ConstantConditions
            int cardIndex = mFlashcardSettings.getCurrentCard() - 1;
            // Starts one card before the current one, clamped to 0, then visits every card once,
            // wrapping at the end. Example: 5 cards with current index 3 give the order 2, 3, 4,
            // 0, 1.
            if (cardIndex < 0) cardIndex = 0;

            // Start near the current card and wrap around so nearby cards get their sentences first
            while (n < mFlashcards.size()) {
                WordEntity wordEntity = mFlashcards.get(cardIndex);
                if (wordEntity != null) {
                    String word = mFlashcards.get(cardIndex).name;

                    // Blank names are skipped, but the index still advances and the visit still
                    // counts.
                    if (word.trim().length() > 0) {
                        if (MyApp.DEBUG)
                            Log.d(TAG, "******************* doInBackground:  word " + word);
                        getSentences(word, MyApp.wordDB.getWordInfo(wordEntity.name, 3), cardIndex);
                    }
                }
                // Wraps from the last card back to 0; n counts the visits, so each card is visited
                // once.
                if (cardIndex == mFlashcards.size() - 1) cardIndex = 0;
                else cardIndex++;
                n++;
            }

            // After the indexed lookups, a full scan of the file adds further lines containing
            // each word.
            getSentencesForAllWords();
            return mTotalSentences;

        }

        /**
         * Reads the lines listed for one word at the offsets stored in its dictionary entry and
         * adds each to that card's list. Any read or offset problem is caught and logged, and that
         * word simply gets fewer lines.
         */
        private void getSentences(String word, WordInfo wordInfo, int cardIndex) {

            try {
                // The archive is opened again for each word, and only its first entry is read.
                String fileDest = new File(extStorageDir, MyApp.SENT_FILE_NAME).toString();
                ZipFile zip = new ZipFile(fileDest);
                if (MyApp.DEBUG) Log.d(TAG, "getSentences: zip.entries() " + zip.entries().toString());
                ZipEntry zipEntry = zip.entries().nextElement();
                if (MyApp.DEBUG) Log.d(TAG, "getSentences: zipEntry " + zipEntry.toString());

                BufferedReader reader = null;
                try {
                    String line = "";
                    reader = new BufferedReader(new InputStreamReader(zip.getInputStream(zipEntry)));
                    // Returning here still runs the finally block, which closes the reader and the
                    // archive.
                    if (wordInfo == null) return;
                    if (MyApp.DEBUG)
                        Log.d(TAG, "getSentences:  wordInfo.offsetBits " + wordInfo.offsetBits);

                    // offsetBits of 0 reads nothing and 1 returns at once; otherwise offsetBits -
                    // 1 lines are read, e.g. 3 reads offsets[0] and offsets[1].
                    if (wordInfo.offsetBits == 0) {
                        mTotalSentences = 0;
                    } else {
                        // Hyphens become spaces before reading; the name is used afterwards only
                        // in the log line.
                        if (wordInfo.offsetBits < 2) return;
                        word = word.replace('-', ' ');

                        // reader.skip counts characters, not bytes, so the offsets are character
                        // positions.
                        for (int i = 0; i < wordInfo.offsetBits - 1; i++) {

                            int skipToOnDisk = wordInfo.offsets[i];

                            // The first offset is absolute; later ones count from the start of the
                            // previous line. Example with offsets 100 and 40: skip 100, read a
                            // 30-character line so the reader sits at 131, then skip 40 - 30 - 1 =
                            // 9 to reach 140.
                            if (i > 0) {
                                if (MyApp.DEBUG)
                                    Log.d(TAG, "getSentences: skip " + (skipToOnDisk - line.length() - 1));

                                // A negative skip is turned into an exception, which the catch
                                // below logs, ending this word's reading.
                                if (skipToOnDisk - line.length() - 1 < 0) throw new Exception();
                                reader.skip(skipToOnDisk - line.length() - 1); // -1 is added because there is an offset after each line
                                line = reader.readLine();


                            } else {
                                if (MyApp.DEBUG) Log.d(TAG, "getSentences: skip " + skipToOnDisk);
                                if (skipToOnDisk < 0) throw new Exception();
                                reader.skip(skipToOnDisk);
                                line = reader.readLine();

                            }

                            // End of file stops the loop early.
                            if (line != null) {
                                addSentence(line, cardIndex);
                            } else {
                                break;
                            }
                        }

                    }
                } catch (Exception e) {
                    if (MyApp.DEBUG) Log.d(TAG, "getSentences: word query index "
                            + (wordInfo != null ? wordInfo.word : null) + " " + word + " " + cardIndex);
                    e.printStackTrace();
                } finally {
                    // Closed on every path, including the early return and the exception.
                    if (reader != null) reader.close();
                    zip.close();
                }
            } catch (Exception e) {
                if (MyApp.DEBUG) Log.d(TAG, "getSentences: word query index" + (wordInfo != null ? wordInfo.word : null) + " " + word + " " + cardIndex);
                e.printStackTrace();
            }
        }


        /**
         * Reads every line of the sentence file once and adds it to each card whose word appears
         * in it as a whole word. Errors are logged and end the scan.
         */
        private void getSentencesForAllWords() {
            try {
                String fileDest = new File(extStorageDir, MyApp.SENT_FILE_NAME).toString();
                ZipFile zip = new ZipFile(fileDest);
                ZipEntry zipEntry = zip.entries().nextElement();

                BufferedReader reader = null;
                String line = null;
                try {
                    // Reads the archive's first entry line by line from the start, independent of
                    // any offsets.
                    reader = new BufferedReader(new InputStreamReader(zip.getInputStream(zipEntry)));
                    line = reader.readLine();


                    while (line != null) {

                        for (int x = 0; x < mFlashcards.size(); x++) {
                            // Once cancelled, no card is matched against this or any later line.
                            if (isCancelled()) break;

                            if (mFlashcards.get(x) != null) {
                                String word2 = mFlashcards.get(x).name;

                                List<String> sentences = mSentences.get(x);
                                // A card keeps taking lines while its list size is at most
                                // MAX_EXAMPLES, so a list of 8 can grow to 9 and then stops
                                // matching.
                                if (sentences != null && sentences.size() <= MAX_EXAMPLES) {
                                    Pattern pattern = Pattern.compile("\\b" + Pattern.quote(word2) + "\\b");
                                    if (pattern.matcher(line).find()) {
                                        addSentence(line, x);
                                    }
                                }
                            }
                        }

                        line = reader.readLine();
                    }

                } catch (Exception e) {
                    if (MyApp.DEBUG) Log.d(TAG, "getSentencesForAllWords:line " + line);
                    e.printStackTrace();
                } finally {
                    // Closed whether the scan ended or failed.
                    if (reader != null) reader.close();
                    zip.close();
                }
            } catch (Exception e) {
                if (MyApp.DEBUG) Log.d(TAG, "getSentencesForAllWords: ");
                e.printStackTrace();
            }
        }

        /**
         * Appends a line to a card's list unless an equal line is already there. The list is
         * synchronized, so each call to it is safe against the UI thread reading it.
         */
        private void addSentence(String line, int cardIndex) {
            if (MyApp.DEBUG) Log.d(TAG, "addExample: line " + line);
            if (line != null) {
                List<String> sentences = mSentences.get(cardIndex);

                boolean found = false;
                // Linear check against the lines stored so far, at most about nine per card.
                for (int i = 0; i < sentences.size(); i++) {
                    String sentence = sentences.get(i);
                    // A null entry ends the duplicate check early.
                    if (sentence == null) {
                        break;
                    } else {
                        if (sentences.get(i).equals(line)) {
                            found = true;
                        }
                    }
                }
                if (!found) {
                    sentences.add(line);
                    // Stores the same list object back at its index.
                    mSentences.set(cardIndex, sentences);
                }

            }
        }

        /**
         * Runs after cancel on the UI thread and reports an empty string to the activity.
         */
        @Override
        protected void onCancelled() {
            listener.onTaskCanceled("");
        }


    }

    /**
     * cancel(true) may interrupt the background thread; the field is then cleared so a second call
     * does nothing.
     */
    public void cancelAsyncTask() {
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
            mAsyncTask = null;
        }
    }

}
