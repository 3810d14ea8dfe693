/*
 * Exposes the detail rows of custom word lists and the total word count as LiveData, and adds,
 * updates, empties, creates and removes lists off the main thread. Each action queues a new
 * addAsyncTask with a task name and arguments. In the background it dispatches on that name to a
 * repository call and fills a TaskStatus. The status returns on the main thread to this view
 * model, which relays it to the one registered listener.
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
import com.tormetor.mywordlist.free.db.dao.WordListDetailDao;
import com.tormetor.mywordlist.free.db.entity.WordListEntity;
import com.tormetor.mywordlist.free.ui.OnTaskCompleted;

import java.util.List;

public class MyWordGroupsViewModel extends AndroidViewModel implements OnTaskCompleted {
    private DataRepository mRepository;

    private LiveData<List<WordListDetailDao.WordListDetail>> list;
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

    public MyWordGroupsViewModel(Application application) {
        super(application);

        mContext=application.getApplicationContext();
        appDatabase = AppDatabase.getDatabase(this.getApplication());

        mRepository=((MyApp) application.getApplicationContext()).getRepository();
        // 1 = custom word lists
        list = mRepository.getWordListsDetailLiveData(1);
        // The same total count that MyListViewModel exposes, fetched once and kept current by the
        // repository.
        totalCount=mRepository.getTotalCount();
    }

    public LiveData<List<WordListDetailDao.WordListDetail>> getWordLists() {
        return list;
    }
    public LiveData<Integer> getTotalCount() {
        return totalCount;
    }

    /**
     * Of all the tasks here, only this one sets resultId, from the repository's return value.
     */
    public void addWordList( final WordListEntity wordListEntity ) {
        new addAsyncTask(mRepository, this).execute("addWordList",wordListEntity);
    }

    /**
     * Takes a boxed Integer because execute passes Objects. A null id fails the unboxing in the
     * background and is reported as success=false.
     */
    public void removeAllWordsFromWordList( final Integer wordListId ) {
        new addAsyncTask(mRepository, this).execute("removeAllWordsFromWordList",wordListId);
    }

    public void removePredefinedList( final Integer wordListId ) {
        new addAsyncTask(mRepository, this).execute("removePredefinedList",wordListId);
    }

    public void updateWordList( final WordListEntity wordListEntity ) {
        new addAsyncTask(mRepository, this).execute("updateWordList",wordListEntity);
    }

    /**
     * Both arguments are boxed into the params array in this order; doInBackground reads the type
     * id at index 1 and the name at index 2.
     */
    public void createCustomList( final int wordListTypeId,final String listName ) {
        new addAsyncTask(mRepository, this).execute("createCustomList",wordListTypeId, listName);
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
                // The name is matched through an equals chain; an unlisted name runs nothing and
                // the status comes back unchanged.
                if (task.equals("addWordList")) {
                    WordListEntity wordListEntity
                            = (WordListEntity) params[1];
                    // The repository's return value is cast to int before being stored.
                    status.resultId = (int) repository.addWordList(wordListEntity);

                } else if (task.equals("removeAllWordsFromWordList")) {
                    int listContentId
                            = (Integer) params[1];
                    repository.removeAllWordsFromWordList(listContentId);
                } else if (task.equals("removePredefinedList")) {
                    int listContentId
                            = (Integer) params[1];
                    repository.removePredefinedList(listContentId);
                } else if (task.equals("updateWordList")) {
                    WordListEntity wordListEntity
                            = (WordListEntity) params[1];
                    repository.updateWordList(wordListEntity);
                } else if (task.equals("createCustomList")) {
                    int wordListTypeId
                            = (Integer) params[1];
                    String wordListName
                            = (String) params[2];
                    repository.createCustomList(wordListTypeId,wordListName);
                }
            }
            catch (Exception ex) {
                // Exceptions from casts, unboxing or the repository become success=false with the
                // message.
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
