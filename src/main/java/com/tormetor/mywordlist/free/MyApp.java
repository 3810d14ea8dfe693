/*
 * Acts as the application object that, when the process starts, loads user settings from the
 * default shared preferences into static and instance fields. It starts CBWatcherService according
 * to the stored copy notification type and the Android version, and it builds the paths of the
 * versioned dictionary data files and the database file. Settings are read once in onCreate and
 * then served from memory. Every setter writes its value through an editor with apply() and then
 * updates the cached field, so settings should change only through the setters. Outside a first
 * run, a Handler timer periodically notifies the platform BackupManager and writes local backup
 * files under a lock shared with ImportExportActivity.
 */
package com.tormetor.mywordlist.free;

import android.app.ActivityManager;
import android.app.Application;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tormetor.mywordlist.free.backup.BackupWorker;
import com.tormetor.mywordlist.free.db.AppDatabase;
import com.tormetor.mywordlist.free.db.DataRepository;
import com.tormetor.mywordlist.free.db.entity.LanguageEntity;
import com.tormetor.mywordlist.free.ui.activities.ImportExportActivity;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Static fields can be read without an instance. Instance fields are reached through
 * getInstance(), which returns this object only after onCreate has assigned it.
 */
public class MyApp extends Application {

    final static String TAG = "MWL";
    public static List<LanguageEntity> languages;

    public static boolean DEBUG = false;
    /**
     * Holds four level icons, so any index used to pick an icon must stay within 0 to 3.
     */
    public static final Integer[] statusIconsArray = {R.drawable.ic_level1, R.drawable.ic_level2, R.drawable.ic_level3, R.drawable.ic_level4};
    public static int MAX_LIST_NAME_SIZE = 40;

    //WordLists attributes
    public static int WORD_LIST_PREDEFINED = 2;

    public static int WORD_LIST_CUSTOM = 1;

    private static MyApp sInstance = null;

    /**
     * On a first run onCreate stores this as the installed database version. That version becomes
     * the number inside the data file names built by initDataFiles, so 2 gives def2.dat,
     * wordx2.dat and s2.dat.
     */
    public static int LATEST_DB_VERSION = 2;

    public static int MAX_FONT_SIZE = 40;

    public static int MIN_FONT_SIZE = 6;

    public static final String BACKUP_WORDS_LISTS_DATA_FILE_NAME = "word_lists.txt";

    public static final String REPORT_BACKUP_WORDS_DETAILS_NOTES_FILE_NAME = "words_details_notes.txt";

    public static final String REPORT_WORDS_DETAILS_NOTES_BY_LIST_FILE_NAME = "words_details_notes_filtered.txt";

    public static final String REPORT_WORDS_DETAILS_FILE_NAME = "words_details.txt";

    public static final String REPORT_WORDS_DETAILS_BY_LIST_FILE_NAME = "words_details_filtered.txt";

    public static final String REPORT_WORDS_FILE_NAME = "words.txt";

    public static final String REPORT_WORDS_BY_LIST_FILE_NAME = "words_filtered.txt";

    public static final String REPORT_WORDS_DEFINITIONS_FILE_NAME = "words_definitions.txt";

    public static final String REPORT_WORDS_DEFINITIONS_BY_LIST_FILE_NAME = "words_definitions_filtered.txt";

    /**
     * onCreate turns this name into dbFile with getDatabasePath, and dataFilesExist checks that
     * the file exists.
     */
    public static final String DATABASE_NAME = "dataenc.db";

    public static int REPORT_MAX_DEFINITIONS = 5000;

    public static String AD_MOB_ID = "YOUR_ADMOB_APP_ID";

    public static String REWARDED_VIDEO_AD_ID = "YOUR_REWARDED_VIDEO_AD_UNIT_ID";

    public static String REWARDED_VIDEO_AD_ID_TEST = "ca-app-pub-3940256099942544/5224354917";

    public static String INTERSTITIAL_AD_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    public static String INTERSTITIAL_AD_ID_TEST = "ca-app-pub-3940256099942544/1033173712";

    public static boolean LOAD_PRODUCTION_ADS = true;

    public static int WEB_VIEW_DEFAULT_FONT_SIZE = 16;

    public static boolean DEFAULT_DICT_CHECKED = false;

    public static int DEFAULT_TEXT_COLOR;

    public static boolean appFirstTimeCreated = true;

    public static int MAX_SENTENCES_RETURNED = 500;

    public static int MAX_BATCH_SIZE_VARIABLES_SQL = 200;

    public static String STATUS_MASTERED_STR = "4";

    public static boolean notificationsInTest = false;

    /**
     * initDataFiles fills these names from the installed database version. They stay null until it
     * runs.
     */
    public static String DEF_FILE_NAME;

    public static String DEF_X_FILE_NAME;

    public static String WORD_FILE_NAME;

    public static String WORD_X_FILE_NAME;

    public static String SENT_FILE_NAME;

    public static boolean isNewDB = false;

