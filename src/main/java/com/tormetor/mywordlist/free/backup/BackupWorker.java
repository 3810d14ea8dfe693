/*
 * Exports the app's words and lists to tab-separated UTF-8 text files, zips them into a backup,
 * restores that backup, and imports word files from an external stream, with the work done off the
 * main thread. Each public operation of BackupWorker starts a new BackupWorkerAsyncTask and passes
 * it a task name plus positional arguments, which doInBackground maps to a code and casts back.
 * Reports are built in memory by buildReportText from DataRepository queries. Restore unzips
 * words.zip into the app's files directory and runs the list file and then the word file through
 * the same line-by-line importers that external imports use. Progress maxima, progress counts and
 * the final TaskStatus travel from the task through BackupWorker to whatever listeners the caller
 * registered, and the static lineCount is shared by every task.
 */
package com.tormetor.mywordlist.free.backup;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.Util;
import com.tormetor.mywordlist.free.db.DataRepository;
import com.tormetor.mywordlist.free.db.dao.WordDictWordDao;
import com.tormetor.mywordlist.free.db.entity.WordEntity;
import com.tormetor.mywordlist.free.db.entity.WordListEntity;
import com.tormetor.mywordlist.free.model.TaskStatus;
import com.tormetor.mywordlist.free.ui.OnTaskCompleted;
import com.tormetor.mywordlist.free.ui.OnTaskProgressSetMax;
import com.tormetor.mywordlist.free.ui.OnTaskProgressUpdated;
import com.ixvavia.WordInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Acts as the single listener for every task it starts and relays each callback to the matching
 * registered listener, if there is one. The listener fields are read only when an event fires, so
 * a listener registered after a task starts still receives that task's later events.
 */
public class BackupWorker implements OnTaskCompleted, OnTaskProgressUpdated, OnTaskProgressSetMax {

    /**
     * Log tag shared with the nested task, which logs backup steps and report types under it.
     */
    static final String TAG = "MWL";
    /**
     * Number of passes the backup loop makes: pass 1 writes the word details file and pass 2 the
     * word lists file.
     */
    private static final int BACKUP_FILES_COUNT = 2;
    /**
     * Holds the row count of the most recent report build or the line count of the most recent
     * restore; because it is static, any task overwrites the value another task left.
     */
    public static int lineCount;
    private final Context mContext;
    /**
     * Taken from the application object once and handed to every task this worker starts.
     */
    private final DataRepository mRepository;

    /**
     * Each of these three may stay null, in which case the matching relay method drops the event.
     */
    private OnTaskProgressUpdatedListener mTaskProgressUpdated;
    private OnTaskCompletedListener mTaskCompletedListener;
    private OnTaskProgressSetMaxListener mTaskProgressSetMax;

    /**
     * Register listeners before starting an operation to see its first events, such as the
     * progress maximum that a report sends before its first row.
     */
    public void setOnTaskProgressUpdatedListener(OnTaskProgressUpdatedListener listener) {
        mTaskProgressUpdated = listener;
    }

    public void setOnTaskCompletedListener(OnTaskCompletedListener listener) {
        mTaskCompletedListener = listener;
    }

    public void setOnTaskProgressSetMaxListener(OnTaskProgressSetMaxListener listener) {
        mTaskProgressSetMax = listener;
    }

    /**
     * The context's application object must be MyApp, because the repository is taken from it; any
     * other application class makes the cast fail here.
     */
    public BackupWorker(Context context) {
        mContext = context;
        mRepository = ((MyApp) context.getApplicationContext()).getRepository();
    }

    /**
     * Backs up to two fixed files in the app's private files directory and then to words.zip
     * beside them.
     */
    public void writeBackupFiles() {
        File wordsFileD = new File(mContext.getFilesDir(), "words_details_notes.txt");
        File wordsFileW = new File(mContext.getFilesDir(), "word_lists.txt");
        // The argument order must match the casts in doInBackground: values[1] and values[2] are
        // the two files, values[3] is null, and values[4] is the directory path.
        new BackupWorkerAsyncTask(mRepository, this, this, this).execute("writeBackupFiles", wordsFileD, wordsFileW, null, mContext.getFilesDir().getAbsolutePath());
    }

    /**
     * Writes one report to file. fileName is not the target path but the report type that selects
     * a case in buildReportText, for example words_filtered.txt, which uses listId and statusIds
     * as filters.
     */
    public void writeReport(File file, Integer listId, List<Integer> statusIds, String fileName) {
        new BackupWorkerAsyncTask(mRepository, this, this, this).execute("writeReport", file, listId, statusIds, fileName);
    }

    /**
     * Imports words from a stream the caller has already opened. totalLines becomes the progress
     * maximum, and a non-null, non-zero listId also adds each imported word to that list.
     */
    public void importExternalFile(InputStream stream, Integer listId, int totalLines) {
        new BackupWorkerAsyncTask(mRepository, this, this, this).execute("importExternalFile", stream, listId, totalLines);
    }

    /**
     * Restores from words.zip in the files directory, the archive writeBackupFiles produces; that
     * archive must hold words_details_notes.txt.
     */
    public void restoreBackupZipFile() {
        new BackupWorkerAsyncTask(mRepository, this, this, this).execute("restoreBackupZipFile", mContext.getFilesDir().getAbsolutePath());
    }

    /**
     * Called from the task's onPostExecute, so the completion listener receives the TaskStatus on
     * the main thread.
     */
    @Override
    public void onTaskCompleted(String task, TaskStatus status) {
        if (mTaskCompletedListener != null) {
            mTaskCompletedListener.onTaskCompleted(task, status);
        }
    }

    /**
     * Forwards the current count: the row number during report builds, the line number during
     * imports, and whatever ZipManager reports while a restore unzips.
     */
    @Override
    public void OnTaskProgressUpdated(String task, Integer progress) {
        if (mTaskProgressUpdated != null) {
            mTaskProgressUpdated.OnTaskProgressUpdated(task, progress);
        }
    }

    /**
     * Forwards a progress maximum. One task can send more than one, because a restore wires
     * ZipManager to this path and then sends the data file's line count.
     */
    @Override
    public void OnTaskProgressSetMax(String task, Integer max) {
        if (mTaskProgressSetMax != null) {
            mTaskProgressSetMax.OnTaskProgressSetMax(task, max);
        }
    }

