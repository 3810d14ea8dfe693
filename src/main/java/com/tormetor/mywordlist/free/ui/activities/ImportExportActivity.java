/*
 * Runs three data operations from buttons: exporting a chosen report into getExternalFilesDir,
 * importing a text file picked with the system document picker, and restoring the backup zip kept
 * in getFilesDir. Each operation is handed to one BackupWorker. Its progress callbacks show and
 * advance the progress bar, and its completion callback writes the outcome into the result text.
 * Both group spinners are filled from the view model's custom word lists behind a placeholder
 * entry, so position 0 means no group and position n means the nth list.
 */
package com.tormetor.mywordlist.free.ui.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.R;
import com.tormetor.mywordlist.free.Util;
import com.tormetor.mywordlist.free.backup.BackupWorker;
import com.tormetor.mywordlist.free.db.entity.WordListEntity;
import com.tormetor.mywordlist.free.model.BackupRestoreViewModel;
import com.tormetor.mywordlist.free.model.TaskStatus;
import com.tormetor.mywordlist.free.ui.adapter.SpinnerAdapter;
import com.tormetor.mywordlist.free.ui.adapter.WordStatusSpinnerAdapter;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Exports the word reports into the app's external files folder, imports a tab-separated word
 * file, and restores the automatic backup (files/words.zip).
 */
public class ImportExportActivity extends AppCompatActivity {

    /**
     * Held around every backup, import and export, so that they never overlap on the same data.
     */
    public static final Object sDataLock = new Object();

    /**
     * Passed to startActivityForResult and checked again in onActivityResult, where the picked
     * file's Uri arrives.
     */
    private static final int REQUEST_IMPORT_FILE = 1;
    private static final String[] REPORTS = {"Words", "Words with details", "Words with details and notes", "Words with definitions"};
    /**
     * Rows follow REPORTS by position. Column 0 is the file for the unfiltered list, and column 1
     * is the file used when a group or a level filters it.
     */
    private static final String[][] REPORT_FILE_NAMES = {
            {MyApp.REPORT_WORDS_FILE_NAME, MyApp.REPORT_WORDS_BY_LIST_FILE_NAME},
            {MyApp.REPORT_WORDS_DETAILS_FILE_NAME, MyApp.REPORT_WORDS_DETAILS_BY_LIST_FILE_NAME},
            {MyApp.REPORT_BACKUP_WORDS_DETAILS_NOTES_FILE_NAME, MyApp.REPORT_WORDS_DETAILS_NOTES_BY_LIST_FILE_NAME},
            {MyApp.REPORT_WORDS_DEFINITIONS_FILE_NAME, MyApp.REPORT_WORDS_DEFINITIONS_BY_LIST_FILE_NAME}};
    /**
     * Position 0 turns the level filter off; positions 1 to 4 are passed on unchanged as status
     * ids.
     */
    private static final List<String> LEVELS = Arrays.asList("All levels", Util.WORD_STATUS_NEW_STR,
            Util.WORD_STATUS_LEARNING_STR, Util.WORD_STATUS_ADVANCED_STR, Util.WORD_STATUS_MASTERED_STR);

