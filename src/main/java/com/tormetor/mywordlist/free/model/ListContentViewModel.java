/*
 * Supplies the entries of one word list, or of all words, as LiveData, and runs list edits and a
 * first-letter search off the main thread. The constructor, reached only through Factory, picks
 * the query by list type. For custom lists and the all-words case, switchMap rebuilds the query
 * whenever setSortAZ changes the flag, choosing alphabetical or date-added order. Edits and the
 * search run in addAsyncTask, whose TaskStatus returns on the main thread through this view model
 * to the listener the screen set. Because mSortAZ starts empty, those two kinds of list emit
 * nothing until setSortAZ has been called once.
 */
package com.tormetor.mywordlist.free.model;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.Util;
import com.tormetor.mywordlist.free.db.DataRepository;
import com.tormetor.mywordlist.free.db.entity.ListContentEntity;
import com.tormetor.mywordlist.free.db.entity.WordEntity;
import com.tormetor.mywordlist.free.ui.OnTaskCompleted;

import java.util.Date;
import java.util.List;

public class ListContentViewModel extends AndroidViewModel implements OnTaskCompleted {
    private static final String TAG ="MWL" ;
    private final DataRepository mRepository;
    private final LiveData<List<ListContentEntity>> list;
    /**
     * Starts with no value, and switchMap reacts only to emitted values, so observers of list get
     * no data before the first setSortAZ.
     */
    private final MutableLiveData<Boolean> mSortAZ = new MutableLiveData<>();
    /**
     * Single listener; completions arriving while it is null are discarded.
     */
    OnTaskCompletedListener mTaskCompletedListener;
    public void setOnTaskCompletedListener(OnTaskCompletedListener listener)
    {
        mTaskCompletedListener = listener;
    }

    /**
     * Private, so instances carrying a list id and type come only from Factory; wordListId stays
     * fixed for the view model's lifetime.
     */
    private ListContentViewModel(Application application, int wordListId, int wordListTypeId) {
        super(application);

        mRepository=((MyApp) application.getApplicationContext()).getRepository();

        // list type 1 = custom list, 2 = predefined list, anything else = all words
        if(wordListTypeId==MyApp.WORD_LIST_CUSTOM)
        {

            // On each flag change, switchMap stops observing the previous repository LiveData and
            // follows the new one. For example, true gives the alphabetical query and false the
            // date-added one.
            list= Transformations.switchMap(mSortAZ, sortAZ ->{
                if(sortAZ)
                    return mRepository.getCustomWordsByListId(wordListId);
                else
                    return mRepository.getWordListWordsByListIdOrderByDateAdded(wordListId);
            });
        }
        else if(wordListTypeId==MyApp.WORD_LIST_PREDEFINED)
            list = mRepository.getPredefinedWordsByListId(wordListId);
        else {
            // Any type other than custom or predefined lands here, and wordListId is still passed
            // to both queries.
            list= Transformations.switchMap(mSortAZ, sortAZ ->{
                if(sortAZ)
                    return mRepository.getAllWords(wordListId);
                else
                    return mRepository.getAllWordsOrderByDateAdded(wordListId);
            });
        }
    }

    public LiveData<List<ListContentEntity>> getListContent() {
        return list;
    }


    /**
     * Needed because the constructor takes a list id and type besides the Application. create
     * ignores modelClass and always builds a ListContentViewModel, so it must be requested for
     * that class.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private final Application mApplication;
        private final int mWordListId;
        private final int mWordListTypeId;

        public Factory(Application application, int wordListId, int wordListTypeId) {
            mApplication = application;
            mWordListId = wordListId;
            mWordListTypeId = wordListTypeId;
        }

        @Override
        public <T extends ViewModel> T create( Class<T> modelClass) {
            return (T) new ListContentViewModel(mApplication, mWordListId,mWordListTypeId);
        }
    }

    /**
     * The id is boxed into the params array and unboxed in doInBackground before the repository
     * deletes that entry.
     */
    public void deleteListContent( final int listContentId ) {
        new addAsyncTask(mRepository, this).execute("deleteListContent",listContentId);
    }

