/*
 * Backs a screen for one word. It exposes the word, its notes and its list memberships as LiveData
 * read from DataRepository, and runs each write or lookup on a WVMAsyncTask. Each async method
 * passes a task name string plus positional arguments to execute. doInBackground switches on that
 * name, casts the arguments back, calls the repository and fills a TaskStatus. onPostExecute hands
 * the name and status back to this view model, which forwards them to the registered
 * OnTaskCompletedListener. setWordId must run before the word getters are used, and methods that
 * read mWord.getValue() need that LiveData to already hold a loaded word.
 */
package com.tormetor.mywordlist.free.model;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.db.DataRepository;
import com.tormetor.mywordlist.free.db.entity.CheckedItemEntity;
import com.tormetor.mywordlist.free.db.entity.KeyValueEntity;
import com.tormetor.mywordlist.free.db.entity.WordEntity;
import com.tormetor.mywordlist.free.db.entity.WordListEntity;
import com.tormetor.mywordlist.free.ui.OnTaskCompleted;

import java.util.Date;
import java.util.List;

/**
 * Implements OnTaskCompleted so that every WVMAsyncTask it starts reports back here before the
 * result is relayed to the UI listener.
 */
public class WordViewModel extends AndroidViewModel implements OnTaskCompleted {

    public boolean isDirty = false;
    public boolean saved = false;
    /**
     * Only the translation task is kept, so it is the one task that can be cancelled; the other
     * tasks are started and not referenced again.
     */
    WVMAsyncTask mTranslationAsyncTask;
    private static final String TAG = "MWL";
    /**
     * Fetched once in the constructor and returned unchanged by getCustomWordLists, so all
     * observers share one LiveData for as long as this view model lives.
     */
    private LiveData<List<WordListEntity>> listNamesForSpinner;

    OnTaskCompletedListener mTaskCompletedListener;
    private LiveData<WordEntity> mWord;

    /**
     * Stays 0 until setWordId is called, so the id-based getters and removeListFromWord query id 0
     * before then.
     */
    private int mWordId;

    DataRepository mRepository;

    public WordViewModel(Application application) {
        super(application);

        // The cast requires the application context to be a MyApp instance; any other Application
        // type throws ClassCastException here.
        mRepository = ((MyApp) application.getApplicationContext()).getRepository();

        listNamesForSpinner = mRepository.getCustomWordListsLiveData();
    }

    public void setOnTaskCompletedListener(OnTaskCompletedListener inTaskCompletedListener) {
        mTaskCompletedListener = inTaskCompletedListener;
    }

    /**
     * Unboxing a null inWordId throws NullPointerException. Each call replaces mWord with a new
     * LiveData, so observers of the previous one must call getWord again to follow the new word.
     */
    public void setWordId(Integer inWordId) {
        mWordId = inWordId;
        mWord = mRepository.getWordByIdLiveData(inWordId);
    }

    public Integer getWordId() {
        return mWordId;
    }

    public LiveData<List<WordListEntity>> getCustomWordLists() {
        return listNamesForSpinner;
    }

    /**
     * Asks the repository again on every call instead of caching the result like getWord, so
     * callers should observe the returned LiveData once rather than call this repeatedly.
     */
    public LiveData<List<KeyValueEntity>> getListsForWord() {
        return mRepository.getListsByWordId(mWordId);
    }

    public LiveData<List<CheckedItemEntity>> getCustomListsByWordId() {
        return mRepository.getCustomListsByWordId(mWordId);
    }

    public LiveData<WordEntity> getWord() {
        return mWord;
    }

    public LiveData<String> getWordNotes() {
        return mRepository.getWordNotes(mWordId);
    }

    /**
     * The listener receives the task name "addWordToList", not the method's name. mWord must hold
     * a value; otherwise a null reaches the task, its field access throws, and the outer catch
     * reports failure.
     */
    public void addListToWord(Integer inListId) {
        // Run in Async Task
        new WVMAsyncTask(mRepository, this).execute("addWordToList", mWord.getValue(), inListId);
    }

    /**
     * Uses mWordId rather than mWord, so this works even before the word's LiveData has loaded.
     */
    public void removeListFromWord(Integer inListId) {
        // Run in Async Task
        new WVMAsyncTask(mRepository, this).execute("removeListFromWord", inListId, mWordId);
    }

    public void updateWordNotes(String inWordNotes) {
        // Run in Async Task
        new WVMAsyncTask(mRepository, this).execute("updateWordNotes", mWord.getValue(), inWordNotes);
    }

    /**
     * Takes an explicit id instead of mWordId. The repository's long result comes back cast to int
     * in TaskStatus.resultId.
     */
    public void updateWordStats(final Integer inWordId, Date inSuccessTestAttemptDate) {
        // Run in Async Task
        new WVMAsyncTask(mRepository, this).execute("updateWordStats", inWordId, inSuccessTestAttemptDate);
    }

