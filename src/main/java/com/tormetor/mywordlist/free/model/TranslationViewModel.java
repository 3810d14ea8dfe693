/*
 * Looks up and caches word translations off the main thread and reports results through a
 * listener. Each public request starts a one-shot addAsyncTask whose first parameter names the
 * action; the remaining parameters are read by index in doInBackground. English-source lookups
 * check the repository's translation table first, fall back to MyApp.wordDB, and store non-empty
 * results back in that table. Other languages always come from wordDB. Completion goes from
 * onPostExecute to this class's onTaskCompleted and then to the single registered listener.
 */
package com.tormetor.mywordlist.free.model;

import android.app.ActivityManager;
import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.db.DataRepository;
import com.tormetor.mywordlist.free.db.entity.SearchParams;
import com.tormetor.mywordlist.free.ui.OnTaskCompleted;
import com.ixvavia.TranslateEntity;

import java.util.List;

public class TranslationViewModel extends AndroidViewModel implements OnTaskCompleted
{
    private static final String TAG = "MWL" ;
    public long wordId;

    private final MutableLiveData<SearchParams> searchParams = new MutableLiveData<>();

    DataRepository mRepository;
    //interface to return the result to the fragment/activity that calls it
    OnTaskCompletedListener mTaskCompletedListener;
    public void setOnTaskCompletedListener(OnTaskCompletedListener listener){mTaskCompletedListener = listener;}



    //constructor
    public TranslationViewModel(Application application)
    {


        super(application);
            //initialize repository
        mRepository = ((MyApp) application.getApplicationContext()).getRepository();
    }



    public void getTranslation(String word, String sourceLang, String targetLang)
    {
        // Arguments land at params[1] to params[3] in this order: word, source language, target
        // language.
        new addAsyncTask(mRepository, this).execute("getTranslation", word, sourceLang, targetLang);
    }

    public void getTranslationForCache(String word, String sourceLang, String targetLang)
    {
        // Same argument order as getTranslation, but used only to fill the translation table.
        new addAsyncTask(mRepository, this).execute("getTranslationForCache", word, sourceLang, targetLang);
    }

    public void getWordsWithNoTranslation(String lang)
    {
        // The result is a List<String> of words in the given language that have no stored
        // translation.
        new addAsyncTask(mRepository, this).execute("getWordsWithNoTranslation", lang);
    }



    public void addWordTranslation(String word, String lang, List<TranslateEntity> translateEntityList)
    {
        // The list is passed by reference to the background thread, so the caller should not
        // modify it until the task completes.
        new addAsyncTask(mRepository, this).execute("addWordTranslation", word, lang, translateEntityList);
    }




    //callback from DB operation. used to return data to the views that consume this VM
    @Override
    public void onTaskCompleted(String task, TaskStatus data)
    {
        // Results are lost if no listener is set before the task finishes.
        if (mTaskCompletedListener != null) {
            mTaskCompletedListener.onTaskCompleted(task, data);
        }

    }

    //async task
    private static class addAsyncTask extends AsyncTask<Object, Void, TaskStatus> {
        //initialization
        TaskStatus status = new TaskStatus();
        String task; //stores task name when onPostExecute fires for reference in onTaskCompleted
        /**
         * Shared by every action of this task; set once in the constructor.
         */
        private final DataRepository mRepository;
        private final OnTaskCompleted listener;


        addAsyncTask(DataRepository repository, OnTaskCompleted list)
        {
            listener = list;
            mRepository = repository;
        }

        @Override
        protected TaskStatus doInBackground(Object... params) {
            //first param is the action to perform
            task = (String)params[0];
            try {

                switch (task) {
                    case "getTranslation":
                        // This inner catch sets success false but leaves errorMessage null, unlike
                        // the outer catch.
                        try {
                            String word = (String) params[1];
                            String sourceLang = (String) params[2];
                            String targetLang = (String) params[3];
                            //no translation from English to English
                            if (sourceLang.equals("en") && targetLang.equals("en")){

                                // Same-language English requests fail at once with a null result
                                // and no message.
                                status.success = false;

                            } else if (sourceLang.equals("en")) {
                                //try to get from translation table
                                status.result = mRepository.getWordTranslation(word, targetLang);

                                // Null and empty are both treated as a cache miss. For example,
                                // "house" from en to es misses on the first call, is read from
                                // wordDB and stored, and the next call is answered from the
                                // repository.
                                if (status.result == null || ((List<TranslateEntity>) status.result).size() == 0) {
                                    //get from word database
                                    status.result = MyApp.wordDB.getTranslation(word, sourceLang, targetLang);
                                    List<TranslateEntity> translationsList = (List<TranslateEntity>) status.result;
                                    // Only non-empty results are stored, so a word with no
                                    // translation queries wordDB again on every request.
                                    if (translationsList != null && translationsList.size() > 0) {
                                        //add to translation table
                                        mRepository.addWordTranslation(word, targetLang, translationsList);
                                    }
                                }
                            } else {
                                //get translation from word database
                                status.result =  MyApp.wordDB.getTranslation(word, sourceLang, targetLang);
                            }
                        } catch (Exception e) {
                            status.success = false;
                        }

                        break;

                    case "getTranslationForCache":
                        try {
                            String word = (String) params[1];
                            String sourceLang = (String) params[2];
                            String targetLang = (String) params[3];
                            //only translations from English to another language are cached
                            if (sourceLang.equals("en") && !targetLang.equals("en")){

                                //get translation from word database
                                status.result =  MyApp.wordDB.getTranslation(word, sourceLang, targetLang);

                                List<TranslateEntity> translationsList = (List<TranslateEntity>) status.result;
                                if (translationsList != null && translationsList.size() > 0) {
                                    //add to translation table
                                    mRepository.addWordTranslation(word, targetLang, translationsList);
                                }

                            } else {
                                Log.d(TAG, "doInBackground: runnable MyApp.wordDB.getTranslation success = false ");
                                // Any pair other than English to a non-English target is reported
                                // as failure without a lookup.
                                status.success = false;
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "doInBackground: runnable MyApp.wordDB.getTranslation ex " + e.getMessage());
                            status.success = false;
                        }

                        break;
                    case "getWordsWithNoTranslation":
                        String lang = (String) params[1];
                        // Errors here, and in the next case, are caught only by the outer catch,
                        // which also records the message.
                        List<String> list = mRepository.getWordsWithNoTranslation(lang);
                        status.result = list;
                        break;

                    case "addWordTranslation":
                        String word = (String) params[1];
                        // lang is the variable declared in the previous case. Switch cases share
                        // one scope, so it is assigned here rather than declared again.
                        lang = (String) params[2];
                        List<TranslateEntity> translations = (List<TranslateEntity>) params[3];
                        mRepository.addWordTranslation(word, lang, translations);
                        break;
                }

            } catch (Exception e) {

                // Also catches ClassCastException when a caller passes parameters of the wrong
                // type or order.
                Log.d(TAG, "doInBackground: " + e.getMessage());
                status.success = false;
                status.errorMessage = e.getMessage();

            }

            return status;
        }


        //returns true if the current process is in the foreground or visible to the user
        public  boolean foregrounded() {
            // getMyMemoryState fills in the info for the calling process. The method returns true
            // only for foreground or visible importance.
            ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(appProcessInfo);
            return (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
        }



        @Override
        protected void onPostExecute(TaskStatus data) {
            // Runs on the main thread and passes the stored task name with the status.
            listener.onTaskCompleted(task, data);
        }
    }

    public interface OnTaskCompletedListener {
        void onTaskCompleted(String task, TaskStatus data);
    }

}
