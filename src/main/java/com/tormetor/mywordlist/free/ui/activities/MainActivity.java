/*
 * Runs the app's launcher screen: when the dictionary data files are missing, it first copies them
 * out of the expansion file behind a blocking progress dialog, and only after that builds the
 * three tab panels and their view models. Each panel pairs a RecyclerView adapter with a LiveData
 * observer. Its search controls change a SearchParams object and hand it back to the view model to
 * run the query again. The mListsReady flag marks that setup has finished, and onPause,
 * searchRedirectWord and the display dialog check it before touching the lists. Saved scroll
 * positions and the pending redirect word pass through static fields of MyApp.
 */
package com.tormetor.mywordlist.free.ui.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.tormetor.mywordlist.free.FileCopyWorker;
import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.R;
import com.tormetor.mywordlist.free.Util;
import com.tormetor.mywordlist.free.backup.BackupWorker;
import com.tormetor.mywordlist.free.db.dao.WordListDetailDao;
import com.tormetor.mywordlist.free.db.entity.CheckedItemEntity;
import com.tormetor.mywordlist.free.db.entity.DictWordExtraEntity;
import com.tormetor.mywordlist.free.db.entity.SearchParams;
import com.tormetor.mywordlist.free.db.entity.WordEntity;
import com.tormetor.mywordlist.free.model.DictWordSearchViewModel;
import com.tormetor.mywordlist.free.model.SearchParamsViewModel;
import com.tormetor.mywordlist.free.model.StudyListsViewModel;
import com.tormetor.mywordlist.free.model.WordSearchViewModel;
import com.tormetor.mywordlist.free.ui.adapter.CheckboxRecyclerViewAdapter;
import com.tormetor.mywordlist.free.ui.adapter.DictWordRecyclerViewAdapter;
import com.tormetor.mywordlist.free.ui.adapter.StudyListsRecyclerViewAdapter;
import com.tormetor.mywordlist.free.ui.adapter.WordRecyclerViewAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The launcher. On the first run it unpacks the dictionary data from the store's expansion file.
 * Then it shows three tabs: the user's words, the dictionary and the predefined study lists; its
 * menu leads to the screens that have no other way in.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Name of the file that installDataFiles looks for in getObbDir().
     */
    private static final String OBB_FILE_NAME = "main.86.com.tormetor.mywordlist.free.obb";
    /**
     * Index of the dictionary tab. It must match the order of mTabPanels and of the tabs in the
     * layout, because showTab uses the tab position as an index into the panel list.
     */
    private static final int TAB_DICTIONARY = 1;

    private WordSearchViewModel mWordSearchViewModel;
    private DictWordSearchViewModel mDictWordSearchViewModel;
    /**
     * Obtained once from each view model's getSearchParams. The controls change these objects and
     * then pass them to setSearchParams to run the search again.
     */
    private SearchParams mWordSearchParams;
    private SearchParams mDictSearchParams;
    /**
     * Panels indexed by tab position: 0 is my words, 1 is the dictionary and 2 is the study lists.
     */
    private List<View> mTabPanels;
    private RecyclerView mWordsRecyclerView;
    private RecyclerView mDictRecyclerView;
    /**
     * Becomes true once onDataReady has built all three panels. Until then the RecyclerViews and
     * view models are null, which is why onPause, searchRedirectWord and the display dialog check
     * this flag first.
     */
    private boolean mListsReady = false;

    @Override
    public Resources.Theme getTheme() {
        // When MyApp.darkMode is set, each call layers the dark style over the theme, so
        // resolveAttribute in onCreate, the views and the dialogs all see the dark colours. A
        // change of the flag shows only after recreate().
        Resources.Theme theme = super.getTheme();
        if (MyApp.darkMode) {
            theme.applyStyle(R.style.DarkModeTheme, true);
        }
        return theme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);

        // The adapters and charts draw plain text in this colour.
        TypedValue typedValue = new TypedValue();
        // resolveAttribute yields the resource id of a colour state list, and its default colour
        // is what gets stored. This runs after setContentView, so it reads the theme with any dark
        // style already applied.
        getTheme().resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
        MyApp.DEFAULT_TEXT_COLOR = getResources().getColorStateList(typedValue.resourceId, getTheme()).getDefaultColor();

        mTabPanels = new ArrayList<>();
        mTabPanels.add(findViewById(R.id.ll_my_words));
        mTabPanels.add(findViewById(R.id.ll_dictionary));
        mTabPanels.add(findViewById(R.id.rv_study_lists));
        TabLayout tabs = findViewById(R.id.tabs);
        // Only a change of selection matters: it shows the tab's panel and records whether the
        // dictionary is the active tab.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // A new user has no words yet, so the first run opens on the dictionary.
        if (MyApp.getInstance().getDictSearchChecked() || MyApp.isFirstRun) {
            // select() fires onTabSelected, which shows the dictionary panel and stores the
            // dictionary flag through showTab.
            tabs.getTabAt(TAB_DICTIONARY).select();
        }

        if (MyApp.isUpgrade) {
            // The flag is cleared before the screen opens, so a later onCreate in the same
            // process, such as after recreate(), does not open it again.
            MyApp.isUpgrade = false;
            startActivity(new Intent(this, WhatsNewActivity.class));
        }

        // The database must not be opened before the first run has copied it into place.
        if (MyApp.dataFilesExist()) {
            onDataReady();
        } else {
            installDataFiles();
        }
    }

    /**
     * Shows the panel at this position and hides the others with GONE, so they take no space.
     * Position 1 stores the dictionary flag as true, while 0 and 2 store false; onCreate reads
     * that flag to choose the starting tab.
     */
    private void showTab(int position) {
        for (int i = 0; i < mTabPanels.size(); i++) {
            mTabPanels.get(i).setVisibility(i == position ? View.VISIBLE : View.GONE);
        }
        MyApp.getInstance().setDictSearchChecked(position == TAB_DICTIONARY);
    }

    // Unpacks the expansion file the store put in the OBB folder.
    private void installDataFiles() {
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_file_copy_wait, null);
        ProgressBar progressBar = dialogLayout.findViewById(R.id.pb_copy_file);
        TextView tvProgress = dialogLayout.findViewById(R.id.tv_progress);
        progressBar.setMax(100);
        tvProgress.setText("Preparing the dictionary…");
        // The dialog cannot be cancelled, so the screen stays blocked until the copy reports
        // either success or failure.
        AlertDialog dialog = new AlertDialog.Builder(this, MyApp.darkMode ? R.style.DialogThemeDark : R.style.DialogThemeLight)
                .setView(dialogLayout)
                .setCancelable(false)
                .create();
        dialog.show();

        FileCopyWorker fileCopyWorker = new FileCopyWorker();
        fileCopyWorker.setOnTaskProgressUpdatedListener((task, progress) -> {
            // Progress is capped at 100 for both the bar and the label, so a reported 105 shows as
            // 100%.
            progressBar.setProgress(Math.min(progress, 100));
            tvProgress.setText(String.format(Locale.getDefault(), "Preparing the dictionary… %d%%", Math.min(progress, 100)));
        });
        fileCopyWorker.setOnTaskCompletedListener((task, result) -> {
            dialog.dismiss();
            // On success, initDataFiles runs before onDataReady builds the view models, and a
            // restore is offered afterwards. On failure the error message is shown, and OK closes
            // the activity, since the tabs cannot work without the data.
            if (result.success) {
                MyApp.getInstance().initDataFiles();
                onDataReady();
                offerRestore();
            } else {
                new AlertDialog.Builder(this, MyApp.darkMode ? R.style.DialogThemeDark : R.style.DialogThemeLight)
                        .setMessage(result.errorMessage)
                        .setPositiveButton("OK", (d, which) -> finish())
                        .setCancelable(false)
                        .show();
            }
        });
        // Passes the OBB directory and file name together with the MyApp target files and the
        // external files directory. The two listeners above receive the progress and the result.
        fileCopyWorker.copyFiles(getObbDir(), OBB_FILE_NAME, MyApp.defFile, MyApp.defXFile, MyApp.wordXFile,
                MyApp.wordFile, getExternalFilesDir(null), MyApp.dbFile, MyApp.sentFile);
    }

    // After a reinstall the system may have brought back the automatic backup of the words.
    private void offerRestore() {
        // Asks only while the first-run flag still allows it and a backup zip exists in the
        // internal files directory. The flag is cleared before the dialog shows, so the question
        // is asked a single time.
        if (!MyApp.firstRun_showRestoreDialog
                || !new File(getFilesDir(), MyApp.BACKUP_ZIP_DATA_FILE_NAME).exists()) {
            return;
        }
        MyApp.firstRun_showRestoreDialog = false;
        new AlertDialog.Builder(this, MyApp.darkMode ? R.style.DialogThemeDark : R.style.DialogThemeLight)
                .setTitle("A backup of your words was found.")
                .setMessage("Would you like to restore your words and groups?")
                .setNegativeButton("No", null)
                .setPositiveButton("Restore", (dialog, which) -> {
                    BackupWorker backupWorker = new BackupWorker(this);
                    // The restore reports through the completion listener, which shows the
                    // status's success or error message as a toast.
                    backupWorker.setOnTaskCompletedListener((task, status) -> Toast.makeText(this,
                            status.success ? status.successMessage : status.errorMessage, Toast.LENGTH_LONG).show());
                    backupWorker.restoreBackupZipFile();
                })
                .show();
    }

    private void onDataReady() {
        if (MyApp.isFirstRun) {
            // Writing FIRSTRUN as false makes later launches read as not first runs; apply() saves
            // the value asynchronously. MyApp.isFirstRun itself is not changed here.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean("FIRSTRUN", false);
            editor.apply();
        }
        // setupMyWords has to come before the dictionary's add button can work, because
        // addDictionaryWord calls mWordSearchViewModel. The redirect lookup runs last, once every
        // list exists.
        setupMyWords();
        setupDictionary();
        setupStudyLists();
        mListsReady = true;
        searchRedirectWord();
    }

    private void setupMyWords() {
        // The view model is scoped to this activity, so the same instance and its params are
        // returned again after recreate().
        mWordSearchViewModel = ViewModelProviders.of(this).get(WordSearchViewModel.class);
        mWordSearchParams = mWordSearchViewModel.getSearchParams();

        WordRecyclerViewAdapter adapter = new WordRecyclerViewAdapter(new ArrayList<>(), null);
        adapter.setOnItemClickedListener(word -> openWord(word.name));
        // Row callbacks change the entity in place and write it back with updateWord.
        adapter.setOnItemStatusChangedListener((word, statusId) -> {
            word.statusId = statusId;
            mWordSearchViewModel.updateWord(word);
        });
        adapter.setOnItemFavoriteClickedListener((word, favorite) -> {
            word.favorite = favorite;
            mWordSearchViewModel.updateWord(word);
        });
        adapter.setOnItemRemovedListener(word -> {
            // When delete confirmation is on, the word is deleted only after Yes; otherwise it is
            // deleted at once.
            if (MyApp.deleteConfirmation) {
                new AlertDialog.Builder(this, MyApp.darkMode ? R.style.DialogThemeDark : R.style.DialogThemeLight)
                        .setTitle("Delete \"" + word.name + "\"?")
                        .setMessage("The word will also be removed from any groups it belongs to.")
                        .setNegativeButton("No", null)
                        .setPositiveButton("Yes", (dialog, which) -> mWordSearchViewModel.deleteWord(word))
                        .show();
            } else {
                mWordSearchViewModel.deleteWord(word);
            }
        });
        mWordsRecyclerView = findViewById(R.id.rv_words);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mWordsRecyclerView.setLayoutManager(layoutManager);
        mWordsRecyclerView.setAdapter(adapter);
        mWordSearchViewModel.getWordList().observe(this, words -> {
            adapter.notifyChanges(words);
            // Every new list, including the result of a new search, scrolls back to the position
            // that onPause saved in MyApp, so returning from another screen keeps the user's
            // place.
            layoutManager.scrollToPositionWithOffset(MyApp.wordRecyclerViewIndex, MyApp.wordRecyclerViewTop);
        });

        TextView wordsCount = findViewById(R.id.tv_words_count);
        mWordSearchViewModel.getWordsCount().observe(this, count ->
                wordsCount.setText(String.format(Locale.getDefault(), "%d words", count == null ? 0 : count)));

        onTextChanged(findViewById(R.id.et_search_words), text -> {
            // Each edit stores the raw, untrimmed text in the params and runs the search again.
            mWordSearchParams.setSearchText(text);
            searchMyWords();
        });
        onItemSelected(findViewById(R.id.sp_sort_words), SearchParams.orderByWordListArray, position -> {
            mWordSearchParams.setOrderBy(position);
            searchMyWords();
        });
        onItemSelected(findViewById(R.id.sp_level_words), SearchParams.wordStatusIdOptionalArray, position -> {
            // The position is compared with the status constants, so at most one status flag is
            // set. A position that matches none of them clears all four.
            mWordSearchParams.setNewChecked(position == Util.WORD_STATUS_NEW);
            mWordSearchParams.setLearningChecked(position == Util.WORD_STATUS_LEARNING);
            mWordSearchParams.setAdvancedChecked(position == Util.WORD_STATUS_ADVANCED);
            mWordSearchParams.setMasteredChecked(position == Util.WORD_STATUS_MASTERED);
            searchMyWords();
        });
        onItemSelected(findViewById(R.id.sp_favorite_words), SearchParams.favoriteArray, position -> {
            // Position 1 sets favourite only and position 2 sets not-favourite only. Any other
            // position, such as 0, clears both.
            mWordSearchParams.setFavoriteChecked(position == 1);
            mWordSearchParams.setNotFavoriteChecked(position == 2);
            searchMyWords();
        });
        findViewById(R.id.btn_groups_filter).setOnClickListener(v -> showGroupFilterDialog());
    }

    private void searchMyWords() {
        // All the word filters end here, each passing the same params object back to the view
        // model.
        mWordSearchViewModel.setSearchParams(mWordSearchParams);
    }

    // The group filter: words of any checked group, or of all of them.
    private void showGroupFilterDialog() {
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_group_filter, null);
        CheckBox andGroups = dialogLayout.findViewById(R.id.chk_and_groups);
        andGroups.setChecked(mWordSearchParams.getANDGroupChecked());
        RecyclerView groups = dialogLayout.findViewById(R.id.rv_groups);
        groups.setLayoutManager(new LinearLayoutManager(this));
        CheckboxRecyclerViewAdapter adapter = new CheckboxRecyclerViewAdapter(new ArrayList<>());
        groups.setAdapter(adapter);
        LiveData<List<CheckedItemEntity>> groupNames = ViewModelProviders.of(this).get(SearchParamsViewModel.class).getCustomWordListsChecked();
        // The group names are read only once: the observer removes itself on the first value, so
        // later database changes cannot undo checks the user has made while the dialog is open.
        groupNames.observe(this, new Observer<List<CheckedItemEntity>>() {
            @Override
            public void onChanged(List<CheckedItemEntity> names) {
                groupNames.removeObserver(this);
                for (CheckedItemEntity name : names) {
                    // A group starts checked when its id appears in the current params. For n
                    // groups and m checked names, this compares n times m pairs.
                    for (CheckedItemEntity checked : mWordSearchParams.getCheckedListNames()) {
                        if (checked.id == name.id) name.setChecked(true);
                    }
                }
                adapter.notifyChanges(names);
            }
        });
        new AlertDialog.Builder(this, MyApp.darkMode ? R.style.DialogThemeDark : R.style.DialogThemeLight)
                .setTitle("Show the words of these groups")
                .setView(dialogLayout)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("OK", (dialog, which) -> {
                    // OK replaces the checked groups and the AND flag, then searches again. Cancel
                    // leaves the params as they were.
                    mWordSearchParams.setCheckedListNames(adapter.getCheckedListNames());
                    mWordSearchParams.setANDGroupChecked(andGroups.isChecked());
                    searchMyWords();
                })
                .show();
    }

    private void setupDictionary() {
        mDictWordSearchViewModel = ViewModelProviders.of(this).get(DictWordSearchViewModel.class);
        mDictSearchParams = mDictWordSearchViewModel.getSearchParams();

        DictWordRecyclerViewAdapter adapter = new DictWordRecyclerViewAdapter(new ArrayList<>());
        // Tapping a row opens it the same way as a saved word, and the add button copies it into
        // the user's words.
        adapter.setOnItemClickedListener(dictWord -> openWord(dictWord.name));
        adapter.setOnItemAddedListener(this::addDictionaryWord);
        mDictRecyclerView = findViewById(R.id.rv_dict_words);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mDictRecyclerView.setLayoutManager(layoutManager);
        mDictRecyclerView.setAdapter(adapter);
        mDictWordSearchViewModel.getWordList().observe(this, words -> {
            adapter.notifyChanges(words);
            layoutManager.scrollToPositionWithOffset(MyApp.dictWordRecyclerViewIndex, MyApp.dictWordRecyclerViewTop);
        });

        // The text passed to the listener is ignored because searchDictionary reads the field
        // itself. This path also serves the setText call in searchRedirectWord.
        onTextChanged(findViewById(R.id.et_search_dict), text -> searchDictionary());
        onItemSelected(findViewById(R.id.sp_sort_dict), SearchParams.orderByDictArray, position -> {
            mDictSearchParams.setOrderBy(position);
            searchDictionary();
        });
    }

    // With nothing typed the whole dictionary is listed: the search becomes the wildcard "*".
    private void searchDictionary() {
        String text = ((EditText) findViewById(R.id.et_search_dict)).getText().toString().trim();
        // Empty or blank input, for example "   " trimmed to "", gives search type 3 with the text
        // "*". Any other input gives type 0 with the trimmed text, so "cat " searches for "cat".
        mDictSearchParams.setSearchType(text.isEmpty() ? 3 : 0);
        mDictSearchParams.setSearchText(text.isEmpty() ? "*" : text);
        mDictWordSearchViewModel.setSearchParams(mDictSearchParams);
    }

    private void addDictionaryWord(DictWordExtraEntity dictWord) {
        // The new word carries the current time in both date fields and starts with status new.
        // The toast appears right after addWord is called.
        mWordSearchViewModel.addWord(new WordEntity(dictWord.name, null, new Date(), null, new Date(), null,
                0, null, 0, Util.WORD_STATUS_NEW));
        Toast.makeText(this, "\"" + dictWord.name + "\" was added to your words.", Toast.LENGTH_SHORT).show();
    }

    private void setupStudyLists() {
        StudyListsViewModel viewModel = ViewModelProviders.of(this).get(StudyListsViewModel.class);
        StudyListsRecyclerViewAdapter adapter = new StudyListsRecyclerViewAdapter(new ArrayList<>());
        adapter.setOnItemClickListener((position, v) -> {
            // The clicked row's tag holds its WordListDetail. Its id and name go to
            // ListContentActivity, marked as a predefined list.
            WordListDetailDao.WordListDetail list = (WordListDetailDao.WordListDetail) v.getTag();
            Intent intent = new Intent(this, ListContentActivity.class);
            intent.putExtra("mWordListId", list.id);
            intent.putExtra("wordListName", list.name);
            intent.putExtra("wordListTypeId", MyApp.WORD_LIST_PREDEFINED);
            startActivity(intent);
        });
        // Creating a custom group from a study list reports through the view model's completion
        // listener, which shows a toast for success or failure.
        adapter.setOnItemCreateCustomListener(list -> viewModel.createCustomList(list.id, list.name));
        viewModel.setOnTaskCompletedListener((task, status) -> Toast.makeText(this, status.success
                ? "A new Word Group was created, go to 'My Word Groups' to view it. Tap the name label to rename it. "
                : "Failed to add the Word Group.", Toast.LENGTH_LONG).show());
        RecyclerView recyclerView = findViewById(R.id.rv_study_lists);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        viewModel.getWordLists().observe(this, adapter::notifyChanges);
    }

    // A word that WordActivity could not open is looked up here, once.
    private void searchRedirectWord() {
        // Runs from both onDataReady and onResume. On a first run, onResume comes before the copy
        // finishes, so mListsReady holds the lookup back until the lists exist. Selecting the tab
        // shows the dictionary panel, and setText fires the TextWatcher, which runs
        // searchDictionary; clearing the word stops the lookup from repeating.
        if (MyApp.redirectWord != null && mListsReady) {
            ((TabLayout) findViewById(R.id.tabs)).getTabAt(TAB_DICTIONARY).select();
            ((EditText) findViewById(R.id.et_search_dict)).setText(MyApp.redirectWord);
            MyApp.redirectWord = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        searchRedirectWord();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This runs only after setup, because the RecyclerViews are null before onDataReady. For
        // example, if item 12 is first and its top sits 30 px above the top padding, index 12 and
        // top -30 are saved, and the list observers pass both to scrollToPositionWithOffset.
        if (mListsReady) {
            MyApp.wordRecyclerViewIndex = firstVisible(mWordsRecyclerView);
            MyApp.wordRecyclerViewTop = firstVisibleTop(mWordsRecyclerView);
            MyApp.dictWordRecyclerViewIndex = firstVisible(mDictRecyclerView);
            MyApp.dictWordRecyclerViewTop = firstVisibleTop(mDictRecyclerView);
        }
    }

    private static int firstVisible(RecyclerView recyclerView) {
        // findFirstVisibleItemPosition returns -1 (NO_POSITION) on an empty list, and the clamp
        // turns that into 0, which is a valid scroll target.
        return Math.max(0, ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
    }

    private static int firstVisibleTop(RecyclerView recyclerView) {
        // Child 0 is the first attached view, and its top is measured from the list's edge, so the
        // top padding is subtracted. A list with no children gives 0.
        View first = recyclerView.getChildAt(0);
        return first == null ? 0 : first.getTop() - recyclerView.getPaddingTop();
    }

    private void openWord(String word) {
        // WordActivity receives the word's name as the "word" extra; both the word list and the
        // dictionary list open words this way.
        Intent intent = new Intent(this, WordActivity.class);
        intent.putExtra("word", word);
        startActivity(intent);
    }

    private interface TextListener {
        void onText(String text);
    }

    private static void onTextChanged(EditText editText, TextListener listener) {
        // Only afterTextChanged forwards anything. It passes the full text on every change,
        // including changes made by setText.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                listener.onText(s.toString());
            }
        });
    }

    private interface PositionListener {
        void onPosition(int position);
    }

    // Fills the spinner; the first selection runs the listener too, which starts the search.
    private void onItemSelected(Spinner spinner, String[] items, PositionListener listener) {
        // The order of items decides the positions the listener receives.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item_simple, items);
        adapter.setDropDownViewResource(R.layout.spinner_item_simple_drop);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listener.onPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    // The display preferences of the word lists.
    private void showDisplaySettingsDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_main_settings, null);
        // Each box starts with the current MyApp value. Toggling a box saves the value under its
        // key and updates MyApp at once. The dark mode box also recreates the activity, so the
        // getTheme override picks up the new flag.
        bindPreference(view, R.id.chk_dark_mode, "darkMode", MyApp.darkMode, checked -> {
            MyApp.darkMode = checked;
            recreate();
        });
        bindPreference(view, R.id.chk_change_word_color, "changeWordColor", MyApp.changeWordColor, checked -> MyApp.changeWordColor = checked);
        bindPreference(view, R.id.chk_hide_mastered, "hideMastered", MyApp.hideMastered, checked -> MyApp.hideMastered = checked);
        bindPreference(view, R.id.chk_show_level_dropdown, "showLevelDropdown", MyApp.showLevelDropdown, checked -> MyApp.showLevelDropdown = checked);
        bindPreference(view, R.id.chk_show_favorite_button, "showFavoriteButton", MyApp.showFavoriteButton, checked -> MyApp.showFavoriteButton = checked);
        bindPreference(view, R.id.chk_show_delete_button, "showDeleteButton", MyApp.showDeleteButton, checked -> MyApp.showDeleteButton = checked);
        bindPreference(view, R.id.chk_delete_confirmation, "deleteConfirmation", MyApp.deleteConfirmation, checked -> MyApp.deleteConfirmation = checked);
        new AlertDialog.Builder(this, MyApp.darkMode ? R.style.DialogThemeDark : R.style.DialogThemeLight)
                .setTitle("Display")
                .setView(view)
                .setPositiveButton("OK", null)
                .setOnDismissListener(dialog -> {
                    // Closing the dialog passes the word params to the view model again, so the
                    // word list is searched with the new options. Before the data is ready there
                    // is no view model to call.
                    if (mListsReady) searchMyWords();
                })
                .show();
    }

    private interface CheckedListener {
        void onChecked(boolean checked);
    }

    private void bindPreference(View view, int checkBoxId, String key, boolean value, CheckedListener listener) {
        CheckBox checkBox = view.findViewById(checkBoxId);
        checkBox.setChecked(value);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Each toggle saves the new state under the given key in the default
            // SharedPreferences, then passes it to the listener.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(key, isChecked).apply();
            listener.onChecked(isChecked);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_paste:
                // WordActivity opens with need_paste set to true instead of a word name.
                startActivity(new Intent(this, WordActivity.class).putExtra("need_paste", true));
                return true;
            case R.id.action_word_groups:
                startActivity(new Intent(this, MyWordGroupsActivity.class));
                return true;
            case R.id.action_word_finder:
                startActivity(new Intent(this, WordFinderActivity.class));
                return true;
            case R.id.action_flashcards:
                startActivity(new Intent(this, FlashcardSetupActivity.class));
                return true;
            case R.id.action_stats:
                startActivity(new Intent(this, StatsActivity.class));
                return true;
            case R.id.action_history:
                startActivity(new Intent(this, HistoryActivity.class));
                return true;
            case R.id.action_display_settings:
                showDisplaySettingsDialog();
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_import_export:
                startActivity(new Intent(this, ImportExportActivity.class));
                return true;
            case R.id.action_whats_new:
                startActivity(new Intent(this, WhatsNewActivity.class));
                return true;
        }
        // Items not handled here go to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