    /**
     * Runs one named operation in doInBackground and reports back through the three listener
     * interfaces it was given. AsyncTask allows one execute per instance, which is why
     * BackupWorker creates a new task for every operation.
     */
    public static class BackupWorkerAsyncTask extends AsyncTask<Object, Integer, TaskStatus> {

        /**
         * In every call from BackupWorker, all three listeners are that worker, which relays
         * events to the caller's listeners.
         */
        private final OnTaskCompleted listener;
        private final OnTaskProgressUpdated onTaskProgressUpdatedListener;
        private final OnTaskProgressSetMax onTaskProgressSetMaxListener;
        private final DataRepository mRepository;
        /**
         * Set at the start of doInBackground and passed with every callback, so listeners can tell
         * which operation an event belongs to.
         */
        String task;
        /**
         * Holds the caller's stream, and is set only for the import operation.
         */
        InputStream inputStream;
        /**
         * Files directory path, set for the backup and restore operations before their helpers
         * build file names from it.
         */
        String filesDirPath;

        BackupWorkerAsyncTask(DataRepository repository, OnTaskCompleted listener, OnTaskProgressUpdated listenerTaskProgressUpdated, OnTaskProgressSetMax listenerTaskProgressSetMax) {
            this.mRepository = repository;
            this.listener = listener;
            this.onTaskProgressUpdatedListener = listenerTaskProgressUpdated;
            this.onTaskProgressSetMaxListener = listenerTaskProgressSetMax;
        }

        /**
         * Dispatches on the task name and returns the helper's TaskStatus. An unknown name, an
         * argument of the wrong type at any position, or an exception escaping a helper all end at
         * the failure status built at the bottom.
         */
        protected TaskStatus doInBackground(Object... values) {
            TaskStatus status = new TaskStatus();
            task = (String) values[0];
            try {
                // Maps the name to 0 for backup, 1 for report, 2 for import and 3 for restore, or
                // to -1 for any other name.
                int taskCode = getTaskCode(task);
                if (taskCode == 0) {
                    filesDirPath = (String) values[4];
                    // For backup, values[3] is null and values[4] is the directory path. The path
                    // must be stored before writeBackupFiles builds its zip entry paths from it.
                    return writeBackupFiles((File) values[1], (File) values[2], (File) values[3]);
                } else if (taskCode == 1) {
                    return writeReport((File) values[1], (Integer) values[2], (List<Integer>) values[3], (String) values[4]);
                } else if (taskCode == 2) {
                    inputStream = (InputStream) values[1];
                    Integer listId = (Integer) values[2];
                    // Unboxing a null count here throws, and the catch below turns that into a
                    // failed task.
                    int totalLines = (Integer) values[3];
                    // The caller counts the file's lines, and that count is the progress maximum.
                    onTaskProgressSetMaxListener.OnTaskProgressSetMax(task, totalLines);
                    return importExternalFileAsync(inputStream, listId);
                } else if (taskCode == 3) {
                    // For restore, the only argument after the name is the directory path.
                    filesDirPath = (String) values[1];
                    return restoreBackupZipFile();
                }
            } catch (Exception e) {
                status.success = false;
            }
            // Reached only when no branch returned, which means an unknown task code or a caught
            // exception.
            status.success = false;
            return status;
        }

        /**
         * Used by the word importer to report the line it has just processed under this task's
         * name.
         */
        private void updateProgress(int progress) {
            onTaskProgressUpdatedListener.OnTaskProgressUpdated(task, progress);
        }

        /**
         * Runs on the main thread after doInBackground and hands the returned status to the
         * completion listener.
         */
        protected void onPostExecute(TaskStatus status) {
            listener.onTaskCompleted(task, status);
        }

        /**
         * Report builds call this directly with their running row count; only the first value is
         * forwarded.
         */
        protected void onProgressUpdate(Integer... progress) {
            onTaskProgressUpdatedListener.OnTaskProgressUpdated(task, progress[0]);
        }

