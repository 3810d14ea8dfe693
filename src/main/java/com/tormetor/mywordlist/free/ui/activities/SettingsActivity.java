/*
 * Drives the settings screen: it loads saved options from the static fields of MyApp into
 * checkboxes, radio groups and a language spinner, and writes each change back to default
 * SharedPreferences or MyApp setters at once. The notification radio group also stops, restarts or
 * cancels the clipboard watcher service and its notifications. A help menu item shows a chain of
 * Snackbar messages. When the installed database version differs from the latest one, a data
 * upgrade runs in order: confirm, query Firestore for the file list, download missing files to
 * temporary paths, rename them, then bulk-insert words from insert.txt with a shared progress
 * dialog.
 */
package com.tormetor.mywordlist.free.ui.activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProviders;

import com.tormetor.mywordlist.free.CBWatcherService;
import com.tormetor.mywordlist.free.DownloadWorker;
import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.R;
import com.tormetor.mywordlist.free.Util;
import com.tormetor.mywordlist.free.db.entity.DownloadInfo;
import com.tormetor.mywordlist.free.db.entity.LanguageEntity;
import com.tormetor.mywordlist.free.model.HistoryViewModel;
import com.tormetor.mywordlist.free.model.SettingsViewModel;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;

import static com.tormetor.mywordlist.free.MyApp.darkMode;
import static com.tormetor.mywordlist.free.MyApp.notificationsInTest;

/**
 * Fields shared by the upgrade chain: startDownload creates the dialog, bar and label, and
 * downloadFile, insertWordsInWordDictTable and insertDictWordRecordsFromFile use them, so those
 * steps must only run after startDownload has built them.
 */
public class SettingsActivity extends AppCompatActivity {
    private static final String TAG = "MWL";
    private HistoryViewModel viewModel;
    /**
     * Filled from the package manager at the end of onCreate; it stays null if the lookup throws
     * NameNotFoundException.
     */
    String currentVersion;

    /**
     * Temporary paths ("...-tmp") of downloads that have finished in the current upgrade; once its
     * size equals mTotalFilesToDownload, the files are renamed and the insert step starts.
     */
    List<String> mDownloadedFiles = new ArrayList<>();
    /**
     * Counts downloads started in the current attempt; downloadFile increments it once per call
     * and startDownload resets it to zero.
     */
    private int mTotalFilesToDownload;
    private AlertDialog downloadFileDialog;
    private ProgressBar pb_download_file;
    private TextView tv_progress;

    /**
     * Layers DarkModeTheme over the base theme when the global darkMode flag is set; the true
     * argument lets its attributes override ones already in the theme.
     */
    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        if (darkMode) {
            theme.applyStyle(R.style.DarkModeTheme, true);
        }
        return theme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        Log.d(TAG, "Settings onCreate: ");

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        myToolbar.setNavigationIcon(R.drawable.ic_arrow);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Settings");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        viewModel = ViewModelProviders.of(this).get(HistoryViewModel.class);

