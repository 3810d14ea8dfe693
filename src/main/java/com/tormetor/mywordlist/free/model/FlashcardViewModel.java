/*
 * Runs flashcard database work off the main thread and hands results back through a listener. Each
 * public request starts a new FlashcardAsyncTask whose first argument names the job.
 * doInBackground switches on that name, calls the repository and fills a TaskStatus; onPostExecute
 * passes the name and status to this view model, which forwards them to the listener set with
 * setOnTaskCompletedListener. For the getFlashcards job, buildSql first turns FlashcardSettings
 * and an optional word selection into raw SQL over the words table.
 */
package com.tormetor.mywordlist.free.model;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.db.DataRepository;
import com.tormetor.mywordlist.free.db.entity.FlashcardSettings;
import com.tormetor.mywordlist.free.db.entity.KeyValueSelectedEntity;
import com.tormetor.mywordlist.free.db.entity.WordEntity;
import com.tormetor.mywordlist.free.ui.OnTaskCompleted;

import java.util.Date;
import java.util.List;

public class FlashcardViewModel extends AndroidViewModel implements OnTaskCompleted {

    /**
     * If this listener is still null when a task finishes, that task's result is dropped.
     */
    OnTaskCompletedListener mTaskCompletedListener;
    private static final String TAG = "MWL";

    public void setOnTaskCompletedListener(OnTaskCompletedListener onTaskCompletedListener) {
        mTaskCompletedListener = onTaskCompletedListener;
    }

    DataRepository mRepository;

    public FlashcardViewModel(Application application) {
        super(application);
        mRepository = ((MyApp) application.getApplicationContext()).getRepository();
    }

    /**
     * Each request builds a new task, since an AsyncTask can run only once. The first argument is
     * the name that routes the work in doInBackground and comes back in onTaskCompleted, so a
     * caller can tell the results apart.
     */
    public void updateWordStats(Integer experience, Date experienceDate) {
        new FlashcardAsyncTask(mRepository, this).execute("updateWordStats", experience, experienceDate);
    }

    public void updateWord(WordEntity wordEntity) {
        new FlashcardAsyncTask(mRepository, this).execute("updateWord", wordEntity);
    }

    public void getFlashcards(FlashcardSettings flashcardSettings,
                              List<WordEntity> wordEntities) {
        new FlashcardAsyncTask(mRepository, this).execute("getFlashcards",
                flashcardSettings, wordEntities);
    }

    public void getWordById(int id) {
        new FlashcardAsyncTask(mRepository, this).execute("getWordById", id);
    }

    public void getCustomWordLists() {
        new FlashcardAsyncTask(mRepository, this).execute("getCustomWordLists");
    }

    /**
     * The class is static, so it holds no hidden reference to the view model; the view model is
     * passed in explicitly as the listener instead.
     */
    private static class FlashcardAsyncTask extends AsyncTask<Object, Void, TaskStatus> {
        private final DataRepository mRepository;
        String task;
        /**
         * There is one status object per task, so results from separate requests never share
         * state.
         */
        TaskStatus status = new TaskStatus();
        private OnTaskCompleted listener;

        FlashcardAsyncTask(DataRepository repo, OnTaskCompleted listener) {
            this.listener = listener;
            mRepository = repo;
        }

        @Override
        protected TaskStatus doInBackground(final Object... params) {
            // The name is kept in a field so that onPostExecute, which gets only the status, can
            // report which job finished.
            task = (String) params[0];

            // The casts below assume each job's arguments come in the order its public method
            // sends them. A wrong type throws ClassCastException, and that lands in the catch like
            // any other failure. An unknown name matches no case and returns the status untouched.
            try {
                switch (task) {
                    case "updateWordStats":
                        int wordId = (int) params[1];
                        Date lastViewDate = (Date) params[2];
                        status.resultId = (int) mRepository.updateWordStats(wordId, lastViewDate);
                        break;
                    case "updateWord":
                        WordEntity wordEntity = (WordEntity) params[1];
                        mRepository.updateWord(wordEntity);
                        break;
                    case "getFlashcards":
                        SupportSQLiteQuery flashcardQuery;
                        FlashcardSettings flashcardSettings = (FlashcardSettings) params[1];
                        List<WordEntity> wordEntities = (List<WordEntity>) params[2];
                        // The query is built on the background thread as well, then handed to the
                        // repository as a raw query.
                        flashcardQuery = FlashcardViewModel.buildSql(flashcardSettings, wordEntities);
                        status.result = mRepository.getFlashcards(flashcardQuery);
                        break;
                    case "getWordById":
                        int id = (int) params[1];
                        status.result = mRepository.getWordById(id);
                        break;
                    case "getCustomWordLists":
                        status.result = mRepository.getCustomWordLists();
                        break;
                }
            } catch (Exception ex) {
                // On failure, result and resultId are left as they were and only the error fields
                // are set, so the listener has to check success.
                status.success = false;
                status.errorMessage = ex.getMessage();
            }
            return status;
        }

