/*
 * Records and deletes word-lookup history, and runs a few related repository jobs off the main
 * thread, while exposing the stored history as observable LiveData. Each public action packs a
 * task name and its arguments into a fresh addAsyncTask. In the background, that task maps the
 * name to a repository call and fills a TaskStatus. Back on the main thread, it hands the status
 * to this view model, which relays it with the same task name to whatever OnTaskCompletedListener
 * was last set. Callers tell results apart only by that task name string.
 */
package com.tormetor.mywordlist.free.model;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.db.DataRepository;
import com.tormetor.mywordlist.free.db.entity.HistoryEntity;
import com.tormetor.mywordlist.free.ui.OnTaskCompleted;

import java.util.Date;
import java.util.List;

public class HistoryViewModel extends AndroidViewModel implements OnTaskCompleted {
    /**
     * Obtained once in the constructor and never reassigned; the repository's LiveData keeps it
     * current.
     */
    private final LiveData<List<HistoryEntity>> list;
    private DataRepository mRepository;

    /**
     * Only one listener is kept, and setting a new one replaces the old. With none set,
     * completions are dropped silently.
     */
    OnTaskCompletedListener mTaskCompletedListener;
    public void setOnTaskCompletedListener(OnTaskCompletedListener listener)
    {
        mTaskCompletedListener = listener;
    }
    public HistoryViewModel(Application application) {
        super(application);

        mRepository=((MyApp) application.getApplicationContext()).getRepository();
        list = mRepository.getHistory();
    }

    public LiveData<List<HistoryEntity>> getHistory() {
        return list;
    }

    public void addHistory(String wordName) {
        // Null, empty and blank names such as "   " are ignored, so nothing is inserted and no
        // callback arrives.
        if(wordName != null && !wordName.trim().equals(""))
        {
            // The entry is stamped with the time it is queued, not the time the background insert
            // runs.
            HistoryEntity historyEntity=new HistoryEntity(wordName,new Date());
            new addAsyncTask(mRepository, this).execute("addHistory", historyEntity);
        }
    }


    /**
     * Clears the whole history, not a single entry; delete removes one row.
     */
    public void deleteHistory( ) {
        new addAsyncTask(mRepository, this).execute("deleteAllHistory");
    }

    public void delete( HistoryEntity historyEntity ) {
        new addAsyncTask(mRepository, this).execute("delete",historyEntity);
    }

    /**
     * The found word comes back in TaskStatus.result of the "getWordByName" callback, not as a
     * return value.
     */
    public void getWordByName(String name) {
        new addAsyncTask(mRepository, this).execute("getWordByName",name);
    }

    public void deleteWordsUserData() {
        new addAsyncTask(mRepository, this).execute("deleteWordsUserData");
    }

    public void resetSpacedRepetition() {
        new addAsyncTask(mRepository, this).execute("resetSpacedRepetition");
    }

    @Override
    public void onTaskCompleted(String task,TaskStatus status) {
        if(mTaskCompletedListener!=null)
            mTaskCompletedListener.onTaskCompleted(task,status);
    }

    /**
     * Each instance can run only once, so every call builds a new one. Its status object is filled
     * in doInBackground and delivered in onPostExecute.
     */
    private static class addAsyncTask extends AsyncTask<Object, Void, TaskStatus>
    {
        private OnTaskCompleted listener;
        TaskStatus status=new TaskStatus();
        DataRepository repository;
        String task;

        addAsyncTask(DataRepository repo, OnTaskCompleted listener)
        {
            repository=repo;
            this.listener=listener;
        }

        @Override
        protected TaskStatus doInBackground(final Object... params) {
            task=(String)params[0];
            int taskint = -1;
            try {
                // Names are first mapped to an index. An unknown name leaves -1, matches no case
                // below, and the status is returned untouched.
                switch (task) {
                    case "addHistory":
                        taskint = 0;
                        break;
                    case "deleteAllHistory":
                        taskint = 1;
                        break;
                    case "delete":
                        taskint = 2;
                        break;
                    case "getWordByName":
                        taskint = 3;
                        break;
                    case "deleteWordsUserData":
                        taskint = 4;
                        break;
                    case "resetSpacedRepetition":
                        taskint = 5;
                        break;
                }
                switch (taskint) {
                    case 0:
                        HistoryEntity historyEntity
                                = (HistoryEntity) params[1];
                        // The repository's return value for the inserted row is cast to int and
                        // reported as resultId.
                        status.resultId = (int) repository.addHistory(historyEntity);

                        break;
                    case 1:
                        status.resultId = (int) repository.deleteAllHistory();
                        break;
                    case 2:
                        HistoryEntity historyEntity1
                                = (HistoryEntity) params[1];
                        repository.deleteHistory(historyEntity1);
                        // deleteHistory yields no value here, so 1 is stored to mark that the call
                        // returned.
                        status.resultId = 1;
                        break;
                    case 3:
                        status.result = repository.getWordByName((String) params[1]);
                        break;
                    case 4:
                        // Cases 4 and 5 leave resultId and result untouched; only the absence of
                        // an exception signals that they completed.
                        repository.deleteWordsUserData();
                        break;
                    case 5:
                        repository.resetSpacedRepetition();
                        break;
                }
            }
            catch (Exception ex) {
                // Any exception from a cast or a repository call becomes success=false plus its
                // message instead of propagating.
                status.success=false;
                status.errorMessage=ex.getMessage();
            }
            return status;
        }

        @Override
        protected void onPostExecute(TaskStatus result) {
            // Runs on the main thread and passes on the same status object that doInBackground
            // returned.
            listener.onTaskCompleted(task, status);
        }
    }

    public interface OnTaskCompletedListener
    {
        void onTaskCompleted(String task,TaskStatus status);
    }

}