        // Each checkbox below follows the same pattern: it is seeded from a MyApp static, then on
        // change it writes the key with apply(), which saves in the background, and also updates
        // the static so other screens see the new value without rereading preferences.
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        CheckBox chkTrackHistory = findViewById(R.id.chk_track_history);
        chkTrackHistory.setChecked(MyApp.trackHistory);
        chkTrackHistory.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor ed = mPrefs.edit();
            ed.putBoolean("trackHistory", isChecked);
            ed.apply();
            MyApp.trackHistory = isChecked;
        });

        CheckBox chkSetGoals = findViewById(R.id.chkSetGoals);
        chkSetGoals.setChecked(MyApp.setGoals);
        chkSetGoals.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor ed = mPrefs.edit();
            ed.putBoolean("setGoals", isChecked);
            ed.apply();
            MyApp.setGoals = isChecked;
        });

        Button btnClearHistory = findViewById(R.id.btn_clear_history);
        // The confirmation dialog picks its style from darkMode; only the Yes button calls
        // deleteHistory, and the result toast comes from the task listener registered below.
        btnClearHistory.setOnClickListener(v -> new AlertDialog.Builder(this, darkMode ? R.style.DialogThemeDark : R.style.DialogThemeLight)
                .setTitle("Delete Recent Words History")
                .setMessage("Are you sure you want to clear all the recent words in this list?")

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setNegativeButton("No", (dialog, which) -> {
                    dialog.cancel();
                })
                .setPositiveButton("Yes", (dialog, which) ->
                        viewModel.deleteHistory())
                .create()
                .show());

        Button btnClearWordFinderText = findViewById(R.id.btn_clear_word_finder_text);
        // Only clears the in-memory static text; nothing is written to preferences, so the toast
        // shows right away without a callback.
        btnClearWordFinderText.setOnClickListener(v -> {
            MyApp.savedWordFinderText = "";
            Toast.makeText(this, "Text cleared. ", Toast.LENGTH_SHORT).show();
        });

        Button btnDeleteAllWords = findViewById(R.id.btn_delete_data);
        // Wiping all words needs two confirmations: the first Yes opens a second dialog, and only
        // its Yes calls deleteWordsUserData.
        btnDeleteAllWords.setOnClickListener(v -> new AlertDialog.Builder(this, darkMode ? R.style.DialogThemeDark : R.style.DialogThemeLight)
                .setTitle("Delete ALL Words")
                .setMessage("Are you sure you want to wipe all your data? Make sure you have made a backup.")

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setNegativeButton("No", (dialog, which) -> {
                    dialog.cancel();
                })
                .setPositiveButton("Yes", (dialog, which) ->
                        new AlertDialog.Builder(this, darkMode ? R.style.DialogThemeDark : R.style.DialogThemeLight)
                                .setTitle("Delete ALL Words")
                                .setMessage("Are you sure? This cannot be undone!")
                                .setNegativeButton("No", (dialog1, which1) -> {
                                    dialog.cancel();
                                })
                                .setPositiveButton("Yes", (dialog12, which2) -> viewModel.deleteWordsUserData())
                                .create()
                                .show()

                )
                .create()
                .show());

        Button btnResetSpacedRepetition = findViewById(R.id.btnResetSpacedRepetition);
        btnResetSpacedRepetition.setOnClickListener(v -> new AlertDialog.Builder(this, darkMode ? R.style.DialogThemeDark : R.style.DialogThemeLight)
                .setTitle("Reset Spaced Repetition Data")
                .setMessage("Are you sure you want to reset the spaced repetition data? Your review deck will be reset (nothing to review).")

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setNegativeButton("No", (dialog, which) -> {
                    dialog.cancel();
                })
                .setPositiveButton("Yes", (dialog, which) ->
                        viewModel.resetSpacedRepetition())
                .create()
                .show());

        // One listener serves the history view model's tasks; it toasts only for deleteAllHistory
        // and deleteWordsUserData when they succeed, so resetSpacedRepetition and any failed task
        // finish without a message.
        viewModel.setOnTaskCompletedListener((task, result) -> {
            if (task.equals("deleteAllHistory")) {
                if (result.success) {
                    Toast.makeText(this, "Deleted recent words. ", Toast.LENGTH_SHORT).show();
                }
            } else if (task.equals("deleteWordsUserData")) {
                if (result.success) {
                    Toast.makeText(this, "Data was deleted successfully. ", Toast.LENGTH_SHORT).show();
                }
            }
        });

        CheckBox chkShowUSPronunciation = findViewById(R.id.chk_show_US_pronunciation);
        chkShowUSPronunciation.setChecked(MyApp.showUSPronunciation);
        chkShowUSPronunciation.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor ed = mPrefs.edit();
            ed.putBoolean("showUSPronunciation", isChecked);
            ed.apply();
            MyApp.showUSPronunciation = isChecked;
        });

        CheckBox chkShowUKPronunciation = findViewById(R.id.chk_show_UK_pronunciation);
        chkShowUKPronunciation.setChecked(MyApp.showUKPronunciation);
        chkShowUKPronunciation.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor ed = mPrefs.edit();
            ed.putBoolean("showUKPronunciation", isChecked);
            ed.apply();
            MyApp.showUKPronunciation = isChecked;
        });

        RadioGroup rgNotificationSettings = findViewById(R.id.rg_notification_settings);
        // Picks the radio button by child index, so the order of children in the group must match
        // the numeric notification type constants; a stored type of 2 checks the third child.
        RadioButton rb = (RadioButton) rgNotificationSettings.getChildAt(MyApp.getInstance().getCopyNotificationType());
        rb.setChecked(true);
        // The check and its explanation text are set before the change listener is attached, so
        // restoring the saved choice does not stop or restart the service.
        displayNotificationExplanation(MyApp.getInstance().getCopyNotificationType());
        LinearLayout llNotificationTimerSettings = findViewById(R.id.linearLayoutNotificationTimerSettings);
        rgNotificationSettings.setOnCheckedChangeListener((group, checkedId) -> {
            // Every change first stops the watcher service and clears all notifications from this
            // app, so notifications built under the old type never stay on screen.
            if(isMyServiceRunning(CBWatcherService.class)) {
                stopService(new Intent(SettingsActivity.this, CBWatcherService.class));
            }
            NotificationManager notificationManager = (NotificationManager) Objects.requireNonNull(getSystemService(Context.NOTIFICATION_SERVICE));
            notificationManager.cancelAll();
            // Each visible mode saves its type and starts the service if it is not found running;
            // any other id, including the "none" choice, saves NOTIFICATION_NONE and leaves the
            // service stopped.
            switch (checkedId){
                case R.id.rb_notification_silent:
                    Log.d(TAG, "onCreate: setCopyNotificationType0");
                    MyApp.getInstance().setCopyNotificationType(MyApp.NOTIFICATION_SILENT);
                    if(!isMyServiceRunning(CBWatcherService.class))
                        startService(new Intent(SettingsActivity.this, CBWatcherService.class));
                    break;
                case R.id.rb_notification_priority:
                    Log.d(TAG, "onCreate: setCopyNotificationType1");
                    MyApp.getInstance().setCopyNotificationType(MyApp.NOTIFICATION_PRIORITY);
                    if(!isMyServiceRunning(CBWatcherService.class))
                        startService(new Intent(SettingsActivity.this, CBWatcherService.class));
                    break;
                case R.id.rb_notification_popup:
                    Log.d(TAG, "onCreate: setCopyNotificationType2");
                    MyApp.getInstance().setCopyNotificationType(MyApp.NOTIFICATION_POPUP);
                    if(!isMyServiceRunning(CBWatcherService.class))
                        startService(new Intent(SettingsActivity.this, CBWatcherService.class));
                    break;
                case R.id.rb_notification_bar:
                    Log.d(TAG, "onCreate: setCopyNotificationType4");
                    MyApp.getInstance().setCopyNotificationType(MyApp.NOTIFICATION_BAR);
                    if(!isMyServiceRunning(CBWatcherService.class))
                        startService(new Intent(SettingsActivity.this, CBWatcherService.class));
                    break;
                default:
                    Log.d(TAG, "onCreate: setCopyNotificationType3");
                    MyApp.getInstance().setCopyNotificationType(MyApp.NOTIFICATION_NONE);
                    NotificationManager notificationManager1 = (NotificationManager) Objects.requireNonNull(getSystemService(Context.NOTIFICATION_SERVICE));
                    notificationManager1.cancelAll();
                    break;
            }
            // Shows the explanation read back from MyApp rather than the local choice, so the text
            // matches what was stored.
            displayNotificationExplanation(MyApp.getInstance().getCopyNotificationType());
        });
        RadioGroup rgNotificationTimerSettings = findViewById(R.id.rg_notification_timer_settings);
        // Same index rule as the notification group: the timer type stored in MyApp is used as the
        // child index of its radio group.
        RadioButton rbTimer = (RadioButton) rgNotificationTimerSettings.getChildAt(MyApp.getInstance().getCopyNotificationTimerType());
        rbTimer.setChecked(true);
        displayNotificationTimerExplanation(MyApp.getInstance().getCopyNotificationTimerType());
        rgNotificationTimerSettings.setOnCheckedChangeListener((group, checkedId) -> {
            // An unknown id falls back to auto-hide, so the stored timer type is always one of the
            // three named constants.
            switch (checkedId){
                case R.id.rb_notification_auto_hide:
                    MyApp.getInstance().setCopyNotificationTimerType(MyApp.NOTIFICATION_TIMER_AUTO_HIDE);
                    break;
                case R.id.rb_notification_notification_permanent:
                    MyApp.getInstance().setCopyNotificationTimerType(MyApp.NOTIFICATION_TIMER_PERMANENT);
                    break;
                case R.id.rb_notification_notification_temporary:
                    MyApp.getInstance().setCopyNotificationTimerType(MyApp.NOTIFICATION_TIMER_TEMPORARY);
                    break;
                default:
                    MyApp.getInstance().setCopyNotificationTimerType(MyApp.NOTIFICATION_TIMER_AUTO_HIDE);
                    break;
            }
            displayNotificationTimerExplanation(MyApp.getInstance().getCopyNotificationTimerType());
        });
        // notification test
        Button btnTestButton =findViewById(R.id.btn_test_notification);
        // Puts a sample paragraph on the system clipboard so the notification mode can be tried;
        // onStart sets notificationsInTest while this screen is visible.
        btnTestButton.setOnClickListener(view -> {
            ClipboardManager clipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

            ClipData clip = ClipData.newPlainText("Copied text", "You can copy a word or a small part of text from an app. This is a copied paragraph. Tap any word in this text to see their definition. One or more words can be selected from the text.");

            if (clipBoard != null) {
                clipBoard.setPrimaryClip(clip);
            }
        });
        // The settings view model is built directly from the Application; its getLanguages result
        // comes back through the listener below as a task named "getLanguages".
        SettingsViewModel settingsViewModel = new SettingsViewModel(getApplication());
        settingsViewModel.getLanguages();
        settingsViewModel.setOnTaskCompletedListener((task, result) -> {
            if (task.equals("getLanguages")) {
                if (result.success) {
                    // The generic result is cast to a list of LanguageEntity; a null list leaves
                    // the spinner without an adapter.
                    List<LanguageEntity> languageEntityList = (List<LanguageEntity>) result.result;
                    if (languageEntityList != null) {
                        Spinner spLanguages = findViewById(R.id.sp_languages);
                        final ArrayAdapter<LanguageEntity> adapter = new ArrayAdapter<>(this,
                                R.layout.spinner_item_simple, languageEntityList);
                        adapter.setDropDownViewResource(R.layout.spinner_item_simple_drop);
                        spLanguages.setAdapter(adapter);
                        // The item-selected listener is attached in a posted runnable, after the
                        // saved selection below has been set, so restoring the selection does not
                        // call setLanguageCode again.
                        spLanguages.post(() -> {

                            spLanguages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    LanguageEntity selectedLanguage = adapter.getItem(position);
                                    if (selectedLanguage != null) {

                                        MyApp.getInstance().setLanguageCode(selectedLanguage.code);
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                        });

                        // Finds the first language whose code equals the stored code and selects
                        // it without animation; if none matches, the spinner keeps its default
                        // first item and nothing is saved.
                        for (int i = 0; i < adapter.getCount(); i++) {
                            LanguageEntity s = adapter.getItem(i);
                            if (s != null) {
                                if (s.code.equals(MyApp.getInstance().getLanguageCode())) {
                                    spLanguages.setSelection(i, false);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        });
        Button btnDownloadNewData= findViewById(R.id.btn_download_new_data);
        TextView txtDownloadNewData= findViewById(R.id.txt_download_new_data);
        // The upgrade button and its text show only when the installed database version differs
        // from LATEST_DB_VERSION; they are hidden again after a successful insert.
        if (MyApp.getInstance().getCurrentInstalledDBVersion() != MyApp.LATEST_DB_VERSION) {
            btnDownloadNewData.setVisibility(View.VISIBLE);
            txtDownloadNewData.setVisibility(View.VISIBLE);
        }
        else{
            btnDownloadNewData.setVisibility(View.GONE);
            txtDownloadNewData.setVisibility(View.GONE);
        }

        btnDownloadNewData.setOnClickListener(v-> downloadDataFiles());

        Log.d(TAG, "CurrentVersion");

        try {
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a notification type to its explanation string; an unknown type clears the text instead
     * of leaving the previous message.
     */
    private void displayNotificationExplanation(int type){
        TextView tv_notification_explanation = findViewById(R.id.tv_notification_explanation);
        switch (type){
            case MyApp.NOTIFICATION_SILENT:
                tv_notification_explanation.setText(getString(R.string.notification_silent_msg));
                break;
            case MyApp.NOTIFICATION_PRIORITY:
                tv_notification_explanation.setText(getString(R.string.notification_priority_msg));
                break;
            case MyApp.NOTIFICATION_POPUP:
                tv_notification_explanation.setText(getString(R.string.notification_popup_msg));
                break;
            case MyApp.NOTIFICATION_NONE:
                tv_notification_explanation.setText(getString(R.string.notification_none_msg));
                break;
            case MyApp.NOTIFICATION_BAR:
                tv_notification_explanation.setText("A permanent notification bar at the top is displayed.");
                break;
            default:
                tv_notification_explanation.setText("");
                break;
        }
    }

    /**
     * Same mapping for the timer types, with unknown values clearing the text.
     */
    private void displayNotificationTimerExplanation(int type){
        TextView tv_notification_timer_explanation = findViewById(R.id.tv_notification_timer_explanation);
        switch (type){
            case MyApp.NOTIFICATION_TIMER_AUTO_HIDE:
                tv_notification_timer_explanation.setText(getString(R.string.notification_timer_auto_hide));
                break;
            case MyApp.NOTIFICATION_TIMER_PERMANENT:
                tv_notification_timer_explanation.setText(getString(R.string.notification_timer_perm));
                break;
            case MyApp.NOTIFICATION_TIMER_TEMPORARY:
                tv_notification_timer_explanation.setText(getString(R.string.notification_timer_temp));
                break;
            default:
                tv_notification_timer_explanation.setText("");
                break;
        }
    }

    /**
     * Walks the running services the ActivityManager reports, with Integer.MAX_VALUE as the limit,
     * and matches by fully qualified class name; the first match returns true.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        //noinspection ConstantConditions
        ActivityManager manager = (ActivityManager) Objects.requireNonNull(getSystemService(Context.ACTIVITY_SERVICE));
        for (ActivityManager.RunningServiceInfo service : Objects.requireNonNull(manager).getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Queues three help messages in display order and hands them to displaySnack, which shows them
     * one at a time.
     */
    private void help(View view) {
        Queue<String> dQueue = new LinkedList<>();
        dQueue.offer("About 'COPY' feature: For this feature to work, you must give permission to My Word List " +
                "to use background service. Go to your Android Settings, then Apps, find My Word List app. MAKE SURE ALL SERVICES AND NOTIFICATIONS ARE TURNED ON." );
        dQueue.offer("About Data Backup: The data is automatically backed up once a day when you are online. If you reinstall the app under the same Google account, " +
                "the last backed-up data should be restored. " +
                "We do recommend making periodic exports of your data in case an error occurs " +
                "(you can back up your words by exporting the Words with Details and Notes file).");
        dQueue.offer("About Sound: If you are not getting the UK and US voices, your phone might not have the offline sound data files. Try the following:\n" +
                "Go to your Android Settings, then search for 'Language & keyboard' or a similar named menu.\n\n" +
                "- Select Speech - text to speech output.\n" +
                "- Go to Google - Text to speech engine." + "\n"+
                "- Select Install voice data.\n"+
                "- Download English US and English UK voice data.");
        displaySnack(dQueue, view);
    }
    /**
     * Takes one message off the queue per call, so the queue must not be empty or requireNonNull
     * throws. The label is chosen before poll: with three messages the labels run NEXT, NEXT, then
     * OK when only one is left.
     */
    public void displaySnack(Queue<String> dQueue, View view) {
        final String buttonText = dQueue.size() == 1 ? "OK" : "NEXT";
        Snackbar snackbar = Snackbar
                .make(view, Objects.requireNonNull(dQueue.poll()), Snackbar.LENGTH_INDEFINITE)
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        // Only a tap on the action button moves to the next message; a dismissal
                        // for any other reason ends the chain and leaves the rest of the queue
                        // unshown.
                        if (event == Snackbar.Callback.DISMISS_EVENT_ACTION) {
                            if (dQueue.size() > 0) displaySnack(dQueue, view);
                        }
                    }
                })
                .setAction(buttonText,
                        v -> {

                        }).setActionTextColor(ContextCompat.getColor(view.getContext(), R.color.colorWhite)).addCallback(new Snackbar.Callback() {
                    @Override
                    public void onShown(Snackbar snackbar) {

                    }

                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {

                    }
                });


        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        // The drawable set here replaces the plain color set on the line above as the Snackbar
        // background.
        snackbarView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.shape_snack_bar_help, null));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);

        // Raises the line limit so the long multi-line help texts are shown in full.
        textView.setMaxLines(100); // show multiple line
        textView.setTextSize(16);

        snackbar.show();
    }

    /**
     * The notificationsInTest flag is true only between onStart and onStop, that is while this
     * screen is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "Settings onStart: ");
        notificationsInTest = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "Settings onStop: ");
        notificationsInTest = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_simple, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home finishes the activity and then falls through to the superclass call; help handles
        // the item itself and returns true.
        switch(id){
            case android.R.id.home:
                finish();
                break;
            case R.id.action_help:
                help(findViewById(android.R.id.content));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //Data upgrade
    void downloadDataFiles() {
        // The upgrade needs a connection before anything else; without one it only shows an alert.
        if(!Util.isNetworkAvailable(this)){
            showAlert("Internet connection is not available. Check your internet connection and try again.");
            return;
        }
        // The confirmation cannot be dismissed by back or an outside touch, so the upgrade starts
        // only from CONTINUE and is skipped only through CANCEL.
        AlertDialog dialog = new AlertDialog.Builder(this, darkMode ? R.style.DialogThemeDark : R.style.DialogThemeLight).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("Info");
        // Setting Dialog Message
        dialog.setMessage("The data upgrade will take a moment. Would you like to continue?");
        // on pressing cancel button
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL",
                (dialog1, which) -> dialog1.dismiss());

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "CONTINUE", (dialog1, which) -> startDownload());
        dialog.show();
    }
    private void startDownload() {
        // Resets the counters and the finished list so a new attempt does not count files from an
        // earlier one.
        mTotalFilesToDownload = 0;
        mDownloadedFiles.clear();
        // check how many files are remaining
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Asks Firestore for the download_info records whose version equals LATEST_DB_VERSION; a
        // failed query, a null result or an empty list each end with the same error alert, and no
        // dialog is shown.
        db.collection("download_info")
                .whereEqualTo("version", MyApp.LATEST_DB_VERSION)
                .get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        if (task.getResult() != null) {
                            List<DownloadInfo> downloadInfoList = Objects.requireNonNull(task.getResult()).toObjects(DownloadInfo.class);
                            if (downloadInfoList.size() == 0) {
                                showAlert(getString(R.string.error_downloading_msg)+" " +getString(R.string.app_email));
                                return;
                            }
                            View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_file_copy_wait, null);
                            pb_download_file = dialogLayout.findViewById(R.id.pb_copy_file);
                            tv_progress = dialogLayout.findViewById(R.id.tv_progress);
                            AlertDialog.Builder builder = new AlertDialog.Builder(this, darkMode ? R.style.DialogThemeDark : R.style.DialogThemeLight);
                            builder.setView(dialogLayout);
                            downloadFileDialog = builder.create();
                            downloadFileDialog.setCancelable(false);
                            downloadFileDialog.setCanceledOnTouchOutside(false);
                            downloadFileDialog.show();
                            // downloadCount numbers the files that really need downloading,
                            // starting at 1, and that number is passed on as the file id shown in
                            // progress messages.
                            int downloadCount = 0;
                            for (DownloadInfo di : downloadInfoList) {
                                // dataenc.db is skipped; other files are downloaded unless already present with the expected size
                                boolean availableToDownload = !di.file_name.equals("dataenc.db");
                                String filePath = Objects.requireNonNull(this.getExternalFilesDir(null)).getAbsolutePath();
                                if (availableToDownload) {
                                    File f = new File(filePath, di.file_name);
                                    // A file is kept only when it exists and its length equals the
                                    // expected size; a file of 900 bytes where 1000 are listed is
                                    // downloaded again.
                                    boolean availableInDevice = f.exists() && f.length() == di.size;
                                    availableToDownload = !availableInDevice;
                                    if (availableToDownload) {
                                        downloadFile(new File(filePath, di.file_name), di.url, di.size, ++downloadCount);
                                    }
                                }
                            }
                            // When every file is already present, the download phase is skipped
                            // and the insert step runs at once.
                            if (downloadCount == 0) {
                                insertWordsInWordDictTable();
                            }
                        } else {
                            showAlert(getString(R.string.error_downloading_msg)+" " +getString(R.string.app_email));
                        }
                    } else {
                        showAlert(getString(R.string.error_downloading_msg)+" " +getString(R.string.app_email));
                    }
                });
    }

    /**
     * Downloads into the target path with "-tmp" appended, so a partial file never takes the final
     * name; the rename happens only after every file in the batch has finished.
     */
    private void downloadFile(final File file, final String url, final int fileSize, final int fileId) {
        mTotalFilesToDownload++;
        DownloadWorker downloadWorker = new DownloadWorker(this);

        downloadWorker.downloadFile(url, file.getAbsolutePath()+"-tmp", fileId);
        pb_download_file.setMax(100);
        tv_progress.setText("Downloading data files. Please wait a moment...");
        downloadWorker.setOnTaskProgressUpdatedListener((task, result) -> runOnUiThread(() -> {
            if (task.equals("downloadFile")) {
                // The bar shows progress for the current file as bytes received over expected
                // size: 2,500,000 of 10,000,000 bytes gives 25. Several files share one bar, so it
                // reflects whichever file last reported.
                int progress = (int) ((float) result / fileSize * 100);
                pb_download_file.setProgress(progress);
            }
        }));
        // Completion callbacks are not run through runOnUiThread here, unlike progress updates;
        // the rename and insert are started from whichever callback brings the finished count up
        // to the total.
        downloadWorker.setOnTaskCompletedListener((task, result) -> {
            if (task.equals("downloadFile")) {
                if (result.success) {
                    mDownloadedFiles.add((String) result.result);
                    if (mDownloadedFiles.size() == mTotalFilesToDownload) {
                        // remove -tmp in renaming the file
                        for (String tmpFile : mDownloadedFiles) {
                            // Drops the last four characters, the "-tmp" suffix:
                            // ".../words.db-tmp" becomes ".../words.db".
                            String origName = tmpFile.substring(0, tmpFile.length() - 4);
                            Util.renameFile(new File(tmpFile), new File(origName));
                        }

                        insertWordsInWordDictTable();
                    }
                    else {
                        // Until all files are done, each success only updates the label with the
                        // id of the file that finished.
                        tv_progress.setText("Downloading data files. Please wait a moment... File "+result.resultId+" completed.");
                    }
                } else {
                    // On failure, the failing temp path is deleted along with the temp files that
                    // already finished. It is not counted, so later successes never reach the
                    // total. The list is not cleared; startDownload clears it on the next attempt.
                    if (result.result != null) new File((String) result.result).delete();
                    for (String tmpFile : mDownloadedFiles) { // delete tmpFile since there was an error
                        File f = new File(tmpFile);
                        if (f.exists()) f.delete();
                    }
                    downloadFileDialog.dismiss();
                    showAlert("There was an error downloading the files. Make sure you have enough space in your device, and are connected to the internet. Try starting the app again. \nError: " + result.errorMessage+". Please contact "+this.getString(R.string.app_email)+" if you have any questions.");
                }
            }
        });
    }

    /**
     * The insert step runs only when insert.txt exists in the app's external files directory; if
     * it is absent the method does nothing further.
     */
    private void insertWordsInWordDictTable(){
        String filePath = Objects.requireNonNull(this.getExternalFilesDir(null)).getAbsolutePath();
        File fNew = new File(filePath, "insert.txt");
        if(fNew.exists()) {
            try {
                InputStream newVersion = new FileInputStream(fNew.getAbsolutePath());
                // The line count of insert.txt is used as the denominator of the insert progress,
                // one unit per line.
                int newVersionLineCount = Util.getLineCount(newVersion);

                insertDictWordRecordsFromFile(fNew, newVersionLineCount);
            } catch (Exception e) {
                e.printStackTrace();
                downloadFileDialog.dismiss();
                showAlert("There was an error while adding the new words. Please try again.");
            }
        }
    }
    /**
     * Both listeners are registered before the insert starts on the last line, so no progress or
     * completion events are missed.
     */
    private void insertDictWordRecordsFromFile(final File fNew, final int newWordCount) {
        DownloadWorker downloadWorker = new DownloadWorker(this);
        tv_progress.setText("Adding new words to the database. Please wait a moment...");
        downloadWorker.setOnTaskCompletedListener((task,result)->{
            if (task.equals("insertDictWordRecordsFromFile")) {
                if (result.success) {
                    // On success the source file is deleted and the installed version is set to
                    // LATEST_DB_VERSION before initDataFiles runs, then the upgrade controls are
                    // hidden because the versions now match.
                    String filePath = Objects.requireNonNull(this.getExternalFilesDir(null)).getAbsolutePath();
                    File fInsert = new File(filePath, "insert.txt");
                    fInsert.delete();
                    MyApp.getInstance().setCurrentInstalledDBVersion(MyApp.LATEST_DB_VERSION);
                    MyApp.getInstance().initDataFiles();
                    Button btnDownloadNewData= findViewById(R.id.btn_download_new_data);
                    TextView txtDownloadNewData= findViewById(R.id.txt_download_new_data);
                    btnDownloadNewData.setVisibility(View.GONE);
                    txtDownloadNewData.setVisibility(View.GONE);
                    downloadFileDialog.dismiss();
                    showAlert("The data upgrade finished successfully.");
                } else {
                    downloadFileDialog.dismiss();
                    showAlert("There was an error while adding the new words. Please try again.");
                }
            }
        });
        downloadWorker.setOnTaskProgressUpdatedListener((task,progress)->{
            runOnUiThread(()->{
                if (task.equals("insertDictWordRecordsFromFile")) {
                    // Progress is reported inserted over total lines: 4,500 of 9,000 gives 50. At
                    // exactly 100 the bar turns indeterminate and the text changes while the
                    // worker finishes.
                    int p = (int) ((float) progress / newWordCount * 100);
                    pb_download_file.setProgress(p);
                    if (p == 100) {
                        tv_progress.setText("Almost done. Please wait a moment...");
                        pb_download_file.setIndeterminate(true);
                    }
                }
            });
        });
        downloadWorker.insertDictWordRecordsFromFile(fNew.getAbsolutePath());
    }
    /**
     * Shared message dialog for every outcome of the upgrade: it cannot be dismissed by back or an
     * outside touch and closes only through its single OK button.
     */
    private void showAlert(String msg) {
        AlertDialog dialog = new AlertDialog.Builder(this, darkMode ? R.style.DialogThemeDark : R.style.DialogThemeLight).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("Info");
        // Setting Dialog Message
        dialog.setMessage(msg);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                (dialog1, which) -> dialog1.dismiss());
        dialog.show();
    }
}