    public void updateWordReminder(final Integer inWordId) {
        // Run in Async Task
        new WVMAsyncTask(mRepository, this).execute("updateWordReminder", inWordId);
    }

    public void updateWord() {
        // Run in Async Task
        new WVMAsyncTask(mRepository, this).execute("updateWord", mWord.getValue());
    }

    public void deleteWord() {
        // Run in Async Task
        new WVMAsyncTask(mRepository, this).execute("deleteWord", mWord.getValue());
    }

    public void getTranslation(final String inWord, final String inSourceLanguage, final String inTargetLanguage, boolean inStoreTranslation) {        // Run in Async Task
        // Uses the thread pool instead of the serial executor that execute() uses, so a slow
        // online lookup runs in parallel and does not hold up the queued database tasks.
        mTranslationAsyncTask = (WVMAsyncTask) new WVMAsyncTask(mRepository, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "getTranslation", inWord, inSourceLanguage, inTargetLanguage, inStoreTranslation);
    }

    /**
     * cancel(true) may interrupt the worker thread. A cancelled AsyncTask skips onPostExecute, so
     * the listener is not told. Clearing the field makes a second call do nothing.
     */
    public void cancelGetTranslationAsyncTask() {
        if (mTranslationAsyncTask != null) {
            mTranslationAsyncTask.cancel(true);
            mTranslationAsyncTask = null;
        }
    }

    public void getInflections(String inWord) {
        // Run in Async Task
        new WVMAsyncTask(mRepository, this).execute("getInflections", inWord);
    }

    /**
     * Runs synchronously on the caller's thread and blocks it while the repository queries run, so
     * it must not be called on the main thread.
     */
    public List<String> getInflectionsAsync(String inWord) {
        return getInflectionsInternal(mRepository, inWord);
    }

    /**
     * Builds the full list of inflected forms, always including both the base form and the word
     * that was asked about. For example, if getDictRegularWordForm maps "ran" to "run", the result
     * is run's inflections plus "run" and "ran" if either is missing. The list returned by the
     * repository is modified in place, so it must be mutable.
     */
    private static List<String> getInflectionsInternal(DataRepository inDataRepository, String inWord) {
        // If there is a need to get the inflections of non-base word form, then retrieve the base word
        List<String> inflectionsWordsList;

        String baseWord = inDataRepository.getDictRegularWordForm(inWord);
        // If the regular word form is found (regular word form returns null in case word itself is regular)
        if (baseWord != null) {
            inflectionsWordsList = inDataRepository.getInflectionsList(baseWord);
            if (!inflectionsWordsList.contains(baseWord)) {
                inflectionsWordsList.add(baseWord);
            }
        } else {
            inflectionsWordsList = inDataRepository.getInflectionsList(inWord);
        }

        // Check to see if an entry for the word itself exists in inflectionsWordsList
        if (!inflectionsWordsList.contains(inWord)) {
            inflectionsWordsList.add(inWord);
        }

        return inflectionsWordsList;
    }

    /**
     * The repository's return value is passed back as an untyped object in TaskStatus.result.
     */
    public void updateWordSpacedRep(WordEntity inWord, Integer inQualityResponse) {
        // Run in Async Task
        new WVMAsyncTask(mRepository, this).execute("updateWordSpacedRep", inWord, inQualityResponse);
    }

    /**
     * If no listener is set, the result is dropped without notice.
     */
    @Override
    public void onTaskCompleted(String task, TaskStatus result) {
        if(mTaskCompletedListener != null) {
            mTaskCompletedListener.onTaskCompleted(task, result);
        }
    }

    /**
     * Static, so it holds no implicit reference to the view model; the repository and the listener
     * are passed in through the constructor.
     */
    private static class WVMAsyncTask extends AsyncTask<Object, Void, TaskStatus> {

        private final DataRepository mRepository;
        private final OnTaskCompleted listener;
        /**
         * Set in doInBackground and read in onPostExecute, which carries the task name from the
         * worker thread to the main thread.
         */
        String task;

        WVMAsyncTask(DataRepository inRepository, OnTaskCompleted list) {
            mRepository = inRepository;
            listener = list;
        }