    public void addListContent( final String wordName ) {
        new addAsyncTask(mRepository, this).execute("addListContent",wordName);
    }

    /**
     * Creates a new word and links it to the given list; the repository's return value comes back
     * as resultId.
     */
    public void addWordWithListId( final String wordName,int wordListId) {
        new addAsyncTask(mRepository, this).execute("addWordWithListId",wordName,wordListId);
    }

    /**
     * Snapshots the list currently shown, so the returned index refers to that order. If list has
     * no value yet, the scan hits null in the background and reports success=false.
     */
    public void getListContentIndex(String letter) {
        List<ListContentEntity> listContent=list.getValue();
        new addAsyncTask(mRepository, this).execute("getListContentIndex",letter,listContent);
    }

    @Override
    public void onTaskCompleted(String task,TaskStatus status) {
        if(mTaskCompletedListener!=null)
            mTaskCompletedListener.onTaskCompleted(task,status);
    }

    /**
     * setValue must run on the main thread; each call triggers the switchMap above to re-query.
     */
    public void setSortAZ(boolean sortAZ) {
        mSortAZ.setValue(sortAZ);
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
                int taskint=-1;
                // An unknown name leaves taskint at -1, so no case below runs.
                switch (task) {
                    case "deleteListContent":
                        taskint = 0;
                        break;
                    case "addWordWithListId":
                        taskint = 1;
                        break;
                    case "addListContent":
                        taskint = 2;
                        break;
                    case "getListContentIndex":
                        taskint = 3;
                        break;
                }
                switch (taskint) {
                    case 0:
                        int listContentId
                                = (Integer) params[1];
                        repository.deleteWordListsWordsById(listContentId);
                    break;
                    case 1:
                        // Both new-word cases build the entity identically: the name, the current
                        // time in two date fields, zeros and nulls elsewhere, and
                        // Util.WORD_STATUS_NEW. Only the repository call differs.
                        WordEntity wordEntity = new WordEntity((String) params[1],
                                    null, new Date(), null, new Date(), null,
                                    0, null, 0,
                                    Util.WORD_STATUS_NEW);
                        // params[2] is the list id boxed by execute; the cast unboxes it.
                        status.resultId=(int)repository.addWordWithWordListId(wordEntity,(int)params[2]);
                        break;
                    case 2:
                        WordEntity wordEntity2 = new WordEntity((String) params[1],
                                null, new Date(), null, new Date(), null,
                                0, null, 0,
                                Util.WORD_STATUS_NEW);
                        status.resultId=(int)repository.addWord(wordEntity2);
                        break;
                    case 3:
                        String letter = (String) params[1];
                        List<ListContentEntity> listContent=(List<ListContentEntity>)params[2];
                        Log.d(TAG, "doInBackground: letter_click list.size() " + listContent.size());
                        // Linear scan for the first word starting with the letter, ignoring case.
                        // For example, ["apple","Banana","berry"] with "b" stops at index 1. Null
                        // words are skipped, and with no match resultId is left as it was.
                        for(int i=0; i<listContent.size();i++)
                        {
                            ListContentEntity listContentEntity = listContent.get(i);
                            Log.d(TAG, "doInBackground: letter_click i "+i);
                            Log.d(TAG, "doInBackground: letter_click letter "+letter);
                            String word = listContentEntity.word;
                            if(word!=null) {
                                if (word.toLowerCase().startsWith(letter.toLowerCase())) {
                                    status.resultId = i;
                                    Log.d(TAG, "doInBackground: letter_click status.resultId " + status.resultId);
                                    break;
                                }
                            }
                        }
                        break;
                }
            }
            catch (Exception ex) {
                // Exceptions, including a null snapshot or a wrong argument type, become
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
