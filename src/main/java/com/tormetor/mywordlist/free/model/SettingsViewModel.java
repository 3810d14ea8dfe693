/*
 * Loads the language list off the main thread and hands it back to a listener as a TaskStatus.
 * getLanguages starts a one-shot addAsyncTask tagged "getLanguages". The task asks the repository
 * for the languages in the background. Its onPostExecute calls this class's onTaskCompleted, which
 * forwards the task name and status to whatever listener was set last.
 */
package com.tormetor.mywordlist.free.model;

import android.app.Application;
import android.os.AsyncTask;

import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.db.DataRepository;
import com.tormetor.mywordlist.free.ui.OnTaskCompleted;

public class SettingsViewModel implements OnTaskCompleted
{

    private DataRepository mRepository;

    //interface to return the result to the fragment/activity that calls it
    RedirectViewModel.OnTaskCompletedListener mTaskCompletedListener;
    /**
     * Only one listener is held, so setting a new one replaces the previous one. Nothing is
     * cleared here.
     */
    public void setOnTaskCompletedListener(RedirectViewModel.OnTaskCompletedListener listener){mTaskCompletedListener = listener;}


    public SettingsViewModel(Application application)
    {
        //initialize repository
        mRepository = ((MyApp) application.getApplicationContext()).getRepository();
    }


    @Override
    public void onTaskCompleted(String task, TaskStatus data)
    {
        // If no listener has been set, the result is dropped silently.
        if (mTaskCompletedListener != null) {
            mTaskCompletedListener.onTaskCompleted(task, data);
        }

    }

    //GET Languages LIST task (async call)
    public void getLanguages()
    {
        // An AsyncTask can run only once, so each call builds a new task. The string is the switch
        // key read in doInBackground.
        new addAsyncTask(mRepository, this).execute("getLanguages");
    }
    //async task
    private static class addAsyncTask extends AsyncTask<Object, Void, TaskStatus> {
        //initialization
        TaskStatus status = new TaskStatus();
        /**
         * Set in doInBackground and read in onPostExecute. AsyncTask orders those two calls, so
         * the value written in the background is the one reported.
         */
        String task; //stores task name when onPostExecute fires for reference in onTaskCompleted

        private OnTaskCompleted listener;
        DataRepository repository;
        //constructor
        addAsyncTask(DataRepository repo, OnTaskCompleted list){
            repository = repo;
            listener = list;
        }

        @Override
        protected TaskStatus doInBackground(Object... params) {
            //first param is the action to perform
            task = (String)params[0];
            try {
                switch (task) {
                    case "getLanguages":
                        status.result = repository.getLanguages();
                        break;
                }

            } catch (Exception e) {
                // On any exception, result stays null and the message is copied, so callers must
                // check success before reading result.
                status.success = false;
                status.errorMessage = e.getMessage();
            }

            return status;
        }

        @Override
        protected void onPostExecute(TaskStatus data) {
            // onPostExecute runs on the main thread, so listeners can touch views directly.
            listener.onTaskCompleted(task, data);
        }
    }

    public interface OnTaskCompletedListener {
        void onTaskCompleted(String task, TaskStatus data);
    }

}