        @Override
        protected TaskStatus doInBackground(final Object... params) {
            TaskStatus taskStatus = new TaskStatus();

            task = (String) params[0];

            try {
                switch (task) {
                    case "addWordToList": {
                        final WordEntity wordEntity = (WordEntity) params[1];
                        final Integer listId = (Integer) params[2];
                        long result = mRepository.addListToWord(listId, wordEntity.id);

                        // A zero return from addListToWord is treated as a failed insert.
                        if (result == 0) {
                            taskStatus.success = false;
                        }

                        break;
                    }
                    case "removeListFromWord": {
                        final Integer listId = (Integer) params[1];
                        final Integer wordId = (Integer) params[2];

                        mRepository.removeListFromWord(listId, wordId);
                        break;
                    }
                    case "updateWordNotes": {
                        final WordEntity word = (WordEntity) params[1];
                        final String wordNotes = (String) params[2];

                        mRepository.updateWordNotes(word, wordNotes, new Date());
                        break;
                    }
                    case "updateWordStats": {
                        final Integer wordIdParameter = (Integer) params[1];
                        final Date successAttemptDate = (Date) params[2];

                        // The long count is narrowed to int, so values above Integer.MAX_VALUE
                        // would wrap.
                        taskStatus.resultId = (int) mRepository.updateWordStats(wordIdParameter, successAttemptDate);
                        break;
                    }
                    case "updateWord":
                        final WordEntity wordEntity = (WordEntity) params[1];
                        mRepository.updateWord(wordEntity);
                        break;

                    case "updateWordSpacedRep":
                        Log.d(TAG, "doInBackground:  updateWordSpacedRep");

                        final WordEntity thisWord = (WordEntity) params[1];
                        final Integer responseQuality = (Integer) params[2];

                        Object spacedRepetition = mRepository.updateWordSpacedRep(thisWord, responseQuality);
                        taskStatus.result = spacedRepetition;

                        break;

                    case "deleteWord":
                        mRepository.deleteWord((WordEntity) params[1]);
                        break;
                    case "getInflections": {
                        List<String> inflectionResultList;

                        final String wordParameter = (String) params[1];
                        // Uses the same helper as getInflectionsAsync, so the sync and async paths
                        // return identical lists.
                        inflectionResultList = getInflectionsInternal(mRepository, wordParameter);
                        taskStatus.result = inflectionResultList;

                        break;
                    }
                    case "getCustomWordLists": {
                        taskStatus.result = mRepository.getCustomWordLists();
                        break;
                    }
                    case "getTranslation": {
                        try {
                            Log.d(TAG, "doInBackground: WordViewModel getTranslation");

                            final String wordParameter = (String) params[1];
                            final String sourceLanguage = (String) params[2];
                            final String targetLanguage = (String) params[3];
                            final boolean storeTranslation = (boolean) params[4];

                            Log.d(TAG, "doInBackground: WordViewModel sourceLanguage " + sourceLanguage);

                            // Nothing to translate when both languages are English
                            if (sourceLanguage.equals("en") && targetLanguage.equals("en")) {
                                // This break leaves the switch, so result keeps whatever value
                                // TaskStatus was created with.
                                break;
                            }

                            // Only an English source checks the local store first; stored
                            // translations are keyed by the English word and the target language.
                            if (sourceLanguage.equals("en")) {
                                taskStatus.result = mRepository.getWordTranslation(wordParameter, targetLanguage);

                                Log.d(TAG, "doInBackground: WordViewModel status.result " + taskStatus.result);

                                // Fall back to the online lookup when no stored translation exists
                                if (taskStatus.result == null || ((List) taskStatus.result).size() == 0) {
                                    taskStatus.result = MyApp.wordDB.getTranslation(wordParameter, sourceLanguage, targetLanguage);

                                    // Only a non-null, non-empty online result is saved, so the
                                    // next English lookup for this word and target is answered
                                    // from the local copy.
                                    if (storeTranslation) {
                                        List list = (List) taskStatus.result;
                                        Log.d(TAG, "doInBackground: list " + list);

                                        if (list != null) {
                                            Log.d(TAG, "doInBackground: list.size() " + list.size());

                                            if (list.size() > 0) {
                                                Log.d(TAG, "doInBackground: mRepository.addWordTranslation");
                                                mRepository.addWordTranslation(wordParameter, targetLanguage, list);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Non-English sources always go to the online lookup, and nothing
                                // is stored.
                                taskStatus.result = MyApp.wordDB.getTranslation(wordParameter, sourceLanguage, targetLanguage);
                            }
                        } catch (Exception e2) {
                            // Any failure during translation, whether a cast, a repository error
                            // or a network error, is replaced by this fixed user-facing message
                            // instead of the exception text.
                            taskStatus.result = null;
                            taskStatus.success = false;
                            taskStatus.errorMessage = "Network error, or your maximum number of translations might have exceeded (this happens if the service is used too much at once). \n\nUse Google Translate, or try again later.";
                        }
                        break;
                    }
                    default:
                        // No task of this name exists, so nothing was done.
                        taskStatus.success = false;
                        break;
                }
            } catch (Exception e) {
                taskStatus.success = false;
                taskStatus.errorMessage = e.getMessage();
            }

            return taskStatus;
        }

        @Override
        protected void onPostExecute(TaskStatus result) {
            // Runs on the main thread, so the listener can update views directly.
            listener.onTaskCompleted(task, result);
        }
    }

    /**
     * Has the same signature as OnTaskCompleted. The UI implements it and registers through
     * setOnTaskCompletedListener.
     */
    public interface OnTaskCompletedListener {
        void onTaskCompleted(String task, TaskStatus result);
    }
}
