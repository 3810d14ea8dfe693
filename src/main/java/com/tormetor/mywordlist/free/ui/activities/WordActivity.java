/*
 * Shows one word in a tabbed screen with a definition, example sentences, study controls, notes,
 * links and translation. onCreate reads the launching intent and picks either a single word
 * (mWord) or a longer pasted text (mParagraph). loadWord then looks the word up in the user's list
 * and then in the dictionary through chained RedirectViewModel callbacks, and updateViewPager sets
 * mLoadUI and rebuilds the tabs. The nested fragments read the activity's shared fields (mWord,
 * mWordId, mWordInfo, mLoadUI, mParagraph) instead of their arguments, and take the
 * activity-scoped WordViewModel in onAttach, so those fields must be set before a fragment builds
 * its view. Example sentences come from a zip file scanned on a background MyAsyncTask that
 * streams highlighted lines into the sentences view, and newAsyncTask keeps only one such scan
 * running at a time.
 */
package com.tormetor.mywordlist.free.ui.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.R;
import com.tormetor.mywordlist.free.Util;
import com.tormetor.mywordlist.free.billingmodule.TestViewController;
import com.tormetor.mywordlist.free.billingmodule.billing.BillingManager;
import com.tormetor.mywordlist.free.billingmodule.billing.BillingProvider;
import com.tormetor.mywordlist.free.db.entity.CheckedItemEntity;
import com.tormetor.mywordlist.free.db.entity.LanguageEntity;
import com.tormetor.mywordlist.free.db.entity.WordEntity;
import com.tormetor.mywordlist.free.db.entity.WordListEntity;
import com.tormetor.mywordlist.free.model.HistoryViewModel;
import com.tormetor.mywordlist.free.model.RedirectViewModel;
import com.tormetor.mywordlist.free.model.SettingsViewModel;
import com.tormetor.mywordlist.free.model.TaskStatus;
import com.tormetor.mywordlist.free.model.WordSearchViewModel;
import com.tormetor.mywordlist.free.model.WordViewModel;
import com.tormetor.mywordlist.free.ui.LinkTouchMovementMethod;
import com.tormetor.mywordlist.free.ui.OnTaskCanceled;
import com.tormetor.mywordlist.free.ui.OnTaskCompleted;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.ixvavia.TranslateEntity;
import com.ixvavia.WordInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.BreakIterator;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Hosts the word tabs and receives the background task's completion and cancel callbacks, passing
 * each one on to whichever listener was registered last. It also gives the billing module its
 * BillingManager and the ad-removal state.
 */
