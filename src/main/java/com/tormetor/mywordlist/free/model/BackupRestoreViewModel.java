/*
 * Gives the backup and restore screen a LiveData of the custom word lists from the shared
 * repository, fetched once when the view model is built.
 */
package com.tormetor.mywordlist.free.model;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.db.DataRepository;
import com.tormetor.mywordlist.free.db.entity.WordListEntity;

import java.util.List;

public class BackupRestoreViewModel extends AndroidViewModel {

    private LiveData<List<WordListEntity>> listNamesForSpinner;

    DataRepository repository;

    public BackupRestoreViewModel(Application application) {
        super(application);
        // This assumes the application context is the app's MyApp class; any other type throws
        // ClassCastException.
        repository = ((MyApp) application.getApplicationContext()).getRepository();
        // The LiveData is fetched once and kept, so every observer, including one after a
        // configuration change, watches the same stream.
        listNamesForSpinner = repository.getCustomWordListsLiveData();
    }

    public LiveData<List<WordListEntity>> getCustomWordLists() {
        return listNamesForSpinner;
    }

}