        /**
         * Builds the whole report in memory as one string, with the columns chosen by reportType,
         * a file name such as words_details.txt. A name that matches no case gives an empty
         * string. Row-based reports send their row count as the progress maximum and each row
         * number as progress. Any failure is rethrown carrying the name of the record being
         * written at the time.
         */
        private String buildReportText(String reportType, Integer listId, List<Integer> statusIds) throws Exception {
            // Holds the current row's name for the error message, and stays empty if the failure
            // happens before the first row.
            String word = "";
            Log.d(TAG, "buildReportText: reportType " + reportType);
            try {
                StringBuilder reportText = new StringBuilder();

                switch (reportType) {
                    case "word_lists.txt":

                        List<WordListEntity> wordLists = mRepository.getCustomWordLists();
                        // This report always gets its header, even when there are no lists, so its
                        // text is never blank.
                        reportText.append(("name\tcreateDate\tupdateDate").concat("\r\n"));

                        if (wordLists.size() != 0) {
                            for (WordListEntity wordList : wordLists) {
                                word = wordList.name;
                                // Names use multiLine true, so their tabs and line breaks are
                                // kept. Every cell in this report, including the last updateDate,
                                // ends in a tab.
                                reportText.append(getColumn(wordList.name, true));
                                reportText.append(getColumn(convertDateToString(wordList.createDate), false));
                                Date date = wordList.updateDate;
                                reportText.append(getColumn(convertDateToString(date), false));
                                reportText.append("\r\n");
                            }
                        }

                        break;
                    case "words_details.txt":

                        List<WordDictWordDao.WordDictWord> wordListDetails = mRepository.getReportWordsDetails();

                        // lineCount is set even when the result is empty, so it reads zero after a
                        // report that has no rows.
                        lineCount = wordListDetails.size();
                        // With no rows, not even the header is written, so the text is empty and
                        // writeReport reports that there is no data.
                        if (wordListDetails.size() != 0) {

                            int i = 0;
                            onTaskProgressSetMaxListener.OnTaskProgressSetMax(task, wordListDetails.size());

                            // Eleven columns. StatusName is derived from StatusId, and ListNames
                            // closes the row.
                            reportText.append(("Name\tCreateDate\tUpdateDate\tLastViewDate\tMasteredDate\tTotalViews\tTotalViewsToMastered\tFavorite\tStatusId\tStatusName\tListNames").concat("\r\n"));

                            for (WordDictWordDao.WordDictWord word2 : wordListDetails) {
                                word = word2.name;
                                reportText.append(getColumn(word2.name, true));
                                reportText.append(getColumn(convertDateToString(word2.createDate), false));
                                Date wUpdateDate = word2.updateDate;
                                reportText.append(getColumn(convertDateToString(wUpdateDate), false));
                                reportText.append(getColumn(convertDateToString(word2.lastViewDate), false));
                                reportText.append(getColumn(convertDateToString(word2.masteredDate), false));
                                reportText.append(getColumn(word2.totalViews, false));
                                reportText.append(getColumn(word2.totalViewsToMastered, false));
                                reportText.append(getColumn(word2.favorite, false));
                                reportText.append(getColumn(word2.statusId, false));

                                // StatusName is looked up from the four status constants; a
                                // statusId that matches none of them writes no cell at all.
                                if (word2.statusId == Util.WORD_STATUS_NEW) {
                                    reportText.append(getColumn(Util.WORD_STATUS_NEW_STR, false));
                                } else if (word2.statusId == Util.WORD_STATUS_LEARNING) {
                                    reportText.append(getColumn(Util.WORD_STATUS_LEARNING_STR, false));
                                } else if (word2.statusId == Util.WORD_STATUS_ADVANCED) {
                                    reportText.append(getColumn(Util.WORD_STATUS_ADVANCED_STR, false));
                                } else if (word2.statusId == Util.WORD_STATUS_MASTERED) {
                                    reportText.append(getColumn(Util.WORD_STATUS_MASTERED_STR, false));
                                }

                                // ListNames is the last cell, so getLastColumn writes it without a
                                // trailing tab and, because multiLine is true, strips its tabs and
                                // line breaks.
                                reportText.append(getLastColumn(word2.listNames, true));

                                reportText.append("\r\n");
                                i++;
                                // Called with the running count i, so the listener sees 1, 2 and
                                // so on up to the row count sent as the maximum.
                                onProgressUpdate(i);
                            }
                        }
                        break;
                    case "words_details_filtered.txt":

                        // Filtered detail report: the rows come from listId and statusIds, and
                        // StatusName ends each row in place of ListNames.
                        List<WordDictWordDao.WordDictWord> wordListDetailsFiltered = mRepository.getReportWordsDetailsWithFilters(listId, statusIds);

                        lineCount = wordListDetailsFiltered.size();
                        if (wordListDetailsFiltered.size() != 0) {

                            int i = 0;
                            onTaskProgressSetMaxListener.OnTaskProgressSetMax(task, wordListDetailsFiltered.size());

                            reportText.append(("Name\tCreateDate\tUpdateDate\tLastViewDate\tMasteredDate\tTotalViews\tTotalViewsToMastered\tFavorite\tStatusId\tStatusName").concat("\r\n"));

                            for (WordDictWordDao.WordDictWord word2 : wordListDetailsFiltered) {
                                word = word2.name;
                                reportText.append(getColumn(word2.name, true));
                                reportText.append(getColumn(convertDateToString(word2.createDate), false));
                                reportText.append(getColumn(convertDateToString(word2.updateDate), false));
                                reportText.append(getColumn(convertDateToString(word2.lastViewDate), false));
                                reportText.append(getColumn(convertDateToString(word2.masteredDate), false));
                                reportText.append(getColumn(word2.totalViews, false));
                                reportText.append(getColumn(word2.totalViewsToMastered, false));
                                reportText.append(getColumn(word2.favorite, false));
                                reportText.append(getColumn(word2.statusId, false));

                                // the status name is the last column of this report
                                if (word2.statusId == Util.WORD_STATUS_NEW) {
                                    reportText.append(getLastColumn(Util.WORD_STATUS_NEW_STR, false));
                                } else if (word2.statusId == Util.WORD_STATUS_LEARNING) {
                                    reportText.append(getLastColumn(Util.WORD_STATUS_LEARNING_STR, false));
                                } else if (word2.statusId == Util.WORD_STATUS_ADVANCED) {
                                    reportText.append(getLastColumn(Util.WORD_STATUS_ADVANCED_STR, false));
                                } else if (word2.statusId == Util.WORD_STATUS_MASTERED) {
                                    reportText.append(getLastColumn(Util.WORD_STATUS_MASTERED_STR, false));
                                }

                                reportText.append("\r\n");
                                i++;
                                onProgressUpdate(i);
                            }
                        }
                        break;
                    // This layout is the backup's main file, the one writeBackupFiles checks for
                    // size and restoreBackupZipFile requires.
                    case "words_details_notes.txt":

                        List<WordDictWordDao.WordDictWord> wordListDetailsNotes = mRepository.getReportWordsDetails();

                        lineCount = wordListDetailsNotes.size();
                        if (wordListDetailsNotes.size() != 0) {

                            int i = 0;
                            onTaskProgressSetMaxListener.OnTaskProgressSetMax(task, wordListDetailsNotes.size());

                            // Each header name matches, ignoring case, a column that
                            // importWordsFile looks for, except StatusName, which the importer
                            // skips. A restore can therefore find every stored column by name.
                            reportText.append(("Name\tCreateDate\tUpdateDate\tLastViewDate\tMasteredDate\tTotalViews\tTotalViewsToMastered\tFavorite\tStatusId\tStatusName\tListNames\tNotes").concat("\r\n"));

                            for (WordDictWordDao.WordDictWord word2 : wordListDetailsNotes) {
                                word = word2.name;
                                reportText.append(getColumn(word2.name, true));
                                reportText.append(getColumn(convertDateToString(word2.createDate), false));
                                Date qUpdateDate = word2.updateDate;
                                reportText.append(getColumn(convertDateToString(qUpdateDate), false));
                                reportText.append(getColumn(convertDateToString(word2.lastViewDate), false));
                                reportText.append(getColumn(convertDateToString(word2.masteredDate), false));
                                reportText.append(getColumn(word2.totalViews, false));
                                reportText.append(getColumn(word2.totalViewsToMastered, false));
                                reportText.append(getColumn(word2.favorite, false));
                                reportText.append(getColumn(word2.statusId, false));

                                if (word2.statusId == Util.WORD_STATUS_NEW) {
                                    reportText.append(getColumn(Util.WORD_STATUS_NEW_STR, false));
                                } else if (word2.statusId == Util.WORD_STATUS_LEARNING) {
                                    reportText.append(getColumn(Util.WORD_STATUS_LEARNING_STR, false));
                                } else if (word2.statusId == Util.WORD_STATUS_ADVANCED) {
                                    reportText.append(getColumn(Util.WORD_STATUS_ADVANCED_STR, false));
                                } else if (word2.statusId == Util.WORD_STATUS_MASTERED) {
                                    reportText.append(getColumn(Util.WORD_STATUS_MASTERED_STR, false));
                                }

                                // Unlike in the words_details.txt report, ListNames here keeps its
                                // tabs and line breaks and ends in a tab, because Notes follows
                                // it.
                                reportText.append(getColumn(word2.listNames, true));
                                // Notes close the row with no trailing tab. Their line breaks
                                // become <newline> markers, so a note cannot split the record
                                // across lines.
                                reportText.append(getColumnMultipleLineText(word2.notes));

                                reportText.append("\r\n");
                                i++;
                                onProgressUpdate(i);
                            }
                        }
                        break;
                    case "words_details_notes_filtered.txt":

                        List<WordDictWordDao.WordDictWord> wordListDetailsNotesFiltered = mRepository.getReportWordsDetailsWithFilters(listId, statusIds);

                        lineCount = wordListDetailsNotesFiltered.size();
                        if (wordListDetailsNotesFiltered.size() != 0) {

                            int i = 0;
                            onTaskProgressSetMaxListener.OnTaskProgressSetMax(task, wordListDetailsNotesFiltered.size());

                            // Same columns as the unfiltered notes report without ListNames, so
                            // Notes follows StatusName directly.
                            reportText.append(("Name\tCreateDate\tUpdateDate\tLastViewDate\tMasteredDate\tTotalViews\tTotalViewsToMastered\tFavorite\tStatusId\tStatusName\tNotes").concat("\r\n"));

                            for (WordDictWordDao.WordDictWord word2 : wordListDetailsNotesFiltered) {
                                word = word2.name;
                                reportText.append(getColumn(word2.name, true));
                                reportText.append(getColumn(convertDateToString(word2.createDate), false));
                                reportText.append(getColumn(convertDateToString(word2.updateDate), false));
                                reportText.append(getColumn(convertDateToString(word2.lastViewDate), false));
                                reportText.append(getColumn(convertDateToString(word2.masteredDate), false));
                                reportText.append(getColumn(word2.totalViews, false));
                                reportText.append(getColumn(word2.totalViewsToMastered, false));
                                reportText.append(getColumn(word2.favorite, false));
                                reportText.append(getColumn(word2.statusId, false));

                                if (word2.statusId == Util.WORD_STATUS_NEW) {
                                    reportText.append(getColumn(Util.WORD_STATUS_NEW_STR, false));
                                } else if (word2.statusId == Util.WORD_STATUS_LEARNING) {
                                    reportText.append(getColumn(Util.WORD_STATUS_LEARNING_STR, false));
                                } else if (word2.statusId == Util.WORD_STATUS_ADVANCED) {
                                    reportText.append(getColumn(Util.WORD_STATUS_ADVANCED_STR, false));
                                } else if (word2.statusId == Util.WORD_STATUS_MASTERED) {
                                    reportText.append(getColumn(Util.WORD_STATUS_MASTERED_STR, false));
                                }

                                reportText.append(getColumnMultipleLineText(word2.notes));

                                reportText.append("\r\n");
                                i++;
                                onProgressUpdate(i);
                            }
                        }
                        break;
                    // Four plain-word layouts share this case. The _filtered.txt suffix selects
                    // the filtered query, and the word definitions switches from one word per line
                    // to a word-plus-definition block for each word.
                    case "words.txt":
                    case "words_definitions.txt":
                    case "words_definitions_filtered.txt":
                    case "words_filtered.txt":

                        List<WordEntity> words;
                        List<String> wordStrList;
                        if (reportType.endsWith("_filtered.txt")) {
                            // The filtered query returns bare word strings rather than entities.
                            wordStrList = mRepository.getReportWordsWithFilters(listId, statusIds);

                            lineCount = wordStrList.size();
                            if (wordStrList.size() != 0) {

                                int i = 0;
                                onTaskProgressSetMaxListener.OnTaskProgressSetMax(task, wordStrList.size());

                                if (!reportType.contains("definitions")) {
                                    for (String word2 : wordStrList) {
                                        word = word2;
                                        // One word per line: getLastColumn with multiLine true
                                        // strips tabs and line breaks, so each word stays on a
                                        // single line.
                                        reportText.append(getLastColumn(word, true));
                                        reportText.append("\r\n");
                                        i++;
                                        onProgressUpdate(i);
                                    }
                                } else {
                                    // get definitions from local db
                                    word = "";
                                    String definition;
                                    WordInfo wordInfo;
                                    for (String word3 : wordStrList) {
                                        word = word3;
                                        // A word missing from the local dictionary gets an empty
                                        // definition instead of failing the report.
                                        wordInfo = MyApp.wordDB.getWordInfo(word, 1);
                                        definition = "";
                                        if (wordInfo != null) {
                                            definition = wordInfo.definition;
                                        }

                                        // Each block is the word and a tab, a line break, the
                                        // definition with its own line breaks kept, and a line of
                                        // twenty dashes. These blocks end lines with \n, while the
                                        // other reports use \r\n.
                                        reportText.append(getColumn(word, true));
                                        reportText.append("\n");
                                        reportText.append(getLastColumn(definition, false));
                                        reportText.append("\n");
                                        reportText.append("--------------------");
                                        reportText.append("\n");
                                        i++;
                                        onProgressUpdate(i);
                                    }
                                }
                            }
                        } else {
                            // The unfiltered query is passed MyApp.REPORT_MAX_DEFINITIONS and
                            // returns word entities, whose names are written.
                            words = mRepository.getReportWords(MyApp.REPORT_MAX_DEFINITIONS);

                            lineCount = words.size();
                            if (words.size() != 0) {

                                int i = 0;
                                onTaskProgressSetMaxListener.OnTaskProgressSetMax(task, words.size());

                                if (!reportType.contains("definitions")) {
                                    for (WordEntity word3 : words) {
                                        word = word3.name;
                                        reportText.append(getLastColumn(word, true));
                                        reportText.append("\r\n");
                                        i++;
                                        onProgressUpdate(i);
                                    }
                                } else {
                                    word = "";
                                    // get definitions from local db
                                    for (WordEntity word3 : words) {
                                        word = word3.name;
                                        WordInfo wordInfo = MyApp.wordDB.getWordInfo(word3.name, 1);
                                        String definition = "";
                                        if (wordInfo != null) {
                                            definition = wordInfo.definition;
                                        }

                                        reportText.append(getColumn(word3.name, true));
                                        reportText.append("\n");
                                        reportText.append(getLastColumn(definition, false));
                                        reportText.append("\n");
                                        reportText.append("--------------------");
                                        reportText.append("\n");
                                        i++;
                                        onProgressUpdate(i);
                                    }
                                }
                            }
                        }
                        break;
                }
                return reportText.toString();
            } catch (Exception e) {
                // The caught exception is replaced, so callers see only the record name, as in
                // "Error creating report on record: apple".
                throw new Exception("Error creating report on record: " + word);
            }
        }

