/*
 * Runs dictionary word searches as LiveData. Each new SearchParams set on the view model builds a
 * LIKE pattern from the search text and type, then switches the output to the DAO query that
 * matches the chosen order. Empty or blank text gives an empty list instead of a query.
 */
package com.tormetor.mywordlist.free.model;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.tormetor.mywordlist.free.db.AppDatabase;
import com.tormetor.mywordlist.free.db.entity.DictWordExtraEntity;
import com.tormetor.mywordlist.free.db.entity.SearchParams;

import java.util.ArrayList;
import java.util.List;

public class DictWordSearchViewModel extends AndroidViewModel {

    private final Application mApplication;
    private final MutableLiveData<SearchParams> searchParams = new MutableLiveData<>();
    private final LiveData<List<DictWordExtraEntity>> list;

    private final AppDatabase appDatabase;

    public DictWordSearchViewModel(Application application) {
        super(application);
        mApplication = application;
        appDatabase = AppDatabase.getDatabase(getApplication());

        // Seeding the params before the switchMap is built gives the view model a value from the
        // start. The seed's text is empty, so the first result is an empty list.
        resetSearchParams();

        // switchMap drops the previous query's LiveData each time new params arrive, so only the
        // latest search sends results.
        list = Transformations.switchMap(searchParams, fp -> {
            String wordSearchSql;

            String inputText = fp.getSearchText();

            // Empty or blank text gives an empty list, not the whole dictionary.
            if (inputText == null)
                return new MutableLiveData<>(new ArrayList<>());
            else if (inputText.trim().equals(""))
                return new MutableLiveData<>(new ArrayList<>());

            // Example: text "cat" gives "cat%" for type 0, "%cat" for type 1 and "%cat%" for type
            // 2. Type 3 maps the user's wildcards to SQL ones, so "c*t?" becomes "c%t_". An
            // unknown type falls back to starts-with.
            switch (fp.getSearchType()) {
                case 0: //starts with
                    wordSearchSql = inputText + "%";
                    break;
                case 1: //ends with
                    wordSearchSql = "%" + inputText;
                    break;
                case 2: //contains
                    wordSearchSql = "%" + inputText + "%";
                    break;
                case 3: //wildcards
                    wordSearchSql = inputText.replace("*", "%").replace("?", "_");
                    break;
                default:
                    wordSearchSql = inputText + "%";
                    break;
            }

            // Order codes follow orderByDictArray: 1 is Z-A, 2 is most common, 3 is least common,
            // and anything else is A-Z.
            switch (fp.getOrderBy()) {
                case 1:
                    return appDatabase.dictWordDao().getDictWordsOrderByNameDesc(wordSearchSql, fp.getLimit());
                case 2:
                    return appDatabase.dictWordDao().getDictWordsOrderByFreq(wordSearchSql, fp.getLimit());
                case 3:
                    return appDatabase.dictWordDao().getDictWordsOrderByFreqDesc(wordSearchSql, fp.getLimit());
                default:
                    return appDatabase.dictWordDao().getDictWordsOrderByName(wordSearchSql, fp.getLimit());
            }
        });

    }

    public LiveData<List<DictWordExtraEntity>> getWordList() {
        return list;
    }

    /**
     * LiveData.setValue must run on the main thread, and each call starts a new query.
     */
    public void setSearchParams(SearchParams searchParams) {
        this.searchParams.setValue(searchParams);
    }

    /**
     * The stored object itself is returned. Changing its fields does not rerun the search until it
     * is passed back through setSearchParams.
     */
    public SearchParams getSearchParams() {
        return this.searchParams.getValue();
    }

    private void resetSearchParams() {
        this.searchParams.setValue(new SearchParams(mApplication, "", 0,
                0, 1000, false,
                false, false, false, "Dictionary Search Filter", 8));
    }
}
