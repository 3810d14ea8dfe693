/*
 * Loads the page from the url extra into a JavaScript-enabled WebView and turns a long press on an
 * image or link into a small HTML snippet. The snippet feeds a choice dialog. Copying to the
 * clipboard is always offered. Adding to the notes is offered only when the wordId extra gave a
 * WordViewModel whose observer has filled mWord, and MyApp.showAddNotesDialog is on; that path
 * appends the snippet and an optional note through updateWordNotes.
 */
package com.tormetor.mywordlist.free.ui.activities;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.R;
import com.tormetor.mywordlist.free.db.entity.WordEntity;
import com.tormetor.mywordlist.free.model.WordViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-app browser for the word's links (extras url and wordId, 0 for a dictionary-only word).
 * A long press on an image or a link offers to copy it as HTML, ready to paste in the notes, and,
 * for a saved word with the add-notes option on, to add it to the word's notes with a note.
 */
public class WebViewActivity extends AppCompatActivity {

    /**
     * Both stay null when wordId is 0, and mWord also stays null until the first value arrives
     * from the database. offerImageOrLink checks mWord before it offers the notes.
     */
    private WordViewModel mWordViewModel;
    private WordEntity mWord;

    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        if (MyApp.darkMode) {
            theme.applyStyle(R.style.DarkModeTheme, true);
        }
        return theme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        int wordId = getIntent().getIntExtra("wordId", 0);
        if (wordId != 0) {
            mWordViewModel = ViewModelProviders.of(this).get(WordViewModel.class);
            mWordViewModel.setWordId(wordId);
            mWordViewModel.getWord().observe(this, word -> mWord = word);
        }

        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setOnLongClickListener(v -> {
            WebView.HitTestResult hit = webView.getHitTestResult();
            String url = hit.getExtra();
            // getExtra holds the image or link URL. A null value, or any other hit type such as
            // plain text, returns false so the WebView's own long-press handling runs.
            if (url == null) return false;
            boolean image = hit.getType() == WebView.HitTestResult.IMAGE_TYPE
                    || hit.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE;
            if (!image && hit.getType() != WebView.HitTestResult.SRC_ANCHOR_TYPE) return false;
            // A link to u becomes <a href="u">u</a> and an image becomes <img src="u">; the URL is
            // inserted unchanged.
            offerImageOrLink(image ? "<img src=\"" + url + "\">" : "<a href=\"" + url + "\">" + url + "</a>", image);
            return true;
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    private void offerImageOrLink(String html, boolean image) {
        List<String> choices = new ArrayList<>();
        choices.add(image ? "Copy Image" : "Copy Link");
        if (MyApp.showAddNotesDialog && mWord != null) {
            choices.add("Add to notes");
        }
        new AlertDialog.Builder(this, MyApp.darkMode ? R.style.DialogThemeDark : R.style.DialogThemeLight)
                .setItems(choices.toArray(new String[0]), (dialog, which) -> {
                    // Index 0 is always the copy entry. Index 1 exists only when "Add to notes"
                    // was added above.
                    if (which == 0) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), html));
                        Toast.makeText(this, "Copied. Paste it in the word's notes.", Toast.LENGTH_SHORT).show();
                    } else {
                        showAddNoteDialog(html);
                    }
                })
                .show();
    }

    private void showAddNoteDialog(String html) {
        EditText note = new EditText(this);
        note.setHint("Note (optional)");
        new AlertDialog.Builder(this, MyApp.darkMode ? R.style.DialogThemeDark : R.style.DialogThemeLight)
                .setTitle("Add a note to image")
                .setView(note)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Add", (dialog, which) -> {
                    // Existing notes get a newline before the HTML, and the note follows on its
                    // own line. For example, notes "old", HTML <img src="u"> and note "cat" give
                    // "old\n<img src="u">\ncat". Null or empty notes start directly with the HTML.
                    String notes = mWord.notes == null || mWord.notes.isEmpty() ? "" : mWord.notes + "\n";
                    notes += html;
                    if (note.getText().length() > 0) {
                        notes += "\n" + note.getText();
                    }
                    mWordViewModel.updateWordNotes(notes);
                    Toast.makeText(this, "Added to the notes.", Toast.LENGTH_SHORT).show();
                })
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