        /**
         * Formats one tab-terminated cell. A null value gives a lone tab, so an empty cell keeps
         * later columns in place. With multiLine false, tabs, carriage returns and line feeds are
         * removed, so a, tab, b becomes ab followed by one tab; with multiLine true the text is
         * written unchanged.
         */
        private String getColumn(Object value, boolean multiLine) {
            StringBuilder ret = new StringBuilder();
            if (value == null) {
                ret.append("\t");
            } else {
                String val;
                if (multiLine) {
                    ret.append(value.toString());
                } else {
                    val = value.toString().replace("\t", "")
                            .replace("\r", "")
                            .replace("\n", "");
                    ret.append(val);
                }
                ret.append("\t");
            }
            return ret.toString();
        }

        /**
         * Formats the final cell of a row without a trailing tab, and null gives an empty string.
         * The flag works the opposite way from getColumn: true strips tabs and line breaks, and
         * false keeps the text as it is.
         */
        private String getLastColumn(Object value, boolean multiLine) {
            String val = "";
            if (value != null) {
                if (multiLine) {
                    val = value.toString().replace("\t", "")
                            .replace("\r", "")
                            .replace("\n", "");
                } else {
                    val = value.toString();
                }
            }
            return val;
        }

        /**
         * Fits notes on one line. CRLF is replaced first, so it becomes one <newline> rather than
         * two; then lone CR and LF are replaced, and double quotes become <quote>. For example,
         * one, CRLF, say "hi" becomes one<newline>say <quote>hi<quote>. Null gives an empty
         * builder, and no tab is added because Notes is the last column wherever this is used.
         */
        private StringBuilder getColumnMultipleLineText(String value) {
            StringBuilder ret = new StringBuilder();
            String val;
            if (value != null) {
                val = value.replace("\r\n", "<newline>")
                        .replace("\r", "<newline>")
                        .replace("\n", "<newline>")
                        .replace("\"", "<quote>");
                ret.append(val);
            }
            return ret;
        }