    private BackupWorker mBackupWorker;
    private Spinner mExportGroup;
    private Spinner mImportGroup;
    private ProgressBar mProgressBar;
    private TextView mResult;

    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        // Evaluated on every call; the dark style is applied over the base theme with force set,
        // so its attributes override.
        if (MyApp.darkMode) {
            theme.applyStyle(R.style.DarkModeTheme, true);
        }
        return theme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_export);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        // Non-null here because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setTitle("Import / Export");
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mProgressBar = findViewById(R.id.pb_progress);
        mResult = findViewById(R.id.tv_result);

        Spinner report = findViewById(R.id.sp_report);
        ArrayAdapter<String> reportAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_simple, REPORTS);
        reportAdapter.setDropDownViewResource(R.layout.spinner_item_simple_drop);
        report.setAdapter(reportAdapter);
        Spinner level = findViewById(R.id.sp_export_level);
        level.setAdapter(new WordStatusSpinnerAdapter(this, R.layout.spinner_item_simple, LEVELS));

        // The first entry of both group lists means no group.
        mExportGroup = findViewById(R.id.sp_export_group);
        mImportGroup = findViewById(R.id.sp_import_group);
        // Starts with only the placeholder until the view model delivers the lists.
        SpinnerAdapter exportGroups = new SpinnerAdapter(this, R.layout.spinner_item_simple, groupChoices("All my words", null));
        SpinnerAdapter importGroups = new SpinnerAdapter(this, R.layout.spinner_item_simple, groupChoices("Into no group", null));
        mExportGroup.setAdapter(exportGroups);
        mImportGroup.setAdapter(importGroups);
        // Both adapters are rebuilt on every change, with the placeholder kept first, so the
        // mapping in selectedGroupId stays right.
        ViewModelProviders.of(this).get(BackupRestoreViewModel.class).getCustomWordLists().observe(this, lists -> {
            exportGroups.notifyChanges(groupChoices("All my words", lists));
            importGroups.notifyChanges(groupChoices("Into no group", lists));
        });

        mBackupWorker = new BackupWorker(this);
        // Shows the bar and resets it to 0 of max; view changes go through runOnUiThread because
        // views may only be touched on the main thread.
        mBackupWorker.setOnTaskProgressSetMaxListener((task, max) -> runOnUiThread(() -> {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setMax(max);
            mProgressBar.setProgress(0);
        }));
        mBackupWorker.setOnTaskProgressUpdatedListener((task, progress) -> runOnUiThread(() -> mProgressBar.setProgress(progress)));
        mBackupWorker.setOnTaskCompletedListener(this::showResult);

        // Both spinners are read at click time, not when the listener is created.
        findViewById(R.id.btn_export).setOnClickListener(v -> export(report.getSelectedItemPosition(), level.getSelectedItemPosition()));
        findViewById(R.id.btn_import).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("text/*");
            startActivityForResult(intent, REQUEST_IMPORT_FILE);
        });
        findViewById(R.id.btn_restore).setOnClickListener(v -> confirmRestore());
    }

    private static List<WordListEntity> groupChoices(String noGroup, List<WordListEntity> lists) {
        List<WordListEntity> choices = new ArrayList<>();
        // The placeholder's id stays 0, but selectedGroupId never reads it.
        choices.add(new WordListEntity(noGroup, MyApp.WORD_LIST_CUSTOM, null, null));
        if (lists != null) choices.addAll(lists);
        return choices;
    }

    // The id of the chosen group, or null for the first entry.
    private static Integer selectedGroupId(Spinner spinner) {
        int position = spinner.getSelectedItemPosition();
        // getSelectedItemPosition is -1 when nothing is selected, which also gives null.
        return position <= 0 ? null : ((WordListEntity) spinner.getSelectedItem()).id;
    }

    // A group or a level makes it the filtered report.
    private void export(int report, int level) {
        Integer listId = selectedGroupId(mExportGroup);
        // Example: level position 3 gives status ids [3], while position 0 gives an empty list for
        // every level.
        List<Integer> statusIds = level == 0 ? Collections.emptyList() : Collections.singletonList(level);
        // Example: report 2 with no group and level 0 uses
        // REPORT_BACKUP_WORDS_DETAILS_NOTES_FILE_NAME; the same report with any group or level
        // uses REPORT_WORDS_DETAILS_NOTES_BY_LIST_FILE_NAME.
        String fileName = REPORT_FILE_NAMES[report][listId == null && statusIds.isEmpty() ? 0 : 1];
        mResult.setText("Exporting " + fileName + "…");
        synchronized (sDataLock) {
            // The target path is the app's external files folder plus the report's file name.
            mBackupWorker.writeReport(new File(getExternalFilesDir(null), fileName), listId, statusIds, fileName);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a result without a Uri returns without
        // touching the result text.
        if (requestCode != REQUEST_IMPORT_FILE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        try {
            // The lines are counted first: that is the progress bar's maximum.
            int lineCount = Util.getLineCount(getContentResolver().openInputStream(uri));
            // A fresh stream is opened so the import reads from the start of the file.
            InputStream stream = getContentResolver().openInputStream(uri);
            mResult.setText("Importing…");
            synchronized (sDataLock) {
                // The import group is read when the picked file comes back, not when the button
                // was tapped.
                mBackupWorker.importExternalFile(stream, selectedGroupId(mImportGroup), lineCount);
            }
        } catch (Exception e) {
            // Covers a file that cannot be opened and anything importExternalFile throws before it
            // returns.
            mResult.setText("The file could not be opened. " + e.getMessage());
        }
    }

    private void confirmRestore() {
        // Checked before the dialog, so confirmation is asked only when a backup zip exists.
        if (!new File(getFilesDir(), MyApp.BACKUP_ZIP_DATA_FILE_NAME).exists()) {
            mResult.setText("No backup was found. The app backs your words up automatically after it has been used for a while.");
            return;
        }
        new AlertDialog.Builder(this, MyApp.darkMode ? R.style.DialogThemeDark : R.style.DialogThemeLight)
                .setTitle("Restore the backup?")
                .setMessage("Your words and groups are restored from the automatic backup. Words you have now are kept and updated.")
                .setNegativeButton("No", null)
                .setPositiveButton("Restore", (dialog, which) -> {
                    // Runs only for Restore; No has no listener and just dismisses the dialog.
                    mResult.setText("Restoring…");
                    synchronized (sDataLock) {
                        mBackupWorker.restoreBackupZipFile();
                    }
                })
                .show();
    }

    private void showResult(String task, TaskStatus status) {
        // INVISIBLE, unlike GONE, keeps the bar's space in the layout.
        mProgressBar.setVisibility(View.INVISIBLE);
        if (!status.success) {
            mResult.setText(status.errorMessage);
        } else if (status.filePath != null) {
            mResult.setText(status.successMessage + "\n" + status.filePath);
        } else {
            mResult.setText(status.successMessage);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's navigation arrow arrives as android.R.id.home and closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