public class WordActivity extends AppCompatActivity implements
        OnTaskCompleted, OnTaskCanceled, BillingProvider {
    /**
     * Text pasted or shared by the user when it is too long to be one word. When it is not null,
     * the definition tab shows it as tappable words instead of the word title alone.
     */
    private String mParagraph;
    /**
     * The word on screen. It starts as the cleaned intent or clipboard text and is replaced by the
     * stored spelling when the lookup finds the word in the user's list or in the dictionary.
     */
    private String mWord;
    /**
     * Id of the word in the user's list, or 0 when the lookup found no entry. A 0 id hides the
     * study controls and notes and picks the "not found" definition text.
     */
    private int mWordId;
    /**
     * True when the word is not in the user's list. It shows the add-word button and shrinks the
     * pager to the four tabs without study and notes.
     */
    private boolean mIsDictionaryWord = false;
    private BillingManager mBillingManager;
    /**
     * Stays false until the first lookup finishes in updateViewPager. Fragments created before
     * that return their plain layout, and they fill in their content when the pager rebuilds them.
     */
    boolean mLoadUI = false;
    private WordInfo mWordInfo;
    /**
     * Results of the last translation request. The first entry is shown as the main translation
     * and the rest as alternatives. It is set to null before a new request so stale results are
     * not drawn again.
     */
    List<TranslateEntity> mTranslateList;
    /**
     * Receives the completion callbacks that arrive through onTaskCompleted. Only one listener is
     * kept, and a new one replaces the old one.
     */
    OnTaskCompletedListener mTaskCompletedListener;
    /**
     * Receives the callback from a canceled MyAsyncTask through onTaskCanceled. newAsyncTask sets
     * it so that the next search starts only after the running one has stopped.
     */
    OnTaskCanceledListener mTaskCanceledListener;
    /**
     * Last message delivered by the local broadcast receiver. It is kept so the toast can show it.
     */
    String mIntentMessage;
    List<Fragment> mFragmentList;
    SettingsViewModel mSettingsViewModel;
    /**
     * Word forms used to highlight the notes. It stays null until the getInflections task returns,
     * which is why loadNotesUI asks for them only when the list is still null.
     */
    List<String> mInflections;
    RedirectViewModel mRedirectViewModel;
    public MyAsyncTask mAsyncTask;
    private TestViewController mViewController;
    private static final String TAG = "MWL";
    /**
     * colorAccentInt is resolved from the theme in onCreate and colors the matches in example
     * sentences. selectionStart and selectionEnd hold the character range of the word last tapped
     * in the paragraph, so the range can be highlighted again when the paragraph is redrawn.
     */
    int colorAccentInt, selectionStart, selectionEnd;
    private SharedPreferences pref;
    /**
     * Set when a checkbox in the settings dialog changes. Both the OK button and the dismiss
     * handler check it so the notes tab is reloaded only once.
     */
    private boolean mIsSettingsDirty;
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    TabLayout mTabLayout;
    /**
     * Set by the text-to-speech init callbacks when the US or UK voice data is missing or not
     * supported. The speak buttons read these flags to add a toast that explains how to get the
     * voice.
     */
    boolean mMissingVoiceDataUS=false;
    boolean mMissingVoiceDataUK=false;
    String GOOGLE_TTS_PACKAGE = "com.google.android.tts";
    private TextToSpeech ttsUS;
    private TextToSpeech ttsUK;
    Toolbar mTopToolbar;
    WebView webViewNotes;
    private AdView mAdView;
    public WordViewModel mWordViewModel;
    /**
     * Guards the clipboard read in onWindowFocusChanged. The window can gain focus many times, for
     * example after a dialog closes, and the pasted text must be taken only once.
     */
    private boolean needPasteDone = false;
    /**
     * A word in the user's list gets all six tabs. A dictionary-only word drops study and notes
     * and keeps four.
     */
    private static final int MAX_TABS = 6, MAX_TABS_DICTIONARY = 4;
    /**
     * The study tab loads the review buttons only on its first word observation, then clears this
     * flag. Later review changes are reported by the snackbar in the activity's task listener.
     */
    boolean mLoadSpacedRep = true;

    /**
     * Shows any "key" string sent to the local "intentKey" broadcast as a short toast. It is
     * registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            mIntentMessage = intent.getStringExtra("key");
            Log.d(TAG, "message received " + mIntentMessage);
            if (mIntentMessage != null)
                Toast.makeText(context, mIntentMessage, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Replaces any earlier completion listener, because only one is stored.
     */
    public void setOnTaskCompletedListener(OnTaskCompletedListener listener) {
        this.mTaskCompletedListener = listener;
    }

    /**
     * Setting null stops the next cancellation from starting anything, which newAsyncTask relies
     * on after its one restart.
     */
    public void setOnTaskCanceledListener(OnTaskCanceledListener listener) {
        this.mTaskCanceledListener = listener;
    }

    /**
     * Page adapter for the tabs. It holds the same fragment list object as the activity's
     * mFragmentList, so adding or removing a page here changes that list too, and index 0 is
     * always the definitions page.
     */
    public static class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> mFragmentList;
        private final List<String> mFragmentTitleList;

        /**
         * The fragment and title lists are kept by reference, not copied, so the two lists must
         * stay the same length and in the same order.
         */
        SectionsPagerAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> fragmentTitleList) {
            super(fm);
            mFragmentList = fragmentList;
            mFragmentTitleList = fragmentTitleList;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Inserts the fragment and its title at the same index so titles stay aligned with pages.
         * Later pages shift one place to the right.
         */
        void addFragment(Fragment fragment, String title, int position) {
            mFragmentList.add(position, fragment);
            mFragmentTitleList.add(position, title);
        }

        /**
         * Removes the page and its title at the index together. Later pages shift one place to the
         * left.
         */
        void removeFragment(int position) {
            mFragmentList.remove(position);
            mFragmentTitleList.remove(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        /**
         * This is called when notifyDataSetChanged() is called. This won't automatically reflect
         * the changes in view unless you return POSITION_NONE from this method.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Adds the dark style on top of the base theme each time the theme is asked for while
     * MyApp.darkMode is set. Attribute lookups such as textAccentColor in onCreate therefore get
     * the dark values.
     */
    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        boolean darkMode = MyApp.darkMode;

        if (darkMode)
            theme.applyStyle(R.style.DarkModeTheme, true);

        return theme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "WordActivity onCreate");
        super.onCreate(savedInstanceState);

        webViewNotes = findViewById(R.id.webViewNotes);

        // Keeps the soft keyboard closed when the screen opens, because the translate tab contains
        // a text field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Register to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("intentKey"));

        // Reads the theme's text accent color once. The background sentence scan uses it to
        // highlight matches, since it cannot resolve theme attributes itself.
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.textAccentColor, typedValue, true);
        colorAccentInt = typedValue.data;

        // When the data files are missing, nothing else is set up. The screen only shows a dialog
        // whose OK button ends the process.
        if (MyApp.dataFilesExist()) {

            // A progress layout is shown first and is replaced by activity_word inside
            // initToolbarAdsLayout.
            setContentView(R.layout.activity_progress);
            // ViewModelProviders scopes the WordViewModel to this activity, so every fragment gets
            // the same instance through mWordViewModel in onAttach. The redirect and settings view
            // models are built directly, so each onCreate gets new ones.
            mWordViewModel = ViewModelProviders.of(this).get(WordViewModel.class);
            mRedirectViewModel = new RedirectViewModel(getApplication());
            mSettingsViewModel = new SettingsViewModel(getApplication());

            //initialize the UI elements for the activity
            initToolbarAdsLayout();

            // The pager must be set up after activity_word is in place, because it looks up the
            // tabs and view_pager views from that layout.
            initViewPager();

            ImageButton imageButtonWordSettings = findViewById(R.id.imageButtonWordSettings);

            imageButtonWordSettings.setOnClickListener(v -> showSettingsDialog());

            // The screen accepts three kinds of launch: pasted text flagged copy_paste_text, a
            // word in the "word" extra, or text from the system text-selection menu in
            // EXTRA_PROCESS_TEXT. With no extras, nothing is looked up and the listeners below are
            // not installed.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                Log.d(TAG, "onCreate: if (extras != null) {");
                // Only a plain "word" extra without the copy_paste flag is looked up
                // case-sensitively. Pasted or selected text is matched ignoring case.
                boolean caseSensitive = false;
                if (extras.getBoolean("copy_paste_text")) {
                    Log.d(TAG, "onCreate: if (extras.getBoolean(\"copy_paste_text\")) {");

                    mParagraph = extras.getString("word");

                    if (mParagraph != null) {
                        // Each line break becomes three spaces, so the paragraph is shown as one
                        // run of text.
                        mParagraph = mParagraph.replace("\n", "   ");
                    }
                } else if (extras.getString("word") != null) {
                    Log.d(TAG, "onCreate: if (extras.getString(\"word\") != null) ");
                    String word = extras.getString("word");

                    if (word != null) {
                        Log.d(TAG, "onCreate:  if (word != null) { ");
                        mWord = word.trim();

                        if (!extras.getBoolean("copy_paste")) {
                            caseSensitive = true;
                        }

                        if (extras.getBoolean("copy_paste_trim")) {
                            Log.d(TAG, "onCreate: if (extras.getBoolean(\"copy_paste_trim\")) {");

                            // Strips trailing punctuation one character at a time. For example
                            // "word.)" becomes "word." and then "word". If the text is only
                            // punctuation, such as "...", it shrinks to an empty string and the
                            // loop stops, because an empty string ends with none of them.
                            while (mWord.endsWith(",") || mWord.endsWith(";") || mWord.endsWith("?")
                                    || mWord.endsWith("!") || mWord.endsWith(":") || mWord.endsWith(".")
                                    || mWord.endsWith(")")) {
                                //if word ends in a comma, semicolon, or question mark, remove it
                                mWord = mWord.substring(0, mWord.length() - 1);
                            }
                        }
                    } else {
                        Log.d(TAG, "onCreate:    mWord = null;");
                        mWord = null;
                    }
                } else if (extras.getString(Intent.EXTRA_PROCESS_TEXT) != null) {
                    Log.d(TAG, "onCreate:   else if (extras.getString(\"android.intent.extra.PROCESS_TEXT\") != null)");
                    String intentWord = extras.getString(Intent.EXTRA_PROCESS_TEXT);

                    if (intentWord != null) {
                        Log.d(TAG, "onCreate:   else if (intentWord != null) ");
                        Log.d(TAG, "onCreate:   " + intentWord);
                        Log.d(TAG, "onCreate:   " + intentWord.trim());
                        Log.d(TAG, "onCreate:   " + String.valueOf(intentWord.trim().length()));
                        try {
                            // Selected text shorter than 30 characters after trimming is treated
                            // as a word, and anything longer as a paragraph. For example
                            // "serendipity," becomes the word "serendipity", while a 45-character
                            // sentence goes to mParagraph.
                            if (intentWord.trim().length() < 30) {
                                Log.d(TAG, "onCreate:   if (intentWord.trim().length() < 30) ");
                                mWord = intentWord.trim();

                                while (mWord.endsWith(",") || mWord.endsWith(";") || mWord.endsWith("?")
                                        || mWord.endsWith("!") || mWord.endsWith(":") || mWord.endsWith(".")
                                        || mWord.endsWith(")")) {
                                    //if word ends in a comma, semicolon, or question mark, remove it
                                    mWord = mWord.substring(0, mWord.length() - 1);
                                }
                            } else {
                                Log.d(TAG, "else ");
                                mParagraph = intentWord;
                                // The trimmed text replaces the raw value just assigned, and its
                                // line breaks then become three spaces.
                                mParagraph = intentWord.trim();
                                mParagraph = mParagraph.replace("\n", "   ");
                            }
                        } catch (Exception e) {
                            // If cleaning the selection throws, the raw selected text is shown as
                            // a paragraph so the screen still has something to display.
                            mParagraph = intentWord;
                        }
                    }
                }

                // With need_paste, the lookup waits for onWindowFocusChanged, because Android
                // gives clipboard contents only to the app that has window focus.
                if (!extras.getBoolean("need_paste")) {
                    Log.d(TAG, "mParagraph " + mParagraph);

                    // A paragraph is not looked up as a whole. Each word is looked up when the
                    // user taps it in the definition tab.
                    if (mParagraph == null) {
                        Log.d(TAG, "onCreate: mParagraph == null) updateWord mWord caseSensitive " + mWord + " " + caseSensitive);
                        loadWord(mWord, caseSensitive);
                    }
                }

                // Handles results of the WordViewModel tasks that this screen starts: inflections
                // for the notes, translations for the translate tab, and review scheduling from
                // the study tab.
                mWordViewModel.setOnTaskCompletedListener((taskName, result) -> {
                    //if the task is get inflections
                    if (taskName.equals("getInflections")) {
                        if (result.result != null) {
                            mInflections = (List<String>) result.result;
                        }

                        //update the UI of the WebView when the notes change
                        updateNotes();
                    } else if (taskName.equals("getTranslation")) {
                        // Both views live in the translate fragment. The null check covers a
                        // translate page whose view has not been created.
                        TextView tvTranslateMsg = findViewById(R.id.tv_translate_msg);
                        WebView webViewTranslate = findViewById(R.id.web_view_translate);

                        if (result.success) {
                            Log.d(TAG, "onCreate: getTranslation result.success");

                            if (tvTranslateMsg != null) {
                                Log.d(TAG, "onCreate: getTranslation if (tv_translate_msg != null) ");

                                if (result.result != null) {
                                    mTranslateList = (List<TranslateEntity>) result.result;

                                    // A successful request that returns an empty list is shown the
                                    // same way as a null result, with the "no translations"
                                    // message.
                                    if (mTranslateList.size() > 0) {
                                        Log.d(TAG, "getTranslation: list.size() > 0");

                                        tvTranslateMsg.setVisibility(View.GONE);
                                        webViewTranslate.setVisibility(View.VISIBLE);
                                        updateTranslateWebView();
                                    } else {
                                        Log.d(TAG, "getTranslation: list.size() < 0");

                                        tvTranslateMsg.setVisibility(View.VISIBLE);
                                        webViewTranslate.setVisibility(View.GONE);
                                        tvTranslateMsg.setText(R.string.no_translations_found);
                                    }
                                } else {
                                    Log.d(TAG, "onCreate: getTranslation result == null");
                                    tvTranslateMsg.setVisibility(View.VISIBLE);
                                    webViewTranslate.setVisibility(View.GONE);
                                    tvTranslateMsg.setText(R.string.no_translations_found);
                                }
                            }
                        } else {
                            if (tvTranslateMsg != null) {
                                tvTranslateMsg.setVisibility(View.VISIBLE);
                                webViewTranslate.setVisibility(View.GONE);
                                // A failed request shows the error message from the task in place
                                // of the results.
                                tvTranslateMsg.setText(result.errorMessage);
                            }
                        }
                    } else if (taskName.equals("updateWordSpacedRep")) {
                        // A Date result is the next review date set by the study tab's buttons. A
                        // null result means the review cycle was finished.
                        if (result.success) {
                            if (result.result != null) {
                                Date date = (Date) result.result;
                                DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(this);

                                String reviewSetDate = "Review set for " + dateFormat.format(date);
                                Snackbar.make(findViewById(android.R.id.content), reviewSetDate, Snackbar.LENGTH_SHORT).show();
                            } else {
                                Snackbar.make(findViewById(android.R.id.content), "Review completed!", Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            } else {
                Log.d(TAG, "onCreate: extras == null");
            }
        } else {
            showAlertExit("A new version has been detected. Please open the app directly to install the updates.");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d(TAG, "onWindowFocusChanged called");
        if (hasFocus) {
            Log.d(TAG, "onWindowFocusChanged: hasFocus");

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                Log.d(TAG, "onWindowFocusChanged: if (extras != null) {");
                Log.d(TAG, "onWindowFocusChanged: need_paste " + extras.getBoolean("need_paste"));
                if (extras.getBoolean("need_paste")) {
                    if (!needPasteDone) {
                        needPasteDone = true;

                        Log.d(TAG, "onWindowFocusChanged: if (extras.getBoolean(\"need_paste\")) {");
                        ClipboardManager cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                        if (cb != null) {
                            Log.d(TAG, "onWindowFocusChanged: cb != null ");
                            if (cb.hasPrimaryClip()) {
                                Log.d(TAG, "onWindowFocusChanged: cb.hasPrimaryClip()");
                                if (cb.getPrimaryClip() != null) {
                                    Log.d(TAG, "onWindowFocusChanged: cb.getPrimaryClip() != null");
                                    ClipData.Item item = cb.getPrimaryClip().getItemAt(0);

                                    if (item.getText() != null) {
                                        Log.d(TAG, "onWindowFocusChanged: item.getText() != null");
                                        String word = item.getText().toString();

                                        if (word != null && word.length() > 0) {
                                            // Counts spaces and line breaks by how much shorter
                                            // the text gets when they are removed. For example
                                            // "hello world" has 1 space and is treated as a word,
                                            // while "a b c" has 2 and becomes a paragraph.
                                            int numSpaces = word.length() - word.replaceAll(" ", "").length();
                                            int numNewLines = word.length() - word.replaceAll("\n", "").length();

                                            Log.d(TAG, "onWindowFocusChanged: numSpaces " + numSpaces);
                                            Log.d(TAG, "onWindowFocusChanged: numNewLines " + numNewLines);

                                            // Text with at most one space and one line break, such
                                            // as a two-word phrase, is looked up as a word after
                                            // trimming its trailing punctuation. Anything else is
                                            // shown as a paragraph.
                                            if (numSpaces <= 1 && numNewLines <= 1) {
                                                mWord = word.trim();

                                                while (mWord.endsWith(",") || mWord.endsWith(";") || mWord.endsWith("?")
                                                        || mWord.endsWith("!") || mWord.endsWith(":") || mWord.endsWith(".")
                                                        || mWord.endsWith(")")) {
                                                    //if word ends in a comma, semicolon, or question mark, remove it
                                                    mWord = mWord.substring(0, mWord.length() - 1);
                                                }
                                            } else {
                                                mParagraph = word;
                                                mParagraph = word;
                                                mParagraph = mParagraph.replace("\n", "   ");
                                            }

                                            Log.d(TAG, "onWindowFocusChanged: mWord " + mWord);
                                            Log.d(TAG, "onWindowFocusChanged: mParagraph " + mParagraph);
                                        } else {
                                            // An empty clip is replaced with an instruction text
                                            // that is shown as a tappable paragraph. The same text
                                            // is used for each way the clipboard can be empty.
                                            mParagraph = "You forgot to copy text. You need to copy a small text or word, then tap PASTE, then your text will show up here, and you can tap each word to see their meaning. ";
                                        }
                                    } else {
                                        mParagraph = "You forgot to copy text. You need to copy a small text or word, then tap PASTE, then your text will show up here, and you can tap each word to see their meaning.";

                                    }
                                } else {
                                    mParagraph = "You forgot to copy text. You need to copy a small text or word, then tap PASTE, then your text will show up here, and you can tap each word to see their meaning.";
                                }
                            } else {
                                mParagraph = "You forgot to copy text. You need to copy a small text, or word, then tap PASTE, then your text will show up here, and you can tap each word to see their meaning.";
                            }
                        } else {
                            mParagraph = "You forgot to copy text. You need to copy a small text, or word, then tap PASTE, then your text will show up here, and you can tap each word to see their meaning.";
                        }

                        // Index 0 is always the definitions page. initViewPager adds it first and
                        // the pager only adds or removes pages at indexes 2 and 3.
                        if (mParagraph != null) {
                            Log.d(TAG, "onWindowFocusChanged mParagraph != null ");
                            SectionDefinitionsFragment fragment = (SectionDefinitionsFragment) mFragmentList.get(0);

                            Log.d(TAG, "(fragmentList.get(0) instanceof IOnFocusListenable) {");
                            fragment.updateUI(true);
                        } else {
                            Log.d(TAG, "onWindowFocusChanged  mParagraph == null) updateWord mWord = " + mWord);

                            // A short pasted word is looked up ignoring case, just like text from
                            // the selection menu.
                            loadWord(mWord, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the word-screen settings dialog. Each checkbox saves its value to the default
     * preferences and to the matching MyApp static right away, and marks the settings dirty so
     * closing the dialog reloads the notes tab.
     */
    protected void showSettingsDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_word_activity_settings, null);

        AlertDialog.Builder settingsDialog = new AlertDialog.Builder(this,
                MyApp.darkMode ? R.style.DialogThemeDark : R.style.DialogThemeLight);

        settingsDialog.setView(view);

        // Tapping OK also dismisses the dialog, so both handlers can run. Clearing the dirty flag
        // in the first one keeps the notes from reloading twice.
        settingsDialog.setPositiveButton("OK", (dialog, which) -> {
            if (mIsSettingsDirty) {
                // Perform the changes and refresh item
                if (mFragmentList.size() == 6) {
                    Fragment fragmentNotes = mFragmentList.get(3);
                    if (fragmentNotes instanceof SectionNotesFragment) {
                        ((SectionNotesFragment) fragmentNotes).loadNotesUI();
                    }
                }

                mIsSettingsDirty = false;
            }
        });

        // Cleared before showing so that changes made in an earlier dialog do not trigger a
        // reload.
        mIsSettingsDirty = false;
        AlertDialog settingsAlertDialog = settingsDialog.create();

        settingsAlertDialog.setOnDismissListener(dialog -> {
            if (mIsSettingsDirty) {
                // Perform the changes and refresh item
                if (mFragmentList.size() == 6) {
                    Fragment fragmentNotes = mFragmentList.get(3);
                    if (fragmentNotes instanceof SectionNotesFragment) {
                        ((SectionNotesFragment) fragmentNotes).loadNotesUI();
                    }
                }

                mIsSettingsDirty = false;
            }
        });

        ImageButton imageButtonHelpWord = view.findViewById(R.id.imageButtonHelpWord);

        // The two help buttons share one text view, and each writes its own explanation into it.
        imageButtonHelpWord.setOnClickListener(v -> {
            TextView textViewHelp = view.findViewById(R.id.textViewHelp);
            textViewHelp.setVisibility(View.VISIBLE);
            textViewHelp.setText("You can display 2 images in the same line if you check small images " +
                    "(as long as there are no line breaks between them). " +
                    "If you uncheck this option, the image will take up to the maximum size of the screen.");
        });

        ImageButton imageButtonHelpAddNotes = view.findViewById(R.id.imageButtonHelpAddNotes);

        imageButtonHelpAddNotes.setOnClickListener(v -> {
            TextView textViewHelp = view.findViewById(R.id.textViewHelp);
            textViewHelp.setVisibility(View.VISIBLE);
            textViewHelp.setText("Show the 'Add a note to image' dialog when you press and hold a link or image in the app browser. " +
                    "If you don't want to add a note when you add an image, or want to add the image faster, uncheck this option.");
        });

        CheckBox checkBoxNotesSmallImage = view.findViewById(R.id.checkBoxNotesSmallImage);
        checkBoxNotesSmallImage.setChecked(MyApp.notesSmallImage);
        // The small-image setting changes how images in the notes are laid out. Marking the
        // settings dirty makes the notes reload when the dialog closes.
        checkBoxNotesSmallImage.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor;
            pref = PreferenceManager.getDefaultSharedPreferences(this);
            editor = pref.edit();
            editor.putBoolean("notesSmallImage", isChecked);
            editor.apply();
            MyApp.notesSmallImage = isChecked;
            mIsSettingsDirty = true;
        });

        CheckBox checkBoxShowAddNotesDialog = view.findViewById(R.id.checkBoxShowAddNotesDialog);
        checkBoxShowAddNotesDialog.setChecked(MyApp.showAddNotesDialog);
        checkBoxShowAddNotesDialog.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor;
            pref = PreferenceManager.getDefaultSharedPreferences(this);
            editor = pref.edit();
            editor.putBoolean("showAddNotesDialog", isChecked);
            editor.apply();
            MyApp.showAddNotesDialog = isChecked;

            mIsSettingsDirty = true;
        });

        CheckBox checkBoxShowPronunciation = view.findViewById(R.id.chkShowPronunciation);
        checkBoxShowPronunciation.setChecked(MyApp.showPronunciation);
        // The pronunciation row is set up only in initToolbarAdsLayout, so this change is saved
        // but the toast tells the user to reopen the word to see it.
        checkBoxShowPronunciation.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor;
            pref = PreferenceManager.getDefaultSharedPreferences(this);
            editor = pref.edit();
            editor.putBoolean("showPronunciation", isChecked);
            editor.apply();
            MyApp.showPronunciation = isChecked;

            mIsSettingsDirty = true;

            Toast.makeText(this, "Re-open the word to refresh the screen.", Toast.LENGTH_LONG).show();
        });

        settingsAlertDialog.show();
    }

    /**
     * Makes a value usable as a single-quoted JavaScript string inside an HTML attribute.
     * JavaScript escaping runs first and HTML encoding second, because the browser decodes the
     * attribute before the script parser sees it. For example, O'Neil becomes O\'Neil and then
     * O\&#39;Neil; the attribute decodes back to O\'Neil, a valid JS literal.
     */
    private static String jsArgumentForAttribute(String value) {
        // The backslash must be escaped first. Otherwise the backslashes added for quotes and line
        // breaks would be doubled again. For example a\b'c becomes a\\b\'c. A null value becomes
        // the text "null" through String.valueOf.
        String s = String.valueOf(value)
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
        return TextUtils.htmlEncode(s);
    }

    /**
     * Renders mTranslateList as an HTML page in the translate tab. The first entry becomes a
     * highlighted headline, and each later entry shows its article, word, part of speech, synonyms
     * and a rating bar. It does nothing when there are no results or when the translate view does
     * not exist.
     */
    final void updateTranslateWebView() {
        if (mTranslateList != null) {
            WebView webViewTranslate = findViewById(R.id.web_view_translate);

            if (webViewTranslate != null) {
                // build the html page with the translation results
                StringBuilder wordResultTranslate = new StringBuilder();

                wordResultTranslate.append("<!DOCTYPE html><html><head>");

                boolean darkMode = MyApp.darkMode;

                // The colors are chosen by MyApp.darkMode to match the app theme. Only the dark
                // style sets the page's text and background colors.
                if (darkMode) {
                    wordResultTranslate.append("<style> body { color:#ECEFF1; background-color: #212121 } " +
                            "#progress { width: 100%;    position: relative; background-color: #2c2c2c; margin-bottom: 10px;}" +
                            "#main-trans { background-color: #37474F; padding-top: 10px; padding-bottom: 10px; margin-bottom: 8px; padding-left: 3px; padding-right: 3px;}" +
                            "#trans { padding-left: 3px; padding-right: 3px;}" +
                            "#bar { height: 5px; background-color: #40C4FF;}" +
                            "#article { color: #78909C;}" +
                            "#word {font-weight: bold;}" +
                            "#part-of-speech { color: #78909C;}" +
                            "</style>");
                } else {
                    wordResultTranslate.append("<style>" +
                            "#progress { width: 100%;    position: relative; background-color: #D3D3D3; margin-bottom: 10px;}" +
                            "#main-trans { background-color: #CFD8DC; padding-top: 10px; padding-bottom: 10px; margin-bottom: 8px; padding-left: 3px; padding-right: 3px;}" +
                            "#trans { padding-left: 3px; padding-right: 3px;}" +
                            "#bar { height: 5px; background-color: #01579B;}" +
                            "#article { color: #78909C;}" +
                            "#word {font-weight: bold;}" +
                            "#part-of-speech { color: #78909C;}" +
                            "</style>");
                }

                // The page's play function builds a speech request for the current target language
                // and plays it as an Audio element. Each speak icon passes its word through
                // jsArgumentForAttribute.
                wordResultTranslate.append("<script>");
                wordResultTranslate.append("function play(text){\n" +
                        "\t\t\tvar url = 'https://translate.google.com/translate_tts?ie=UTF-8&tl=");
                wordResultTranslate.append(MyApp.getInstance().getTranslateLanguageTarget());
                wordResultTranslate.append("&client=tw-ob&q=' +text;\n" +
                        "            var a = new Audio(url);\n" +
                        "                a.play();\n" +
                        "            }\n" +
                        "</script>\n" +
                        "    </head>\n" +
                        "    <body>\n");

                // The gray icon is used on the dark background and the regular icon on the light
                // one.
                String icon;
                if (darkMode) {
                    icon = "ic_speak_tts_gray.png";
                } else {
                    icon = "ic_speak_tts_24.png";
                }

                // count marks the first entry, which is drawn as the main translation instead of
                // as an alternative.
                int count = 0;
                for (TranslateEntity t : mTranslateList) {
                    if (count == 0) {
                        wordResultTranslate.append("<div id=\"main-trans\" >");
                        wordResultTranslate.append("<span>");

                        // Each text field is HTML-encoded before it goes into the page, so
                        // characters such as < or & in a translation show as text.
                        if (t.word != null && !t.word.isEmpty()) {
                            wordResultTranslate.append("<span style=\"font-weight: bold;\">");
                            wordResultTranslate.append(TextUtils.htmlEncode(t.word));
                            wordResultTranslate.append("</span>");

                            if (t.transliteration != null && !t.transliteration.isEmpty()) {
                                wordResultTranslate.append("<span style='margin-left:10px'>");
                                wordResultTranslate.append(TextUtils.htmlEncode(t.transliteration));
                                wordResultTranslate.append("</span>");
                            }

                            wordResultTranslate.append("<img src=\"file:///android_asset/");
                            wordResultTranslate.append(icon);
                            // The word is written into a single-quoted JavaScript argument inside
                            // a double-quoted onclick attribute, which is the nesting
                            // jsArgumentForAttribute escapes for.
                            wordResultTranslate.append("\" style=\"float:right;vertical-align:middle\" onclick=\"play('");
                            wordResultTranslate.append(jsArgumentForAttribute(t.word));
                            wordResultTranslate.append("');\"  >");

                            wordResultTranslate.append("</span>");
                            wordResultTranslate.append("</div>");
                        }
                    } else {
                        wordResultTranslate.append("<div id=\"trans\">");

                        wordResultTranslate.append("<div><span style=\"\">");
                        if (t.article != null && !t.article.isEmpty()) {
                            wordResultTranslate.append("<span id=\"article\" >");
                            wordResultTranslate.append(TextUtils.htmlEncode(t.article));
                            wordResultTranslate.append(" ");
                            wordResultTranslate.append("</span>");
                        }

                        wordResultTranslate.append("<span id=\"word\" >");
                        if (t.word != null && !t.word.isEmpty()) {
                            wordResultTranslate.append(TextUtils.htmlEncode(t.word));
                        }
                        wordResultTranslate.append("</span>");

                        if (t.partOfSpeech != null && !t.partOfSpeech.isEmpty()) {
                            wordResultTranslate.append("<span id=\"part-of-speech\" >");
                            wordResultTranslate.append("    (" + TextUtils.htmlEncode(t.partOfSpeech) + ")");
                            wordResultTranslate.append("</span>");
                        }

                        wordResultTranslate.append("<img src=\"file:///android_asset/" + icon + "\" style=\"float:right;vertical-align:middle\" onclick=\"play('");
                        wordResultTranslate.append(jsArgumentForAttribute(t.word));
                        wordResultTranslate.append("');\"  >");
                        wordResultTranslate.append("</span></div>");

                        wordResultTranslate.append("<div><span style=\"\">");
                        // Synonyms are joined with commas and no comma follows the last one. For
                        // example [a, b, c] gives "a, b, c".
                        if (t.synonyms != null && t.synonyms.size() > 0) {
                            for (int i = 0; i < t.synonyms.size(); i++) {
                                wordResultTranslate.append(TextUtils.htmlEncode(String.valueOf(t.synonyms.get(i))));
                                if (i != t.synonyms.size() - 1) {
                                    wordResultTranslate.append(", ");
                                }
                            }

                        }
                        wordResultTranslate.append("</span></div>");

                        if (t.rating != null) {
                            // The rating is a fraction turned into a whole percent and then
                            // widened back to double. For example 0.756 gives (int) 75.6 = 75,
                            // written as "75.0%" in the bar's width.
                            double rating = (int) (t.rating * 100);

                            wordResultTranslate.append("<div id=\"progress\">" +
                                    "<div id=\"bar\" style=\"width:");
                            wordResultTranslate.append(rating);
                            wordResultTranslate.append("%\"></div>" +
                                    "</div>");
                        } else {
                            wordResultTranslate.append("<div id=\"progress\">" +
                                    "<div id=\"bar\" style=\"width:");
                            wordResultTranslate.append(0);
                            wordResultTranslate.append("%\"></div>" +
                                    "</div>");
                        }

                        wordResultTranslate.append("</div>");
                    }

                    count++;
                }

                wordResultTranslate.append("</body>\n</html>");

                // The WebViewClient keeps link loads inside the view. JavaScript must be on for
                // the speak icons' play function.
                WebSettings webSettings = webViewTranslate.getSettings();
                webViewTranslate.setWebViewClient(new WebViewClient());
                webSettings.setJavaScriptEnabled(true);
                webSettings.setAllowContentAccess(true);
                webSettings.setDomStorageEnabled(true);

                // The asset base URL lets the page load the speak icons from the app's assets.
                webViewTranslate.loadDataWithBaseURL("file:///android_asset", wordResultTranslate.toString(), "text/html", "utf-8", null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen directly instead of going through the default handling.
        finish();
    }

    /**
     * Replaces the progress layout with the word layout, then sets up the toolbar, pronunciation
     * buttons, font and navigation buttons, and ads. If no support action bar is available, it
     * returns before any of those are set up.
     */
    private void initToolbarAdsLayout() {
        setContentView(R.layout.activity_word);

        mTopToolbar = findViewById(R.id.my_toolbar);

        setSupportActionBar(mTopToolbar);
        mTopToolbar.setNavigationIcon(R.drawable.ic_arrow);

        if (getSupportActionBar() == null) {
            return;
        }

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ImageButton usPronunciationButton = findViewById(R.id.ib_us_pronunciation);
        TextView usPronunciation = findViewById(R.id.tv_us_pronunciation);
        ImageButton ukPronunciationButton = findViewById(R.id.ib_uk_pronunciation);
        TextView ukPronunciation = findViewById(R.id.tv_uk_pronunciation);

        setPronunciation(usPronunciationButton, usPronunciation, ukPronunciationButton, ukPronunciation);

        setToolBarButtons();

        setAds();
    }

    /**
     * Shows a dialog whose OK button ends the whole process with System.exit, not just this
     * activity.
     */
    private void showAlertExit(String errorMessage) {
        AlertDialog alertDialog = new AlertDialog.Builder(this,
                MyApp.darkMode ? R.style.DialogThemeDark : R.style.DialogThemeLight).create();

        alertDialog.setTitle("Alert");
        alertDialog.setMessage(errorMessage);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                (dialog, which) -> {
                    dialog.dismiss();
                    System.exit(0);
                });
        alertDialog.show();
    }

    //this method is called when the user presses the search button and when the search EditText list changes.
    public void newAsyncTask(String query, WordInfo wordInfo, boolean fromSearch) {
        // A running task is canceled and the new search is started from its cancel callback, so
        // two scans never append to the sentences view at once. A finished task or no task at all
        // starts the search right away.
        if (mAsyncTask != null) {
            if (mAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                // The canceled task's onCancelled reaches this listener through onTaskCanceled,
                // which starts the replacement task once; a later cancel starts nothing.
                setOnTaskCanceledListener(taskName -> {
                    // start the new task once the running one is canceled
                    setOnTaskCanceledListener(null);
                    startAsyncTask(query, wordInfo, fromSearch);
                });
                //stop asyncTask
                mAsyncTask.cancel(true);
            } else {
                // A finished task no longer writes to the view, so the new one can start without
                // waiting.
                startAsyncTask(query, wordInfo, fromSearch);
            }
        } else {
            startAsyncTask(query, wordInfo, fromSearch);
        }
    }

    /**
     * Clears the earlier sentences and starts a scan on the shared thread pool. The arguments must
     * stay in the order that doInBackground reads them: query, method name, WordInfo, then
     * fromSearch. Without the sentences view, no task is started.
     */
    private void startAsyncTask(String query, WordInfo wordInfo, boolean fromSearch) {
        TextView tvSentences = findViewById(R.id.tv_sentences);

        if (tvSentences != null) {
            tvSentences.setText("");
            mAsyncTask = (MyAsyncTask) new MyAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query, "getSentences", wordInfo, fromSearch);
        }
    }

    /**
     * Stops the sentence scan and the translation request, for example when the screen pauses or
     * another word opens. AsyncTask does not call onPostExecute after a cancel, so the status line
     * is hidden here instead.
     */
    public void cancelAsyncTask() {
        if (mAsyncTask != null) {
            //stop asyncTask
            mAsyncTask.cancel(true);
            // With the field cleared, the next newAsyncTask starts its search directly instead of
            // waiting for a cancel callback.
            mAsyncTask = null;

            TextView tvStatus = findViewById(R.id.tv_status);
            tvStatus.setVisibility(View.GONE);
        }

        mWordViewModel.cancelGetTranslationAsyncTask();
    }

    /**
     * Creates the billing manager, which reports purchases through the view controller's listener,
     * and loads a banner ad only when production ads are on. updateUi can remove the banner later
     * once the ad removal is known to be purchased.
     */
    private void setAds() {
        mViewController = new TestViewController(this);

        //if the user is connected to Google Play, let's check their purchases
        mBillingManager = new BillingManager(this, mViewController.getUpdateListener());

        if (MyApp.LOAD_PRODUCTION_ADS) {
            mAdView = findViewById(R.id.adView);

            AdRequest adRequest = new AdRequest.Builder().build();

            mAdView.loadAd(adRequest);
        }
    }

    /**
     * Connects the toolbar buttons. The font buttons change the saved dictionary font size by one
     * and apply it to every text view and web view of the tabs. The other buttons open the main
     * list or the history.
     */
    private void setToolBarButtons() {
        ImageButton ibIncreaseFont = findViewById(R.id.ib_increase_font_size);
        ImageButton ibDecreaseFont = findViewById(R.id.ib_decrease_font_size);

        //image button handlers
        //increase font size so it displays bigger
        ibIncreaseFont.setOnClickListener(v -> {
            // The new size is checked against MIN_FONT_SIZE and MAX_FONT_SIZE, and a step that
            // would leave the range is ignored. For example, at the maximum, another tap on
            // increase does nothing.
            int fontSize = MyApp.getInstance().getDictionaryFontSize() + 1;

            // The size is stored only inside the range.
            if (fontSize <= MyApp.MAX_FONT_SIZE && fontSize >= MyApp.MIN_FONT_SIZE) {
                MyApp.getInstance().setDictionaryFontSize(fontSize);

                WebView webView = findViewById(R.id.web_view);
                WebSettings settings = webView.getSettings();
                settings.setDefaultFontSize(fontSize);

                TextView tvSentences = findViewById(R.id.tv_sentences);
                tvSentences.setTextSize(fontSize);

                Log.d(TAG, "setToolBarButtons: setDefaultFontSize");

                // The field may still be null when the notes tab has not loaded, so it is checked
                // before use.
                if (webViewNotes != null) {
                    settings = webViewNotes.getSettings();
                    settings.setDefaultFontSize(fontSize);
                }

                WebView webViewTranslate = findViewById(R.id.web_view_translate);
                settings = webViewTranslate.getSettings();
                settings.setDefaultFontSize(fontSize);

                // The paste text view exists only in the definitions page's layout, so it may not
                // be found.
                TextView tvCopyPaste= findViewById(R.id.tv_copy_paste);
                if (tvCopyPaste != null) {
                    tvCopyPaste.setTextSize(fontSize);
                }
            }
        });

        //decrease font size so it displays smaller
        ibDecreaseFont.setOnClickListener(v -> {
            int fontSize = MyApp.getInstance().getDictionaryFontSize() - 1;

            if (fontSize <= MyApp.MAX_FONT_SIZE && fontSize >= MyApp.MIN_FONT_SIZE) {
                MyApp.getInstance().setDictionaryFontSize(fontSize);

                WebView webView = findViewById(R.id.web_view);
                WebSettings settings = webView.getSettings();
                settings.setDefaultFontSize(fontSize);

                TextView tvSentences = findViewById(R.id.tv_sentences);
                tvSentences.setTextSize(fontSize);

                Log.d(TAG, "setToolBarButtons: setDefaultFontSize");

                if (webViewNotes != null) {
                    settings = webViewNotes.getSettings();
                    settings.setDefaultFontSize(fontSize);
                }

                WebView webViewTranslate = findViewById(R.id.web_view_translate);
                settings = webViewTranslate.getSettings();
                settings.setDefaultFontSize(fontSize);

                TextView tvCopyPaste= findViewById(R.id.tv_copy_paste);
                if (tvCopyPaste != null) {
                    tvCopyPaste.setTextSize(fontSize);
                }
            }
        });

        //this button shows the main activity with a list of words to view.
        findViewById(R.id.ib_main).setOnClickListener(v -> {
            // The background search is stopped before leaving, because the main screen clears this
            // task.
            cancelAsyncTask();

            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK with CLEAR_TASK makes the main list the only screen in a new task, so back
            // from there does not return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });

        //this button shows the historyActivity, which is a list of the last words viewed.
        ImageButton ibHistory = findViewById(R.id.ib_history);

        ibHistory.setOnClickListener(v -> {
            Intent intent = new Intent(this, HistoryActivity.class);
            startActivity(intent);
        });
        //end image button handlers
    }

    /**
     * Looks up a word in two chained steps. It first searches the user's list, which sets mWordId
     * and mIsDictionaryWord. Then it searches the dictionary with the possibly corrected name,
     * which sets mWordInfo. After the second step it records history and rebuilds the tabs. The
     * case-sensitive flag picks the exact or case-insensitive form of both queries.
     */
    private void loadWord(String word, boolean caseSensitive) {
        Log.d(TAG, "updateWord: ");
        mWord = word;

        if (caseSensitive) {
            Log.d(TAG, "updateWord: getWordByName " + mWord);
            mRedirectViewModel.getWordByName(mWord);
        } else {
            Log.d(TAG, "updateWord: getWordByNameCaseInsensitive " + mWord);
            mRedirectViewModel.getWordByNameCaseInsensitive(mWord);
        }

        mRedirectViewModel.setOnTaskCompletedListener((taskName, result) -> {
            if (taskName.equals("getWordByNameCaseInsensitive") || taskName.equals("getWordByName")) {
                if (result.success) {
                    Log.d(TAG, "updateWord: getWordByNameCaseInsensitive success");
                    WordEntity wordEntity = (WordEntity) result.result;

                    // No entry in the user's list means a dictionary-only word with id 0. A failed
                    // query is handled the same way below.
                    if (wordEntity == null) {
                        mWordId = 0;
                        mIsDictionaryWord = true;
                    } else {
                        // The stored spelling replaces the typed one. For example a
                        // case-insensitive lookup of "paris" shows "Paris" if that is how it was
                        // saved.
                        mWord = wordEntity.name;
                        mWordId = wordEntity.id;
                        mIsDictionaryWord = false;
                    }
                } else {
                    Log.d(TAG, "updateWord: getWordByNameCaseInsensitive error");
                    mWordId = 0;
                    mIsDictionaryWord = true;
                }

                // Passes the id to the view model, whose word and notes data the study and notes
                // tabs observe.
                mWordViewModel.setWordId(mWordId);

                // The dictionary is searched with mWord as possibly corrected by the first step,
                // using the same case rule.
                if (caseSensitive) {
                    mRedirectViewModel.getDictWordByName(mWord);
                } else {
                    mRedirectViewModel.getDictWordByNameCaseInsensitive(mWord);
                }
            } else if (taskName.equals("getDictWordByNameCaseInsensitive") || taskName.equals("getDictWordByName")) {
                if (result.success) {
                    Log.d(TAG, "updateWord: getDictWordByNameCaseInsensitive success ");
                    // When the dictionary has the word, its headword replaces mWord. A missing
                    // entry leaves mWordInfo null, so the definition tab shows a "not found" text.
                    if (result.wordInfo != null) {
                        mWordInfo = result.wordInfo;
                        mWord = mWordInfo.word;
                    } else {
                        mWordInfo = null;
                    }
                } else {
                    Log.d(TAG, "updateWord: getDictWordByNameCaseInsensitive error ");
                    mWordInfo = null;
                }

                HistoryViewModel historyViewModel = ViewModelProviders.of(this).get(HistoryViewModel.class);

                // History is recorded only when tracking is on, and only after both lookups, so it
                // stores the final spelling.
                if (MyApp.trackHistory) {
                    historyViewModel.addHistory(mWord);
                }

                // Runs after both lookups because the add button and the tab count depend on
                // mIsDictionaryWord and the tabs read mWordInfo.
                updateAddToolBarButton();

                updateViewPager();
            }
        });
    }

    /**
     * Shows the add-word button only for words outside the user's list. Adding saves a new entry
     * with status new and reopens this screen for the word, so it loads with all six tabs.
     */
    private void updateAddToolBarButton() {
        ImageButton addWord = findViewById(R.id.ib_add_word);

        if (mIsDictionaryWord) {
            addWord.setVisibility(View.VISIBLE);
            addWord.setOnClickListener(v -> {
                cancelAsyncTask();

                WordSearchViewModel wordSearchViewModel = ViewModelProviders.of(this).get(WordSearchViewModel.class);

                wordSearchViewModel.setOnTaskCompletedListener((taskName, result) -> {
                    if (taskName.equals("addWord")) {
                        if (result.success) {
                            Intent wordIntent = new Intent(this, WordActivity.class);
                            wordIntent.putExtra("word", mWord);
                            startActivity(wordIntent);

                            // When the word came from a tapped paragraph, this screen stays open
                            // under the new one, so back returns to the paragraph.
                            if (mParagraph == null) {
                                finish();
                            }
                        } else {
                            // A failed insert leaves the current screen unchanged and only shows a
                            // toast.
                            Toast.makeText(this, "Failed to add word. ", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                wordSearchViewModel.addWord(new WordEntity(mWord, null, new Date(), null,
                        new Date(), null, 0, null, 0, Util.WORD_STATUS_NEW));
            });
        } else {
            addWord.setVisibility(View.GONE);
        }
    }

    /**
     * Builds all six pages and connects the tab strip and pager in both directions, so swiping and
     * tapping a tab stay in step. The fragments are created before any lookup has run and read the
     * activity's fields once the lookup sets mLoadUI.
     */
    private void initViewPager() {
        // Set up the ViewPager with the sections adapter, one fragment for each of the six tabs.
        mTabLayout = findViewById(R.id.tabs);

        mViewPager = findViewById(R.id.view_pager);
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        mFragmentList = new ArrayList<>();

        mFragmentList.add(SectionDefinitionsFragment.newInstance(mIsDictionaryWord, mWord, mWordInfo));
        mFragmentList.add(SectionSentencesFragment.newInstance(mWord, mWordInfo));
        mFragmentList.add(SectionStudyFragment.newInstance(mWordId));
        mFragmentList.add(SectionNotesFragment.newInstance(mWordId, mWord));
        mFragmentList.add(SectionLinksFragment.newInstance());
        mFragmentList.add(SectionTranslateFragment.newInstance());

        List<String> fragmentTitleList = new ArrayList<>();
        fragmentTitleList.add("DEFINITION");
        fragmentTitleList.add("EXAMPLES");
        fragmentTitleList.add("STUDY");
        fragmentTitleList.add("NOTES");
        fragmentTitleList.add("LINKS");
        fragmentTitleList.add("TRANSLATE");

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), mFragmentList, fragmentTitleList);

        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Keeping all six pages alive means each page's views stay created. The activity's own
        // findViewById calls for tv_sentences, web_view_translate and webViewNotes depend on that.
        mViewPager.setOffscreenPageLimit(6);
    }

    /**
     * Sets mLoadUI and makes the adapter recreate every page so that each one builds its full
     * content. A dictionary-only word drops the study and notes pages, and a word in the user's
     * list gets them back at indexes 2 and 3.
     */
    private void updateViewPager() {
        try {
            // The scan for the previous word is stopped so that its sentences do not land in the
            // new page.
            cancelAsyncTask();

            mLoadUI = true;

            if (mIsDictionaryWord) {
                // Removing index 2 twice takes out study and then notes, because notes shifts into
                // index 2. For example [Def, Ex, Study, Notes, Links, Translate] becomes [Def, Ex,
                // Notes, Links, Translate] and then [Def, Ex, Links, Translate].
                if (mSectionsPagerAdapter.getCount() != MAX_TABS_DICTIONARY) {
                    mSectionsPagerAdapter.removeFragment(2);
                    mTabLayout.removeTabAt(2);
                    mSectionsPagerAdapter.removeFragment(2);
                    mTabLayout.removeTabAt(2);
                }

                mViewPager.setCurrentItem(0);
                mSectionsPagerAdapter.notifyDataSetChanged();

                mViewPager.setOffscreenPageLimit(MAX_TABS_DICTIONARY);
            } else {
                // The study and notes pages are built again with the current mWordId and mWord,
                // and the tab strip gets matching tabs at the same positions.
                if (mSectionsPagerAdapter.getCount() != MAX_TABS) {
                    mTabLayout.addTab(mTabLayout.newTab().setText(R.string.study), 2);
                    mSectionsPagerAdapter.addFragment(SectionStudyFragment.newInstance(mWordId), getString(R.string.study), 2);

                    mTabLayout.addTab(mTabLayout.newTab().setText("Notes"), 3);
                    mSectionsPagerAdapter.addFragment(SectionNotesFragment.newInstance(mWordId, mWord), getString(R.string.notes), 3);
                }

                mSectionsPagerAdapter.notifyDataSetChanged();
                mViewPager.setOffscreenPageLimit(6);
            }

            mViewPager.setCurrentItem(0);
        } catch (Exception e) {
            // A failure while rebuilding the tabs is reported with a toast and leaves the pager as
            // it was.
            Toast.makeText(this, "An error occurred. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the US and UK speak buttons according to the settings and creates a text-to-speech
     * engine for each accent at a slowed rate of 0.6. If both settings are off, the US button
     * still shows without its text, so the word can always be heard. If an engine fails to start,
     * the user is offered the text-to-speech app from the store.
     */
    private void setPronunciation(final ImageButton ibUS, final TextView usPronunciation, final ImageButton ibUK, final TextView ukPronunciation) {
        if (MyApp.showUKPronunciation) {
            ibUK.setVisibility(View.VISIBLE);
            ukPronunciation.setVisibility(View.VISIBLE);
        } else {
            ibUK.setVisibility(View.GONE);
            ukPronunciation.setVisibility(View.GONE);
        }

        if (MyApp.showUSPronunciation) {
            ibUS.setVisibility(View.VISIBLE);
            usPronunciation.setVisibility(View.VISIBLE);
        } else {
            ibUS.setVisibility(View.GONE);
            usPronunciation.setVisibility(View.GONE);
        }

        if (!MyApp.showUSPronunciation && !MyApp.showUKPronunciation) {
            ibUS.setVisibility(View.VISIBLE);
            usPronunciation.setVisibility(View.GONE);
        }

        //create the objects
        ttsUS = new TextToSpeech(this, status -> {
            if (status == TextToSpeech.SUCCESS) {
                // A voice that is missing or not supported is only flagged here. The speak button
                // still tries to speak, then shows a toast telling the user how to get the voice.
                int result = ttsUS.setLanguage(new Locale("en", "US"));
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    mMissingVoiceDataUS = true;
                }

                ttsUS.setSpeechRate(0.6F);
            } else {
                installGoogleTTS();
            }
        });

        ttsUK = new TextToSpeech(this, status -> {
            if (status == TextToSpeech.SUCCESS) {
                int result = ttsUK.setLanguage(new Locale("en", "GB"));
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    mMissingVoiceDataUK = true;
                }

                ttsUK.setSpeechRate(0.6F);
            } else {
                installGoogleTTS();
            }
        });

        ibUS.setOnClickListener(v -> {
            if (ttsUS != null) {
                // QUEUE_FLUSH stops any speech in progress, so repeated taps do not queue the word
                // several times.
                ttsUS.speak(mWord, TextToSpeech.QUEUE_FLUSH, null, null);
            }

            if (mMissingVoiceDataUS) {
                Toast.makeText(this, "Offline US Language voice data file not found. "
                        + "Open Android Settings - Search for Text-to-speech to download the US voice data "
                        + "and select your favorite voice.", Toast.LENGTH_SHORT).show();
            }
        });

        ibUK.setOnClickListener(v -> {
            if (ttsUK != null) {
                ttsUK.speak(mWord, TextToSpeech.QUEUE_FLUSH, null, null);
            }

            if (mMissingVoiceDataUK) {
                Toast.makeText(this, "Offline UK Language voice data file not found. Open Android Settings - Search for Text-to-speech to download the UK voice data and select your favorite voice.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Explains that the English voices need the text-to-speech app and, on OK, opens its store
     * page. If no store app can handle the link, the store's web page opens instead.
     */
    private void installGoogleTTS() {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(this,
                    MyApp.darkMode ? R.style.DialogThemeDark : R.style.DialogThemeLight).create();

            alertDialog.setTitle("Alert");
            alertDialog.setMessage("You will not be able to hear the English voices because Google Text-To-Speech is not installed on your phone. "
                    + "Tap OK to download Android Text-To-Speech and then follow the instructions in 'My Word List Settings - Help' to download the UK and US offline data voice files.");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    (dialog, which) -> {
                        dialog.dismiss();
                        Intent intent4 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GOOGLE_TTS_PACKAGE));
                        try {
                            startActivity(intent4);
                        } catch (ActivityNotFoundException anfe) {
                            // Without a store app, the web store page is opened instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + GOOGLE_TTS_PACKAGE)));
                        }
                    });
            alertDialog.show();
        } catch (ActivityNotFoundException anfe) {
            Intent intent5 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + GOOGLE_TTS_PACKAGE));
            startActivity(intent5);
        }
    }

    /**
     * Definitions page. It shows either the pasted paragraph as tappable words or the regular
     * layout. Once the lookup is done, it shows the word title, its frequency, the definition HTML
     * and, for words in the user's list, a favorite star.
     */
    public static class SectionDefinitionsFragment extends Fragment {

        private WordActivity mWordActivity;
        private View rootView;
        private WordViewModel mWordViewModel;

        public SectionDefinitionsFragment() {
            // Required empty public constructor
        }

        /**
         * The arguments are stored in the bundle, while the page itself reads the activity's
         * fields.
         */
        public static SectionDefinitionsFragment newInstance(boolean isDictionaryWord, String word, WordInfo wordInfo) {
            SectionDefinitionsFragment fragment = new SectionDefinitionsFragment();
            Bundle args = new Bundle();

            args.putSerializable("wordInfo", wordInfo);
            args.putString("word", word);
            args.putBoolean("isDictionaryWord", isDictionaryWord);

            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Log.d(TAG, "fragment onCreateView");
            hideKeyboard();
            rootView = inflater.inflate(R.layout.fragment_word_section_define, container, false);

            // If the page is not attached to a WordActivity, it returns the empty layout with
            // nothing filled in.
            if (mWordActivity == null) {
                return rootView;
            }

            updateUI(true);

            return rootView;
        }

        /**
         * Chooses the paragraph or the regular layout. After the lookup it fills the title, the
         * frequency label, the definition and the star. It is called when the view is created and
         * again by the activity after a clipboard paste.
         */
        public void updateUI(boolean updateWebView) {
            Log.d(TAG, "fragment onWindowFocusChanged");

            Log.d(TAG, "mWordActivity.mParagraph" + mWordActivity.mParagraph);

            if (mWordActivity.mParagraph != null) {
                initCopyPastedTextLayout(mWordActivity.mParagraph);
            } else {
                initRegularLayout();
            }

            if (mWordActivity.mWord != null) {
                Log.d(TAG, "onWindowFocusChanged: mWordActivity.mWord != null ");

                TextView tvWordDefine = rootView.findViewById(R.id.tv_word_define);
                tvWordDefine.setText(mWordActivity.mWord);
                // The title is filled but hidden until the lookup has finished, when the mLoadUI
                // branch below shows it.
                tvWordDefine.setVisibility(View.GONE);
            }

            Log.d(TAG, "onWindowFocusChanged: mWordActivity.mLoadUI " + mWordActivity.mLoadUI);

            if (mWordActivity.mLoadUI) {
                if (mWordActivity.mWord != null) {
                    TextView wordTextView = rootView.findViewById(R.id.tv_word_define);
                    wordTextView.setText(mWordActivity.mWord);
                    wordTextView.setVisibility(View.VISIBLE);

                    RelativeLayout llTitleStarFreq = rootView.findViewById(R.id.ll_title_star_freq);
                    llTitleStarFreq.setVisibility(View.VISIBLE);

                    TextView tvFreq = rootView.findViewById(R.id.tv_freq);
                    // The frequency label keeps its space while it is hidden and is shown only
                    // when the dictionary entry has a frequency other than "0". For example "5" is
                    // shown as "TOP 5%".
                    tvFreq.setVisibility(View.INVISIBLE);

                    if (mWordActivity.mWordInfo != null) {
                        Log.d(TAG, "onWindowFocusChanged: mWordActivity.mWordInfo == null 0");
                        if (mWordActivity.mWordInfo.frequency != null && (!mWordActivity.mWordInfo.frequency.equals("0"))) {
                            tvFreq.setVisibility(View.VISIBLE);
                            tvFreq.setText("TOP " + mWordActivity.mWordInfo.frequency + "%");
                        }
                    }

                    // set to web view
                    String definition;

                    if (mWordActivity.mWordInfo == null) {
                        Log.d(TAG, "onWindowFocusChanged: mWordActivity.mWordInfo == null 1");
                        // Which "not found" message is shown depends on whether the word has an
                        // entry in the user's list.
                        if (mWordActivity.mWordId == 0) {
                            definition = Util.convertTextToDefinitionsHtml(getString(R.string.definition_not_found));
                        } else {
                            definition = Util.convertTextToDefinitionsHtml(getString(R.string.definition_not_found_add));
                        }
                    } else {
                        Log.d(TAG, "onWindowFocusChanged: mWordActivity.mWordInfo <> null");
                        definition = Util.convertTextToDefinitionsHtml(mWordActivity.mWordInfo.definition);
                    }

                    WebView webViewDef = rootView.findViewById(R.id.web_view);

                    WebSettings settings = webViewDef.getSettings();
                    settings.setDefaultFontSize(MyApp.getInstance().getDictionaryFontSize());

                    // A background color of 0 is fully transparent, so the page shows the screen's
                    // own background in both themes.
                    webViewDef.setBackgroundColor(0);
                    webViewDef.setVisibility(View.VISIBLE);

                    webViewDef.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

                    webViewDef.loadDataWithBaseURL("file:///android_asset", definition, "text/html", "utf-8", null);

                    Log.d(TAG, "onWindowFocusChanged: definition " + definition);

                    webViewDef.setWebViewClient(new WebViewClient() {

                        // Links with a file scheme point to other dictionary words. The last path
                        // segment is the word, so a link whose path ends in /happy opens "happy"
                        // through redirectToActivity. Other links load normally in the view.
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            //we redirect to other activity, instead of loading the url
                            if (url.startsWith("file")) {
                                //get pressed word, using uri class to obtain last segment of URI
                                ((WordActivity) Objects.requireNonNull(getActivity())).redirectToActivity(Uri.parse(url).getLastPathSegment());

                                return true;
                            }

                            return false;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                        }
                    });

                    ImageButton btn_star = rootView.findViewById(R.id.btn_star);

                    // Only words in the user's list have a stored favorite flag, so the star is
                    // shown for them alone and follows the observed word entry.
                    if (!mWordActivity.mIsDictionaryWord) {
                        btn_star.setVisibility(View.VISIBLE);

                        if (mWordActivity != null && mWordViewModel != null) {
                            mWordViewModel.getWord().observe(mWordActivity, this::updateWordFavoriteInfo);
                        }
                    } else {
                        btn_star.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        @Override
        public void onResume() {
            // The flag is set before the parent onResume and cleared again in the activity's
            // onPause.
            MyApp.getInstance().isActivityWordVisible = true;
            super.onResume();

            Log.d(TAG, "SectionDefinitionsFragment onResume");
            hideKeyboard();
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // The page stores the activity and its shared WordViewModel only when attached to a
            // WordActivity. Otherwise onCreateView returns the bare layout.
            if (context instanceof WordActivity) {
                mWordActivity = (WordActivity) context;

                mWordViewModel = mWordActivity.mWordViewModel;
            }
        }

        /**
         * Hides the soft keyboard if any view in the activity has focus. Each page calls this when
         * it is created and when it resumes.
         */
        private void hideKeyboard() {
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    if (getActivity().getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                }
            }
        }

        /**
         * Splits the paragraph at the word boundaries that BreakIterator finds and makes each
         * segment that starts with a letter or digit clickable. For example "Hi, you." gives the
         * segments "Hi", ",", " ", "you" and ".", so only "Hi" and "you" become tappable.
         */
        private void initCopyPastedTextLayout(String paragraph) {
            TextView tvCopyPaste = rootView.findViewById(R.id.tv_copy_paste);

            tvCopyPaste.setTextSize(MyApp.getInstance().getDictionaryFontSize());

            tvCopyPaste.setVisibility(View.VISIBLE);

            int color = ContextCompat.getColor(mWordActivity, R.color.colorPrimary);
            tvCopyPaste.setHighlightColor(color);
            tvCopyPaste.setMovementMethod(new LinkTouchMovementMethod());

            SpannableString spannableString = new SpannableString(paragraph);
            BreakIterator boundary = BreakIterator.getWordInstance(Locale.US);
            boundary.setText(paragraph);
            int start = boundary.first();

            for (int end = boundary.next();
                 end != BreakIterator.DONE;
                 start = end, end = boundary.next()) {
                String possibleWord = paragraph.substring(start, end);

                if (Character.isLetterOrDigit(possibleWord.charAt(0))) {
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            TextView tv = (TextView) widget;
                            int selStart = tv.getSelectionStart();
                            int selEnd = tv.getSelectionEnd();
                            int start = Math.max(0, Math.min(selStart, selEnd));
                            int end = Math.max(0, Math.max(selStart, selEnd));

                            if (end - start < 80) {
                                mWordActivity.selectionStart = start;
                                mWordActivity.selectionEnd = end;
                                CharSequence s = tv.getText().subSequence(start, end);
                                mWordActivity.loadWord(s.toString(), false);
                            } else {
                                mWordActivity.selectionStart = 0;
                                mWordActivity.selectionEnd = 0;
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Removes the default underline of clickable text so the paragraph
                            // reads as plain text.
                            ds.setUnderlineText(false);
                        }
                    }, start, end, 0);
                }
            }

            // Highlights the last tapped word when the paragraph is drawn again after a lookup.
            // Both fields start at 0, so before the first tap the highlight covers an empty range.
            if (mWordActivity.selectionStart >= 0 && mWordActivity.selectionEnd >= 0) {
                int highlightColor = ContextCompat.getColor(mWordActivity, R.color.colorPrimary);
                BackgroundColorSpan highlightSpanner = new BackgroundColorSpan(highlightColor);
                spannableString.setSpan(highlightSpanner, mWordActivity.selectionStart, mWordActivity.selectionEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            tvCopyPaste.setText(spannableString, TextView.BufferType.SPANNABLE);
        }

        private void initRegularLayout() {
            Log.d(TAG, "initRegularLayout: ");

            TextView tvCopyPaste = rootView.findViewById(R.id.tv_copy_paste);
            tvCopyPaste.setVisibility(View.GONE);
        }

        /**
         * Shows the favorite state of the observed word and toggles it on tap. The click changes
         * the entity's favorite field and then asks the view model to save the word.
         */
        private void updateWordFavoriteInfo(final WordEntity wordEntity) {
            if (wordEntity != null) {
                // findViewById the favorite button and set the click listener
                final ImageButton btn_star = rootView.findViewById(R.id.btn_star);

                if (wordEntity.favorite == 1) {
                    btn_star.setBackgroundResource( MyApp.darkMode ? R.drawable.ic_star_yellow : R.drawable.ic_star);
                } else {
                    btn_star.setBackgroundResource(R.drawable.ic_star_border);
                }

                btn_star.setOnClickListener(v -> {
                    if (wordEntity.favorite == 1) {
                        btn_star.setBackgroundResource(R.drawable.ic_star_border);
                        // set the favorite inactive
                        wordEntity.favorite = 0;
                    } else {
                        btn_star.setBackgroundResource(MyApp.darkMode ? R.drawable.ic_star_yellow : R.drawable.ic_star);

                        // set the favorite active
                        wordEntity.favorite = 1;
                    }

                    mWordViewModel.updateWord();
                });
            }
        }
    }

    /**
     * Examples page. It shows sentences that use the word, found by MyAsyncTask, and has a search
     * box with match-case, whole-word and wildcard options that start new searches.
     */
    public static class SectionSentencesFragment extends Fragment {
        private static final String WORD_INFO = "word_info";
        WordActivity mWordActivity;
        View rootView;
        private String mWord;
        private String mQuery;
        private WordInfo mWordInfo;

        public SectionSentencesFragment()
        {
            //default constructor
        }

        public static SectionSentencesFragment newInstance(String word, WordInfo wordInfo) {
            SectionSentencesFragment fragment = new SectionSentencesFragment();
            Bundle args = new Bundle();

            args.putSerializable(WORD_INFO, wordInfo);
            args.putString("word", word);

            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            hideKeyboard();
            rootView = inflater.inflate(R.layout.fragment_word_section_sentences, container, false);

            if (mWordActivity == null) {
                return rootView;
            }

            // The search term is the dictionary headword when there is one, and otherwise the word
            // on screen.
            if (mWordActivity.mLoadUI) {
                mWordInfo = mWordActivity.mWordInfo;
                mWord = mWordActivity.mWord;

                if (mWord != null) {
                    final TextView tvSentences = rootView.findViewById(R.id.tv_sentences);
                    tvSentences.setTextSize(MyApp.getInstance().getDictionaryFontSize());

                    if (mWord == null && mWordInfo == null) {
                        //do nothing
                    } else { //word != null || wordInfo != null
                        if (mWordInfo != null) {
                            mQuery = mWordInfo.word;
                        } else {
                            //mword != null
                            mQuery = mWord;
                        }

                        // LinkMovementMethod makes any clickable spans in the appended sentences
                        // respond to taps.
                        tvSentences.setMovementMethod(LinkMovementMethod.getInstance());
                        updateUI();

                        ImageButton ibHelpSentences = rootView.findViewById(R.id.ib_help_examples);
                        ibHelpSentences.setOnClickListener(v -> help(rootView, rootView.getContext(), rootView.getResources()));
                    }
                }
            }

            return rootView;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (context instanceof WordActivity) {
                mWordActivity = (WordActivity) context;
            }
        }

        @Override
        public void onResume() {
            super.onResume();

            Log.d(TAG, "SectionSentencesFragment onResume");
            hideKeyboard();
        }

        private void hideKeyboard() {
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    if (getActivity().getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                }
            }
        }

        /**
         * Connects the search box and option checkboxes. Each change starts a new scan through
         * newAsyncTask, which cancels the running one, so only the latest search fills the view.
         * Whole-word and wildcard are kept mutually exclusive.
         */
        private void updateUI() {
            WordActivity wa = (WordActivity) getActivity();

            if (wa == null) {
                return;
            }

            final SearchView sv_examples = rootView.findViewById(R.id.sv_examples);
            final CheckBox chk_case_sensitive = rootView.findViewById(R.id.chk_case_sensitive);
            final CheckBox chk_whole_word = rootView.findViewById(R.id.chk_whole_word);
            final CheckBox chk_wildcard = rootView.findViewById(R.id.chk_wildcard);

            sv_examples.setQuery(mQuery, false);

            //set the listeners to call the async task
            chk_case_sensitive.setOnCheckedChangeListener((buttonView, isChecked) -> {
                String query = sv_examples.getQuery().toString();
                if (query.trim().equals("")) {
                    sv_examples.setQuery(mQuery, false);
                } else {
                    mQuery = query;
                }

                if (!query.equals(mQuery)) {
                    mQuery = query;
                } else {
                    wa.newAsyncTask(mQuery, mWordInfo, true);
                }
            });

            chk_whole_word.setOnCheckedChangeListener((buttonView, isChecked) -> {
                String query = sv_examples.getQuery().toString();
                if (query.trim().equals("")) {
                    sv_examples.setQuery(mQuery, false);
                } else {
                    mQuery = query;
                }

                //whole word and wildcard can't both be on. if the user selects one, disable the other
                if (isChecked && chk_wildcard.isChecked()) {
                    chk_wildcard.setChecked(false);
                }

                wa.newAsyncTask(mQuery, mWordInfo, true);
            });

            chk_wildcard.setOnCheckedChangeListener((buttonView, isChecked) -> {
                String query = sv_examples.getQuery().toString();
                if (query.trim().equals("")) {
                    sv_examples.setQuery(mQuery, false);
                } else {
                    mQuery = query;
                }

                if (isChecked && chk_whole_word.isChecked()) {
                    chk_whole_word.setChecked(false);
                }

                wa.newAsyncTask(mQuery, mWordInfo, true);
            });

            sv_examples.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    if (query != null && !query.isEmpty()) {
                        String query2 = sv_examples.getQuery().toString();

                        if (!query2.equals(mQuery)) {
                            mQuery = query2;
                        }

                        wa.newAsyncTask(query2, mWordInfo, true);
                    }
                    // Returning false lets the SearchView run its default handling of the submit.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Every keystroke starts a new search. The previous scan is canceled, so the
                    // view ends up with the results for the last text typed.
                    if (newText != null && !newText.isEmpty()) {
                        String query = sv_examples.getQuery().toString();

                        if (!query.equals(mQuery)) {
                            mQuery = query;
                        }

                        wa.newAsyncTask(query, mWordInfo, true);
                    }
                    return false;
                }
            });

            sv_examples.setOnSearchClickListener(v -> {
                String query = sv_examples.getQuery().toString();

                if (!query.equals(mQuery)) {
                    mQuery = query;
                }

                wa.newAsyncTask(query, mWordInfo, true);
            });
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // The first scan runs with fromSearch false, which searches with the word's
            // inflections and ignores the checkboxes.
            if (mWordActivity.mLoadUI) {
                if (mQuery != null) {
                    mWordActivity.newAsyncTask(mQuery, mWordInfo, false);
                }
            }
        }
    }

    /**
     * Study page for words in the user's list. It shows the word's dates and view counts, its
     * learning level, the groups it belongs to, the spaced-repetition review buttons and a delete
     * button. Everything is driven by observers on the shared WordViewModel.
     */
    public static class SectionStudyFragment extends Fragment {
        WordEntity mWordEntity;
        ScrollView ll_main;
        List<WordListEntity> mListNames;
        List<CheckedItemEntity> mWordGroupNames;
        WordViewModel mWordViewModel;
        private WordActivity mWordActivity;
        View rootView;
        /**
         * The review levels that the two spaced-repetition buttons send. loadSpacedRepetition sets
         * them from the word's current level, and null means the button sends no level.
         */
        Integer mSpacedRepPrevButtonLevel, mSpacedRepNextButtonLevel;
        ImageButton btn_level1, btn_level2, btn_level3, btn_level4;
        /**
         * Counts word observations starting at -1, so the first call of updateWordInfo sees 0.
         */
        private int changeNumber = -1;

        public SectionStudyFragment()
        {
            //default constructor
        }

        public static SectionStudyFragment newInstance(int wordId) {
            SectionStudyFragment fragment = new SectionStudyFragment();
            Bundle args = new Bundle();

            args.putInt("wordId", wordId);

            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            hideKeyboard();
            rootView = inflater.inflate(R.layout.fragment_word_section_study, container, false);

            if (mWordActivity == null) {
                return rootView;
            }

            if (rootView == null) {
                return rootView;
            }

            if (!mWordActivity.mLoadUI) {
                return rootView;
            }

            int wordId = mWordActivity.mWordId;

            // A word outside the user's list has no stored data, so its study controls stay
            // unwired.
            if (wordId != 0) {
                btn_level1 = rootView.findViewById(R.id.btn_level1);
                btn_level2 = rootView.findViewById(R.id.btn_level2);
                btn_level3 = rootView.findViewById(R.id.btn_level3);
                btn_level4 = rootView.findViewById(R.id.btn_level4);

                ll_main = rootView.findViewById(R.id.ll_main);

                Context context = Objects.requireNonNull(getActivity()).getApplicationContext();

                RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, 2);

                Button btn_add_to_list = rootView.findViewById(R.id.btn_add_to_list);
                btn_add_to_list.setOnClickListener(v -> startActivity(new Intent(context, MyWordGroupsActivity.class)));

                // Rebuilds the group chips each time the word's groups change. Each chip's tag is
                // its index in mWordGroupNames, and its checked state shows whether the word is in
                // that group.
                mWordViewModel.getCustomListsByWordId().observe(Objects.requireNonNull(getActivity()), wordGroups -> {
                    mWordGroupNames = wordGroups;

                    ChipGroup chipGroupFilterGroups = rootView.findViewById(R.id.chipGroupFilterGroups);
                    chipGroupFilterGroups.removeAllViews();

                    if (wordGroups != null) {
                        Log.d(TAG, "configureFilterDialog mWordGroupNames.size() " + String.valueOf(wordGroups.size()));
                        for (int i = 0; i < wordGroups.size(); i++) {
                            CheckedItemEntity checkedItemEntity = wordGroups.get(i);

                            Chip chip = new Chip(rootView.getContext());
                            chip.setId(checkedItemEntity.id);
                            chip.setText(checkedItemEntity.getName());
                            // the tag keeps the index of the group in mWordGroupNames
                            chip.setTag(i);
                            chip.setCheckable(true);
                            chip.setCheckedIconVisible(false);
                            chip.setChecked(wordGroups.get(i).getChecked());
                            chip.setClickable(true);
                            chip.setFocusable(true);
                            chip.setEnsureMinTouchTargetSize(false);
                            chip.setChipBackgroundColor(ContextCompat.getColorStateList(rootView.getContext(), R.color.background_color_chip_state_list));
                            chip.setTextColor(ContextCompat.getColorStateList(rootView.getContext(), R.color.text_color_chip_state_list));

                            // Checking a chip puts the word in that group, unchecking takes it out.
                            chip.setOnCheckedChangeListener(new SectionStudyCheckedChangeListener(this));

                            //add the chip to the group
                            chipGroupFilterGroups.addView(chip);
                        }
                    }
                });

                // Each change to the word entry refreshes the dates and level buttons. The review
                // buttons are set up only on the first observation of this activity, and the click
                // handlers are attached again each time so they use the latest entity.
                mWordViewModel.getWord().observe(Objects.requireNonNull(getActivity()), wordEntity -> {
                    if (wordEntity != null) {
                        Log.d(TAG, "onCreateView: mWordViewModel.getWord().observe");
                        mWordEntity = wordEntity;

                        updateWordInfo(wordEntity);
                        updateLevelInfo(wordEntity);

                        Log.d(TAG, "onCreateView: mLoadSpacedRep " + mWordActivity.mLoadSpacedRep);
                        if (mWordActivity.mLoadSpacedRep) {
                            loadSpacedRepetition(rootView, wordEntity);

                            mWordActivity.mLoadSpacedRep = false;
                        }

                        Button btnSpacedRepPrev = rootView.findViewById(R.id.btnSpacedRepPrev);
                        // The handlers read this page's levels when clicked, so they follow its
                        // most recent loadSpacedRepetition.
                        btnSpacedRepPrev.setOnClickListener(v -> mWordViewModel.updateWordSpacedRep(mWordEntity, mSpacedRepPrevButtonLevel));

                        Button btnSpacedRepNext = rootView.findViewById(R.id.btnSpacedRepNext);
                        btnSpacedRepNext.setOnClickListener(v -> mWordViewModel.updateWordSpacedRep(mWordEntity, mSpacedRepNextButtonLevel));
                    }
                });

                // Passes the word id and the current time to the view model each time the study
                // page builds its view.
                mWordViewModel.updateWordStats(wordId, new Date());

                mWordViewModel.getCustomWordLists().observe(this, wordLists -> mListNames = wordLists);

                Button btnDelete = rootView.findViewById(R.id.btn_delete);
                btnDelete.setOnClickListener(view -> {
                    new AlertDialog.Builder(getActivity(), MyApp.darkMode ? R.style.DialogThemeDark : R.style.DialogThemeLight)
                            .setTitle("Are you sure you want to delete this word from your main list?")
                            .setMessage("The word will also be removed from any groups it belongs to.")
                            .setNegativeButton("No", (dialog, which) -> dialog.cancel())
                            .setPositiveButton("Yes", (dialog, which) -> {
                                // After deleting, the back call closes the screen, because
                                // onBackPressed here finishes the activity.
                                mWordViewModel.deleteWord();

                                Objects.requireNonNull(getActivity()).onBackPressed();
                            })
                            .create().show();
                });
            }

            return rootView;
        }

        /**
         * Picks the two review choices from the current level. If a review date is still in the
         * future, the buttons are hidden and that date is shown. The levels are kept in this
         * page's fields, which the button handlers read.
         */
        private void loadSpacedRepetition(View rootView, WordEntity wordEntity) {
            Log.d(TAG, "loadSpacedRepetition: ");
            Button btnSpacedRepPrev = rootView.findViewById(R.id.btnSpacedRepPrev);
            Button btnSpacedRepNext = rootView.findViewById(R.id.btnSpacedRepNext);
            TextView tvSpacedRepMessage = rootView.findViewById(R.id.tvSpacedRepMessage);

            // Both levels are cleared first, so a future review date leaves neither button with a
            // level.
            mSpacedRepPrevButtonLevel = null;
            mSpacedRepNextButtonLevel = null;

            Calendar calendar = Calendar.getInstance();

            // A review date still in the future hides the buttons and shows that date instead.
            if (wordEntity.spacedRepDueDate != null && wordEntity.spacedRepDueDate.compareTo(calendar.getTime()) > 0) {
                Log.d(TAG, "loadSpacedRepetition: wordEntity.spacedRepDueDate " + wordEntity.spacedRepDueDate.toString());

                btnSpacedRepPrev.setVisibility(View.GONE);
                btnSpacedRepNext.setVisibility(View.GONE);

                tvSpacedRepMessage.setVisibility(View.VISIBLE);

                DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(rootView.getContext());

                String reviewSetDate = "Review set for " + dateFormat.format(wordEntity.spacedRepDueDate);

                tvSpacedRepMessage.setText(reviewSetDate);
            } else {
                // A word that was never reviewed gets the same two choices as level 1. At level 4
                // the second button reads DONE and sends a null level.
                if (wordEntity.spacedRepLevel == null) {
                    btnSpacedRepPrev.setText("REVIEW TOMORROW");
                    btnSpacedRepNext.setText("REVIEW IN 3 DAYS");

                    mSpacedRepPrevButtonLevel = Util.WORD_SPACED_REP_LEVEL_1;
                    mSpacedRepNextButtonLevel = Util.WORD_SPACED_REP_LEVEL_2;
                } else if (wordEntity.spacedRepLevel == Util.WORD_SPACED_REP_LEVEL_1) {
                    btnSpacedRepPrev.setText("REVIEW TOMORROW");
                    btnSpacedRepNext.setText("REVIEW IN 3 DAYS");

                    mSpacedRepPrevButtonLevel = Util.WORD_SPACED_REP_LEVEL_1;
                    mSpacedRepNextButtonLevel = Util.WORD_SPACED_REP_LEVEL_2;
                } else if (wordEntity.spacedRepLevel == Util.WORD_SPACED_REP_LEVEL_2) {
                    btnSpacedRepPrev.setText("REVIEW IN 3 DAYS");
                    btnSpacedRepNext.setText("REVIEW IN A WEEK");

                    mSpacedRepPrevButtonLevel = Util.WORD_SPACED_REP_LEVEL_2;
                    mSpacedRepNextButtonLevel = Util.WORD_SPACED_REP_LEVEL_3;
                } else if (wordEntity.spacedRepLevel == Util.WORD_SPACED_REP_LEVEL_3) {
                    btnSpacedRepPrev.setText("REVIEW IN A WEEK");
                    btnSpacedRepNext.setText("REVIEW IN 30 DAYS");

                    mSpacedRepPrevButtonLevel = Util.WORD_SPACED_REP_LEVEL_3;
                    mSpacedRepNextButtonLevel = Util.WORD_SPACED_REP_LEVEL_4;
                } else if (wordEntity.spacedRepLevel == Util.WORD_SPACED_REP_LEVEL_4) {
                    btnSpacedRepPrev.setText("REVIEW IN 30 DAYS");
                    btnSpacedRepNext.setText("DONE");

                    mSpacedRepPrevButtonLevel = Util.WORD_SPACED_REP_LEVEL_4;
                    mSpacedRepNextButtonLevel = null;
                }
            }
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (context instanceof WordActivity) {
                mWordActivity = (WordActivity) context;

                mWordViewModel = mWordActivity.mWordViewModel;
            }
        }

        @Override
        public void onResume() {
            super.onResume();

            Log.d(TAG, "SectionStudyFragment onResume");
            hideKeyboard();
        }

        private void hideKeyboard() {
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    if (getActivity().getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                }
            }
        }

        /**
         * Fills the created, updated, mastered and view-count rows. The mastered row is shown only
         * when there is a mastered date, and the view stats skip the observation counted as 1. For
         * example, calls 0, 2 and 3 refresh them, but call 1 does not.
         */
        private void updateWordInfo(WordEntity wordEntity) {
            changeNumber++;

            if (wordEntity != null) {
                TextView tvCreated = rootView.findViewById(R.id.txtCreated);
                tvCreated.setText(Util.formatDate(wordEntity.createDate, rootView.getContext(), true));

                TextView updateDate = rootView.findViewById(R.id.txtUpdated);
                if (wordEntity.updateDate == null) {
                    updateDate.setText("");
                } else {
                    updateDate.setText(Util.formatDate(wordEntity.updateDate, rootView.getContext(), true));
                }

                TextView masteredDate = rootView.findViewById(R.id.txtMastered);
                TableRow tr_mastered = rootView.findViewById(R.id.tr_mastered);
                View view_mastered_separator = rootView.findViewById(R.id.view_mastered_separator);

                if (wordEntity.masteredDate == null) {
                    tr_mastered.setVisibility(View.GONE);
                    view_mastered_separator.setVisibility(View.GONE);
                } else {
                    tr_mastered.setVisibility(View.VISIBLE);
                    view_mastered_separator.setVisibility(View.VISIBLE);

                    // Picks the plural for the view count. For example 3 gives "(3 views)", and 1
                    // gives "(1 view)".
                    String plural = wordEntity.totalViewsToMastered != null && wordEntity.totalViewsToMastered > 1 ? " views)" : " view)";
                    masteredDate.setText(Util.formatDate(wordEntity.masteredDate, rootView.getContext(), true) + "   ("
                            + wordEntity.totalViewsToMastered.toString() + plural);
                }

                // the view stats are not refreshed on the second change
                if (changeNumber != 1) {
                    TextView lastView = rootView.findViewById(R.id.txtLastView);
                    if (wordEntity.lastViewDate == null) {
                        lastView.setText("");
                    } else {
                        lastView.setText(Util.formatDate(wordEntity.lastViewDate, rootView.getContext(), true));
                    }

                    TextView totalViews = rootView.findViewById(R.id.txtTotalViews);
                    totalViews.setText(String.valueOf(wordEntity.totalViews));
                }
            }
        }

        /**
         * Grays all four level buttons, then lights the one matching the word's status. Each
         * button, when tapped, lights itself, grays the others, stores its status on the entity
         * and saves the word. Tapping the level that is already on does nothing.
         */
        private void updateLevelInfo(final WordEntity wordEntity) {
            // Set the starting level bars
            btn_level1.setBackgroundResource(R.drawable.ic_level1_gray);
            btn_level2.setBackgroundResource(R.drawable.ic_level2_gray);
            btn_level3.setBackgroundResource(R.drawable.ic_level3_gray);
            btn_level4.setBackgroundResource(R.drawable.ic_level4_gray);

            //light up the proper level
            if (wordEntity.statusId == Util.WORD_STATUS_NEW)
                btn_level1.setBackgroundResource(R.drawable.ic_level1);
            else if (wordEntity.statusId == Util.WORD_STATUS_LEARNING)
                btn_level2.setBackgroundResource(R.drawable.ic_level2);

            if (wordEntity.statusId == Util.WORD_STATUS_ADVANCED)
                btn_level3.setBackgroundResource(R.drawable.ic_level3);

            if (wordEntity.statusId == Util.WORD_STATUS_MASTERED)
                btn_level4.setBackgroundResource(R.drawable.ic_level4);

            // on click listeners for each level button
            btn_level1.setOnClickListener(v -> {
                if (wordEntity.statusId != Util.WORD_STATUS_NEW) {
                    // change visuals
                    btn_level1.setBackgroundResource(R.drawable.ic_level1);
                    btn_level2.setBackgroundResource(R.drawable.ic_level2_gray);
                    btn_level3.setBackgroundResource(R.drawable.ic_level3_gray);
                    btn_level4.setBackgroundResource(R.drawable.ic_level4_gray);

                    // change status
                    wordEntity.statusId = Util.WORD_STATUS_NEW;

                    mWordViewModel.updateWord();
                }
            });

            btn_level2.setOnClickListener(v -> {
                if (wordEntity.statusId != Util.WORD_STATUS_LEARNING) {
                    // change visuals
                    btn_level2.setBackgroundResource(R.drawable.ic_level2);
                    btn_level1.setBackgroundResource(R.drawable.ic_level1_gray);
                    btn_level3.setBackgroundResource(R.drawable.ic_level3_gray);
                    btn_level4.setBackgroundResource(R.drawable.ic_level4_gray);

                    // change status
                    wordEntity.statusId = Util.WORD_STATUS_LEARNING;

                    mWordViewModel.updateWord();
                }
            });

            btn_level3.setOnClickListener(v -> {
                if (wordEntity.statusId != Util.WORD_STATUS_ADVANCED) {
                    // change visuals
                    btn_level3.setBackgroundResource(R.drawable.ic_level3);
                    btn_level1.setBackgroundResource(R.drawable.ic_level1_gray);
                    btn_level2.setBackgroundResource(R.drawable.ic_level2_gray);
                    btn_level4.setBackgroundResource(R.drawable.ic_level4_gray);

                    // change status
                    wordEntity.statusId = Util.WORD_STATUS_ADVANCED;

                    mWordViewModel.updateWord();
                }
            });

            btn_level4.setOnClickListener(v -> {
                if (wordEntity.statusId != Util.WORD_STATUS_MASTERED) {
                    // change visuals
                    btn_level4.setBackgroundResource(R.drawable.ic_level4);
                    btn_level1.setBackgroundResource(R.drawable.ic_level1_gray);
                    btn_level2.setBackgroundResource(R.drawable.ic_level2_gray);
                    btn_level3.setBackgroundResource(R.drawable.ic_level3_gray);

                    // change status
                    wordEntity.statusId = Util.WORD_STATUS_MASTERED;

                    mWordViewModel.updateWord();
                }
            });
        }
    }

    /**
     * Links page. It only inflates its layout and hides the keyboard, and it reads no activity
     * fields.
     */
    public static class SectionLinksFragment extends Fragment {

        public SectionLinksFragment()
        {
            //default constructor
        }

        public static SectionLinksFragment newInstance() {
            return new SectionLinksFragment();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            hideKeyboard();
            return inflater.inflate(R.layout.fragment_word_section_links, container, false);
        }

        @Override
        public void onResume() {
            super.onResume();

            Log.d(TAG, "SectionLinksFragment onResume");
            hideKeyboard();
        }

        private void hideKeyboard() {
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    if (getActivity().getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                }
            }
        }
    }

    /**
     * Notes page. loadNotesUI sets up the notes web view and then gets the notes drawn, either by
     * asking for the word's inflections first or by calling updateNotes directly when they are
     * already known.
     */
    public static class SectionNotesFragment extends Fragment {
        View rootView;
        WebView webViewNotes;
        private WordViewModel mWordViewModel;
        WordActivity mWordActivity;

        public SectionNotesFragment()
        {
            //default constructor
        }

        public static SectionNotesFragment newInstance(int id, String word) {
            SectionNotesFragment fragment = new SectionNotesFragment();

            Bundle args = new Bundle();
            args.putInt("wordId", id);
            args.putString("word", word);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            hideKeyboard();
            rootView = inflater.inflate(R.layout.fragment_word_section_notes, container, false);

            // If the page is not attached to a WordActivity, it returns the empty layout without
            // setting up the notes.
            if (mWordActivity == null) {
                return rootView;
            }

            loadNotesUI();

            return rootView;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (context instanceof WordActivity) {
                mWordActivity = (WordActivity) context;

                mWordViewModel = mWordActivity.mWordViewModel;
            }
        }

        @Override
        public void onResume() {
            super.onResume();

            Log.d(TAG, "SectionNotesFragment onResume");
            hideKeyboard();
        }

        /**
         * Does nothing before the lookup finishes or for words outside the user's list. It is also
         * called from the settings dialog to redraw the notes after a display option changes.
         */
        public void loadNotesUI() {
            if (mWordActivity.mLoadUI) {
                final int wordId = mWordActivity.mWordId;
                final String word = mWordActivity.mWord;

                if (wordId != 0) {
                    webViewNotes = rootView.findViewById(R.id.webViewNotes);
                    WebSettings settings = webViewNotes.getSettings();
                    settings.setDefaultFontSize(MyApp.getInstance().getDictionaryFontSize());

                    webViewNotes.setBackgroundColor(0);

                    // Enable java script in webView
                    settings.setJavaScriptEnabled(true);

                    webViewNotes.setWebChromeClient(new WebChromeClient());
                    settings.setDomStorageEnabled(true);
                    // Cached copies are used first, so notes with web images can load without a
                    // new network fetch.
                    settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

                    // The inflection task's result reaches the activity's listener, which stores
                    // mInflections and calls updateNotes. A second load skips the request and
                    // draws the notes directly.
                    if (mWordActivity.mInflections == null) {
                        mWordViewModel.getInflections(word);
                    } else {
                        mWordActivity.updateNotes();
                    }
                }
            }
        }

        private void hideKeyboard() {
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm != null && getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Opens a word that was tapped in a definition. It checks the user's list first, then the
     * dictionary, and opens a new word screen for whichever has the word. If either query fails,
     * it falls back to the main screen, and a word found in neither shows a toast.
     */
    protected void redirectToActivity(String redirectWord) {
        Log.d(TAG, "redirectToActivity: ");
        cancelAsyncTask();

        final RedirectViewModel redirectViewModel = new RedirectViewModel(getApplication());
        redirectViewModel.getWordByName(redirectWord);

        redirectViewModel.setOnTaskCompletedListener((taskName, result) -> {
            if (taskName.equals("getWordByName")) {
                if (result.success) {
                    WordEntity wordEntity = (WordEntity) result.result;

                    if (wordEntity == null) {
                        // The dictionary is searched only when the user's list has no entry, and
                        // the same listener handles that second result.
                        Log.d(TAG, "redirectToActivity: redirectViewModel.getDictWordByName word " + redirectWord);
                        redirectViewModel.getDictWordByName(redirectWord);
                    } else {
                        Log.d(TAG, "redirectToActivity:  Intent intent = new Intent(this, WordActivity.class);");
                        Intent intent = new Intent(this, WordActivity.class);

                        intent.putExtra("wordId", wordEntity.id);
                        intent.putExtra("word", redirectWord);
                        startActivity(intent);
                    }
                } else {
                    redirectToMainActivity(redirectWord);
                }
            } else if (taskName.equals("getDictWordByName")) {
                if (result.success) {
                    if (result.wordInfo == null) {
                        Toast.makeText(this, "Word not found.", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(this, WordActivity.class);
                        intent.putExtra("word", redirectWord);
                        startActivity(intent);
                    }
                } else {
                    redirectToMainActivity(redirectWord);
                }
            }
        });
    }

    /**
     * Lets the billing module reach the manager created in setAds.
     */
    @Override
    public BillingManager getBillingManager() {
        return mBillingManager;
    }

    @Override
    public boolean isRemoveAdsPurchased() {
        return mViewController.isRemoveAdsPurchased();
    }

    /**
     * Called when the purchase state is refreshed, and removes the banner if ads were bought.
     */
    public void showRefreshedUi() {
        updateUi();
    }

    private void updateUi() {
        // The banner stays in debug builds even after ads are bought.
        if (isRemoveAdsPurchased() && !MyApp.DEBUG) {
            RelativeLayout adView = findViewById(R.id.adContainer);
            adView.removeView(mAdView);
        }
    }

    /**
     * Translate page. It translates the word on screen or typed text between the two languages
     * chosen in the spinners and saves each choice. The results arrive through the activity's
     * getTranslation listener, which draws them with updateTranslateWebView.
     */
    public static class SectionTranslateFragment extends Fragment {
        WordActivity mWordActivity;
        private WordViewModel mWordViewModel;
        View rootView;
        private SettingsViewModel mSettingsViewModel;
        /**
         * Cleared while the two spinners swap languages. The selection handlers do not request a
         * translation while it is false, and the target handler sets it back to true.
         */
        boolean mUpdateUI=true;

        public SectionTranslateFragment() {
            //default constructor
        }

        public static SectionTranslateFragment newInstance() {
            return new SectionTranslateFragment();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fragment_word_section_translate, container, false);

            // Without the activity or its view models, the page shows its empty layout and nothing
            // is connected.
            if (mWordActivity == null) {
                return rootView;
            }

            if (mWordViewModel == null) {
                return rootView;
            }

            if (mSettingsViewModel == null) {
                return rootView;
            }

            // Focus moves to the page root and the keyboard is hidden, so the text field does not
            // open the keyboard on its own.
            rootView.requestFocus();
            hideKeyboard();

            final EditText text = rootView.findViewById(R.id.et_translate);
            text.setText(mWordActivity.mWord);

            ImageButton btnTranslate = rootView.findViewById(R.id.btn_translate);
            btnTranslate.setOnClickListener(v -> {
                hideKeyboard();
                translate(text.getText().toString(),false);
                Log.d(TAG, "TEXT TO TRANSLATE " + text.getText().toString());
            });

            text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // The Done key translates the text typed in the field.
                        translate(text.getText().toString(),true);
                        return true;
                    }
                    return false;
                }
            });

            ImageButton btnClearLeft = rootView.findViewById(R.id.btn_clear_translate);
            btnClearLeft.setOnClickListener(v -> text.setText(""));

            Spinner spLanguageSource = rootView.findViewById(R.id.sp_language_source);
            Spinner spLanguageTarget = rootView.findViewById(R.id.sp_language_target);

            // The language list is loaded once and kept in MyApp. Later pages fill both spinners
            // from the cached list without another query.
            if (MyApp.getInstance().getLanguages() == null) {
                mSettingsViewModel.getLanguages();

                mSettingsViewModel.setOnTaskCompletedListener((taskName, result) -> {
                    if (taskName.equals("getLanguages")) {
                        if (result.success) {
                            List<LanguageEntity> languages = (List<LanguageEntity>) result.result;

                            if (languages != null) {
                                MyApp.getInstance().setLanguages(languages);

                                populateLanguagesSpinner(languages, spLanguageSource, true);
                                populateLanguagesSpinner(languages, spLanguageTarget, false);
                            }
                        }
                    }
                });
            } else {
                populateLanguagesSpinner(MyApp.getInstance().getLanguages(), spLanguageSource, true);
                populateLanguagesSpinner(MyApp.getInstance().getLanguages(), spLanguageTarget, false);
            }

            ImageView iv_reverse_language = rootView.findViewById(R.id.iv_reverse_language);
            // Swaps the two selections. With mUpdateUI cleared, neither spinner's handler starts a
            // translation during the swap, and the target's handler sets the flag back to true.
            iv_reverse_language.setOnClickListener(v -> {
                int selectedSourcePos = spLanguageSource.getSelectedItemPosition();
                int selectedTargetPos = spLanguageTarget.getSelectedItemPosition();

                // Cleared until the swap's target change is handled.
                mUpdateUI=false;

                spLanguageSource.setSelection(selectedTargetPos, true);
                spLanguageTarget.setSelection(selectedSourcePos, true);
            });

            WebView webViewTranslate = rootView.findViewById(R.id.web_view_translate);
            WebSettings settings = webViewTranslate.getSettings();
            settings.setDefaultFontSize(MyApp.getInstance().getDictionaryFontSize());
            webViewTranslate.setBackgroundColor(0);
            webViewTranslate.setVisibility(View.VISIBLE);

            return rootView;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (context instanceof WordActivity) {
                mWordActivity = (WordActivity) context;

                mWordViewModel = mWordActivity.mWordViewModel;
                mSettingsViewModel = mWordActivity.mSettingsViewModel;
            }
        }

        private void hideKeyboard() {
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm != null && getActivity().getCurrentFocus() != null) {
                    Log.d(TAG, "hideSoftInputFromWindow 1");
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
            }
        }

        /**
         * Fills a spinner with the languages and preselects the saved source or target code. Each
         * later selection saves its code to MyApp and the preferences, and retranslates the word
         * when there is no dictionary entry for it.
         */
        private void populateLanguagesSpinner(List<LanguageEntity> languagesList, Spinner spLanguage, boolean source) {
            // Application of the Array to the Spinner
            ArrayAdapter<LanguageEntity> spinnerArrayAdapter = new ArrayAdapter<>(mWordActivity, R.layout.spinner_item_simple, languagesList);

            spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item_simple_drop);
            spLanguage.setAdapter(spinnerArrayAdapter);

            // The selection listener is attached through post, after the preselection below is
            // made on this pass.
            spLanguage.post(() -> spLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    LanguageEntity selected = (LanguageEntity) spLanguage.getSelectedItem();

                    if (selected != null) {
                        if (source) {
                            MyApp.getInstance().setTranslateLanguageSource(selected.code);

                            SharedPreferences.Editor editor;
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mWordActivity);
                            editor = pref.edit();
                            editor.putString("translateLanguageSource", selected.code);
                            editor.apply();

                            // An automatic translation happens only for words without a dictionary
                            // entry and only when the word is not empty. The old results are
                            // cleared first.
                            if (mWordActivity.mWordInfo == null) {
                                Log.d(TAG, "onCreateView: if (wordActivity.mWordInfo == null)");
                                if (mWordActivity.mWord != null && !mWordActivity.mWord.isEmpty() && mUpdateUI) {
                                    mWordActivity.mTranslateList = null;
                                    mWordViewModel.getTranslation(mWordActivity.mWord, MyApp.getInstance().getTranslateLanguageSource(), MyApp.getInstance().getTranslateLanguageTarget(),false);
                                }
                            }
                        } else {
                            MyApp.getInstance().setTranslateLanguageTarget(selected.code);

                            SharedPreferences.Editor editor;
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mWordActivity);
                            editor = pref.edit();
                            editor.putString("translateLanguageTarget", selected.code);
                            editor.apply();

                            if (mWordActivity.mWordInfo == null) {
                                Log.d(TAG, "onCreateView: if (wordActivity.mWordInfo == null)");
                                if (mWordActivity.mWord != null && !mWordActivity.mWord.isEmpty() && mUpdateUI) {
                                    mWordActivity.mTranslateList = null;
                                    mWordViewModel.getTranslation(mWordActivity.mWord, MyApp.getInstance().getTranslateLanguageSource(), MyApp.getInstance().getTranslateLanguageTarget(),false);
                                }
                            }
                            // A swap ends with the target's change, so later changes translate
                            // again.
                            mUpdateUI = true;
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            }));

            // Selects the entry whose code matches the saved language. If no code matches, the
            // spinner keeps its first item.
            for (int i = 0; i < spinnerArrayAdapter.getCount(); i++) {
                LanguageEntity languageEntity = spinnerArrayAdapter.getItem(i);
                if (languageEntity != null) {
                    if (source) {
                        if (languageEntity.code.equals(MyApp.getInstance().getTranslateLanguageSource())) {
                            spLanguage.setSelection(i, false);
                            break;
                        }
                    } else {
                        if (languageEntity.code.equals(MyApp.getInstance().getTranslateLanguageTarget())) {
                            spLanguage.setSelection(i, false);
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Sends the text for translation when both languages are set and the text is shorter than
         * 20 characters. Longer text blanks the results page instead. For example, a 25-character
         * phrase only clears the view, and empty or null text does nothing at all.
         */
        final void translate(String text, boolean fromEditor) {
            if (text != null && !text.isEmpty()) {
                String source = MyApp.getInstance().getTranslateLanguageSource();
                String target = MyApp.getInstance().getTranslateLanguageTarget();

                if (source != null && !source.isEmpty() && target != null && !target.isEmpty() && text.length() < 20) {
                    mWordViewModel.getTranslation(text, source, target,fromEditor);
                } else {
                    WebView webViewTranslate = rootView.findViewById(R.id.web_view_translate);
                    webViewTranslate.loadUrl("about:blank");
                }
            }
        }
    }

    /**
     * Scans the example-sentence zip on a background thread. Matches are passed to
     * onProgressUpdate, which doInBackground calls directly on the background thread, so that
     * method posts its view work with runOnUiThread. The count it keeps becomes the result shown
     * in onPostExecute.
     */
    public class MyAsyncTask extends AsyncTask<Object, SpannableStringBuilder, Integer> {
        /**
         * The canceled callback goes to this listener, which is the activity.
         */
        private OnTaskCanceled listener;
        int mTotalSentences=0;
        List<String> mInflections;
        String method;

        MyAsyncTask(OnTaskCanceled listener) {
            this.listener = listener;
        }

        @Override
        protected Integer doInBackground(Object... param) {
            String word = (String) param[0];
            method = (String) param[1];
            WordInfo wordInfo = (WordInfo) param[2];
            boolean fromSearch = (boolean) param[3];

            // A blank word or another method name skips the scan, so the result is 0 and the page
            // shows "no examples".
            if (word != null && word.trim().length() > 0) {
                if (method.equals("getSentences")) {
                    getSentences(word, wordInfo, fromSearch);
                }
            }
            return mTotalSentences;
        }

        private void getSentences(String word, WordInfo wordInfo, boolean fromSearch) {
            ZipFile zf = null;
            try {
                // The sentence archive is read from the app's external files directory by its
                // MyApp file name.
                String pathName = getExternalFilesDir(null).getAbsolutePath();
                String fn = new File(pathName, MyApp.SENT_FILE_NAME).toString();
                String orig_word = word;
                int i;
                BufferedReader br;
                String line = "";
                Matcher matcher;
                boolean caseSensitive=false, wildcard=false, wholeWord=false;

                // The checkbox options apply only to searches started from the examples page. The
                // first scan uses the defaults: no case matching, no whole word, no wildcard.
                if (fromSearch) {
                    CheckBox chk_case_sensitive = findViewById(R.id.chk_case_sensitive);
                    CheckBox chk_wildcard = findViewById(R.id.chk_wildcard);
                    CheckBox chk_whole_word = findViewById(R.id.chk_whole_word);
                    
                    caseSensitive = chk_case_sensitive.isChecked();
                    wildcard = chk_wildcard.isChecked();
                    wholeWord = chk_whole_word.isChecked();
                }
                
                Pattern pattern = null;

                zf = new ZipFile(fn);

                Enumeration<? extends ZipEntry> e = zf.entries();

                while (e.hasMoreElements()) {
                    ZipEntry ze = e.nextElement();

                    // Directory entries are skipped, and each file entry is read line by line with
                    // its own reader.
                    if (ze.isDirectory()) continue;

                    br = new BufferedReader(new InputStreamReader(zf.getInputStream(ze)));
                    int totalItemsFound = 0, indOffset;
                    // When the dictionary entry has stored offsets, those sentences are read
                    // first. offsetBits of 0 means there are no examples, and the scan stops at
                    // once with a count of 0.
                    if (!fromSearch && wordInfo != null) {
                        if (wordInfo.offsetBits == 0) {
                            mTotalSentences = 0;
                            return;
                        }

                        if (wordInfo.offsetBits >= 2) {
                            // Hyphens become spaces in both the word and each line, so
                            // "well-known" finds "well known" as well.
                            orig_word = orig_word.replace('-', ' ');

                            // The first offset is skipped from the start of the file and each
                            // later skip is measured from the start of the previous line. For
                            // example, offsets [100, 40] skip 100 characters, read a 30-character
                            // line, which moves the reader to 131, then skip 40 − 31 = 9 to land
                            // on 140.
                            for (i = 0; i < wordInfo.offsetBits - 1; i++) {
                                int val = wordInfo.offsets[i];

                                if (i > 0) {
                                    br.skip(val - line.length() - 1);
                                } else {
                                    br.skip(val);
                                }

                                line = br.readLine();

                                if (line == null) {
                                    break;
                                }

                                indOffset = line.replace('-', ' ').indexOf(orig_word);

                                onProgressUpdate(Util.highlightWords(line, indOffset, indOffset + orig_word.length(), colorAccentInt));

                                totalItemsFound++;
                            }
                        }
                    }

                    // After the offset sentences, scanning goes on through the rest of the entry
                    // from the next line.
                    line = br.readLine();

                    if (wholeWord) {
                        // Whole-word search wraps the quoted query in \b boundaries. For example,
                        // "cat" matches "a cat sat" but not "concatenate".
                        String regEx = "\\b" + Pattern.quote(orig_word) + "\\b";

                        if (caseSensitive) {
                            pattern = Pattern.compile(regEx);
                        } else {
                            pattern = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);
                        }
                    } else if (wildcard) {
                        // Wildcards are turned into regex: * becomes .* and ? becomes a
                        // single-character dot, and the rest is quoted. For example, "col*r"
                        // becomes "\Qcol\E.*\Qr\E" and "wom?n" becomes "\Qwom\E.\Qn\E".
                        orig_word = Pattern.quote(orig_word).replace("*", "\\E.*\\Q");
                        orig_word = orig_word.replace("?", "\\E.\\Q");

                        if (caseSensitive) {
                            pattern = Pattern.compile(orig_word);
                        } else {
                            pattern = Pattern.compile(orig_word, Pattern.CASE_INSENSITIVE);
                        }
                    }

                    // The first scan searches all the word's forms. Words longer than three
                    // letters get their inflections from the view model on this background thread,
                    // and shorter ones search only themselves in lower case. For example "run"
                    // searches only "run".
                    if (!fromSearch) {
                        if (orig_word.length() > 3) {
                            mInflections = mWordViewModel.getInflectionsAsync(orig_word.toLowerCase());
                        } else {
                            mInflections = new ArrayList<>();
                            mInflections.add(orig_word.toLowerCase());
                        }
                    }

                    // Cancellation is checked once per line, so a canceled scan stops within one
                    // line.
                    while (line != null) {
                        if (isCancelled()) {
                            break;
                        }
                        if (wholeWord) {
                            matcher = pattern.matcher(line);
                            if (matcher.find()) {
                                onProgressUpdate(Util.highlightWords(line, matcher.start(), matcher.end(), colorAccentInt));

                                totalItemsFound++;
                                if (totalItemsFound >= MyApp.MAX_SENTENCES_RETURNED) {
                                    break;
                                }
                            }
                        } else if (wildcard) {
                            matcher = pattern.matcher(line);
                            if (matcher.find()) {
                                onProgressUpdate(Util.highlightWords(line, matcher.start(), matcher.end(), colorAccentInt));

                                totalItemsFound++;
                                if (totalItemsFound >= MyApp.MAX_SENTENCES_RETURNED) {
                                    break;
                                }
                            }
                        } else {
                            int foundReturnValue;

                            // The forms are tried in order, and the first one that matches the
                            // line ends the loop, so a line is counted once. For example, with
                            // [run, ran, running], the line "she ran" misses "run", matches "ran"
                            // and stops there.
                            if (!fromSearch) {
                                foundReturnValue = totalItemsFound;

                                for (String inflection : mInflections) {
                                    foundReturnValue = notWholeWordSearch(inflection, line, false, foundReturnValue);

                                    if (totalItemsFound != foundReturnValue) {
                                        break;
                                    }
                                }
                            } else {
                                foundReturnValue = notWholeWordSearch(orig_word, line, caseSensitive, totalItemsFound);
                            }

                            // A negative result means the sentence limit was reached, which ends
                            // the scan.
                            if (foundReturnValue < 0) {
                                break;
                            } else {
                                totalItemsFound = foundReturnValue;
                            }
                        }

                        line = br.readLine();
                    }
                }
            } catch (Exception ex) {
                // Read and zip errors are only logged. Sentences already shown stay, and the count
                // so far becomes the result.
                ex.printStackTrace();
            } finally {
                // Closing the zip file closes the readers on its entries too.
                try {
                    if (zf != null) zf.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Plain substring search of one term in one line. It highlights the first match, adds one
         * to the count and returns it, or returns -1 once the count reaches
         * MAX_SENTENCES_RETURNED. It does not check word boundaries, so "cat" also matches
         * "concatenate".
         */
        private int notWholeWordSearch(String orig_word, String line, boolean caseSensitive, int totalItemsFound) {
            orig_word = orig_word.replace('-', ' ');

            if (caseSensitive) {
                int foundIndex = line.replace('-', ' ').indexOf(orig_word);

                if (foundIndex >= 0) {
                    onProgressUpdate(Util.highlightWords(line, foundIndex, foundIndex + orig_word.length(), colorAccentInt));

                    totalItemsFound++;
                    if (totalItemsFound >= MyApp.MAX_SENTENCES_RETURNED) {
                        return -1;
                    }
                }
            } else {
                int foundIndex = line.toLowerCase().indexOf(orig_word.toLowerCase());

                if (foundIndex >= 0) {
                    onProgressUpdate(Util.highlightWords(line, foundIndex, foundIndex + orig_word.length(), colorAccentInt));

                    totalItemsFound++;
                    if (totalItemsFound >= MyApp.MAX_SENTENCES_RETURNED) {
                        return -1;
                    }
                }
            }

            return totalItemsFound;
        }

        @Override
        protected void onPreExecute() {
            // Shows the "searching" status line. cancelAsyncTask or onPostExecute hides it again.
            runOnUiThread(() -> {
                TextView tvStatus = findViewById(R.id.tv_status);
                tvStatus.setVisibility(View.VISIBLE);
            });
        }

        @Override
        protected void onCancelled() {
            // Reports the cancellation to the activity, which starts any search that newAsyncTask
            // deferred until now.
            listener.onTaskCanceled("");
        }

        @Override
        protected void onProgressUpdate(SpannableStringBuilder... result) {
            // Counts every sentence sent to the view, including those read from the stored
            // offsets, and this count becomes the task's result.
            mTotalSentences++;

            runOnUiThread(() -> {
                if (result[0] != null) {
                    TextView tvSentences = findViewById(R.id.tv_sentences);
                    if (tvSentences != null) {
                        tvSentences.append(result[0]);
                        tvSentences.append("\n\n");
                    }
                }
            });
        }

        @Override
        protected void onPostExecute(Integer totalItemsFound) {
            runOnUiThread(() -> {
                TextView tvSentence = findViewById(R.id.tv_sentences);
                // A count of 0 replaces the view's text with the "no examples" message. A positive
                // count appends a summary after the sentences.
                if (totalItemsFound == 0) {
                    if (tvSentence != null) {
                        tvSentence.setText(R.string.no_examples_found);
                    }
                } else if (totalItemsFound > 0) {
                    tvSentence.append("\n\n Search ended. " + totalItemsFound + " examples found.");
                }
                TextView tvStatus = findViewById(R.id.tv_status);
                tvStatus.setVisibility(View.GONE);
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the scan and translation when the screen goes to the background. The definitions
        // page sets the visibility flag back on in its onResume.
        MyApp.getInstance().isActivityWordVisible = false;

        cancelAsyncTask();
    }

    @Override
    public void onDestroy() {
        // Both speech engines are stopped and shut down, so they do not outlive the screen.
        if (ttsUS != null) {
            ttsUS.stop();
            ttsUS.shutdown();
        }
        if (ttsUK != null) {
            ttsUK.stop();
            ttsUK.shutdown();
        }

        cancelAsyncTask();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

        super.onDestroy();
    }

    /**
     * Hands the word to the main screen through the static MyApp.redirectWord and closes this
     * screen. NO_HISTORY keeps the main screen out of the back stack once the user leaves it.
     */
    private void redirectToMainActivity(String word) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);

        MyApp.redirectWord = word;

        startActivity(intent);
        finish();
    }

    @Override
    public void onTaskCompleted(String taskName, TaskStatus result) {
        // Completion callbacks are dropped when no listener is registered.
        if (mTaskCompletedListener != null) {
            mTaskCompletedListener.onTaskCompleted(taskName, result);
        }
    }

    @Override
    public void onTaskCanceled(String taskName) {
        // With no listener set, a cancellation starts nothing, as when cancelAsyncTask stops a
        // scan.
        if (mTaskCanceledListener != null) {
            mTaskCanceledListener.onTaskCanceled(taskName);
        }
    }

    /**
     * Builds the link for the tapped view's id and the current word, then opens it in the in-app
     * browser along with the word id. Nothing opens when no link is built.
     */
    public void goURL(View view) {
        String sUrl = Util.getURL(view.getId(), mWord, view.getContext());

        if (sUrl != null) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", sUrl);
            intent.putExtra("wordId", mWordId);
            startActivity(intent);
        }
    }

    public interface OnTaskCompletedListener {
        void onTaskCompleted(String taskName, TaskStatus result);
    }

    public interface OnTaskCanceledListener {
        void onTaskCanceled(String taskName);
    }

    /**
     * Shows the search help in a snackbar that stays until OK is tapped. The text view is allowed
     * up to 100 lines so the whole help fits.
     */
    private static void help(View view, Context context, Resources resources) {
        Snackbar snackbar = Snackbar
                .make(view, "Use this search to find out how words are used in a sentence. " +
                        "Use the text box to change the search words, or select the following search options:  \n\n" +
                        "Whole: match whole words (the default search does not look for whole words " +
                        "because it tries to find matches as fast as possible).  \n\n" +
                        "Match case: match upper/lower case.  \n\n" +
                        "Wildcard: use * for matching 0 or more characters and/or ? for matching a single character.\"", Snackbar.LENGTH_INDEFINITE)
                .setAction("OK", v3 -> {
                    // Do Nothing
                });

        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));

        Drawable drawable = ResourcesCompat.getDrawable(resources, R.drawable.shape_snack_bar_help, null);

        sbView.setBackground(drawable);

        TextView textView = sbView.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setMaxLines(100);  // show multiple line
        textView.setTextSize(16);
        snackbar.show();
    }

    /**
     * Registers two observers on the shared view model. One points the add-note button at the
     * notes editor with the word's current notes. The other draws the notes as HTML with the
     * word's inflections highlighted, or shows the "no notes" label when they are empty.
     */
    public void updateNotes() {
        mWordViewModel.getWord().observe(this, wordEntity -> {
            if (wordEntity != null) {
                // the add-note button opens the notes editor for this word
                final FloatingActionButton btnAddNote = findViewById(R.id.btnAddNote);
                if (btnAddNote != null) {
                    btnAddNote.setOnClickListener(v -> {
                        Intent intent = new Intent(this, NotesActivity.class);
                        intent.putExtra("wordId", mWordId);
                        intent.putExtra("word", mWord);

                        // The editor gets the notes from the entity seen by this observer, so it
                        // opens with the latest saved text.
                        intent.putExtra("notes", wordEntity.notes);
                        startActivity(intent);
                    });
                }
            }
        });

        mWordViewModel.getWordNotes().observe(this, wordNotes -> {
            Log.d(TAG, "updateNotes: getWordNotes().observe");

            // The view is found again each time the notes change, because the notes page can be
            // rebuilt when the tabs are recreated.
            webViewNotes = findViewById(R.id.webViewNotes);
            if (webViewNotes != null) {
                Log.d(TAG, "updateNotes: webViewNotes != null");

                TextView textViewNoNotes = findViewById(R.id.textViewNoNotes);

                if (wordNotes != null && wordNotes.length() != 0) {
                    Log.d(TAG, "updateNotes: GONE");
                    textViewNoNotes.setVisibility(View.GONE);
                } else {
                    Log.d(TAG, "updateNotes: VISIBLE");
                    textViewNoNotes.setVisibility(View.VISIBLE);
                }

                if (wordNotes != null) {
                    Log.d(TAG, "updateNotes: (wordNotes != null");
                    webViewNotes.loadDataWithBaseURL("file:///android_asset",
                            Util.convertTextToHtmlForNotes(Util.highlightWordsHTML(wordNotes, mInflections), true, true),
                            "text/html", "utf-8", null);

                    Log.d(TAG, "updateNotes: " + Util.convertTextToHtmlForNotes(Util.highlightWordsHTML(wordNotes, mInflections), true, true));
                } else {
                    // Null notes still load an empty notes page, so old notes from an earlier word
                    // are not left on screen.
                    webViewNotes.loadDataWithBaseURL("file:///android_asset", Util.convertTextToHtmlForNotes("", true, true), "text/html", "utf-8", null);
                }
            }
        });
    }
}