        /**
         * Writes the backup text files in order and then zips them. If the first file's text is
         * under 1000 characters, the loop stops before writing anything, no zip is made and the
         * status reports failure. Each file's report type comes from its name, so the fixed file
         * names must match cases in buildReportText.
         */
        private TaskStatus writeBackupFiles(File wordsFileD, File wordsFileW, File qListsFile) {
            TaskStatus status = new TaskStatus();
            File file = null;
            try {
                Log.d(TAG, "runnable writeBackupDataToFileLocked: Backup started");
                boolean isReady = true;
                // Full paths of the files to zip, filled in as the loop reaches each file.
                String[] fileNames = new String[2];
                for (int i = 1; i <= BACKUP_FILES_COUNT; i++) {
                    String reportType;
                    if (i == 1) {
                        file = wordsFileD;
                        fileNames[0] = filesDirPath + File.separator + "words_details_notes.txt";
                    } else if (i == 2) {
                        file = wordsFileW;
                        fileNames[1] = filesDirPath + File.separator + "word_lists.txt";
                    } else if (i == 3) {
                        file = qListsFile;
                    }
                    // The names words_details_notes.txt and word_lists.txt select the matching
                    // cases in buildReportText.
                    reportType = file.getName();

                    // Backup reports take no filters, so listId and statusIds are null.
                    String data = buildReportText(reportType, null, null);

                    if (i == 1) {
                        // With no words, the details report has no header and is empty, so it
                        // fails this check. The check runs before the file is opened, which leaves
                        // both the text file and words.zip on disk as they were.
                        if (data == null || data.length() < 1000) {
                            isReady = false;
                            break;
                        }

                        // The autoflushing PrintWriter writes UTF-8 and replaces the file's
                        // contents; println adds a line separator after the report's own final
                        // line break.
                        PrintWriter out = new PrintWriter(new OutputStreamWriter(
                                new FileOutputStream(file), StandardCharsets.UTF_8), true);
                        out.println(data);
                        out.close();
                    } else {
                        PrintWriter out = new PrintWriter(new OutputStreamWriter(
                                new FileOutputStream(file), StandardCharsets.UTF_8), true);
                        out.println(data);
                        out.close();
                    }
                }

                // On success only the message is set, and status.success stays as TaskStatus
                // initialised it.
                if (isReady) {
                    Log.d(TAG, "runnable writeBackupDataToFileLocked: zipping up files for backup");
                    ZipManager zipManager = new ZipManager();
                    // Both text files go into words.zip in the files directory, the archive that
                    // restoreBackupZipFile later unpacks.
                    zipManager.zip(fileNames, filesDirPath + File.separator + "words.zip");
                    Log.d(TAG, "runnable writeBackupDataToFileLocked: Backup is completed.");
                    status.successMessage = "Data scheduled for backup.";
                    return status;
                } else {
                    Log.d(TAG, "runnable writeBackupDataToFileLocked: Backup is canceled because of file size");
                    status.errorMessage = "Failed to backup data files.";
                    status.success = false;
                    return status;
                }
            } catch (Exception e) {
                status.errorMessage = "runnable writeBackupDataToFileLocked: Failed to backup data files.";
                status.success = false;
                return status;
            }
        }

