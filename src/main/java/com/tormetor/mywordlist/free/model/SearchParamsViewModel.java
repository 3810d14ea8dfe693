/*
 * Provides the custom word lists as CheckedItemEntity LiveData, fetched once from the repository
 * at construction and handed out unchanged by its only getter.
 */
package com.tormetor.mywordlist.free.model;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.db.DataRepository;
import com.tormetor.mywordlist.free.db.entity.CheckedItemEntity;

import java.util.List;

public class SearchParamsViewModel extends AndroidViewModel {

    private final LiveData<List<CheckedItemEntity>> listNames;

    public SearchParamsViewModel(Application application) {
        super(application);


        DataRepository mRepository = ((MyApp) application.getApplicationContext()).getRepository();

        // The repository keeps this LiveData current, so every call to the getter returns the same
        // instance.
        listNames = mRepository.getCustomWordListsCheckedLiveData();
    }

    public LiveData<List<CheckedItemEntity>> getCustomWordListsChecked() {
        return listNames;
    }
}
