/*
 * Shows the word lists of type 2 and creates custom lists from a source id and a name. The
 * constructor fetches the type-2 list details once as LiveData, and getWordLists returns that same
 * object. Write requests go through addAsyncTask, which picks a repository call by the task name
 * in params[0], records errors in a TaskStatus, and reports back on the main thread. The report
 * comes through this class's onTaskCompleted to the single registered listener.
 */
package com.tormetor.mywordlist.free.model;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.db.DataRepository;
import com.tormetor.mywordlist.free.db.dao.WordListDetailDao;
import com.tormetor.mywordlist.free.db.entity.WordListEntity;
import com.tormetor.mywordlist.free.ui.OnTaskCompleted;

import java.util.List;

public class StudyListsViewModel extends AndroidViewModel implements OnTaskCompleted
{
    /**
     * Fetched once in the constructor, so every observer shares one query result that updates as
     * the repository emits.
     */
    private final LiveData<List<WordListDetailDao.WordListDetail>> list;
    private final DataRepository mRepository;

    //interface to return the result to the fragment/activity that calls it
    OnTaskCompletedListener mTaskCompletedListener;
    public void setOnTaskCompletedListener(OnTaskCompletedListener listener){mTaskCompletedListener = listener;}


    //constructor
    public StudyListsViewModel(Application application)
    {
        // Must come first in the constructor; the repository is then taken from the MyApp
        // application context.
        super(application);
        //initialize repository
        mRepository = ((MyApp) application.getApplicationContext()).getRepository();
        //get word lists of type 2 from repository
        list = mRepository.getWordListsDetailLiveData(2);

    }


    //returns word lists of type 2
    public LiveData<List<WordListDetailDao.WordListDetail>> getWordLists()
    {
        // Returns the same instance on every call, not a new query.
        return list;
    }

    //CREATE custom list task (async call)
    public void createCustomList(int sourceId, String name)
    {
        // sourceId is autoboxed to Integer here, and doInBackground casts it back with (int). A
        // caller passing another type through execute would hit a ClassCastException, which the
        // catch turns into success false.
        new addAsyncTask(mRepository, this).execute("createCustomList", sourceId, name);
    }

    //callback from DB operation. used to return data to the views that consume this VM
    @Override
    public void onTaskCompleted(String task, TaskStatus data)
    {
        // The result is discarded when no listener is registered.
        if (mTaskCompletedListener != null) {
            mTaskCompletedListener.onTaskCompleted(task, data);
        }

    }


    //async task
    private static class addAsyncTask extends AsyncTask<Object, Void, TaskStatus> {

        //initialization
        TaskStatus status = new TaskStatus();
        /**
         * Written in the background and read in onPostExecute, so the reported name always matches
         * the task that ran.
         */
        String task; //stores task name when onPostExecute fires for reference in onTaskCompleted

        final private OnTaskCompleted listener;
        DataRepository repository;

        //constructor
        addAsyncTask(DataRepository repo, OnTaskCompleted list) {
            repository = repo;
            listener = list;
        }


        @Override
        protected TaskStatus doInBackground(Object... params) {
            //first param is the action to perform
            task = (String) params[0];
            try {
                // An unknown task name matches no case, so the default TaskStatus (success true,
                // result null) is returned.
                switch (task) {
                    case "addWordList":
                        WordListEntity wordListEntity = (WordListEntity) params[1];
                        long wordListId = repository.addWordList(wordListEntity);
                        // The new row id is narrowed from long to int, so ids above
                        // Integer.MAX_VALUE would wrap.
                        status.resultId = (int) wordListId;
                        break;

                    case "updateWordList":
                        wordListEntity = (WordListEntity) params[1];
                        repository.updateWordList(wordListEntity);
                        break;

                    case "removeAllWordsFromWordList":
                        // params[1] must be an Integer for the (int) unboxing cast to succeed.
                        int wordListId2 = (int) params[1];
                        repository.removeAllWordsFromWordList(wordListId2);
                        break;
                    case "createCustomList":
                        int sourceId = (int) params[1];
                        String sourceName = (String) params[2];
                        repository.createCustomList(sourceId, sourceName);
                        break;
                }

            } catch (Exception e) {
                // Any repository or cast exception ends up here. Fields set before the failure,
                // such as resultId, are kept.
                status.success = false;
                status.errorMessage = e.getMessage();
            }

            return status;
        }
        @Override
        protected void onPostExecute(TaskStatus data) {
            // Delivered on the main thread to the view model's onTaskCompleted, which relays it
            // onward.
            listener.onTaskCompleted(task, data);
        }
    }
    public interface OnTaskCompletedListener {
        void onTaskCompleted(String task, TaskStatus data);
    }

}
