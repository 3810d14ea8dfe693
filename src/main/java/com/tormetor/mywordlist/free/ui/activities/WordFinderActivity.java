/*
 * Lets the user load text by pasting, by downloading a web page, or by restoring the copy kept in
 * MyApp.savedWordFinderText, then highlights the words in it that the view model reports back.
 * findMatches splits the text into unique lowercase tokens and passes them to WordFinderViewModel.
 * The getWordList observer then puts a colored ClickableSpan on each matching word and records its
 * start offset in wordLinks, which previousWord and nextWord step through via currentWordLink.
 * Tapping a span asks the view model for the word's regular form, and the task-completed listener
 * opens WordActivity with the result. The settings dialog changes exclusion flags and reruns
 * matching through the shared mIsDirty flag.
 */
package com.tormetor.mywordlist.free.ui.activities;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProviders;

import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.R;
import com.tormetor.mywordlist.free.db.entity.StringValuePairEntity;
import com.tormetor.mywordlist.free.db.entity.WordEntity;
import com.tormetor.mywordlist.free.model.WordFinderViewModel;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Whitelist;

public class WordFinderActivity extends AppCompatActivity {

    private static final String TAG = "MWL";

    ProgressBar progressBar;
    TextView tv_text;
    EditText edit_text;
    LinearLayout ll_text;
    /**
     * Start offsets of every highlighted occurrence, filled by the observer and kept in ascending
     * order. currentWordLink indexes into it; -1 means no match visited yet, so nextWord lands on
     * index 0 first.
     */
    List<Integer> wordLinks = new ArrayList<>();
    int currentWordLink = -1;

    private WordFinderViewModel viewModel;

    /**
     * Set by any checkbox change in the settings dialog. Both the OK handler and the dismiss
     * listener check it and reset it after calling findMatches. Clicking OK also dismisses the
     * dialog, so the reset keeps the dismiss callback from running a second pass.
     */
    static boolean mIsDirty;

    public WordFinderActivity() {}