        /**
         * Builds the chosen report and writes it to file as UTF-8, replacing the file's contents.
         * A blank report writes nothing and returns a failure saying there is no data; on success
         * the file's absolute path is returned in the status.
         */
        TaskStatus writeReport(File file, Integer listId, List<Integer> statusIds, String reportType) {

            TaskStatus status = new TaskStatus();

            try {
                String data = buildReportText(reportType, listId, statusIds);

                // Blank covers the row-based reports with no rows, which return an empty string.
                // The word_lists.txt report always has its header, so it is always written.
                if (!data.trim().equals("")) {
                    PrintWriter out = new PrintWriter(new OutputStreamWriter(
                            new FileOutputStream(file), StandardCharsets.UTF_8), true);
                    out.println(data);
                    out.close();

                    status.filePath = file.getAbsolutePath();
                    status.successMessage = "This report was successfully added to the MyWordList external folder.";
                } else {
                    status.success = false;
                    status.errorMessage = "There is no data available to export.";
                }
            } catch (Exception e) {
                // The message includes the exception text, which, when it comes from
                // buildReportText, names the record that failed.
                status.errorMessage = "Failed to export data file. " + e.getMessage();
                status.success = false;
            }

            return status;
        }

        /**
         * Formats a date as year-month-day and hours:minutes:seconds on a 24-hour clock in the
         * default time zone; null gives an empty string, which makes an empty cell.
         */
        private String convertDateToString(Date date) {
            // A new formatter on each call means no SimpleDateFormat instance is shared between
            // running tasks.
            SimpleDateFormat dateFormatDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (date == null) {
                return "";
            }
            return dateFormatDateTime.format(date);
        }

        /**
         * Wraps the caller's stream in a UTF-8 reader for importWordsFile. A null stream returns a
         * new TaskStatus unchanged, with no message set.
         */
        private TaskStatus importExternalFileAsync(InputStream finputStream, Integer listId) {

            TaskStatus status = new TaskStatus();
            if (finputStream != null) {
                // read the file
                try {
                    status = importWordsFile(new InputStreamReader(finputStream, StandardCharsets.UTF_8), listId);
                } catch (Exception e) {
                    status.success = false;
                    status.errorMessage = "Import failed. Error code: " + Integer.toString(1);
                }
            }
            return status;
        }