    /**
     * These File objects and dbFile are null until onCreate has run. initWordDB and dataFilesExist
     * call exists() on them with no null check, so neither may run earlier.
     */
    public static File defXFile;
    public static File defFile;
    public static File wordXFile;
    public static File wordFile;
    public static File sentFile;

    public static File dbFile;

    /**
     * Values are in minutes and are multiplied by 60000 before postDelayed. A start value of 20
     * gives a first backup after 1,200,000 ms, and 120 repeats every 7,200,000 ms. If
     * ENABLE_AUTO_BACKUP_TIMER is false when the runnable fires, the chain ends, because the
     * runnable reposts itself only while the flag is true.
     */
    public static int BACKUP_INTERVAL_MINUTES_START = 20;
    public static int BACKUP_INTERVAL_MINUTES = 120;
    public static boolean ENABLE_AUTO_BACKUP_TIMER = true;

    // Data files to save and restore.
    public static final String BACKUP_ZIP_DATA_FILE_NAME = "words.zip";

    public static String defxFilePath = "";
    public static String wordxFilePath = "";
    public static String defFilePath = "";
    public static String wordFilePath = "";
    public static String sentFilePath = "";
    public static boolean isFirstRun;
    public static boolean isUpgrade = false;
    public static boolean firstRun_showRestoreDialog = true;
    public static boolean INIT_BACK_RESTORE_ON = true;
    public static int dictWordRecyclerViewIndex;
    public static int dictWordRecyclerViewTop = (0);
    public static int wordRecyclerViewIndex;
    public static int wordRecyclerViewTop = (0);
    public static String savedWordFinderText;
    public static String word_finder_url;
    public static String redirectWord = null;

    public static int GET_TRANSLATION_INTERVAL_MINUTES = 2;
    public static int GET_TRANSLATION_INTERVAL_MINUTES_START = 1;
    public static int GET_TRANSLATION_INTERVAL_MINUTES_FOREGROUND_RETRY = 10;
    public static int GET_TRANSLATION_INTERVAL_MINUTES_EMPTY_LIST_RETRY = 120;
    public static int GET_TRANSLATION_INTERVAL_MINUTES_ERROR_RETRY = 40;
    /**
     * These are the values of the copy notification type setting, whose default is
     * NOTIFICATION_PRIORITY. When the stored value is NOTIFICATION_NONE, onCreate skips starting
     * CBWatcherService.
     */
    public static final int NOTIFICATION_SILENT = 0;
    public static final int NOTIFICATION_PRIORITY = 1;
    public static final int NOTIFICATION_POPUP = 2;
    public static final int NOTIFICATION_NONE = 3;
    public static final int NOTIFICATION_BAR = 4;
    /**
     * These are the values of the copy notification timer setting, which defaults to
     * NOTIFICATION_TIMER_AUTO_HIDE when nothing is stored.
     */
    public static final int NOTIFICATION_TIMER_AUTO_HIDE = 0;
    public static final int NOTIFICATION_TIMER_PERMANENT = 1;
    public static final int NOTIFICATION_TIMER_TEMPORARY = 2;
    public static boolean darkMode = false;
    public static boolean showPronunciation;
    public static boolean notesSmallImage = false;
    public static boolean showAddNotesDialog;
    public static boolean setGoals;
    public static int goalFrequency;
    public static String goalPeriod;
    public static boolean changeWordColor;
    public static boolean hideMastered = false;
    public static boolean showLevelDropdown;
    public static boolean showFavoriteButton;
    public static boolean showUKPronunciation;
    public static boolean showUSPronunciation;
    public static boolean showDeleteButton;
    public static boolean deleteConfirmation;
    public static boolean showHelpNow;
    public static boolean trackHistory;
    public static boolean excludeNewWords = false;
    public static boolean excludeLearningWords = false;
    public static boolean excludeAdvancedWords = false;
    public static boolean excludeMasteredWords;
    public static int mDictionaryFontSize;
    public static boolean mDictSearchChecked;
    /**
     * Stays null until initWordDB finds all four word and definition files, so readers must handle
     * null.
     */
    public static WordDB wordDB = null;
    /**
     * The field initializers below only hold until onCreate. onCreate replaces each value with the
     * stored preference or that call's default, so on a fresh install the getDefault arguments in
     * onCreate decide the values.
     */
    int mFlashcardsTotalCards;
    boolean mFlashcardsWordAudioOn = false;
    boolean mFlashcardsDefinitionAudioOn = false;
    boolean mFlashcardsWordsOnFront = true;
    int mFlashcardsSortOrder = 0;
    boolean mFlashcardsAllLevels = true;
    boolean mFlashcardsNewLevel = false;
    boolean mFlashcardsLearningLevel = false;
    boolean mFlashcardsAdvancedLevel = false;
    boolean mFlashcardsMasteredLevel = false;
    boolean mFlashcardsFavorite = false;
    boolean mFlashcardsNotFavorite = false;
    boolean mFlashcardsLanguageUS = true;
    int mFlashcardsCurrentCard = 0;
    boolean mFlashcardsIncludeExamples = false;
    boolean mFlashcardsIncludeDefinition = true;
    boolean mFlashcardsIncludeNotes = false;
    boolean mFlashcardsIncludeTranslation = false;
    boolean mFlashcardsSmallImages;
    boolean mFlashcardsSpacedRepetition;
    List<String> mFlashcardsLetters;
    boolean mCustomListDefaultSortAZ = true;
    String mTranslateLanguageSource = "en";
    public boolean isActivityWordVisible = false;
    public boolean stopCachingTranslations = false;
    BackupManager mBackupManager;
    BackupWorker backupWorker;
    int mCopyNotificationType;
    int mCopyNotificationTimerType;
    List<LanguageEntity> mLanguages;
    SharedPreferences mDefaultPreferences;
    /**
     * Every setter replaces this with a fresh editor, so it carries no pending changes from one
     * call to the next.
     */
    SharedPreferences.Editor mPreferencesEditor;
    private static String mLanguage_code;
    public int mCurrentInstalledDBVersion;
    String mTranslateLanguageTarget;
    /**
     * A no-argument Handler binds to the looper of the thread that creates it. For the application
     * object that is the main thread, so backupRunnable runs there.
     */
    private final Handler backupHandler = new Handler();
    private Context context;
    /**
     * Each run notifies the platform backup service, writes the local backup files, and then
     * reposts itself. This gives a repeating timer for as long as the process lives and
     * ENABLE_AUTO_BACKUP_TIMER stays true.
     */
    private final Runnable backupRunnable = new Runnable() {
        @Override
        public void run() {
            if (ENABLE_AUTO_BACKUP_TIMER) {
                Log.d(TAG, "run: writeBackupFiles enabled ");
                // Synchronizes on the lock that ImportExportActivity exposes. Backup writing
                // therefore cannot interleave with any other code that holds the same lock.
                synchronized (ImportExportActivity.sDataLock) {
                    Log.d(TAG, "MyApp run: Initializing intennal file backup");
                    //Notify android remote backup
                    mBackupManager.dataChanged();
                    Log.d(TAG, "MyApp run: writeBackupFiles called");
                    // Uses the backupWorker created in initBackupRestore. That method must run
                    // before the runnable is posted, or this field is still null.
                    backupWorker.writeBackupFiles();
                }
                Log.d(TAG, "runnable run: writeBackupFiles postDelayed minutes " + BACKUP_INTERVAL_MINUTES);
                // Posts this same runnable again with the full interval. Only the first run uses
                // the shorter start delay.
                backupHandler.postDelayed(this, BACKUP_INTERVAL_MINUTES * 60000);
            }
        }
    };