    /**
     * Applies the dark style over the base theme on each call while MyApp.darkMode is true; the
     * second argument forces its attributes to override existing ones.
     */
    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        if (MyApp.darkMode){
            theme.applyStyle(R.style.DarkModeTheme, true);
        }
        return theme;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_finder);

        final Toolbar toolbar =  findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow);

        Objects.requireNonNull(getSupportActionBar()).setTitle("Find matching words");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        edit_text = findViewById(R.id.edit_text);
        tv_text = findViewById(R.id.tv_text);
        ll_text = findViewById(R.id.ll_text);
        edit_text.setFocusable(true);
        // Multi-line text input without suggestions.
        edit_text.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_MULTI_LINE |
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        edit_text.setCursorVisible(true);
        // With no key listener, the keyboard cannot edit the text, but selection and the cursor
        // still work. The cursor position is what copyLine, copyParagraph and the navigation
        // buttons read and set.
        edit_text.setKeyListener(null);
        edit_text.setTextIsSelectable(true);

        progressBar = findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        viewModel = ViewModelProviders.of(this).get(WordFinderViewModel.class);

        // Runs each time the view model publishes a word list. Blank text only hides the progress
        // bar. Otherwise it resets navigation, rebuilds the text as spannable and walks word
        // boundaries, giving each segment that equals a listed name a span.
        viewModel.getWordList().observe(this, wordList -> {
            try {
                String currentString = edit_text.getText().toString();
                if (currentString.trim().equals("")){
                    progressBar.setVisibility(View.GONE);
                    return;
                }

                try {
                    edit_text.setSelection(0);
                } catch (Exception e){
                    //
                }
                wordLinks.clear();
                currentWordLink = -1;
                progressBar.setVisibility(View.VISIBLE);
                BreakIterator boundary = BreakIterator.getWordInstance(Locale.US);
                boundary.setText(currentString);
                edit_text.setMovementMethod(LinkMovementMethod
                        .getInstance());
                // Setting the same string again as SPANNABLE drops spans from an earlier pass and
                // makes getText() castable to Spannable for setSpan below.
                edit_text.setText(currentString,
                        TextView.BufferType.SPANNABLE);
                Spannable spans = (Spannable) edit_text.getText();
                int start = boundary.first();
                // A null list adds no highlights and shows no toast; only the progress bar is
                // hidden.
                if (wordList != null) {
                    if (wordList.size() > 0) {
                        Toast.makeText(this,
                            "Found: " + String.valueOf(wordList.size()) + " unique matches. Scroll down to see the matches.",
                            Toast.LENGTH_LONG).show();
                        // Walks consecutive boundary pairs. For "Hi, cat." the boundaries are
                        // 0,2,3,4,7,8, giving the segments "Hi", ",", " ", "cat" and ".". Only
                        // "Hi" and "cat" pass the letter check below.
                        for (int end = boundary.next();
                             end != BreakIterator.DONE;
                             start = end, end = boundary.next()) {

                            String match = currentString.substring(start, end);

                            // words without letters are ignored
                            if (!match.matches(".*[a-zA-Z]+.*")) {
                                continue;
                            }

                            for (StringValuePairEntity word : wordList) {

                                // Values 1 to 4 each pick a light highlight color resource, passed
                                // to the span for its background.
                                int color = 0;
                                switch (word.getValue()) {
                                    case 1:
                                        color = R.color.colorGreenLight;
                                        break;
                                    case 2:
                                        color = R.color.colorYellowLight;
                                        break;
                                    case 3:
                                        color = R.color.colorOrangeLight;
                                        break;
                                    case 4:
                                        color = R.color.colorBlueGreyLight;
                                        break;
                                }

                                // The comparison ignores case, and the first list entry that
                                // matches wins through the break. Each occurrence in the text gets
                                // its own span and its own offset, so a word that appears three
                                // times adds three entries to wordLinks. The inner loop runs once
                                // per segment, so the work grows with segments times list size.
                                if (match.toLowerCase().equals(word.getName().toLowerCase())) {

                                    ClickableSpan clickSpan = getClickableSpan(word.getName(), color);
                                    try {
                                        // set clickable span on a string
                                        spans.setSpan(clickSpan, start, end,
                                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    } catch (Exception e) {
                                        //
                                    }
                                    wordLinks.add(start);
                                    break;
                                }
                            }
                        }
                        try {
                            edit_text.setSelection(0);
                        } catch (Exception e){
                            //
                        }
                        // Navigation restarts from the top. The sort that follows keeps the
                        // offsets ascending, which the previous and next steps rely on.
                        currentWordLink = -1;

                        // sort word links
                        Collections.sort(wordLinks);
                    } else {
                        Toast.makeText(this,
                                "No matches were found",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                progressBar.setVisibility(View.GONE);
            } catch (Exception e){
                // Any exception during highlighting ends the pass with a toast. Spans already set
                // stay in the text.
                Toast.makeText(this,
                        "An error ocurred.",
                        Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        });

        edit_text.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Only a successful getRegularWordForm result is handled; it is cast to WordEntity. A null
        // result opens nothing.
        viewModel.setOnTaskCompletedListener((taskName, taskStatus) -> {
            if (taskName.equals("getRegularWordForm") && taskStatus.success) {
                WordEntity word = (WordEntity) taskStatus.result;
                if (word != null) {
                    Intent intent = new Intent(this, WordActivity.class);
                    intent.putExtra("wordId", word.id);
                    intent.putExtra("word", word.name);
                    startActivity(intent);
                }
            }
        });

        ImageButton ib_increase_font_size = findViewById(R.id.ib_increase_font_size);
        ImageButton ib_decrease_font_size = findViewById(R.id.ib_decrease_font_size);


        // The stored size is stepped by one. A step outside MIN_FONT_SIZE..MAX_FONT_SIZE is
        // ignored, so taps at a bound change nothing. The new size is both saved and applied in sp
        // units.
        ib_increase_font_size.setOnClickListener(v -> {
            // set new def font size
            int newFontSize = MyApp.getInstance().getDictionaryFontSize() + 1;
            if (newFontSize <= MyApp.MAX_FONT_SIZE && newFontSize >= MyApp.MIN_FONT_SIZE) {
                // set new def font size
                MyApp.getInstance().setDictionaryFontSize(newFontSize);
                edit_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, newFontSize);
            }
        });

        ib_decrease_font_size.setOnClickListener(v -> {
            // set new def font size
            int newFontSize = MyApp.getInstance().getDictionaryFontSize() - 1;
            if (newFontSize <= MyApp.MAX_FONT_SIZE && newFontSize >= MyApp.MIN_FONT_SIZE) {
                // set new def font size
                MyApp.getInstance().setDictionaryFontSize(newFontSize);
                edit_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, newFontSize);
            }
        });

        ImageButton ib_settings = findViewById(R.id.ib_settings);
        ib_settings.setOnClickListener(v -> showSettingsDialog());

        ImageButton ib_refresh = findViewById(R.id.ib_refresh);
        ib_refresh.setOnClickListener(v -> findMatches());

        ImageButton ibHelp = findViewById(R.id.ibHelp);
        ibHelp.setOnClickListener(v -> {
            help(WordFinderActivity.this.findViewById(android.R.id.content));
        });

        // Text saved by paste or by the toolbar home button is restored when the activity is
        // created, and matching runs again at once.
        if (MyApp.savedWordFinderText != null){
            edit_text.setText(MyApp.savedWordFinderText);
            findMatches();
        }
    }

    /**
     * Builds the exclusion settings dialog. Each checkbox starts from its MyApp flag. A change
     * writes the matching SharedPreferences key, updates the MyApp static field and marks
     * mIsDirty. The match pass is rerun once, either on OK or on dismissal.
     */
    protected void showSettingsDialog() {
        LayoutInflater layoutInflaterSettings = getLayoutInflater();
        final View dialogViewSettings = layoutInflaterSettings.inflate(R.layout.dialog_word_finder_settings, null);

        AlertDialog.Builder dialogBuilderSettings = new AlertDialog.Builder(this, MyApp.darkMode ? R.style.DialogThemeDark : R.style.DialogThemeLight);

        dialogBuilderSettings.setView(dialogViewSettings);
        dialogBuilderSettings.setPositiveButton("OK", (dialog1, id) -> {
            // In case the exclusion preferences changed,
            // re-search the text for matches

            if (mIsDirty){
                findMatches();
                mIsDirty = false;
            }
        });

        AlertDialog alertDialogSettings = dialogBuilderSettings.create();
        // Cleared before the dialog opens, so a flag left over from an earlier dialog cannot cause
        // an extra rerun.
        mIsDirty = false;
        alertDialogSettings.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                //If the user made changes in the preferences that require a refresh,
                //refresh the matches now

                if (mIsDirty) {
                    findMatches();
                    mIsDirty = false;
                }
            }
        });
        SharedPreferences prefSettings = PreferenceManager.getDefaultSharedPreferences(this);

        //exclude new words
        CheckBox mExcludeNewWords = dialogViewSettings.findViewById(R.id.chk_exclude_new_word_finder);
        mExcludeNewWords.setChecked(MyApp.excludeNewWords);
        // apply() writes the preference asynchronously, and the MyApp field is updated right away.
        // The remaining three checkboxes follow the same pattern with their own keys.
        mExcludeNewWords.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = prefSettings.edit();
            editor.putBoolean("excludeNewWords",
                    isChecked);
            editor.apply();
            MyApp.excludeNewWords = isChecked;

            // note the change
            mIsDirty = true;
        });

        //exclude learning words
        CheckBox mExcludeLearningWords = dialogViewSettings.findViewById(R.id.chk_exclude_learning_word_finder);
        mExcludeLearningWords.setChecked(MyApp.excludeLearningWords);
        mExcludeLearningWords.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = prefSettings.edit();
            editor.putBoolean("excludeLearningWords",
                    isChecked);
            editor.apply();
            MyApp.excludeLearningWords = isChecked;
            mIsDirty = true;
        });

        //exclude advanced words
        CheckBox mExcludeAdvancedWords = dialogViewSettings.findViewById(R.id.chk_exclude_advanced_word_finder);
        mExcludeAdvancedWords.setChecked(MyApp.excludeAdvancedWords);
        mExcludeAdvancedWords.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = prefSettings.edit();
            editor.putBoolean("excludeAdvancedWords",
                    isChecked);
            editor.apply();
            MyApp.excludeAdvancedWords = isChecked;
            mIsDirty = true;
        });

        //exclude mastered words
        CheckBox mExcludeMasteredWords = dialogViewSettings.findViewById(R.id.chk_exclude_mastered_word_finder);
        mExcludeMasteredWords.setChecked(MyApp.excludeMasteredWords);
        mExcludeMasteredWords.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = prefSettings.edit();
            editor.putBoolean("excludeMasteredWords",
                    isChecked);
            editor.apply();
            MyApp.excludeMasteredWords = isChecked;
            mIsDirty = true;
        });


        alertDialogSettings.show();
    }

    /**
     * The span's click looks up the word name from the list entry, not the substring from the
     * text, so its letter case comes from the list. It draws the given color resource as the
     * background and black as the text color. updateDrawState resolves both colors each time the
     * span is drawn.
     */
    private ClickableSpan getClickableSpan(final String word, final int color) {
        return new ClickableSpan() {
            final String mWord;
            {
                mWord = word;
            }
            @Override
            public void onClick(View widget) {
                viewModel.getRegularWordForm(word);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.bgColor = ContextCompat.getColor(getApplicationContext(), color);  // set highlight color
                ds.setColor(ContextCompat.getColor(getApplicationContext(), R.color.md_black_1000)); // set highlight text color
            }

        };
    }

    /**
     * Copies the paragraph around the cursor. The start follows the last '\n' before the cursor,
     * or '\r' if there is none; the end is the next '\n', then '\r', then the text end. For
     * "ab\ncd\nef" with the cursor at 4, the range is 3 to 5, giving "cd". A cursor at 0 counts as
     * no selection and only shows a toast.
     */
    public void copyParagraph(View view){

        if (edit_text.getText() == null){
            return;
        }
        String wholeText = edit_text.getText().toString();
        int position = edit_text.getSelectionStart();

        if (position <= 0){
            Toast.makeText(this,
                    "Select the text you want to copy by tapping and holding.",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        String beforeString = wholeText.substring(0, position);

        int beginningOfParagraph = beforeString.lastIndexOf('\n');
        if (beginningOfParagraph < 0){
            beginningOfParagraph = beforeString.lastIndexOf('\r');
        }

        // With no line break before the cursor, -1 + 1 gives 0, so the paragraph starts at the
        // beginning of the text.
        beginningOfParagraph = beginningOfParagraph + 1;

        int endOfParagraph = wholeText.indexOf('\n', position);
        if (endOfParagraph < 0){
            endOfParagraph = wholeText.indexOf('\r', position);
        }

        if (endOfParagraph < 0){
            endOfParagraph = edit_text.getText().length();
        }

        // An empty range shows the toast. For "ab\n\ncd" with the cursor at 3, the start and end
        // are both 3.
        if (endOfParagraph <= beginningOfParagraph){
            Toast.makeText(this,
                    "Select the text you want to copy by tapping and holding.",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        String subString = wholeText.substring(beginningOfParagraph, endOfParagraph);

        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(getString(R.string.app_name), subString);
        clipboard.setPrimaryClip(clip);

    }

    /**
     * Copies the sentence around the cursor. The start is the later of the last line break and the
     * last ". " before the cursor, plus one. The end is the earlier of the next ". " and the next
     * line break or text end. For "One. Two. Three" with the cursor at 6, this gives 4 to 8,
     * copying " Two" with its leading space and without the period.
     */
    public void copyLine(View view){

        if (edit_text.getText() == null){
            return;
        }
        String wholeText = edit_text.getText().toString();
        int position = edit_text.getSelectionStart();

        if (position <= 0){
            Toast.makeText(this,
                    "Select the text you want to copy by tapping and holding.",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        String beforeString = wholeText.substring(0, position);

        int beginningOfLine1_a = beforeString.lastIndexOf('\n');
        if (beginningOfLine1_a < 0){
            beginningOfLine1_a = beforeString.lastIndexOf('\r');
        }

        int beginningOfLine1_b = beforeString.lastIndexOf(". ");

        int beginningOfLine1 = 0;
        if (beginningOfLine1_a < beginningOfLine1_b){
            beginningOfLine1 = beginningOfLine1_b;
        } else {
            beginningOfLine1 = beginningOfLine1_a;
        }

        // When neither a line break nor ". " comes before the cursor, nothing is copied and no
        // message is shown. This covers a cursor inside the first sentence of a single-line text.
        if (beginningOfLine1_a < 0 && beginningOfLine1_b < 0){
            return;
        }

        beginningOfLine1 = beginningOfLine1 + 1;

        int endOfLine1_a = wholeText.indexOf('\n', position);
        if (endOfLine1_a < 0){
            endOfLine1_a = wholeText.indexOf('\r', position);
        }

        if (endOfLine1_a < 0){
            endOfLine1_a = edit_text.getText().length();
        }

        int endOfLine1_b = wholeText.indexOf(". ", position);

        int endOfLine1 = 0;
        if (endOfLine1_b < 0 || endOfLine1_b >= endOfLine1_a){
            endOfLine1 = endOfLine1_a;
        } else {
            endOfLine1 = endOfLine1_b;
        }

        if (endOfLine1_a < 0 && endOfLine1_b < 0){
            return;
        }

        // An empty or reversed range shows the selection toast instead of copying.
        if (endOfLine1 <= beginningOfLine1){
            Toast.makeText(this,
                    "Select the text you want to copy by tapping and holding.",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        String subString = wholeText.substring(beginningOfLine1, endOfLine1);

        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("My Word List", subString);
        clipboard.setPrimaryClip(clip);

    }

    /**
     * Replaces the text with the first clipboard item's text and saves it to
     * MyApp.savedWordFinderText so onCreate can restore it. It then resets navigation and starts a
     * new match pass. Empty clipboards and non-text items only show a toast. The finally block
     * hides the progress bar on every path.
     */
    public void paste(View view){
        try {
            progressBar.setVisibility(View.VISIBLE);
            // Gets a handle to the clipboard service.
            ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);


            if (clipboard.getPrimaryClip() != null) {

                ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                if (item.getText() != null) {
                    edit_text.setText(item.getText());
                    MyApp.savedWordFinderText = edit_text.getText().toString();
                    try {
                        edit_text.setSelection(0);
                    } catch (Exception e){
                        //
                    }
                    currentWordLink = -1;
                    progressBar.setVisibility(View.GONE);
                    findMatches();
                } else {
                    Toast.makeText(this,
                            "There is no text to paste. Copy some text first by tapping and holding the text you want to copy.",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this,
                        "There is no text to paste. Copy some text first by tapping and holding the text you want to copy.",
                        Toast.LENGTH_SHORT).show();
            }
            progressBar.setVisibility(View.GONE);
        } catch (Exception e){
            Toast.makeText(this, "An error occurred while pasting.", Toast.LENGTH_SHORT).show();
        } finally {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Empties the text and the navigation state. Spans go with the old text.
     */
    public void clear(View view){
        edit_text.setText("");
        try {
            edit_text.setSelection(0);
        } catch (Exception e){
            //
        }
        wordLinks.clear();
        currentWordLink = -1;
    }


    /**
     * Collects the distinct tokens of the text. A token is a run of letters, digits, underscores
     * or apostrophes, lowercased and kept in the order it first appears. For "Don't stop, don't"
     * the list is ["don't", "stop"]. Highlighting splits the text separately with BreakIterator,
     * so a token is highlighted only where a boundary segment equals it, ignoring case. contains()
     * scans the list, so the cost grows with the square of the number of unique words.
     */
    public void findMatches(){
        progressBar.setVisibility(View.VISIBLE);
        String text = edit_text.getText().toString();
        List<String> sourceList = new ArrayList<>();

        Pattern pattern = Pattern.compile("[\\w']+");
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            if (!sourceList.contains(text.substring(matcher.start(), matcher.end()).toLowerCase())){
                sourceList.add(text.substring(matcher.start(), matcher.end()).toLowerCase());
            }
        }
        // Highlighting happens in the getWordList observer set up in onCreate, not here. The
        // progress bar shown above is hidden by that observer.
        viewModel.setWordList(sourceList);
    }

    /**
     * Moves the cursor to the previous highlighted word. An empty list starts a new match pass and
     * also shows the no-matches toast from the final check.
     */
    public void previousWord(View view){

        if (wordLinks == null){
            findMatches();
        } else if (wordLinks.size() == 0){
            findMatches();
        } else {
            // From -1 or 0 there is no earlier match, so right after a pass this reports the
            // beginning.
            if (currentWordLink > 0){
                currentWordLink--;
                try {
                    edit_text.setSelection(wordLinks.get(currentWordLink));
                } catch (Exception e){
                    //
                }
            } else {
                Toast.makeText(this,
                        "Reached the beginning.",
                        Toast.LENGTH_SHORT).show();
            }
        }
        if (wordLinks == null || wordLinks.size() == 0){
            Toast.makeText(this,
                    "No matches found in this text.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves the cursor to the start offset of the next highlighted word. Starting from -1, the
     * first call goes to index 0, and the call after the last index reports the end.
     */
    public void nextWord(View view){
        if (wordLinks == null){
            findMatches();
        } else if (wordLinks.size() == 0){
            findMatches();
        } else {
            if (currentWordLink < wordLinks.size() - 1){
                currentWordLink++;
                try {
                    edit_text.setSelection(wordLinks.get(currentWordLink));
                } catch (Exception e){
                    //
                }
            } else {
                Toast.makeText(this,
                        "Reached the end.",
                        Toast.LENGTH_SHORT).show();
            }
        }
        if (wordLinks == null || wordLinks.size() == 0){
            Toast.makeText(this,
                    "No matches found in this text.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lets the text take focus from a touch.
     */
    public void enableEdit(View view){
        edit_text.setFocusableInTouchMode(true);
        edit_text.setFocusable(true);
    }

    public void openURLDialog(View view){

        showURLDialog();

    }

    /**
     * Shows the four help tips one after another through displaySnack, in the order they were
     * queued.
     */
    public void help(View view) {

        String tip1 = getString(R.string.word_finder_help_text1);
        String tip2 = getString(R.string.word_finder_help_text2);
        String tip3 = getString(R.string.word_finder_help_text3);
        String tip4 = getString(R.string.word_finder_help_text4);

        Queue<String> dQueue = new LinkedList<>();
        dQueue.offer(tip1);
        dQueue.offer(tip2);
        dQueue.offer(tip3);
        dQueue.offer(tip4);

        displaySnack(dQueue, view);
    }

    /**
     * Asks for a web address, prefilled with the last one used. OK saves the address to
     * MyApp.word_finder_url, starts MyTask and closes the dialog. The paste button fills the field
     * from the first clipboard item's text.
     */
    protected void showURLDialog() {
        LayoutInflater layoutInflaterURL = this.getLayoutInflater();
        final View dialogViewURL = layoutInflaterURL.inflate(R.layout.dialog_open_url, null);

        Button btn_ok = dialogViewURL.findViewById(R.id.btn_ok);
        Button btn_cancel = dialogViewURL.findViewById(R.id.btn_cancel);
        Button btn_clear = dialogViewURL.findViewById(R.id.btnClear);
        Button btn_paste = dialogViewURL.findViewById(R.id.btn_paste_url);
        ImageView iv_help = dialogViewURL.findViewById(R.id.iv_help);

        final EditText et_url = dialogViewURL.findViewById(R.id.et_URL);
        if (MyApp.word_finder_url != null) {
            et_url.setText(MyApp.word_finder_url);
        }


        AlertDialog.Builder dialogBuilderURL = new AlertDialog.Builder(this,  MyApp.darkMode ? R.style.DialogThemeDark : R.style.DialogThemeLight);

        dialogBuilderURL.setView(dialogViewURL);
        final AlertDialog dialog = dialogBuilderURL.create();

        btn_ok.setOnClickListener(v -> {
            MyApp.word_finder_url = et_url.getText().toString();
            // The order of the parameters matters: doInBackground casts index 0 to the activity
            // and index 1 to the URL string.
            new MyTask().execute(this, et_url.getText().toString());
            dialog.dismiss();
        });

        btn_cancel.setOnClickListener(view -> dialog.dismiss());

        iv_help.setOnClickListener(v -> {
            Toast.makeText(this,
                    "Tip: to copy the URL from the Chrome browser, tap and hold the URL, or tap it multiple times until a 'Copy' shortcut  menu shows up.",
                    Toast.LENGTH_LONG).show();
        });

        btn_clear.setOnClickListener(view -> {
            et_url.setText("");
        });

        btn_paste.setOnClickListener(view -> {
            try {
                Log.d(TAG, "showURLDialog: paste clicked");
                // Gets a handle to the clipboard service.
                ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);

                if (clipboard.getPrimaryClip() != null) {
                    Log.d(TAG, "showURLDialog: if (clipboard.getPrimaryClip() != null)");
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    if (item.getText() != null) {
                        Log.d(TAG, "showURLDialog: item.getText() != null " + item.getText());
                        et_url.setText(item.getText());
                    } else {
                        Toast.makeText(this,
                                "There is no text to paste. Copy some text first by tapping and holding the text you want to copy.",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this,
                            "There is no text to paste. Copy some text first by tapping and holding the text you want to copy.",
                            Toast.LENGTH_SHORT).show();
                }
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                Toast.makeText(this, "An error occurred while pasting.", Toast.LENGTH_SHORT).show();
            }
        });

        dialog.show();
    }

    /**
     * Downloads the page off the main thread as one string. onPostExecute then turns it into plain
     * text with line breaks, puts it in the editor and runs findMatches.
     */
    private static class MyTask extends AsyncTask<Object, Void, String> {

        WordFinderActivity activity;

        @Override
        protected String doInBackground(Object... params) {
            // Set on the background thread and read in onPostExecute, which runs afterwards on the
            // main thread.
            activity = (WordFinderActivity) params[0];
            String url = (String) params[1];

            BufferedReader rd = null;
            try{
                StringBuilder result = new StringBuilder();
                // A malformed address or a network or read failure throws, is printed, and makes
                // the result null. The reader decodes with the platform default charset.
                URL url1 = new URL(url);
                rd = new BufferedReader(new InputStreamReader(url1.openStream()));
                String line;
                while ((line = rd.readLine()) != null) {
                    // A line break in HTML is a space, so the lines are joined with one. Only
                    // the br and p handling in br2nl puts breaks back.
                    result.append(line).append(' ');
                }
                rd.close();
                return result.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            } finally {
                // A read error leaves the stream open, so it is closed here too.
                try {
                    if (rd != null) rd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Null stands for any failure in doInBackground, so every error ends in the same
            // toast.
            if (result != null){
                String text = br2nl(result);
                activity.edit_text.setText(text);
                activity.findMatches();
            } else {
                Toast.makeText(activity, "This url cannot be imported. " +
                        "Make sure it's a valid URL or try opening it in a browser and " +
                        "copying and pasting the content.", Toast.LENGTH_SHORT).show();
            }

        }

        /**
         * Make break (<br/>) and paragraph (<p>) also a new line \\n
         */
        public static String br2nl(String html) {
            if(html==null)
                return html;
            Document document = Jsoup.parse(html);
            document.outputSettings(new Document.OutputSettings().prettyPrint(false));//makes html() preserve linebreaks and spacing
            document.select("br").append("\\n");
            document.select("p").prepend("\\n\\n");
            String s = document.html().replaceAll("\\\\n", "\n");
            return Jsoup.clean(s, "", Whitelist.none(), new Document.OutputSettings().prettyPrint(false));
        }
    }

    /**
     * Shows the queue's head as an indefinite snackbar. The action reads NEXT, or OK when only one
     * tip is left, so four tips show NEXT three times, then OK. The empty action listener still
     * lets a tap dismiss the snackbar with DISMISS_EVENT_ACTION, and that event makes the first
     * callback show the next tip. A swipe or any other dismissal ends the sequence.
     */
    public void displaySnack(final Queue dQueue, final View view){

        String action = "NEXT";

        if (dQueue.size() == 1){
            action = "OK";
        }

        // requireNonNull throws on an empty queue. help passes four tips, and the recursion only
        // happens while the queue still has items.
        Snackbar snackbar = Snackbar.make(view, (String) Objects.requireNonNull(dQueue.poll()), Snackbar.LENGTH_INDEFINITE)
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        if (event == Snackbar.Callback.DISMISS_EVENT_ACTION) {
                            if (dQueue.size() > 0){
                                displaySnack(dQueue, view);
                            }
                        }
                    }
                })
                .setAction(action, view1 -> {

                })
                .setActionTextColor(ContextCompat.getColor(view.getContext(), R.color.colorWhite))
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar transientBottomBar, int event) {
                        super.onDismissed(transientBottomBar, event);
                    }
                    @Override
                    public void onShown(Snackbar transientBottomBar) {
                        super.onShown(transientBottomBar);
                    }
                });

        final View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimary));
        snackbarView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.shape_snack_bar_help, null));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        // Raises the line limit so long help tips show in full.
        textView.setMaxLines(100);
        textView.setTextSize(16);

        snackbar.show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_simple_no_help, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar home arrow saves the current text before finishing, so the next onCreate
        // restores it and runs matching again.
        if (item.getItemId() == android.R.id.home) {
            MyApp.savedWordFinderText = edit_text.getText().toString();
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