        /**
         * This file reads and imports data from an external text file containing words and word details.
         * The zip/unzip archive is always containing words and word details (lists that are associated with each word)
         * The import contains 2 sections:
         * 1. Fetches the header row and based of the column names provide the columns index.
         * 2. Fetch the data rows and based of their column index process the data and save it to the local database.
         */
        private TaskStatus importWordsFile(InputStreamReader inputStreamReader, Integer listId) {
            // Each index is the column's position in the header row, or -1 when the header lacks
            // that column; importWord receives all of them with every split line.
            int index_name;
            int index_createDate, index_updateDate, index_lastViewDate, index_masteredDate,
                    index_totalViews, index_totalViewsToMastered, index_favorite,
                    index_statusId, index_listNames, index_notes;

            int index_id;

            TaskStatus status = new TaskStatus();
            try {
                BufferedReader in = new BufferedReader(inputStreamReader);
                // While readLine keeps returning null, up to five more reads are tried; if the
                // line is still null, the import fails with the empty-lines message.
                int emptyLine = 0;
                String line = in.readLine();
                while (line == null && emptyLine < 5) {
                    line = in.readLine();
                    emptyLine++;
                }

                if (line != null) {

                    // set columns index to -1 by default
                    boolean headerRowExists = false;
                    index_id = -1;
                    index_name = -1;
                    index_createDate = -1;
                    index_updateDate = -1;
                    index_lastViewDate = -1;
                    index_masteredDate = -1;
                    index_totalViews = -1;
                    index_totalViewsToMastered = -1;
                    index_favorite = -1;
                    index_statusId = -1;
                    index_listNames = -1;
                    index_notes = -1;

                    // The limit of -1 keeps trailing empty cells, so a row ending in tabs still
                    // has an array entry for every column.
                    String[] arLine = line.split("\t", -1);

                    // A single cell means the one-word-per-line format. A first cell other than
                    // name, ignoring case, is itself a word, so it is imported without reading
                    // another line.
                    if (arLine.length == 1) {
                        // column name is not delimited, must be old words list with just word name
                        if (!arLine[0].equalsIgnoreCase("name")) {
                            index_name = 0; // the word was read already so the read will start from the 2nd line
                        } else {
                            // column name is there
                            headerRowExists = true;
                            index_name = 0;
                        }
                    } else {
                        // multiple columns, must be newer file version
                        headerRowExists = true;
                        // Columns are matched by name, ignoring case, so their order in the file
                        // does not matter and unknown columns such as StatusName are skipped. If a
                        // name appears twice, its last position wins.
                        for (int i = 0; i < arLine.length; i++) {
                            String columName = arLine[i];
                            if (columName.equalsIgnoreCase("id")) {
                                index_id = i;
                            } else if (columName.equalsIgnoreCase("name")) {
                                index_name = i;
                            } else if (columName.equalsIgnoreCase("createDate")) {
                                index_createDate = i;
                            } else if (columName.equalsIgnoreCase("updateDate")) {
                                index_updateDate = i;
                            } else if (columName.equalsIgnoreCase("lastViewDate")) {
                                index_lastViewDate = i;
                            } else if (columName.equalsIgnoreCase("masteredDate")) {
                                index_masteredDate = i;
                            } else if (columName.equalsIgnoreCase("totalViews")) {
                                index_totalViews = i;
                            } else if (columName.equalsIgnoreCase("totalViewsToMastered")) {
                                index_totalViewsToMastered = i;
                            } else if (columName.equalsIgnoreCase("favorite")) {
                                index_favorite = i;
                            } else if (columName.equalsIgnoreCase("statusId")) {
                                index_statusId = i;
                            } else if (columName.equalsIgnoreCase("listNames")) {
                                index_listNames = i;
                            } else if (columName.equalsIgnoreCase("notes")) {
                                index_notes = i;
                            }
                        }
                    }

                    // Only the name column is required; every other column may be absent and then
                    // stays -1.
                    if (index_name < 0) {
                        throw new Exception("Missing Column: index_id");
                    }

                    String[] arrayData;

                    // currentLine counts loop passes and serves both as the progress value and as
                    // the line number in error messages.
                    int currentLine = 0;
                    int totalSuccessRecords = 0;
                    int totalErrorRecords = 0;

                    do {

                        try {
                            // skip the header row; without a header the first line is already data
                            if (currentLine != 0 || headerRowExists) {
                                line = in.readLine();
                            }

                            currentLine++;
                            // Blank lines count as neither success nor error, but currentLine
                            // still advances past them.
                            if (line != null) {
                                if (!line.trim().equals("")) {

                                    // importWord receives the raw cells and every column index and
                                    // returns the word's id. An exception thrown from it is caught
                                    // below and counted as an error for this line.
                                    arrayData = line.split("\t", -1);

                                    // get word details
                                    int wordId = mRepository.importWord(arrayData, index_id,
                                            index_name, index_createDate, index_updateDate, index_lastViewDate,
                                            index_masteredDate, index_totalViews, index_totalViewsToMastered, index_favorite, index_statusId,
                                            index_notes, index_listNames);
                                    // Restore passes null, so this step runs only for external
                                    // imports where a list was chosen; a list id of zero also
                                    // means no list.
                                    if (listId != null && listId != 0) {
                                        mRepository.addListToWord(listId, wordId);
                                    }

                                    totalSuccessRecords++;

                                    // Progress is sent only for lines imported without an error.
                                    updateProgress(currentLine);
                                }
                            }
                        } catch (Exception e) {
                            // record the failing line and continue with the next one
                            status.messagesList.add(new Pair(currentLine, "Error processing line."));
                            totalErrorRecords++;
                        }

                    } while (line != null);

                    // Per-line failures never fail the whole import. success is left as it is, the
                    // message reports both counts, and each failing line's number is stored in
                    // messagesList.
                    if (totalErrorRecords > 0) {
                        status.successMessage = "Import completed with errors. Total added/updated records: " + totalSuccessRecords + ". Total records with errors: " + Integer.toString(totalErrorRecords);
                    } else {
                        status.successMessage = "Import completed successfully. Total added/updated records: " + totalSuccessRecords;
                    }
                } else {
                    status.success = false;
                    status.errorMessage = "Import failed. File has too many empty lines.";
                }
            } catch (Exception e) {
                status.success = false;
                status.errorMessage = "Import failed. This file is invalid. Select a valid file containing only words or words with details and notes.";
            }

            return status;
        }

        /**
         * Imports list names from the word_lists.txt layout, whose first line must be a header
         * with a name column; createDate and updateDate are optional. A list whose name already
         * exists is left as it is but still counted in the added/updated total. Only
         * restoreDataFiles calls this method.
         */
        @SuppressWarnings({"SameParameterValue"})
        private TaskStatus importListNamesFile(InputStreamReader inputStreamReader) {

            TaskStatus status = new TaskStatus();
            try {

                BufferedReader in = new BufferedReader(inputStreamReader);
                int emptyLine = 0;
                // Same empty-start check as in importWordsFile.
                String line = in.readLine();
                while (line == null && emptyLine < 5) {
                    line = in.readLine();
                    emptyLine++;
                }

                if (line != null) {

                    int index_name = -1;
                    int index_createDate = -1;
                    int index_updateDate = -1;

                    // Unlike importWordsFile, this method always takes the first line as the
                    // header, even when it has a single cell.
                    String[] arrayHeader = line.split("\t", -1);
                    for (int i = 0; i < arrayHeader.length; i++) {
                        String columName = arrayHeader[i];
                        if (columName.equalsIgnoreCase("name")) {
                            index_name = i;
                        } else if (columName.equalsIgnoreCase("createDate")) {
                            index_createDate = i;
                        } else if (columName.equalsIgnoreCase("updateDate")) {
                            index_updateDate = i;
                        }
                    }

                    if (index_name < 0) {
                        throw new Exception("Missing Column: name");
                    }

                    String[] arrayData;
                    String lineRaw;

                    String listName;
                    Date createDate;
                    Date updateDate;

                    Integer currentLine = 0;
                    int totalSuccessRecords = 0;
                    int totalErrorRecords = 0;

                    do {

                        try {
                            // The header was consumed above, so every pass reads a fresh line; the
                            // pass that reads null ends the loop.
                            line = in.readLine();
                            currentLine++;
                            if (line != null) {
                                if (!line.trim().equals("")) {

                                    lineRaw = line;
                                    arrayData = lineRaw.split("\t", -1);
                                    // A row with fewer cells than the name index throws here and
                                    // is counted as an error line.
                                    listName = arrayData[index_name];
                                    // Without a createDate column the list gets the current time;
                                    // without an updateDate column it gets null.
                                    if (index_createDate < 0) {
                                        createDate = new Date();
                                    } else {
                                        createDate = Util.convertStringToDate(arrayData[index_createDate]);
                                    }

                                    if (index_updateDate < 0) {
                                        updateDate = null;
                                    } else {
                                        updateDate = Util.convertStringToDate(arrayData[index_updateDate]);
                                    }

                                    // Built before the lookup but stored only when no list of that
                                    // name exists, so restoring the same lists twice does not
                                    // duplicate them.
                                    WordListEntity qWordListEntityNew = new WordListEntity(listName, MyApp.WORD_LIST_CUSTOM, createDate, updateDate);

                                    WordListEntity list = mRepository.getWordListByName(listName);
                                    if (list == null) {
                                        mRepository.addWordList(qWordListEntityNew);
                                    }

                                    totalSuccessRecords++;
                                }
                            }

                        } catch (Exception e) {
                            // record the failing line and continue with the next one
                            status.messagesList.add(new Pair(currentLine, "Error processing line."));
                            totalErrorRecords++;
                        }
                    } while (line != null);

                    if (totalErrorRecords > 0) {
                        status.successMessage = "Import completed with errors. Total added/updated records: " + totalSuccessRecords + ". Total records with errors: " + totalErrorRecords;
                    } else {
                        status.successMessage = "Import completed successfully. Total added/updated records: " + totalSuccessRecords;
                    }
                } else {
                    status.success = false;
                    status.errorMessage = "Import failed. File has too many empty lines.";
                }

            } catch (Exception e) {
                status.success = false;
                status.errorMessage = "Import failed. An error occurred reading the data. Make sure your file is correctly formatted.";
            }
            return status;
        }