    /**
     * Returns null until onCreate has stored the instance.
     */
    public static MyApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        sInstance = this;
        // Assigned before detectUpgrade, which reads preferences through this context.
        context = this;
        appFirstTimeCreated = true;
        // This line both assigns mDefaultPreferences and reads the first-run flag. Every setter
        // uses mDefaultPreferences, including setCurrentInstalledDBVersion a few lines below, so
        // this assignment must come before them.
        isFirstRun = (mDefaultPreferences = PreferenceManager.getDefaultSharedPreferences(this)).getBoolean("FIRSTRUN", true);
        mFlashcardsTotalCards = mDefaultPreferences.getInt("flashcards_total_cards", 20);
        mFlashcardsWordAudioOn = mDefaultPreferences.getBoolean("flashcards_word_audio_on", false);
        mFlashcardsDefinitionAudioOn = mDefaultPreferences.getBoolean("flashcards_definition_audio_on", false);
        mFlashcardsWordsOnFront = mDefaultPreferences.getBoolean("flashcards_words_on_front", true);
        mFlashcardsSortOrder = mDefaultPreferences.getInt("flashcards_sort_order", 2);
        mFlashcardsAllLevels = mDefaultPreferences.getBoolean("flashcards_level_all", false);
        mFlashcardsNewLevel = mDefaultPreferences.getBoolean("flashcards_level_new", true);
        mFlashcardsLearningLevel = mDefaultPreferences.getBoolean("flashcards_level_learning", true);
        mFlashcardsAdvancedLevel = mDefaultPreferences.getBoolean("flashcards_level_advanced", true);
        mFlashcardsMasteredLevel = mDefaultPreferences.getBoolean("flashcards_level_mastered", false);
        mFlashcardsFavorite = mDefaultPreferences.getBoolean("flashcards_favorite", false);
        mFlashcardsNotFavorite = mDefaultPreferences.getBoolean("flashcards_not_favorite", false);
        mFlashcardsLanguageUS = mDefaultPreferences.getBoolean("flashcards_language_us", true);
        mFlashcardsCurrentCard = mDefaultPreferences.getInt("flashcards_current_card", 0);
        mFlashcardsIncludeExamples = mDefaultPreferences.getBoolean("flashcards_include_examples", false);
        mFlashcardsIncludeDefinition = mDefaultPreferences.getBoolean("flashcards_include_definition", true);
        mFlashcardsIncludeNotes = mDefaultPreferences.getBoolean("flashcards_include_notes", false);
        mFlashcardsIncludeTranslation = mDefaultPreferences.getBoolean("flashcards_include_translation", false);
        mFlashcardsSmallImages = mDefaultPreferences.getBoolean("flashcards_small_images", false);
        mFlashcardsSpacedRepetition = mDefaultPreferences.getBoolean("flashcards_spaced_repetition", false);
        Set<String> flashcardsLettersSet;
        // getStringSet returns the null default when the key was never written, which gives an
        // empty list. Otherwise the list takes the stored set's iteration order, which need not
        // match the order the letters were saved in.
        if ((flashcardsLettersSet = mDefaultPreferences.getStringSet("flashcards_letters", null)) == null) {
            mFlashcardsLetters = new ArrayList<>();
        } else mFlashcardsLetters = new ArrayList<>(flashcardsLettersSet);
        mCustomListDefaultSortAZ = mDefaultPreferences.getBoolean("custom_list_default_sort_az",
                true);
        mCopyNotificationType = mDefaultPreferences.getInt("copy_notification_type", NOTIFICATION_PRIORITY);
        mCopyNotificationTimerType = mDefaultPreferences.getInt("copy_notification_timer_type",
                NOTIFICATION_TIMER_AUTO_HIDE);
        mTranslateLanguageSource = mDefaultPreferences.getString("translate_language_source", "en");
        mTranslateLanguageTarget = mDefaultPreferences.getString("translate_language_target", "");
        // A first run records the latest database version. An existing install reads the stored
        // version, or 1 if none was ever stored. Either way the version is known before
        // initDataFiles builds the file names from it.
        if (isFirstRun) setCurrentInstalledDBVersion(LATEST_DB_VERSION);
        else {
            mCurrentInstalledDBVersion = mDefaultPreferences.getInt("current_installed_db_version", 1);
        }
        //App upgraded?
        detectUpgrade();
        // Initializes the mobile ads library with the application id held in AD_MOB_ID.
        MobileAds.initialize(this, AD_MOB_ID);
        mDictionaryFontSize = mDefaultPreferences.getInt("dictionaryFontSize", WEB_VIEW_DEFAULT_FONT_SIZE);
        mDictSearchChecked = mDefaultPreferences.getBoolean("dictSearchChecked", DEFAULT_DICT_CHECKED);
        mLanguage_code = mDefaultPreferences.getString("language_code", null);
        trackHistory = mDefaultPreferences.getBoolean("trackHistory", true);
        darkMode = mDefaultPreferences.getBoolean("darkMode", false);
        excludeNewWords = mDefaultPreferences.getBoolean("excludeNewWords", false);
        excludeLearningWords = mDefaultPreferences.getBoolean("excludeLearningWords", false);
        excludeAdvancedWords = mDefaultPreferences.getBoolean("excludeAdvancedWords", false);
        excludeMasteredWords = mDefaultPreferences.getBoolean("excludeMasteredWords", true);
        changeWordColor = mDefaultPreferences.getBoolean("changeWordColor", false);
        hideMastered = mDefaultPreferences.getBoolean("hideMastered", false);
        showLevelDropdown = mDefaultPreferences.getBoolean("showLevelDropdown", true);
        showFavoriteButton = mDefaultPreferences.getBoolean("showFavoriteButton", true);
        showDeleteButton = mDefaultPreferences.getBoolean("showDeleteButton", true);
        showUKPronunciation = mDefaultPreferences.getBoolean("showUKPronunciation", true);
        showUSPronunciation = mDefaultPreferences.getBoolean("showUSPronunciation", true);
        notesSmallImage = mDefaultPreferences.getBoolean("notesSmallImage", false);
        showAddNotesDialog = mDefaultPreferences.getBoolean("showAddNotesDialog", false);
        showPronunciation = mDefaultPreferences.getBoolean("showPronunciation", false);
        deleteConfirmation = mDefaultPreferences.getBoolean("deleteConfirmation", true);
        setGoals = mDefaultPreferences.getBoolean("setGoals", true);
        goalFrequency = mDefaultPreferences.getInt("goalFrequency", 1);
        goalPeriod = mDefaultPreferences.getString("goalPeriod", "day");
        // dbFile is set here, before initDataFiles runs, so that dataFilesExist can check it
        // whenever it is called after onCreate.
        dbFile = getDatabasePath(DATABASE_NAME);
        Log.d(TAG, "MyApp onCreate");
        Log.d(TAG, "onCreate: getCopyNotificationType" + getCopyNotificationType());
        //Start notification service
        if (getCopyNotificationType() != NOTIFICATION_NONE) {
            // Below Android 8 a plain startService is allowed from any state. Each branch first
            // checks isMyServiceRunning so that it does not send a second start request.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (!isMyServiceRunning(CBWatcherService.class)) {
                    Log.d(TAG, "startService 2");
                    try {
                        startService(new Intent(this, CBWatcherService.class));
                    } catch (Exception e) {
                        Log.d(TAG, "Error startService 2 " + e.getMessage());
                    }
                }
            } else {//For Android 8 and up
                // From Android 8, an app that is not in the foreground may not call startService,
                // and such a call throws. A foreground or visible process therefore uses
                // startService, and a background one uses startForegroundService.
                if (foregrounded()) {
                    //Avoid trying to start service in background again (if service is already running in background)
                    if (!isMyServiceRunning(CBWatcherService.class)) {
                        Log.d(TAG, "startService 1");
                        try {
                            startService(new Intent(this, CBWatcherService.class));
                        } catch (Exception e) {
                            Log.d(TAG, "Error startService " + e.getMessage());
                        }
                    }
                } else {
                    //Start a service that runs indefinitely, even when the app is not in front. 
                    //I just start the service if it's not already running.
                    if (!isMyServiceRunning(CBWatcherService.class)) {
                        Log.d(TAG, "startForegroundService");
                        try {
                            // After startForegroundService, the platform requires the started
                            // service to call startForeground within a short time.
                            startForegroundService(new Intent(this, CBWatcherService.class));
                        } catch (Exception e) {
                            Log.d(TAG, "Error startForegroundService " + e.getMessage());
                        }
                    }
                }
            }
        }
        // Runs after the installed database version has been settled above, because the file names
        // depend on it.
        initDataFiles();
        //Don't do backup and restore on first run
        if (!isFirstRun) {
            // A first run skips the backup timer entirely, so no backup is scheduled until a later
            // process start.
            initBackupRestore();
        }
    }

    /**
     * Builds each data file name from a prefix, the installed database version and the .dat
     * suffix. With version 1 the results are def1.dat, defx1.dat, word1.dat, wordx1.dat and
     * s1.dat. It then resolves them inside the app's external files directory, caches their
     * absolute paths, and tries to open wordDB.
     */
    public void initDataFiles() {
        DEF_FILE_NAME = "def" + mCurrentInstalledDBVersion + ".dat";
        DEF_X_FILE_NAME = "defx" + mCurrentInstalledDBVersion + ".dat";
        WORD_FILE_NAME = "word" + mCurrentInstalledDBVersion
                + ".dat";
        WORD_X_FILE_NAME = "wordx" + mCurrentInstalledDBVersion
                + ".dat";
        SENT_FILE_NAME = "s" + mCurrentInstalledDBVersion + ".dat";
        // getExternalFilesDir(null) is the app-specific directory on external storage, and all
        // five files sit directly inside it.
        defFile = new File(getExternalFilesDir(null), DEF_FILE_NAME);
        defXFile = new File(getExternalFilesDir(null), DEF_X_FILE_NAME);
        wordFile = new File(getExternalFilesDir(null), WORD_FILE_NAME);
        wordXFile = new File(getExternalFilesDir(null), WORD_X_FILE_NAME);
        sentFile = new File(getExternalFilesDir(null), SENT_FILE_NAME);
        defxFilePath = defXFile.getAbsolutePath();
        defFilePath = defFile.getAbsolutePath();
        wordxFilePath = wordXFile.getAbsolutePath();
        wordFilePath = wordFile.getAbsolutePath();
        sentFilePath = sentFile.getAbsolutePath();
        //Startup wordDB
        initWordDB();
    }

    //Opens the word finder database when all its data files exist
    public void initWordDB() {
        // Only the four word and definition files are required, not sentFile. If any of the four
        // is missing, wordDB keeps its previous value.
        if (defFile.exists() && defXFile.exists() &&
                wordFile.exists() && wordXFile.exists()) {
            wordDB = new WordDB(defxFilePath, wordxFilePath, defFilePath, wordFilePath);
        }
    }

    /**
     * True when all the dictionary data files and the database are in place.
     */
    public static boolean dataFilesExist() {
        // Checks the four word and definition files, the sentence file and the database file.
        // Because it is static and dereferences fields set in onCreate and initDataFiles, it may
        // only be called after those have run.
        return defFile.exists() && defXFile.exists() && wordXFile.exists() && wordFile.exists()
                && dbFile.exists() && sentFile.exists();
    }

    /**
     * Creates the backup worker and BackupManager that backupRunnable uses, then schedules the
     * first run after the start delay. Each call posts backupRunnable again, and every posted copy
     * reposts itself, so repeated calls multiply the backup runs.
     */
    public void initBackupRestore() {
        backupWorker = new BackupWorker(this);
        mBackupManager = new BackupManager(this);
        if (ENABLE_AUTO_BACKUP_TIMER) {
            if (!isFirstRun) {
                firstRun_showRestoreDialog = false;
                Log.d(TAG, "runnable initBackupRestore: writeBackup postDelayed minutes " + BACKUP_INTERVAL_MINUTES_START);
                backupHandler.postDelayed(backupRunnable, BACKUP_INTERVAL_MINUTES_START * 60000);
            } else {
                // Reached only when this method is called on a first run. No timer is posted, and
                // the flag asks for the restore dialog.
                firstRun_showRestoreDialog = true;
            }
        }
    }

    /**
     * Compares the fully qualified class name against every entry that ActivityManager reports as
     * running. From Android 8, getRunningServices lists only the caller's own services, which is
     * enough for checking its own service.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager =
                (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service :
                Objects.requireNonNull(manager).getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    //Determine if the App is running on the foreground
    @SuppressWarnings("WeakerAccess")
    public boolean foregrounded() {
        // getMyMemoryState fills this record with the calling process's state. Only the foreground
        // and visible importance levels count as foregrounded, so a process with just a background
        // service returns false.
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        return (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
    }

    //Detect upgrade
    private void detectUpgrade() {
        // Compares the build number written here with the one stored under VERSION_CODE, then
        // overwrites the stored value. With 86 stored and 86 here, isUpgrade stays false, while a
        // stored 85 would set it to true. A fresh install reads the default 86 and so is not
        // flagged.
        int versionCode = 86;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final int old_versionCode = prefs.getInt("VERSION_CODE", 86);
        //If it's a new version, i.e. upgrade
        if (versionCode != old_versionCode) isUpgrade = true;
        prefs.edit().putInt("VERSION_CODE", versionCode).apply();
    }

    /**
     * Each call goes back to AppDatabase.getDatabase with this application as the context.
     */
    public AppDatabase getDatabase() {
        return AppDatabase.getDatabase(this);
    }

    /**
     * Passes the database from getDatabase to DataRepository.getInstance on every call.
     */
    public DataRepository getRepository() {
        return DataRepository.getInstance(getDatabase());
    }

    public int getDictionaryFontSize() {

        return mDictionaryFontSize;
    }

    /**
     * The setters all follow one pattern. apply() queues the preference write asynchronously, and
     * the cached value updated next is what the getters return straight away.
     */
    public void setDictionaryFontSize(int dictionaryFontSize) {
        mPreferencesEditor = mDefaultPreferences.edit();
        mPreferencesEditor.putInt("dictionaryFontSize", dictionaryFontSize);
        mPreferencesEditor.apply();
        // The cache is a static field, so the new size is visible through the class as well as the
        // instance.
        MyApp.mDictionaryFontSize = dictionaryFontSize;
    }

    public boolean getDictSearchChecked() {

        return mDictSearchChecked;
    }


    public void setDictSearchChecked(boolean dictSearchChecked) {
        mPreferencesEditor = mDefaultPreferences.edit();
        mPreferencesEditor.putBoolean("dictSearchChecked", dictSearchChecked);
        mPreferencesEditor.apply();
        mDictSearchChecked = dictSearchChecked;
    }

    public String getLanguageCode() {

        return mLanguage_code;
    }

    /**
     * onCreate loads this code with a null default, so getLanguageCode returns null until a code
     * has been saved.
     */
    public void setLanguageCode(String language_code) {
        mPreferencesEditor = mDefaultPreferences.edit();
        mPreferencesEditor.putString("language_code", language_code);
        mPreferencesEditor.apply();
        mLanguage_code = language_code;
    }

    public int getFlashcardsTotalCards() {

        return mFlashcardsTotalCards;
    }

    /**
     * When nothing is stored, onCreate uses 20 cards.
     */
    public void setFlashcardsTotalCards(int cards) {
        mPreferencesEditor = mDefaultPreferences.edit();
        mPreferencesEditor.putInt("flashcards_total_cards", cards);
        mPreferencesEditor.apply();
        mFlashcardsTotalCards = cards;
    }

    public boolean getFlashcardsWordAudioOn() {

        return mFlashcardsWordAudioOn;
    }

    public void setFlashcardsWordAudioOn(boolean audio) {
        mPreferencesEditor = mDefaultPreferences.edit();
        mPreferencesEditor.putBoolean("flashcards_word_audio_on", audio);
        mPreferencesEditor.apply();
        mFlashcardsWordAudioOn = audio;
    }

    public boolean getFlashcardsDefinitionAudioOn() {

        return mFlashcardsDefinitionAudioOn;
    }

    public void setFlashcardsDefinitionAudioOn(boolean audio) {
        mPreferencesEditor = mDefaultPreferences.edit();
        mPreferencesEditor.putBoolean("flashcards_definition_audio_on", audio);
        mPreferencesEditor.apply();
        mFlashcardsDefinitionAudioOn = audio;
    }

    public boolean getFlashcardsWordsOnFront() {

        return mFlashcardsWordsOnFront;
    }

    public void setFlashcardsWordsOnFront(boolean wordsOnFront) {
        mPreferencesEditor = mDefaultPreferences.edit();
        mPreferencesEditor.putBoolean("flashcards_words_on_front", wordsOnFront);
        mPreferencesEditor.apply();
        mFlashcardsWordsOnFront = wordsOnFront;
    }

    public int getFlashcardsSortOrder() {

        return mFlashcardsSortOrder;
    }

    /**
     * When nothing is stored, onCreate uses sort order 2, not the field initializer 0.
     */
    public void setFlashcardsSortOrder(int sortOrder) {
        mPreferencesEditor = mDefaultPreferences.edit();
        mPreferencesEditor.putInt("flashcards_sort_order", sortOrder);
        mPreferencesEditor.apply();
        mFlashcardsSortOrder = sortOrder;
    }

    public boolean getFlashcardsAllLevels() {

        return mFlashcardsAllLevels;
    }

    public void setFlashcardsAllLevels(boolean levelAll) {
        mPreferencesEditor = mDefaultPreferences.edit();
        mPreferencesEditor.putBoolean("flashcards_level_all", levelAll);
        mPreferencesEditor.apply();
        mFlashcardsAllLevels = levelAll;
    }

    public boolean getFlashcardsNewLevel() {

        return mFlashcardsNewLevel;
    }

    public void setFlashcardsNewLevel(boolean levelNew) {
        mPreferencesEditor = mDefaultPreferences.edit();
        mPreferencesEditor.putBoolean("flashcards_level_new", levelNew);
        mPreferencesEditor.apply();
        mFlashcardsNewLevel = levelNew;
    }

    public boolean getFlashcardsLearningLevel() {

        return mFlashcardsLearningLevel;
    }

    public void setFlashcardsLearningLevel(boolean levelLearning) {
        mPreferencesEditor = mDefaultPreferences.edit();
        mPreferencesEditor.putBoolean("flashcards_level_learning", levelLearning);
        mPreferencesEditor.apply();
        mFlashcardsLearningLevel = levelLearning;
    }

    public boolean getFlashcardsAdvancedLevel() {

        return mFlashcardsAdvancedLevel;
    }

    public void setFlashcardsAdvancedLevel(boolean levelAdvanced) {
        mPreferencesEditor = mDefaultPreferences.edit();
        mPreferencesEditor.putBoolean("flashcards_level_advanced", levelAdvanced);
        mPreferencesEditor.apply();
        mFlashcardsAdvancedLevel = levelAdvanced;
    }

    public boolean getFlashcardsMasteredLevel() {

        return mFlashcardsMasteredLevel;
    }

    public void setFlashcardsMasteredLevel(boolean levelMastered) {
        mPreferencesEditor = mDefaultPreferences.edit();
        mPreferencesEditor.putBoolean("flashcards_level_mastered", levelMastered);
        mPreferencesEditor.apply();
        mFlashcardsMasteredLevel = levelMastered;
    }

    public boolean getFlashcardsFavorite() {

        return mFlashcardsFavorite;
    }

    public void setFlashcardsFavorite(boolean flashcardsFavorite) {
        mPreferencesEditor = mDefaultPreferences.edit();
        mPreferencesEditor.putBoolean("flashcards_favorite", flashcardsFavorite);
        mPreferencesEditor.apply();
        mFlashcardsFavorite = flashcardsFavorite;
    }

    public boolean getFlashcardsNotFavorite() {

        return mFlashcardsNotFavorite;
    }

    public void setFlashcardsNotFavorite(boolean flashcardsNotFavorite) {
        mPreferencesEditor = mDefaultPreferences.edit();
        mPreferencesEditor.putBoolean("flashcards_not_favorite", flashcardsNotFavorite);
        mPreferencesEditor.apply();
        mFlashcardsNotFavorite = flashcardsNotFavorite;
    }

    public boolean getFlashcardsLanguageUS() {

        return mFlashcardsLanguageUS;
    }

    public void setFlashcardsLanguageUS(boolean flashcardsLanguageUS) {
        mPreferencesEditor = mDefaultPreferences.edit();
        mPreferencesEditor.putBoolean("flashcards_language_us", flashcardsLanguageUS);
        mPreferencesEditor.apply();
        mFlashcardsLanguageUS = flashcardsLanguageUS;
    }

    public int getFlashcardsCurrentCard() {

        return mFlashcardsCurrentCard;
    }

    /**
     * Every call performs its own preference write, so frequent card changes each queue a separate
     * apply().
     */
    public void setFlashcardsCurrentCard(int currentCard) {
        mPreferencesEditor = mDefaultPreferences.edit();
        mPreferencesEditor.putInt("flashcards_current_card", currentCard);
        mPreferencesEditor.apply();
        mFlashcardsCurrentCard = currentCard;
    }

    public boolean getFlashcardsIncludeExamples() {

        return mFlashcardsIncludeExamples;
    }

    public void setFlashcardsIncludeExamples(boolean include) {
        mPreferencesEditor = mDefaultPreferences.edit();
        mPreferencesEditor.putBoolean("flashcards_include_examples", include);
        mPreferencesEditor.apply();
        mFlashcardsIncludeExamples = include;
    }

    public boolean getFlashcardsIncludeDefinition() {

        return mFlashcardsIncludeDefinition;
    }

    public void setFlashcardsIncludeDefinition(boolean include) {
        mPreferencesEditor = mDefaultPreferences.edit();
        mPreferencesEditor.putBoolean("flashcards_include_definition", include);
        mPreferencesEditor.apply();
        mFlashcardsIncludeDefinition = include;
    }

    public boolean getFlashcardsIncludeNotes() {

        return mFlashcardsIncludeNotes;
    }

    public void setFlashcardsIncludeNotes(boolean include) {
        mPreferencesEditor = mDefaultPreferences.edit();
        mPreferencesEditor.putBoolean("flashcards_include_notes", include);
        mPreferencesEditor.apply();
        mFlashcardsIncludeNotes = include;
    }

    public boolean getFlashcardsIncludeTranslation() {

        return mFlashcardsIncludeTranslation;
    }

    public void setFlashcardsIncludeTranslation(boolean include) {
        mPreferencesEditor = mDefaultPreferences.edit();
        mPreferencesEditor.putBoolean("flashcards_include_translation", include);
        mPreferencesEditor.apply();
        mFlashcardsIncludeTranslation = include;
    }

    public boolean getFlashcardsSmallImages() {

        return mFlashcardsSmallImages;
    }

    public void setFlashcardsSmallImages(boolean smallImages) {
        mPreferencesEditor = mDefaultPreferences.edit();
        mPreferencesEditor.putBoolean("flashcards_small_images", smallImages);
        mPreferencesEditor.apply();
        mFlashcardsSmallImages = smallImages;
    }

    public boolean getFlashcardsSpacedRepetition() {

        return mFlashcardsSpacedRepetition;
    }

    public void setFlashcardsSpacedRepetition(boolean spacedRepetition) {
        mPreferencesEditor = mDefaultPreferences.edit();
        mPreferencesEditor.putBoolean("flashcards_spaced_repetition", spacedRepetition);
        mPreferencesEditor.apply();
        mFlashcardsSpacedRepetition = spacedRepetition;
    }

    /**
     * Returns the cached list itself, so a caller that changes it alters the in-memory value
     * without updating preferences.
     */
    public List<String> getFlashcardsLetters() {

        return mFlashcardsLetters;
    }

    /**
     * The letters are persisted as a HashSet, which drops duplicates and order. Saving ["b", "a",
     * "b"] stores {a, b}, while the cached list keeps all three entries until the next process
     * start reloads the set.
     */
    public void setFlashcardsLetters(List<String> letters) {
        Set<String> flashcardsLettersSet = new HashSet<>(letters);
        mPreferencesEditor = mDefaultPreferences.edit();
        mPreferencesEditor.putStringSet("flashcards_letters", flashcardsLettersSet);
        mPreferencesEditor.apply();
        // Caches the caller's own list object, not a copy, so later changes to it by the caller
        // show up here but are not persisted.
        mFlashcardsLetters = letters;
    }

    public boolean getCustomListDefaultSortAZ() {

        return mCustomListDefaultSortAZ;
    }

    public void setCustomListDefaultSortAZ(boolean sort) {
        mPreferencesEditor = mDefaultPreferences.edit();
        mPreferencesEditor.putBoolean("custom_list_default_sort_az", sort);
        mPreferencesEditor.apply();
        mCustomListDefaultSortAZ = sort;
    }

    public int getCopyNotificationType() {

        return mCopyNotificationType;
    }

    /**
     * In this class the stored type matters for starting CBWatcherService only inside onCreate. A
     * new value therefore decides that here only at the next process start.
     */
    public void setCopyNotificationType(int notificationType) {
        mPreferencesEditor = mDefaultPreferences.edit();
        mPreferencesEditor.putInt("copy_notification_type", notificationType);
        mPreferencesEditor.apply();
        mCopyNotificationType = notificationType;
    }

    public int getCopyNotificationTimerType() {

        return mCopyNotificationTimerType;
    }

    public void setCopyNotificationTimerType(int timerType) {
        mPreferencesEditor = mDefaultPreferences.edit();
        mPreferencesEditor.putInt("copy_notification_timer_type", timerType);
        mPreferencesEditor.apply();
        mCopyNotificationTimerType = timerType;
    }

    public String getTranslateLanguageSource() {

        return mTranslateLanguageSource;
    }

    public void setTranslateLanguageSource(String language) {
        mPreferencesEditor = mDefaultPreferences.edit();
        mPreferencesEditor.putString("translate_language_source", language);
        mPreferencesEditor.apply();
        mTranslateLanguageSource = language;
    }

    public String getTranslateLanguageTarget() {

        return mTranslateLanguageTarget;
    }

    /**
     * onCreate loads the target language with an empty-string default when nothing is stored.
     */
    public void setTranslateLanguageTarget(String language) {
        mPreferencesEditor = mDefaultPreferences.edit();
        mPreferencesEditor.putString("translate_language_target", language);
        mPreferencesEditor.apply();
        mTranslateLanguageTarget = language;
    }

    public List<LanguageEntity> getLanguages() {

        return mLanguages;
    }

    /**
     * Kept only in memory and never written to preferences, so the list is lost when the process
     * ends. It is separate from the static languages field.
     */
    public void setLanguages(List<LanguageEntity> languages) {
        mLanguages = languages;
    }

    /**
     * Updates only the stored and cached version. The data file names and File objects keep the
     * old version until initDataFiles is called again.
     */
    public void setCurrentInstalledDBVersion(int version) {
        mPreferencesEditor = mDefaultPreferences.edit();
        mPreferencesEditor.putInt("current_installed_db_version", version);
        mPreferencesEditor.apply();
        mCurrentInstalledDBVersion = version;
    }

    public int getCurrentInstalledDBVersion() {
        return mCurrentInstalledDBVersion;
    }
}
