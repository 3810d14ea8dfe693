package com.tormetor.mywordlist.free.ui.activities;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProviders;

import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.R;
import com.tormetor.mywordlist.free.model.WordViewModel;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity that displays the notes typed by the user for a word and lets the user edit them.
 */
public class NotesActivity extends AppCompatActivity {
    EditText et_notes;
    boolean firstTimeFlag = true;
    Integer wordId;
    private WordViewModel wordViewModel;
    private List<String> imageMatches;
    private List<String> urlMatches;
    private final String TAG = "MWL";

    @Override
    public Resources.Theme getTheme() {
        // Switch the theme to dark theme if needed.
        Resources.Theme theme = super.getTheme();
        if (MyApp.darkMode) {
            theme.applyStyle(R.style.DarkModeTheme, true);
        }
        return theme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);
        // Find the toolbar view
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        // Set the toolbar as the app bar.
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        // Set the title text.
        Objects.requireNonNull(getSupportActionBar()).setTitle("Notes");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        et_notes = findViewById(R.id.et_notes);
        Bundle extras = getIntent().getExtras();
        Log.d(TAG, "onCreate: Notes ");
        if (extras != null) {
            Log.d(TAG, "onCreate: Notes extras != null");
            String notesText = extras.getString("notes");
            // If there are notes and the notes are not empty, then set the notes text to the
            // et_notes EditText component and move the cursor to the bottom.
            if (notesText != null && notesText.length() != 0) {
                Log.d(TAG, "onCreate: notes not null");
                // 0 replaces image tags, 1 replaces links.
                String newNotes = replaceLinks(notesText, 0);
                newNotes = replaceLinks(newNotes, 1);
                et_notes.setText(newNotes);
                et_notes.setSelection(et_notes.getText().length());
            }
            // Save the id of the word.
            wordId = extras.getInt("wordId");
            // Get the wordViewModel.
            wordViewModel = ViewModelProviders.of(this).get(WordViewModel.class);
            // Set the wordId.
            wordViewModel.setWordId(wordId);
            // Get the word and load it from the database.
            wordViewModel.getWord().observe(this, word -> {
            });
            // When the user makes changes, mark the wordViewModel as dirty.
            et_notes.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    Log.d(TAG, "afterTextChanged: ");
                    // A text change after a save clears the saved flag, and every change marks the
                    // notes dirty.
                    if (wordViewModel.saved) {
                        wordViewModel.isDirty = true;
                        wordViewModel.saved = false;
                    } else {
                        wordViewModel.isDirty = true;
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
        }
    }

    private String replaceLinks(String notesText, int type) {
        Log.d(TAG, "replaceImageLinks: ");
        String content = notesText;
        String string = content;
        // Lazy matching stops at the first ">" or "a>", so a tag with ">" inside its attributes is
        // cut short.
        String regex = "<img.*?>";
        if (type != 0) {
            regex = "<a href.*?a>";
        }
        Pattern p;
        Matcher m;
        String match;
        StringBuffer result = new StringBuffer();
        int i = 0;
        p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        m = p.matcher(string);
        if (type == 0) {
            // Replacing the list each call means placeholder numbers index the newest scan only;
            // placeholder i sits at index i-1.
            imageMatches = new ArrayList<>();
        } else {
            urlMatches = new ArrayList<>();
        }
        while (m.find()) {
            i = i + 1;
            match = string.substring(m.start(), m.end());
            Log.d(TAG, "replaceImageLinks: match " + match);
            if (type == 0) {
                imageMatches.add(match);
                // A placeholder like "<image3>" has no "$" or "\", so it needs no
                // quoteReplacement.
                m.appendReplacement(result, "<image" + i + ">");
            } else {
                urlMatches.add(match);
                m.appendReplacement(result, "<link" + i + ">");
            }
        }
        m.appendTail(result);
        Log.d(TAG, "replaceImageLinks: sb" + result.toString());
        return result.toString();
    }

    private String revertLinks(String notes, int type) {
        Log.d(TAG, "revertLinks: notes " + notes);
        // Any typed text beginning "<image" or "<link" also matches and goes through the index
        // lookup below.
        String regex = "<image.*?>";
        String match;
        String matchNumber = "";

        if (type != 0) {
            regex = "<link.*?>";
        }
        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(notes);
        StringBuffer result = new StringBuffer();

        while (m.find()) {
            match = notes.substring(m.start(), m.end());
            Log.d(TAG, "revertLinks: match " + match);
            try {
                if (type == 0) {
                    // Skips the 6 characters of "<image" and the trailing ">", so "<image12>"
                    // gives "12"; the link case skips 5 characters for "<link".
                    matchNumber = match.substring(6, match.length() - 1);
                    Log.d(TAG, "revertLinks: matchNumber" + matchNumber);
                    // The original tag may contain "$" or "\", so it is quoted to be inserted
                    // literally.
                    m.appendReplacement(result, Matcher.quoteReplacement(imageMatches.get(Integer.parseInt(matchNumber) - 1)));
                } else {
                    matchNumber = match.substring(5, match.length() - 1);
                    Log.d(TAG, "revertLinks: matchNumber" + matchNumber);
                    m.appendReplacement(result, Matcher.quoteReplacement(urlMatches.get(Integer.parseInt(matchNumber) - 1)));
                }
            } catch (Exception e) {
                Log.e(TAG, "revertLinks: error" + e.getMessage());
            }
        }
        m.appendTail(result);
        Log.d(TAG, "revertLinks: sb" + result.toString());
        return result.toString();
    }

