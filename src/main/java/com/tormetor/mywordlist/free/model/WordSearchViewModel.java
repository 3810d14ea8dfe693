/*
 * Builds and runs a filtered, sorted word query for a search screen, and runs word and translation
 * operations off the main thread. Search settings live in a LiveData holder; each new value is
 * turned into a raw SQL string and run through the database's raw DAO, so the word list observers
 * see follows the latest settings. Word and translation operations each start a new background
 * task keyed by a string task name. When a task finishes, its status goes back to this view model,
 * which forwards the task name and status to whatever listener the screen registered.
 */
package com.tormetor.mywordlist.free.model;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.sqlite.db.SimpleSQLiteQuery;

import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.db.AppDatabase;
import com.tormetor.mywordlist.free.db.DataRepository;
import com.tormetor.mywordlist.free.db.entity.CheckedItemEntity;
import com.tormetor.mywordlist.free.db.entity.SearchParams;
import com.tormetor.mywordlist.free.db.entity.WordEntity;
import com.tormetor.mywordlist.free.ui.OnTaskCompleted;
import com.ixvavia.TranslateEntity;

import java.util.List;

public class WordSearchViewModel extends AndroidViewModel implements OnTaskCompleted {

    private static final String TAG = "MWL";
    /**
     * Built once in the constructor by switchMap over searchParams. Each time searchParams gets a
     * new value, the query is rebuilt and this LiveData switches to the new query's results.
     */
    private final LiveData<List<WordEntity>> list;
    public long wordId;
    DataRepository mRepository;

    /**
     * Holds the current search settings. Setting a value is the only thing that re-runs the word
     * query.
     */
    private final MutableLiveData<SearchParams> searchParams =
            new MutableLiveData<>();

    private Application mApplication;

    private AppDatabase appDatabase;

    /**
     * Total word count from the repository. It is independent of the search filters.
     */
    private LiveData<Integer> wordsCount;

    /**
     * Callback the screen implements to learn which named task finished and whether it succeeded.
     */
    public interface OnTaskCompletedListener{
        void onTaskCompleted(String taskName, TaskStatus status);
    }

    OnTaskCompletedListener mTaskCompletedListener;

    /**
     * Only one listener is held; a later call replaces the earlier one. Passing null makes
     * completed tasks go unreported.
     */
    public void setOnTaskCompletedListener(OnTaskCompletedListener taskCompletedListener){
        mTaskCompletedListener = taskCompletedListener;
    }

