package com.tormetor.mywordlist.free.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.R;
import com.tormetor.mywordlist.free.db.dao.WordListDetailDao;
import com.tormetor.mywordlist.free.db.entity.WordListEntity;
import com.tormetor.mywordlist.free.model.MyWordGroupsViewModel;
import com.tormetor.mywordlist.free.ui.adapter.MyWordGroupsRecyclerViewAdapter;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Objects;
import java.util.Queue;

/**
 * This activity displays all the user's own word groups and implements helper methods related to operations on the
 * word groups, such as create a new word group, change name of a word group, remove a word group, and operations
 * related to displaying helpful information about the activity.
 */
public class MyWordGroupsActivity extends AppCompatActivity {
    private MyWordGroupsViewModel viewModel;
    private MyWordGroupsRecyclerViewAdapter mAdapter;
    private EditText et_list_name;
    private TextView tv_total_db_words;
    ProgressBar pb_spinning;
    LinearLayout ll_main;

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
        setContentView(R.layout.activity_my_word_groups);
        ll_main = findViewById(R.id.ll_main);
        ll_main.setVisibility(View.GONE);
        pb_spinning = findViewById(R.id.pb_spinning);
        pb_spinning.setVisibility(View.VISIBLE);
        // Find the toolbar view.
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        // Set the toolbar as the app bar.
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        // Set the title text.
        Objects.requireNonNull(getSupportActionBar()).setTitle("My Word Groups");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        et_list_name = findViewById(R.id.et_list_name);
        // Drops every comma from the inserted text, so a pasted "a,b" becomes "ab".
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            String blockCharacterSet = ",";
            if (source != null && source.toString().contains(blockCharacterSet)) {
                return source.toString().replace(blockCharacterSet, "");
            }
            return null;
        };
        // Set the max size of the word group name.
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(MyApp.MAX_LIST_NAME_SIZE);
        // Apply the filter to the name input so that the user cannot input invalid characters.
        et_list_name.setFilters(new InputFilter[]{filter, lengthFilter});
        tv_total_db_words = findViewById(R.id.tv_total_db_words);
        // The list is hidden and the spinner shown until the first word-list emission arrives; the
        // observer below reverses both.
        RecyclerView mRecyclerView = findViewById(R.id.my_word_groups_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // Use a linear layout manager.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Specify an adapter.
        mAdapter = new MyWordGroupsRecyclerViewAdapter(this, new ArrayList<>());
        // Set event handlers.
        mAdapter.setOnItemRemovedListener(item -> {
            // Delete all the word relationships to the word group.
            AlertDialog.Builder builder = new AlertDialog.Builder(this,
                    MyApp.darkMode ? R.style.DialogThemeDark : R.style.DialogThemeLight);
            // Deletion needs two separate confirmations; only the second "Yes" calls the view
            // model, and "No" at either step leaves the data unchanged.
            builder.setTitle("Delete Word Group").setMessage("Do you want to delete this word group and all of its words? \n\nNote: If a word in this group also belongs to another group, the word will not be deleted.")
                    .setNegativeButton("No", (dialog, id) -> dialog.cancel())
                    .setPositiveButton("Yes", (dialog, id) -> {
                        // User clicked OK button.
                        // Make sure they want to do this.
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(MyWordGroupsActivity.this,
                                MyApp.darkMode ? R.style.DialogThemeDark : R.style.DialogThemeLight);
                        builder1.setTitle("Delete this word group.").setMessage("You cannot undo this. Are you sure?")
                                .setNegativeButton("No", (dialog1, id1) -> dialog1.cancel())
                                .setPositiveButton("Yes", (dialog11, id12) -> viewModel.removeAllWordsFromWordList(item.id)).create().show();
                    }).create().show();
        });
        mAdapter.setOnItemChangedListener(item -> {
            // Rebuilds the entity with its existing create date and the current time as the
            // modified date; the id is copied over so the update targets the same row instead of a
            // new one.
            WordListEntity wordListEntity = new WordListEntity(item.name, item.wordListTypeId, item.createDate, new Date());
            wordListEntity.id = item.id;
            viewModel.updateWordList(wordListEntity);
        });
        mAdapter.setOnItemCreateListener(item -> {
            // Opens the new group with type 3, while a normal tap below passes type 1, so
            // ListContentActivity can tell the two entry paths apart.
            Intent myIntent = new Intent(this, ListContentActivity.class);
            myIntent.putExtra("mWordListId", item.id);
            myIntent.putExtra("wordListName", item.name);
            myIntent.putExtra("wordListTypeId", 3);
            startActivity(myIntent);
        });
        mAdapter.setOnItemClickListener((index, item) -> {
            // Go to word group.
            WordListDetailDao.WordListDetail listTag = (WordListDetailDao.WordListDetail) item.getTag();
            Intent myIntent = new Intent(this, ListContentActivity.class);
            myIntent.putExtra("mWordListId", listTag.id);
            myIntent.putExtra("wordListName", listTag.name);
            myIntent.putExtra("wordListTypeId", MyApp.WORD_LIST_CUSTOM);
            startActivity(myIntent);
        });
        mRecyclerView.setAdapter(mAdapter);
        // Get a new or existing ViewModel from the ViewModelProvider.
        viewModel = ViewModelProviders.of(this).get(MyWordGroupsViewModel.class);
        // Add an observer on the LiveData returned by getWordLists.
        // The onChanged() method fires when the observed data changes and the activity is
        // in the foreground.
        viewModel.getWordLists().observe(this, wordLists -> {
            // Runs on every change to the lists, so the list is redrawn each time, and the layout
            // is revealed on the first emission even when it is empty.
            mAdapter.notifyChanges(wordLists);
            ll_main.setVisibility(View.VISIBLE);
            pb_spinning.setVisibility(View.GONE);
        });
        viewModel.getTotalCount().observe(this, total -> {
            // A null count leaves the previous text shown rather than printing "null".
            if (total != null) {
                tv_total_db_words.setText(String.format(Locale.getDefault(), "%d", total));
            }
        });
        viewModel.setOnTaskCompletedListener((action, status) -> {
            // Only the "createCustomList" action shows feedback; completions of other actions are
            // ignored here.
            if (action.equals("createCustomList")) {
                if (status.success) {
                    Toast.makeText(this, "A new Word Group was created, go to 'My Word Groups' to view it. Tap the name label to rename it. ", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "Failed to add the Word Group.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Create a word group with name provided by user.
     *
     * @param view View
     */
    public void addWordList(View view) {
        // A name made only of whitespace counts as empty, yet a valid name is stored untrimmed,
        // leading and trailing spaces included.
        if (!et_list_name.getText().toString().trim().equals("")) {
            // Create a new wordList
            WordListEntity wordListEntity = new WordListEntity(et_list_name.getText().toString(), MyApp.WORD_LIST_CUSTOM, new Date(), new Date());
            viewModel.addWordList(wordListEntity);
            et_list_name.setText("");
            // The keyboard can only be hidden through a focused view's window token, so nothing is
            // done when no view has focus.
            View v = getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                Objects.requireNonNull(imm).hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            // This toast appears right after the request is queued, before the view model reports
            // whether the insert worked.
            Toast.makeText(MyWordGroupsActivity.this, "Created a new word group.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(MyWordGroupsActivity.this, "Enter a word group name.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Display instructions describing how the app works as a Snackbar.
     *
     * @param view View.
     */
    public void help(View view) {
        // Display a snackbar.
        String message = getString(R.string.my_word_groups_help_text1);
        Queue<String> messages = new LinkedList<>();
        messages.offer(message);
        displaySnack(messages, view);
    }

    public void displaySnack(Queue<String> messages, View view) {
        String actionText = "OK";
        // The button reads "OK" on the last message and "NEXT" while more remain queued; the count
        // is taken before poll() removes the current one.
        if (messages.size() == 1) {
            actionText = "OK";
        } else {
            actionText = "NEXT";
        }
        // poll() removes the current message, so an empty queue gives null and requireNonNull
        // throws; callers must pass at least one message.
        Snackbar snackbar = Snackbar.make(view, Objects.requireNonNull(messages.poll()), Snackbar.LENGTH_INDEFINITE)
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar transientBottomBar, int event) {
                        // Show the next message when the action button closed this one.
                        if (event == BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_ACTION && messages.size() > 0) {
                            displaySnack(messages, view);
                        }
                    }
                })
                .setAction(actionText, view1 -> {
                })
                .setActionTextColor(ContextCompat.getColor(view.getContext(), R.color.colorWhite))
                .addCallback(new Snackbar.Callback() {
                    @Override
                    //dismissed the snackbar
                    public void onDismissed(Snackbar snackbar, int event) {
                    }

                    @Override
                    //shown the snackbar
                    public void onShown(Snackbar snackbar) {
                    }
                });
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(MyWordGroupsActivity.this, R.color.colorPrimary));
        // This drawable replaces the background colour set just above.
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.shape_snack_bar_help, null);
        sbView.setBackground(drawable);
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        // Lifts the usual snackbar line limit so long help text is not cut off.
        textView.setMaxLines(100);
        textView.setTextSize(16);
        snackbar.show();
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
                // Up closes this screen rather than moving to a parent activity.
                finish();
                break;
            case R.id.action_help:
                help(findViewById(android.R.id.content));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