        /**
         * Unzips words.zip into the files directory, opens the word details file, which is
         * required, and the word lists file, which is optional, sets the progress maximum to the
         * details file's line count, and hands both streams to restoreDataFiles. Any failure,
         * including a missing details file, produces one general error message.
         */
        TaskStatus restoreBackupZipFile() {
            TaskStatus status = new TaskStatus();
            InputStream istreamData = null;
            InputStream istreamList = null;
            InputStream is = null;
            try {
                ZipManager zipManager = new ZipManager();
                // ZipManager reports its unzip progress straight to this task's listeners.
                zipManager.setOnTaskProgressSetMaxListener(onTaskProgressSetMaxListener::OnTaskProgressSetMax);
                zipManager.setOnTaskProgressUpdatedListener(onTaskProgressUpdatedListener::OnTaskProgressUpdated);
                // The target is the files directory itself, where the two file names below are
                // then looked for.
                zipManager.unzip(filesDirPath + File.separator + "words.zip", filesDirPath + File.separator);

                String listFileName = filesDirPath + File.separator + "words_details_notes.txt";
                File listFile = new File(listFileName);
                // Without the details file, the restore stops with the general error and nothing
                // is imported.
                if (listFile.exists()) {
                    istreamData = new FileInputStream(listFileName);
                } else {
                    throw new Exception();
                }

                // get list names from word_lists.txt file if it exists
                listFileName = filesDirPath + File.separator + "word_lists.txt";
                // The lists file is optional; without it only the words are restored.
                listFile = new File(listFileName);
                if (listFile.exists()) {
                    istreamList = new FileInputStream(listFileName);
                }

                // Lines are counted on a third stream, so istreamData is still unread when the
                // import starts; the count becomes lineCount and the progress maximum.
                listFileName = filesDirPath + File.separator + "words_details_notes.txt";
                is = new FileInputStream(listFileName);
                lineCount = Util.getLineCount(is);
                onTaskProgressSetMaxListener.OnTaskProgressSetMax(task, lineCount);
                status = restoreDataFiles(istreamData, istreamList);
            } catch (Exception e) {
                status.success = false;
                status.errorMessage = "An error occurred while restoring the data.";
                e.printStackTrace();
            } finally {
                // The three file streams are closed whether the restore worked or not.
                for (InputStream stream : new InputStream[]{istreamData, istreamList, is}) {
                    try {
                        if (stream != null) stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return status;
        }

        /**
         * Imports list names first, then words, and merges the two statuses into one: a failed
         * list import turns a successful word import into a failure carrying the list error, while
         * list line errors are put in front of the word message. A null data stream returns a new
         * status unchanged.
         */
        private TaskStatus restoreDataFiles(InputStream datastream, InputStream listNamesStream) {
            TaskStatus status = new TaskStatus();
            if (datastream != null) {
                try {
                    // first import list names if exists
                    TaskStatus listStatus = null;
                    if (listNamesStream != null) {
                        listStatus = importListNamesFile(new InputStreamReader(listNamesStream, StandardCharsets.UTF_8));
                    }

                    // then import the words with their details
                    status = importWordsFile(new InputStreamReader(datastream, StandardCharsets.UTF_8), null);
                    // The words are restored all the same, and what went wrong with the lists is
                    // reported.
                    if (listStatus != null && !listStatus.success && status.success) {
                        // The words are already imported at this point; only the reported outcome
                        // changes.
                        status.success = false;
                        status.errorMessage = listStatus.errorMessage;
                    } else if (listStatus != null && !listStatus.messagesList.isEmpty()) {
                        // A list import is mentioned only when it had line errors; the result is
                        // the list message prefixed with "Lists: ", then the words message on a
                        // new line.
                        status.successMessage = "Lists: " + listStatus.successMessage + "\n" + status.successMessage;
                    }
                } catch (Exception e) {
                    status.success = false;
                    status.errorMessage = "Import failed.  Error code: " + Integer.toString(4);
                }
            }
            return status;
        }

        /**
         * Matching is exact and case-sensitive, so any other spelling gives -1, which
         * doInBackground treats as failure.
         */
        private int getTaskCode(String task) {
            int ret = -1;
            switch (task) {
                case "writeBackupFiles":
                    ret = 0;
                    break;
                case "writeReport":
                    ret = 1;
                    break;
                case "importExternalFile":
                    ret = 2;
                    break;
                case "restoreBackupZipFile":
                    ret = 3;
                    break;
            }

            return ret;
        }


    }

    /**
     * Receives progress under the task name; the value is a row or line count, or whatever
     * ZipManager reports during a restore.
     */
    public interface OnTaskProgressUpdatedListener {
        void OnTaskProgressUpdated(String task, Integer currentLine);
    }

    /**
     * Called when a task finishes, with the TaskStatus its operation returned.
     */
    public interface OnTaskCompletedListener {
        void onTaskCompleted(String task, TaskStatus status);
    }

    /**
     * Sets the progress maximum: reports send their row count, external imports the caller's line
     * total, and restores the details file's line count.
     */
    public interface OnTaskProgressSetMaxListener {
        void OnTaskProgressSetMax(String task, Integer max);
    }
}