    public WordSearchViewModel(Application application) {
        super(application);

        Context context = application.getApplicationContext();

        appDatabase = AppDatabase.getDatabase(getApplication());

        // mApplication must be assigned before resetSearchParams runs, because that method passes
        // it into the default SearchParams.
        mApplication = application;
        mRepository = ((MyApp) context).getRepository();

        resetSearchParams();

        wordsCount = mRepository.getTotalCount();

        // The mapping runs each time searchParams changes. The query starts from every word, with
        // dict_words left-joined by name, and each filter then appends an " and ..." clause. The
        // "(1=1)" term lets every later condition begin with "and", whichever filters apply.
        list = Transformations.switchMap(searchParams, search -> {
            StringBuilder query;

            query =  new StringBuilder("select   words.* " +
                    " from words " +
                    " left join dict_words on dict_words.name = words.name" +
                    " where (1=1) ");

            // In the non-AND mode, a word matches if it belongs to any checked list. For example,
            // checked ids 3 and 7 append " and word_lists_words.wordListId in ( 3,7) ".
            if (!search.getANDGroupChecked()) {
                if (search.getCheckedListNames() != null) {
                    if (search.getCheckedListNames().size() > 0) {
                        boolean anyListItemChecked = false;

                        for (CheckedItemEntity item : search.getCheckedListNames()) {
                            if (item.getChecked()) {
                                anyListItemChecked = true;
                                break;
                            }
                        }
                        // If the list names exist but none is checked, the base query without the
                        // word_lists_words join is kept, so no list filter applies.
                        if (anyListItemChecked) {
                            // The query is rebuilt to add the word_lists_words join, which the
                            // membership test needs. A word in several lists then yields several
                            // rows, which the group by near the end collapses.
                            query = new StringBuilder("select  words.* " +
                                    "   from words " +
                                    " left join dict_words on dict_words.name = words.name " +
                                    " left join word_lists_words on words.id = word_lists_words.wordId" +
                                    " where (1=1) ");

                            query.append(" and word_lists_words.wordListId in ( ");

                            int i = 0;
                            for (CheckedItemEntity item : search.getCheckedListNames()) {
                                if (item.getChecked()) {
                                    Integer id = item.id;
                                    // The first checked id goes in without a leading comma; each
                                    // later one is preceded by ",".
                                    if (i == 0) {
                                        query.append(String.valueOf(id));
                                    } else {
                                        query.append(",");
                                        query.append(String.valueOf(id));
                                    }
                                    i++;
                                }
                            }
                            query.append(") ");
                        }
                    }
                }
            } else { //AND has been clicked
                if (search.getCheckedListNames() != null) {
                    if (search.getCheckedListNames().size() > 0) {
                        boolean anyListItemChecked = false;
                        for (CheckedItemEntity item : search.getCheckedListNames()) {
                            if (item.getChecked()) {
                                anyListItemChecked = true;
                                break;
                            }
                        }
                        if (anyListItemChecked) {
                            // The join is added here as well, although the membership tests below
                            // use their own subqueries. The group by removes the extra rows it
                            // produces.
                            query = new StringBuilder("select  words.* " +
                                    "   from words " +
                                    " left join dict_words on dict_words.name = words.name " +
                                    " left join word_lists_words on words.id = word_lists_words.wordId" +
                                    " where (1=1) ");

                            // Each checked id adds its own membership test, so a word must be
                            // in every checked list; for example, ids 3 and 7 give "( words.id in
                            // (select wordId ... = 3) and words.id in (select wordId ... = 7)) ".
                            query.append("and (");

                            int i = 0;
                            for (CheckedItemEntity item : search.getCheckedListNames()) {
                                if (item.getChecked()) {
                                    Integer id = item.id;
                                    if (i == 0) {
                                        query.append("  words.id in (select wordId from word_lists_words where wordListId = " );
                                        query.append(String.valueOf(id)).append(")");
                                    } else {
                                        query.append("  and words.id in (select wordId from word_lists_words where wordListId = " );
                                        query.append(String.valueOf(id)).append(")");
                                    }
                                    i++;
                                }
                            }
                            query.append(") ");

                        }
                    }
                }
            }

            //favorites
            if (search.getFavoriteValue() == 1) {
                query.append( " and words.favorite = 1 ");
            } else if (search.getFavoriteValue() == 2) {
                query.append( " and words.favorite = 0 ");
            }

            //Flashcard selection
            if (search.getSpacedRepetitionCheckedValue()) {
                query.append( " and date(words.flashCardFactor/1000,'unixepoch','localtime') <= datetime(CURRENT_TIMESTAMP, 'localtime') ");
            } else if (search.getNotSpacedRepetitionCheckedValue()) {
                query.append( " and words.flashCardFactor is null ");
            }

            // A null status list means no status filter. An empty list appends neither the opening
            // "in (" nor the closing ")", and the loop has nothing to add. Statuses 1 and 2 give "
            // and words.statusId in (1,2) ".
            if (search.getStatusListValue() != null) {
                if (search.getStatusListValue().size() > 0) {
                    query.append(" and words.statusId in (");
                }
                int i = 0;
                for (Integer stat : search.getStatusListValue()) {

                    if (i == 0) {
                        query.append(String.valueOf(stat));
                    } else {
                        query.append(",");
                        query.append(String.valueOf(stat));
                    }
                    i++;
                }
                if (search.getStatusListValue().size() > 0) {
                    query.append(") ");
                }
            }

            // The static flag is read only when the query is built. Changing it affects the list
            // only after searchParams is set again.
            if (MyApp.hideMastered) {
                query.append(" and words.statusId != ");
                query.append(MyApp.STATUS_MASTERED_STR);
                query.append(" ");
            }

            // getSearchText must not be null, or trim() throws. Blank or whitespace-only text adds
            // no name filter; otherwise the untrimmed text is used.
            if (!search.getSearchText().trim().equals("")) {
                switch (search.getSearchType()) {
                    case 0: // starting with
                        query.append(" and words.name  LIKE '");
                        // Each single quote is doubled so the text stays inside one SQL string
                        // literal; for example, "o'clock" becomes 'o''clock%'.
                        query.append(search.getSearchText().replace("'", "''"));
                        query.append("%' ");
                        break;
                    case 1: // ending with
                        query.append(" and words.name  LIKE '%");
                        query.append(search.getSearchText().replace("'", "''"));
                        query.append("' ");
                        break;
                    case 2: // containing
                        query.append(" and words.name  LIKE '%");
                        query.append(search.getSearchText().replace("'", "''"));
                        query.append("%' ");
                        break;
                    case 3: // wildcard pattern: * and ?
                        query.append(" and words.name  LIKE '");
                        // Quotes are doubled first, then "*" becomes "%" and "?" becomes "_". For
                        // example, "c?t*" becomes LIKE 'c_t%'.
                        String s = search.getSearchText().replace("'", "''").replace("*", "%").replace("?", "_");
                        query.append(s);
                        query.append("' ");
                        break;
                    // Any other search type behaves like "starting with".
                    default:
                        query.append(" and words.name  LIKE '");
                        query.append(search.getSearchText().replace("'", "''"));
                        query.append("%' ");
                        break;
                }
            }
            // Collapses the duplicate rows the left joins can produce, such as one row per list
            // membership or per dict_words row with the same name, so each word appears once.
            query.append(" group by words.id, words.name, words.statusId ");

            // An orderBy value outside 0 to 15 appends no order by clause, so row order is left to
            // the database.
            switch (search.getOrderBy()) {
                case 0:
                    query.append(" order by words.name");
                    break;
                case 1:
                    query.append(" order by words.name desc");
                    break;
                case 2:
                    // Words with no freq are treated as 1000000. In ascending order they sort
                    // after words with a smaller freq.
                    query.append(" order by COALESCE(freq, 1000000)");
                    break;
                case 3:
                    query.append(" order by COALESCE(freq, 1000000) desc");
                    break;
                case 4:
                    query.append(" order by createDate");
                    break;
                case 5:
                    query.append(" order by createDate desc");
                    break;
                case 6:
                    query.append(" order by lastViewDate");
                    break;
                case 7:
                    query.append(" order by lastViewDate desc");
                    break;
                case 8:
                    query.append(" order by updateDate");
                    break;
                case 9:
                    query.append(" order by updateDate desc");
                    break;
                case 10:
                    query.append(" order by totalViews desc");
                    break;
                case 11:
                    query.append(" order by totalViews");
                    break;
                case 12:
                    query.append(" order by masteredDate");
                    break;
                case 13:
                    query.append(" order by masteredDate desc");
                    break;
                case 14:
                    query.append(" order by totalViewsToMastered");
                    break;
                case 15:
                    query.append(" order by totalViewsToMastered desc");
                    break;
            }

            // Rebuilding the query string for each search is why it is wrapped in
            // SimpleSQLiteQuery rather than a fixed DAO query.
            return appDatabase.rawDao().getWords(new SimpleSQLiteQuery(query.toString()));
        });
    }