        @Override
        protected void onPostExecute(TaskStatus status) {
            // onPostExecute runs on the main thread, so the listener is called on the UI thread.
            listener.onTaskCompleted(task, status);
        }
    }

    // build the flashcard query from the flashcard settings
    private static SupportSQLiteQuery buildSql(FlashcardSettings flashcardSettings,
                                               List<WordEntity> wordEntities) {
        // The left join to dict_words makes the freq column available to the most/least common
        // orders without dropping words that are not in the dictionary. "(1=1)" lets every later
        // filter begin with " and ".
        StringBuilder query = new StringBuilder("select words.* from words ");
        query.append(" left join dict_words on dict_words.name = words.name ");
        query.append("where (1=1) ");

        // Without spaced repetition, all the filters below are combined with AND.
        if (!flashcardSettings.getSpacedRepetition()) {
            // not using spaced repetition

            if (wordEntities != null) {
                // A null or empty selection adds no id restriction. For example, ids 4 and 9 add
                // "and words.id in (4,9)".
                if (wordEntities.size() > 0) {
                    query.append("and words.id in (");
                }
                for (int i = 0; i < wordEntities.size(); i++) {
                    query.append(wordEntities.get(i).id);
                    if (i != (wordEntities.size() - 1)) {
                        query.append(",");
                    }
                }
                if (wordEntities.size() > 0) {
                    query.append(")");
                }
            }

            if (flashcardSettings.getAllWordGroups() != null &&
                    flashcardSettings.getAllWordGroups().size() > 0) {

                boolean anySelected = false;
                for (KeyValueSelectedEntity kv : flashcardSettings.getAllWordGroups()) {
                    if (kv.getSelected()) {
                        anySelected = true;
                        break;
                    }
                }
                // When any group is selected, the builder is replaced from scratch. This discards
                // the words.id clause added above, so the group choice takes the place of the word
                // selection. A word in two selected lists yields two joined rows, which the later
                // group by merges.
                if (anySelected) {
                    // restart the query so it joins the selected word lists
                    query = new StringBuilder("select words.* from words ");
                    query.append(" left join dict_words on dict_words.name = words.name ");
                    query.append("  left join word_lists_words on words.id = word_lists_words.wordId where (1=1) ");
                    query.append(" and word_lists_words.wordListId in ( ");
                    // The counter j marks the first selected id so that commas go only between
                    // ids. For example, ids 2 and 5 add " and word_lists_words.wordListId in (
                    // 2,5) ".
                    int j = 0;
                    for (KeyValueSelectedEntity kv : flashcardSettings.getAllWordGroups()) {
                        if (kv.getSelected()) {
                            Integer id = kv.id;
                            if (j == 0) {
                                query.append(String.valueOf(id));
                            } else {
                                query.append(",");
                                query.append(String.valueOf(id));
                            }
                            j++;
                        }
                    }
                    query.append(") ");
                }
            }

            // enforce the favorite/not favorite option selected
            if (flashcardSettings.getFavoriteValue() == 1) {
                // Code 0 (all) adds no clause. The codes 1 and 2 map to the stored favorite values
                // 1 and 0.
                query.append(" and words.favorite = 1 ");
            } else if (flashcardSettings.getFavoriteValue() == 2) {
                query.append(" and words.favorite = 0 ");
            }

            // enforce the status list selected
            if (!flashcardSettings.getAllLevels() && flashcardSettings.getStatusListValue() != null) {

                // When levels are not "all" but the status list is empty, neither bracket nor ids
                // are written, so no status clause is added. For example, [1, 3] adds " and
                // words.statusId in (1,3) ".
                if (flashcardSettings.getStatusListValue().size() > 0) {
                    query.append(" and words.statusId in (");
                }
                int k = 0;
                for (Integer status : flashcardSettings.getStatusListValue()) {
                    if (k == 0) {
                        query.append(String.valueOf(status));
                    } else {
                        query.append(",");
                        query.append(String.valueOf(status));
                    }
                    k++;
                }
                if (flashcardSettings.getStatusListValue().size() > 0) {
                    query.append(") ");
                }
            }
            // Each letter string is written as given into a quoted prefix pattern, and the
            // patterns are joined with OR. For example, ["a","b"] adds " and (words.name like 'a%'
            // or words.name like 'b%' )".
            if (flashcardSettings.getLetters() != null) {
                if (flashcardSettings.getLetters().size() > 0) {
                    query.append(" and (");
                }
                for (int i = 0; i < flashcardSettings.getLetters().size(); i++) {
                    Log.d(TAG, String.valueOf(i));
                    query.append("words.name like '");
                    query.append((String) flashcardSettings.getLetters().get(i));
                    query.append("%' ");
                    if (i != (flashcardSettings.getLetters().size() - 1)) {
                        query.append(" or ");
                    }
                }
                if (flashcardSettings.getLetters().size() > 0) {
                    query.append(")");
                }
            }
        } else {
            // using spaced repetition, get all flashcards that are due
            // skip the other filters
            query.append(" and date(words.flashCardFactor/1000,'unixepoch','localtime') <= datetime(CURRENT_TIMESTAMP, 'localtime') ");
        }

        // Grouping by id collapses the duplicate rows that the list join can produce. It has to
        // come before ORDER BY and LIMIT, as SQL requires.
        query.append(" group by words.id, words.name ");
        Log.d(TAG, query.toString());

        if (flashcardSettings.getSpacedRepetition()) {
            // Spaced-repetition cards are always ordered by rating and due value, and the chosen
            // sort order is ignored.
            query.append(" ORDER BY flashCardRating asc, flashCardFactor asc, updateDate asc");
        } else {
            // An unknown sort code, like the random choice, falls back to RANDOM().
            switch (flashcardSettings.getSortOrder()) {
                case FlashcardSettings.SORT_ORDER_RANDOM_ORDER:
                    query.append(" ORDER BY RANDOM()");
                    break;
                case FlashcardSettings.SORT_ORDER_A_Z:
                    query.append(" ORDER BY name");
                    break;
                case FlashcardSettings.SORT_ORDER_Z_A:
                    query.append(" ORDER BY name desc");
                    break;
                case FlashcardSettings.SORT_ORDER_MOST_COMMON:
                    // Words with no dictionary match have a null freq. The value 1000000 places
                    // them after ranked words here, and first in the descending order below.
                    query.append(" order by COALESCE(freq, 1000000) ");
                    break;
                case FlashcardSettings.SORT_ORDER_LEAST_COMMON:
                    query.append(" order by COALESCE(freq, 1000000) desc ");
                    break;
                case FlashcardSettings.SORT_ORDER_DATE_ADDED_ASC:
                    query.append(" ORDER BY createDate");
                    break;
                case FlashcardSettings.SORT_ORDER_DATE_ADDED_DESC:
                    query.append(" ORDER BY createDate desc");
                    break;
                case FlashcardSettings.SORT_ORDER_LAST_VIEWED_ASC:
                    query.append(" ORDER BY lastViewDate asc");
                    break;
                case FlashcardSettings.SORT_ORDER_LAST_VIEWED_DESC:
                    query.append(" ORDER BY lastViewDate desc");
                    break;
                case FlashcardSettings.SORT_ORDER_MODIFIED_ASC:
                    query.append(" ORDER BY updateDate");
                    break;
                case FlashcardSettings.SORT_ORDER_MODIFIED_DESC:
                    query.append(" ORDER BY updateDate desc");
                    break;
                case FlashcardSettings.SORT_ORDER_MOST_TOTAL_VIEWS_ASC:
                    query.append(" ORDER BY totalViews");
                    break;
                case FlashcardSettings.SORT_ORDER_MOST_TOTAL_VIEWS_DESC:
                    query.append(" ORDER BY totalViews desc");
                    break;
                case FlashcardSettings.SORT_ORDER_MASTERED_ASC:
                    query.append(" ORDER BY masteredDate");
                    break;
                case FlashcardSettings.SORT_ORDER_MASTERED_DESC:
                    query.append(" ORDER BY masteredDate desc");
                    break;
                case FlashcardSettings.SORT_ORDER_TOTAL_VIEWS_TO_MASTER_ASC:
                    query.append(" ORDER BY totalViewsToMastered");
                    break;
                case FlashcardSettings.SORT_ORDER_TOTAL_VIEWS_TO_MASTER_DESC:
                    query.append(" ORDER BY totalViewsToMastered desc");
                    break;
                default:
                    query.append(" ORDER BY RANDOM()");
            }
        }
        // Spaced repetition always caps the set at 100 cards. Otherwise a total of 0 or less falls
        // back to 20; for example totalCards=0 appends " LIMIT 20" and totalCards=35 appends "
        // LIMIT 35".
        if (flashcardSettings.getSpacedRepetition()) {
            query.append(" LIMIT 100");
        } else {
            if (flashcardSettings.getTotalCards() > 0) {
                query.append(" LIMIT ");
                query.append(flashcardSettings.getTotalCards());
            } else {
                query.append(" LIMIT 20");
            }
        }
        Log.d(TAG, "buildSql: SpacedRep " + query.toString());

        // No bind arguments are passed, because every value has already been written into the SQL
        // text.
        return new SimpleSQLiteQuery(query.toString());
    }

    @Override
    public void onTaskCompleted(String task, TaskStatus status) {
        if (mTaskCompletedListener != null)
            mTaskCompletedListener.onTaskCompleted(task, status);
    }

    /**
     * The interface is implemented by the screen that starts the requests, and it gets the task
     * name so it can tell which job's status arrived.
     */
    public interface OnTaskCompletedListener {
        void onTaskCompleted(String task, TaskStatus status);
    }
}
