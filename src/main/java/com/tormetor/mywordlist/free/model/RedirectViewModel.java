/*
 * Looks up a word, on a background thread, either among the app's stored words through the
 * repository or in the dictionary held by MyApp.wordDB, and reports the result through a listener.
 * Unlike the other view models, it is a plain object rather than an AndroidViewModel, so callers
 * create it directly with the Application. Results come back in a TaskStatus: stored words in
 * result and dictionary entries in wordInfo.
 */
package com.tormetor.mywordlist.free.model;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.db.DataRepository;
import com.tormetor.mywordlist.free.ui.OnTaskCompleted;
import com.ixvavia.WordInfo;

public class RedirectViewModel  implements OnTaskCompleted {
    private DataRepository mRepository;

    public static final String TAG = "MWL";

    /**
     * Single listener; completions arriving while it is null are discarded.
     */
    OnTaskCompletedListener mTaskCompletedListener;
    public void setOnTaskCompletedListener(OnTaskCompletedListener listener)
    {
        mTaskCompletedListener = listener;
    }
    public RedirectViewModel(Application application) {

        mRepository=((MyApp) application.getApplicationContext()).getRepository();
    }

    public void getWordByName(String name) {
        new addAsyncTask(mRepository, this).execute("getWordByName",name);
    }
    /**
     * Case handling for stored words is left entirely to the repository's query.
     */
    public void getWordByNameCaseInsensitive(String name) {
        new addAsyncTask(mRepository, this).execute("getWordByNameCaseInsensitive",name);
    }

    public void getDictWordByName(String name) {
        new addAsyncTask(mRepository, this).execute("getDictWordByName",name);
    }
    /**
     * Tries up to three spellings in order and stops at the first hit.
     */
    public void getDictWordByNameCaseInsensitive(String name) {
        new addAsyncTask(mRepository, this).execute("getDictWordByNameCaseInsensitive",name);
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
                // An unlisted task name matches no branch and returns the status unchanged.
                if(task.equals("getWordByName"))
                    status.result=repository.getWordByName( (String)params[1]);
                else if(task.equals("getWordByNameCaseInsensitive"))
                    status.result=repository.getWordByNameCaseInsensitive((String)params[1]);
                else if(task.equals("getDictWordByName"))
                    status.wordInfo=MyApp.wordDB.getWordInfo( (String)params[1],0);
                else if(task.equals("getDictWordByNameCaseInsensitive"))
                {
                    String name =(String)params[1];
                    // The fully lowercased spelling is tried first.
                    Log.d(TAG, "doInBackground: getDictWordByNameCaseInsensitive word = "+name.toLowerCase());
                    WordInfo wordInfo = MyApp.wordDB.getWordInfo(name.toLowerCase(), 0);
                    // Falls back to the name exactly as given.
                    if (wordInfo == null) {
                        Log.d(TAG, "doInBackground: getDictWordByNameCaseInsensitive word = "+name);
                        wordInfo = MyApp.wordDB.getWordInfo(name, 0);
                    }
                    // One-character names skip this step. For example, "hELLO" tries "hello", then
                    // "hELLO", then "Hello".
                    if (wordInfo == null&& name.length()>1) {
                        String lowerCaseWord=name.toLowerCase();
                        String capitalizedFirst=lowerCaseWord.substring(0, 1).toUpperCase() + lowerCaseWord.substring(1);
                        Log.d(TAG, "doInBackground: getDictWordByNameCaseInsensitive word = " +capitalizedFirst);
                        wordInfo = MyApp.wordDB.getWordInfo(capitalizedFirst, 0);
                    }
                    // If every try misses, wordInfo stays null without being counted as a failure.
                    status.wordInfo=wordInfo;
                }
            }
            catch (Exception ex) {
                // Exceptions, such as a null name, become success=false with the message.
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