    public LiveData<List<WordEntity>> getWordList() {
        return this.list;
    }

    /**
     * The operation methods below each start a new task with the task name first and the arguments
     * after it in fixed positions. The result arrives later through onTaskCompleted, not as a
     * return value.
     */
    public void addWord(WordEntity word){
        new addAsyncTask(mRepository, this).execute("addWord", word);
    }

    /**
     * The id comes back as status.resultId; 0 means the repository returned null or 0.
     */
    public void getWordIdByName(String word_name){
        new addAsyncTask(mRepository, this).execute("getWordIdByName", word_name);
    }

    public void deleteWord(WordEntity entity){
        new addAsyncTask(mRepository, this).execute("deleteWord", entity);
    }

    public void updateWord(WordEntity entity){
        new addAsyncTask(mRepository, this).execute("updateWord", entity);
    }

    /**
     * The resulting list, if any, arrives in status.result. Asking for English to English reports
     * failure without a lookup.
     */
    public void getTranslation(String word_name, String from, String to){
        new addAsyncTask(mRepository, this).execute("getTranslation", word_name, from, to);
    }

    /**
     * Fetches a translation only to store it locally. It works only from English to another
     * language; other pairs report failure.
     */
    public void getTranslationForCache(String word_name, String from, String to){
        new addAsyncTask(mRepository, this).execute("getTranslationForCache", word_name, from, to);
    }

