/*
 * Exposes every stored word and the total count as LiveData, and deletes or updates single words
 * off the main thread. Each edit goes through a fresh addAsyncTask that calls the repository in
 * the background and returns a TaskStatus. This view model relays that status to its listener on
 * the main thread.
 */
package com.tormetor.mywordlist.free.model;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.db.AppDatabase;
import com.tormetor.mywordlist.free.db.DataRepository;
import com.tormetor.mywordlist.free.db.entity.WordEntity;
import com.tormetor.mywordlist.free.ui.OnTaskCompleted;

import java.util.List;

public class MyListViewModel extends AndroidViewModel implements OnTaskCompleted {
    private DataRepository mRepository;

    private LiveData<List<WordEntity>> list;
    private LiveData<Integer> totalCount;

    private AppDatabase appDatabase;
    private Context mContext;

    /**
     * Single listener; completions arriving while it is null are discarded.
     */
    OnTaskCompletedListener mTaskCompletedListener;
    public void setOnTaskCompletedListener(OnTaskCompletedListener listener)
    {
        mTaskCompletedListener = listener;
    }

    public MyListViewModel(Application application) {
        super(application);

        mContext=application.getApplicationContext();
        appDatabase = AppDatabase.getDatabase(this.getApplication());

        mRepository=((MyApp) application.getApplicationContext()).getRepository();
        // Both LiveData are fetched once here and kept current by the repository, so nothing
        // refreshes them by hand after an edit.
        list = mRepository.getWordsLiveData();
        totalCount=mRepository.getTotalCount();
    }

    public LiveData<List<WordEntity>> getWords() {
        return list;
    }
    public LiveData<Integer> getTotalCount() {
        return totalCount;
    }

    /**
     * Returns nothing; the outcome is known only from success and errorMessage in the "deleteWord"
     * callback.
     */
    public void deleteWord( final WordEntity word ) {
        new addAsyncTask(mRepository, this).execute("deleteWord",word);
    }

    public void updateWord( final WordEntity word ) {
        new addAsyncTask(mRepository, this).execute("updateWord",word);
    }

    @Override
    public void onTaskCompleted(String task,TaskStatus status) {
        if(mTaskCompletedListener!=null)
            mTaskCompletedListener.onTaskCompleted(task,status);
    }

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
            try {
                // Any other task name matches neither branch and reports the status unchanged.
                if (task.equals("deleteWord")) {
                    WordEntity word = (WordEntity) params[1];
                    repository.deleteWord(word);
                } else if (task.equals("updateWord")) {
                    WordEntity word = (WordEntity) params[1];
                    repository.updateWord(word);
                }
            }
            catch (Exception ex) {
                // Exceptions, including a ClassCastException for a wrong argument, become
                // success=false with the message.
                status.success=false;
                status.errorMessage=ex.getMessage();
            }
            return status;
        }

        @Override
        protected void onPostExecute(TaskStatus result) {
            // Runs on the main thread with the task name stored during doInBackground.
            listener.onTaskCompleted(task,status);
        }
    }

    public interface OnTaskCompletedListener
    {
        void onTaskCompleted(String task,TaskStatus status);
    }

}