    @Override
    public void onBackPressed() {
        // Going back is routed through the save prompt; the activity closes only from there.
        saveOnExit();
    }

    public void copy(View view) {
        // Copy text to clipboard.
        if (et_notes.getText() != null) {
            String str_notes = et_notes.getText().toString();
            // Gets a handle to the clipboard service.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // Set clipboard text.
            ClipData clip = ClipData.newPlainText(getString(R.string.app_name), str_notes);
            clipboard.setPrimaryClip(clip);
        }
    }

    public void paste(View view) {
        try {
            // Pastes text from the clipboard.
            // Gets a handle to the clipboard service.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard.getPrimaryClip() != null) {
                // Only the first clip item is pasted.
                ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                if (item.getText() != null) {
                    // Insert the clipboard text at the cursor.
                    et_notes.getText().insert(et_notes.getSelectionStart(), item.getText());
                    // Set directly, as the text watcher has already marked the notes dirty.
                    wordViewModel.isDirty = true;
                } else {
                    Toast.makeText(this, "There is no text to paste. Copy some text first by tapping and holding the text you want to copy.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "There is no text to paste. Copy some text first by tapping and holding the text you want to copy.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "An error occurred while pasting.", Toast.LENGTH_SHORT).show();
        }
    }

    public void moveTop(View view) {
        // Move the cursor to the top.
        et_notes.setSelection(0);
    }

    public void moveBottom(View view) {
        // Move the cursor to the bottom.
        et_notes.setSelection(et_notes.getText().length());
    }

    public void clear(View view) {
        // Clear the contents of the notes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, MyApp.darkMode ? R.style.DialogThemeDark : R.style.DialogThemeLight);
        builder.setTitle("Clear").setMessage("Are you sure you want to clear all text?")
                .setNegativeButton("No", (dialog, which) -> {
                })
                .setPositiveButton("Yes", (dialog, which) -> {
                    et_notes.setText("");
                    wordViewModel.isDirty = true;
                }).create().show();
    }

    /**
     * Placeholders are expanded back to the stored tags before writing, so the saved notes keep
     * the original HTML.
     */
    public void save(View view) {
        // Mark this as saved and not dirty so the user is not prompted to save again on exit.
        wordViewModel.isDirty = false;
        wordViewModel.saved = true;
        // Save the notes.
        // Links go back first, as an image inside a link was kept as a placeholder in it.
        String notes = revertLinks(et_notes.getText().toString(), 1);
        notes = revertLinks(notes, 0);
        wordViewModel.updateWordNotes(notes);
    }

    private void help(View v) {
        // Display a snackbar.
        Snackbar snackbar = Snackbar
                .make(findViewById(android.R.id.content), "Here you can type or paste notes for the word. " +
                        "You can also paste images or links (just do a long press on the image in the Links browser, and select 'Copy Image' or 'Copy Link')." +
                        "  The images will be displayed as <image#>. The links will be displayed as <link#>.\n\n" +
                        "You can also embed a video by pasting the code. For example, to embed a Yarn video, follow the directions on the Yarn website. Basically, you just have to copy the html code and paste it in the Notes.\n\n" +
                        "Adding notes and images, and doing your own research is a great way to help you have a deeper understanding of the word.\n\n"
                        , Snackbar.LENGTH_INDEFINITE)
                .setAction("OK", view -> {
                });
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(NotesActivity.this, R.color.colorPrimary));
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.shape_snack_bar_help, null);
        sbView.setBackground(drawable);
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setMaxLines(100);
        textView.setTextSize(16);
        snackbar.show();
    }

    private void saveOnExit() {
        // Leaves without asking when nothing is unsaved.
        if (wordViewModel.isDirty) {
            // Ask if they want to save before going back.
            AlertDialog.Builder dialog = new AlertDialog.Builder(NotesActivity.this,
                    MyApp.darkMode ? R.style.DialogThemeDark : R.style.DialogThemeLight);
            dialog.setTitle("You have made some changes.")
                    .setMessage("Would you like to save before exiting?")
                    .setNegativeButton("No", (dialog1, which) -> super.onBackPressed())
                    .setPositiveButton("Yes", (dialog12, which) -> {
                        // Save the notes.
                        String notes = revertLinks(et_notes.getText().toString(), 0);
                        notes = revertLinks(notes, 1);
                        Log.d(TAG, "saveOnExit: notes " + notes);
                        wordViewModel.updateWordNotes(notes);
                        wordViewModel.isDirty = false;
                        super.onBackPressed();
                    }).create().show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * This inflates the menu items for the toolbar.
     *
     * @param menu Menu to inflate
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu items in the action bar.
        getMenuInflater().inflate(R.menu.menu_simple, menu);
        return true;
    }

    /**
     * This sets the toolbar's actions.
     *
     * @param item MenuItem
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Test if the user selected the app bar up button.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through the same save prompt as Back.
                saveOnExit();
                break;
            case R.id.action_help:
                help(findViewById(android.R.id.content));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