    public void getWordsWithNoTranslation(String languageToCheck){
        new addAsyncTask(mRepository, this).execute("getWordsWithNoTranslation", languageToCheck);
    }

    public void addWordTranslation(String word, String languageToCheck, List<TranslateEntity> translationList){
        new addAsyncTask(mRepository, this).execute("addWordTranslation", word, languageToCheck, translationList);
    }

    /**
     * A task instance runs once, so each call creates a new one with its own TaskStatus. The
     * listener is the view model itself, which forwards the outcome.
     */
    private static class addAsyncTask extends AsyncTask<Object, Void, TaskStatus> {

        String task;
        /**
         * Branches report failure by setting success to false. Most also store the exception
         * message; the two translation branches do not.
         */
        TaskStatus status = new TaskStatus();

        private final OnTaskCompleted listener;

        private final DataRepository mRepository;

        addAsyncTask(DataRepository repository, OnTaskCompleted listener) {
            this.listener = listener;
            this.mRepository = repository;
        }

        @Override
        protected TaskStatus doInBackground(final Object... params) {
            // params[0] selects the branch, and the remaining positions must hold the types that
            // branch casts to, or the cast throws. An unknown task name returns the status
            // untouched.
            task = (String) params[0];
            switch (task) {
                case "getWordIdByName":
                    try {
                        String word_name = (String) params[1];
                        Integer id = mRepository.getWordIdByName(word_name);

                        // A missing word and an id of 0 are both reported as resultId 0, so
                        // callers check for 0 rather than null.
                        if (id == null) {
                            status.resultId = 0;
                        } else {
                            if (id == 0) {
                                status.resultId = 0;
                            } else {
                                status.resultId = id;
                            }
                        }
                    } catch (Exception ex) {
                        Log.d(TAG, "doInBackground: " + ex.getMessage());
                        status.success = false;
                        status.errorMessage = ex.getMessage();
                    }
                    break;
                case "addWord":
                    try {
                        WordEntity entity = (WordEntity) params[1];
                        // The id the repository returns for the new word is passed back through
                        // resultId.
                        int id = mRepository.addWord(entity);
                        status.resultId = id;
                    } catch (Exception ex) {
                        Log.d(TAG, "doInBackground: " + ex.getMessage());
                        status.success = false;
                        status.errorMessage = ex.getMessage();
                    }
                    break;
                case "deleteWord":
                    try {
                        WordEntity entity = (WordEntity) params[1];
                        mRepository.deleteWord(entity);
                    } catch (Exception ex) {
                        Log.d(TAG, "doInBackground: " + ex.getMessage());
                        status.success = false;
                        status.errorMessage = ex.getMessage();
                    }
                    break;
                case "updateWord":
                    try {
                        WordEntity entity = (WordEntity) params[1];
                        mRepository.updateWord(entity);
                    } catch (Exception ex) {
                        Log.d(TAG, "doInBackground: " + ex.getMessage());
                        status.success = false;
                        status.errorMessage = ex.getMessage();
                    }
                    break;
                case "getTranslation":
                    try {
                        String word_name = (String) params[1];
                        String fromLanguageToShow = (String) params[2];
                        String toLanguageToShow = (String) params[3];

                        // English to English has no translation to fetch, so the branch reports
                        // failure without a lookup.
                        if (fromLanguageToShow.equals("en") && toLanguageToShow.equals("en")) {
                            status.success = false;
                        } else if (fromLanguageToShow.equals("en")) { //English to something else, check database
                            // From English, the locally stored translation is tried first. Only
                            // when it is null or empty does the lookup go to MyApp.wordDB, and a
                            // non-empty result from there is stored for next time.
                            status.result = mRepository.getWordTranslation(word_name, toLanguageToShow);
                            if (status.result == null || ((List) status.result).size() == 0) {
                                status.result = MyApp.wordDB.getTranslation(word_name, fromLanguageToShow, toLanguageToShow);
                                List<TranslateEntity> result = (List<TranslateEntity>) status.result;
                                if (result != null && result.size() > 0) {
                                    mRepository.addWordTranslation(word_name, toLanguageToShow, result);
                                }
                            }
                        } else {
                            // Other source languages are looked up directly and never stored
                            // locally.
                            status.result = MyApp.wordDB.getTranslation(word_name, fromLanguageToShow, toLanguageToShow);
                        }
                    } catch (Exception ex) {
                        status.success = false;
                    }
                    break;
                case "getTranslationForCache":
                    try {
                        String word_name = (String) params[1];
                        String fromLanguageToShow = (String) params[2];
                        String toLanguageToShow = (String) params[3];

                        // This is the English-to-other part of getTranslation with no local read.
                        // It always performs the lookup and stores a non-empty result.
                        if (fromLanguageToShow.equals("en") && !toLanguageToShow.equals("en")) {
                            status.result = MyApp.wordDB.getTranslation(word_name, fromLanguageToShow, toLanguageToShow);
                            List<TranslateEntity> result = (List<TranslateEntity>) status.result;
                            if (result != null && result.size() > 0) {
                                mRepository.addWordTranslation(word_name, toLanguageToShow, result);
                            }
                        } else {
                            Log.d(TAG, "doInBackground: runnable MyApp.wordDB.getTranslation success = false ");
                            status.success = false;
                        }
                    } catch (Exception ex) {
                        Log.d(TAG, "doInBackground: runnable MyApp.wordDB.getTranslation ex " + ex.getMessage());
                        status.success = false;
                    }
                    break;
                case "getWordsWithNoTranslation":
                    try {
                        String languageToCheck = (String) params[1];
                        // The repository's answer is returned as status.result for the caller to
                        // cast.
                        status.result = mRepository.getWordsWithNoTranslation(languageToCheck);
                    } catch (Exception ex) {
                        Log.d(TAG, "doInBackground: " + ex.getMessage());
                        status.success = false;
                        status.errorMessage = ex.getMessage();
                    }
                    break;
                case "addWordTranslation":
                    try {
                        String word = (String) params[1];
                        String languageToCheck = (String) params[2];
                        // params[3] must be a List of TranslateEntity; the cast is unchecked, so a
                        // wrong element type fails only when the list is used.
                        List<TranslateEntity> list = (List<TranslateEntity>) params[3];
                        mRepository.addWordTranslation(word, languageToCheck, list);
                    } catch (Exception ex) {
                        Log.d(TAG, "doInBackground: " + ex.getMessage());
                        status.success = false;
                        status.errorMessage = ex.getMessage();
                    }
                    break;
            }
            return status;
        }

