/*
 * Turns a list of words into matching stored entries, filtered by word status, and resolves a
 * word's regular form in the background. setWordList feeds the wordList LiveData. A switchMap maps
 * each new list to a repository query or, for large lists, to an InflectionLiveData, and observers
 * of getWordList see the current result. getRegularWordForm runs a one-shot addAsyncTask whose
 * TaskStatus reaches the registered listener through this class's onTaskCompleted.
 */
package com.tormetor.mywordlist.free.model;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.tormetor.mywordlist.free.InflectionLiveData;
import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.Util;
import com.tormetor.mywordlist.free.db.DataRepository;
import com.tormetor.mywordlist.free.db.entity.StringValuePairEntity;
import com.tormetor.mywordlist.free.ui.OnTaskCompleted;

import java.util.ArrayList;
import java.util.List;

public class WordFinderViewModel extends AndroidViewModel implements OnTaskCompleted
{

    /**
     * The input side of the switchMap. Each setValue replaces the active result source.
     */
    final MutableLiveData<List<String>> wordList = new MutableLiveData<>();
    /**
     * Built once in the constructor and returned by getWordList, so observers keep one object
     * across word-list changes.
     */
    private final LiveData<List<StringValuePairEntity>> resultList;
    DataRepository mRepository;
    private Context mContext;

    //interface to return the result to the fragment/activity that calls it
    OnTaskCompletedListener mTaskCompletedListener;
    public void setOnTaskCompletedListener(OnTaskCompletedListener listener){mTaskCompletedListener = listener;}


    //constructor
    public WordFinderViewModel(Application application)
    {
        super(application);
        //initialize repository
        mRepository = ((MyApp) application.getApplicationContext()).getRepository();
        //look up the words again whenever the word list changes
        this.resultList = Transformations.switchMap(wordList, wordList -> {
            //statuses to exclude from the result
            List<Integer> statuses = new ArrayList<>();
            // Each enabled flag adds a status to exclude; with all four off, the list is empty.
            if (MyApp.excludeNewWords)
            {
                statuses.add(Util.WORD_STATUS_NEW);
            }
            if (MyApp.excludeLearningWords)
            {
                statuses.add(Util.WORD_STATUS_LEARNING);
            }
            if (MyApp.excludeAdvancedWords)
            {
                statuses.add(Util.WORD_STATUS_ADVANCED);
            }
            if (MyApp.excludeMasteredWords)
            {
                statuses.add(Util.WORD_STATUS_MASTERED);
            }
            //too many words for one SQL query are handled by InflectionLiveData
            if (wordList.size() < MyApp.MAX_BATCH_SIZE_VARIABLES_SQL){
                return mRepository.findWordsInListLiveData(wordList, statuses);
            }else {
                // InflectionLiveData is given only the application context and the word list.
                return new InflectionLiveData(application.getApplicationContext(),wordList);
            }
        });
    }


    public LiveData<List<StringValuePairEntity>> getWordList()
    {
        // Stays empty until setWordList is first called, since switchMap emits only after wordList
        // has a value.
        return resultList;
    }


    public void getRegularWordForm(String word)
    {
        // The word is read as params[1]; the result is whatever the repository returns, placed in
        // status.result.
        new addAsyncTask(mRepository, this).execute("getRegularWordForm", word);
    }

    //callback from DB operation. used to return data to the views that consume this VM
    @Override
    public void onTaskCompleted(String task, TaskStatus data)
    {
        // Without a listener, the regular-form result is dropped.
        if (mTaskCompletedListener != null) {
            mTaskCompletedListener.onTaskCompleted(task, data);
        }

    }

    //async task
    private static class addAsyncTask extends AsyncTask<Object, Void, TaskStatus> {
        //initialization
        TaskStatus status = new TaskStatus();
        /**
         * Carries the action name from the background thread to onPostExecute.
         */
        String task; //stores task name when onPostExecute fires for reference in onTaskCompleted

        private OnTaskCompleted listener;
        DataRepository repository;
        //constructor
        addAsyncTask(DataRepository repo, OnTaskCompleted list)
        {
            repository = repo;
            listener = list;
        }

        @Override
        protected TaskStatus doInBackground(Object... params) {
            //first param is the action to perform
            task = (String)params[0];
            try {
                // Any other task name leaves the default status: success true, result null.
                switch (task) {
                    case "getRegularWordForm":
                        status.result = repository.getRegularWordForm((String)params[1]);
                        break;
                }

            } catch (Exception e) {
                // result stays null on failure, so callers should check success first.
                status.success = false;
                status.errorMessage = e.getMessage();
            }

            return status;
        }

        @Override
        protected void onPostExecute(TaskStatus data) {
            listener.onTaskCompleted(task, data);
        }
    }

    public interface OnTaskCompletedListener {
        void onTaskCompleted(String task, TaskStatus data);
    }




    public void setWordList(List<String> wordList)
    {
        // LiveData.setValue must be called on the main thread. Each call triggers a new lookup
        // through the switchMap.
        this.wordList.setValue(wordList);
    }
}