        public boolean foregrounded() {
            ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(appProcessInfo);
            return (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
        }

        @Override
        protected void onPostExecute(TaskStatus status) {

            listener.onTaskCompleted(task, status);

        }
    }

    @Override
    public void onTaskCompleted(String task, TaskStatus status){
        if(mTaskCompletedListener != null){
            mTaskCompletedListener.onTaskCompleted(task, status);
        }

    }

    /**
     * setValue must be called on the main thread, as the constructor does here. The value triggers
     * the first query once the list is observed.
     */
    private void resetSearchParams() {

        searchParams.setValue(new
                SearchParams(
                mApplication,
                "",
                0,
                0,
                1000,
                false,
                false,
                false,
                false,
                "MY LIST Search Filter",
                0
        ));
    }

    /**
     * Emits the total count from the repository, whatever filters the list uses.
     */
    public LiveData<Integer> getWordsCount() {
        return wordsCount;
    }

    /**
     * Sets the search parameters, which re-runs the word list query.
     * @param searchParams the new search parameters
     */
    public void setSearchParams(SearchParams searchParams) {

        // Replacing the value, even with an equal object, re-runs the switchMap and the query.
        this.searchParams.setValue(searchParams);
    }

    public SearchParams getSearchParams() {

        // Returns the stored object itself. Changing its fields does not re-run the query until it
        // is passed back to setSearchParams.
        return searchParams.getValue();
    }
}
