/*
 * Provides one shared access point to the app's Room database: most methods forward straight to a
 * DAO taken from the wrapped AppDatabase and return either LiveData that keeps emitting, or plain
 * values from blocking calls. A few methods add their own logic: the report query is assembled as
 * SQL text, a history entry is skipped when it repeats the newest one, and translation lists are
 * stored as Gson JSON bytes and read back the same way. getInstance must run before anything else,
 * and the database passed on that first call is the one every later caller uses.
 */
package com.tormetor.mywordlist.free.db;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.tormetor.mywordlist.free.db.dao.WordDictWordDao;
import com.tormetor.mywordlist.free.db.dao.WordListDetailDao;
import com.tormetor.mywordlist.free.db.entity.CheckedItemEntity;
import com.tormetor.mywordlist.free.db.entity.DateCountEntity;
import com.tormetor.mywordlist.free.db.entity.HistoryEntity;
import com.tormetor.mywordlist.free.db.entity.KeyValueEntity;
import com.tormetor.mywordlist.free.db.entity.LanguageEntity;
import com.tormetor.mywordlist.free.db.entity.ListContentEntity;
import com.tormetor.mywordlist.free.db.entity.StringValuePairEntity;
import com.tormetor.mywordlist.free.db.entity.TempDictWordEntity;
import com.tormetor.mywordlist.free.db.entity.WordEntity;
import com.tormetor.mywordlist.free.db.entity.WordListEntity;
import com.tormetor.mywordlist.free.db.entity.WordTranslationEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvavia.TranslateEntity;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DataRepository {

    private static final String TAG = "MWL";
    /**
     * Holds the single repository; it is assigned only inside the synchronized block of
     * getInstance.
     */
    private static DataRepository sInstance;
    /**
     * Fixed at construction; each method fetches its DAO from this database on every call rather
     * than caching DAOs.
     */
    private final AppDatabase mDatabase;

    private DataRepository(final AppDatabase database) {
        mDatabase = database;
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check stops two threads that both passed the first from creating two
     * repositories. Only the first call's database is used; later calls return the existing
     * instance and ignore their argument.
     */
    public static DataRepository getInstance(final AppDatabase database){
        if (sInstance == null) {
            synchronized (DataRepository.class) {
                if (sInstance == null) {
                    sInstance = new DataRepository(database);
                }
            }
        }
        return sInstance;
    }

    /**
     * Observed variant that Room re-runs when the word row changes; getWordById below returns a
     * one-time snapshot instead.
     */
    public LiveData<WordEntity> getWordByIdLiveData(int wordId) {
        return mDatabase.wordDao().getWordByIdLiveData(wordId);
    }

    public WordEntity getWordById(int wordId) {
        return mDatabase.wordDao().getWordById(wordId);
    }


    public LiveData<String> getWordNotes(int wordId) {
        return mDatabase.wordDao().getWordNotes(wordId);
    }

    public List<WordEntity> getReportWords(int wordListId) {
        return mDatabase.wordDao().getReportWords(wordListId);
    }

    public LiveData<List<ListContentEntity>> getCustomWordsByListId(int wordListId) {
        return mDatabase.wordListWordDao().getCustomWordsByListId(wordListId);
    }

    public LiveData<List<ListContentEntity>> getWordListWordsByListIdOrderByDateAdded(int wordListId) {
        return mDatabase.wordListWordDao().getWordListWordsByListIdOrderByDateAdded(wordListId);
    }

    public LiveData<List<ListContentEntity>> getPredefinedWordsByListId(int wordListId) {
        return mDatabase.wordListWordDao().getPredefinedWordsByListId(wordListId);
    }

    public LiveData<List<ListContentEntity>> getAllWords(int orderBy) {
        return mDatabase.wordListWordDao().getAllWords(orderBy);
    }

    public LiveData<List<ListContentEntity>> getAllWordsOrderByDateAdded(int orderBy) {
        return mDatabase.wordListWordDao().getAllWordsOrderByDateAdded(orderBy);
    }


    /**
     * Same filters as the details report, but buildSql is asked for the name column only, so each
     * row is a single string.
     */
    public List<String> getReportWordsWithFilters(Integer selectedListId, List<Integer> filterByStatusIds) {
        return mDatabase.rawDao().getWordsForReportWordsOnly(buildSql(selectedListId, filterByStatusIds,true));
    }
    
    /**
     * The query selects every word column plus a null listNames column so that the raw rows map
     * onto WordDictWord.
     */
    public List<WordDictWordDao.WordDictWord> getReportWordsDetailsWithFilters(Integer selectedListId, List<Integer> filterByStatusIds) {
        return mDatabase.rawDao().getWordsForReport(buildSql(selectedListId, filterByStatusIds,false));
    }

    // Builds the report query, optionally restricted to one list and to a set of status ids
    private static SupportSQLiteQuery buildSql(Integer selectedListId, List<Integer> filterByStatusIds, boolean nameOnly) {
        String sDefaultSql;
        StringBuilder sql;
        // nameOnly chooses only the column list; the joins, filters, grouping and ordering below
        // are shared by both report variants.
        if (nameOnly) {
            sDefaultSql = "select words.name from words ";
        } else {
            // listNames is selected as a literal null, so this report never fills list names even
            // though the result type has that column.
            sDefaultSql = "select words.id, words.name, words.notes, words.createDate, words.updateDate, words.lastViewDate, words.masteredDate, words.totalViewsToMastered, words.totalViews, words.favorite, words.statusId, null as listNames  from words ";
        }
        // The always-true (1=1) lets every later filter be appended as "and ..." without tracking
        // whether a where condition already exists.
        sql = new StringBuilder(sDefaultSql  + " left join dict_words on dict_words.name = words.name where (1=1) ");
        // A null or 0 list id means no list filter: the word_lists_words join is added only for a
        // real id, so the unfiltered report never repeats a word once per list it belongs to.
        if (selectedListId!=null && selectedListId!=0) {
        sql = new StringBuilder(sDefaultSql + " left join dict_words on dict_words.name = words.name  " +
                    " left join word_lists_words on words.id = word_lists_words.wordId where (1=1) ");
            // For list id 5 this appends " and word_lists_words.wordListId in ( 5) ", keeping only
            // words linked to that list.
            sql.append(" and word_lists_words.wordListId in ( ").append(selectedListId).append(") ");
        }
        // A null or empty status list adds no status condition, so words of every status are
        // reported.
        if (filterByStatusIds!=null &&  filterByStatusIds.size()>0) {
            sql.append(" and words.statusId in (");
            int i = 0;
            // The first id is written bare and each later one gets a leading comma; for [1, 3] the
            // clause becomes " and words.statusId in (1,3) ".
            for (Integer status: filterByStatusIds) {
                if (i==0) {
                    sql.append(status);
                } else {
                    sql.append(",").append(status);
                }
                i++;
            }
            if (filterByStatusIds.size()>0) {
                sql.append(") ");
            }
        }

        // Grouping by name collapses rows repeated by the left joins, for example several
        // dict_words matches, so each word name appears once.
        sql.append(" GROUP BY words.name ");

        sql.append(" ORDER BY words.name");
        Log.d(TAG, "buildSql: " + sql.toString());
        // The ids are already written into the SQL text, so the query carries no bind arguments.
        return new SimpleSQLiteQuery(sql.toString());
    }


    public List<WordDictWordDao.WordDictWord> getReportWordsDetails() {
        return mDatabase.wordDictWordDao().getReportWordsDetails();
    }



    public LiveData<List<WordListDetailDao.WordListDetail>> getWordListsDetailLiveData(int wordId) {
        return mDatabase.wordListDetailDao().getWordListsDetailLiveData(wordId);
    }

    public LiveData<List<WordEntity>> getWordsLiveData(){
        return mDatabase.wordDao().getWordsLiveData();
    }

    public int addWord(WordEntity word) {
        return mDatabase.appDao().createWord(word);
    }

    public int addWordWithWordListId(WordEntity word, int selectedListId) {
        return mDatabase.appDao().addWordWithWordListId(word, selectedListId);
    }

    /**
     * All the integer options are forwarded unchanged in the same order; their meaning and
     * validation belong to appDao().importWord.
     */
    public int importWord(String[] word, int selectedListId, int bottomOnly, int topOnlyFullRec, int topOnlyPartialRec, int orderRecentFirst, int orderOldestFirst, int orderAlphaAsc, int orderAlphaDesc, int checkedOnly, int checkedExpandedTab, int correctedDuplicateName, int duplicateAction) {
        return mDatabase.appDao().importWord(word, selectedListId, bottomOnly, topOnlyFullRec, topOnlyPartialRec, orderRecentFirst, orderOldestFirst, orderAlphaAsc,orderAlphaDesc, checkedOnly, checkedExpandedTab, correctedDuplicateName, duplicateAction);
    }

    public long addListToWord(int wordListId, int wordId) {
        return mDatabase.appDao().addWordToList(wordListId, wordId);
    }

    public void removeListFromWord(int wordListId, int wordId) {
        mDatabase.appDao().removeListFromWord(wordListId, wordId);
    }


    /**
     * Only word.id is taken from the entity, and word must be non-null because the log line reads
     * its id before the update runs.
     */
    public void updateWordNotes(WordEntity word, String notes, Date date) {
        Log.d(TAG, "db updateWordNotes " + word.id + " " + notes);
        mDatabase.wordDao().updateWordNotes(word.id, notes, date);
    }

    public long updateWordStats(int id, Date date) {
        return mDatabase.wordDao().updateWordStats(id, date);
    }

    public void updateWord(WordEntity word) {
        mDatabase.appDao().updateWordComplete(word);
    }

    /**
     * The returned Date comes straight from appDao; this method adds nothing to the
     * spaced-repetition calculation.
     */
    public Date updateWordSpacedRep(WordEntity word, Integer optimalReviewPerWeek) {
        return mDatabase.appDao().updateWordSpacedRep(word, optimalReviewPerWeek);
    }

    public void deleteWord(WordEntity word) {
        mDatabase.appDao().deleteWord(word);
    }

    public void deleteWordsUserData() {
        mDatabase.appDao().deleteWordsUserData();
    }

    public void resetSpacedRepetition() {
        mDatabase.wordDao().resetSpacedRepetition();
    }

    public List<WordListEntity> getCustomWordLists() {
        return mDatabase.wordListDao().getCustomWordLists();
    }

    public WordListEntity getWordListByName(String name) {
        return mDatabase.wordListDao().getWordListByName(name);
    }

    public LiveData<List<WordListEntity>> getCustomWordListsLiveData() {
        return mDatabase.wordListDao().getCustomWordListsLiveData();
    }

    public LiveData<List<CheckedItemEntity>> getCustomWordListsCheckedLiveData() {
        return mDatabase.wordListDao().getCustomWordListsCheckedLiveData();
    }

    public LiveData<List<KeyValueEntity>> getListsByWordId(Integer wordId) {
        return mDatabase.wordDao().getListsByWordId(wordId);
    }

    public LiveData<List<CheckedItemEntity>> getCustomListsByWordId(Integer wordId) {
        return mDatabase.wordListWordDao().getCustomListsByWordId(wordId);
    }


    /**
     * Only a null languageIds selects the overload without a language filter; an empty non-null
     * list still goes to the filtered overload.
     */
    public List<StringValuePairEntity> findWordsInList(List<String> words, List<Integer> languageIds) {
        if (languageIds!=null) {
            return mDatabase.inflectionDao().findWordsInList(words, languageIds);
        } else {
            return mDatabase.inflectionDao().findWordsInList(words);
        }
    }

    /**
     * Same null-versus-list choice as findWordsInList, but the result is observed LiveData instead
     * of a one-time list.
     */
    public LiveData<List<StringValuePairEntity>> findWordsInListLiveData(List<String> words, List<Integer> languageIds) {
        if (languageIds!=null) {
            return mDatabase.inflectionDao().findWordsInListLiveData(words, languageIds);
        } else {
            return mDatabase.inflectionDao().findWordsInListLiveData(words);
        }

    }

    public long addWordList(WordListEntity wordList) {
        return mDatabase.wordListDao().addWordList(wordList);
    }

    public void removeAllWordsFromWordList(int wordListId) {
        mDatabase.appDao().removeAllWordsFromWordList(wordListId);
    }
    public void removePredefinedList(int wordListId) {
        mDatabase.appDao().removePredefinedList(wordListId);
    }

    public void deleteWordListsWordsById(int id) {
        mDatabase.appDao().deleteWordListsWords(id);
    }

    public void updateWordList(WordListEntity wordList) {
        mDatabase.wordListDao().updateWordList(wordList);
    }

    public void createCustomList(int languageId, String name) {
        mDatabase.appDao().createCustomList(languageId, name);
    }

    public LiveData<Integer> getTotalCount() {
        return mDatabase.wordDao().getTotalCount();
    }

    public Integer getWordIdByName(String name) {
        return mDatabase.wordDao().getWordIdByName(name);
    }

    public LiveData<List<HistoryEntity>> getHistory (){
        return mDatabase.historyDao().getHistory();
    }

    /**
     * Compares only with the newest stored entry, so consecutive repeats are dropped but older
     * repeats are kept. With history A then B, adding B returns 0 and stores nothing, while adding
     * A stores a new row.
     */
    public long addHistory (HistoryEntity history) {
        HistoryEntity lastHistory = mDatabase.historyDao().getLastHistory();
        // An empty history (null last entry) always inserts; the short-circuit also keeps equals
        // from being called on a missing entry.
        if (lastHistory==null
                || !lastHistory.word.equals(history.word)) {
            return mDatabase.historyDao().addHistory(history);
        }  else {
            // 0 is returned in place of the DAO's insert result whenever the insert is skipped.
            return 0;
        }
    }

    public int deleteAllHistory () {
      return mDatabase.historyDao().deleteAllHistory();
    }

    public void deleteHistory (HistoryEntity history) {
        mDatabase.historyDao().delete(history);
    }

    public WordEntity getRegularWordForm(String word) {
        return mDatabase.appDao().getRegularWordForm(word);
    }

    public String getDictRegularWordForm(String word) {
        return mDatabase.appDao().getDictRegularWordForm(word);
    }

    public List<String> getInflectionsList(String word) {
        return mDatabase.inflectionDao().getInflectionsList(word);
    }

    public WordEntity getWordByName(String name) {
        Log.d(TAG, "getWordByName: name " + name);
        return mDatabase.wordDao().getWordByName(name);
    }

    public WordEntity getWordByNameCaseInsensitive(String name) {
        Log.d(TAG, "getWordByNameCaseInsensitive: name " + name);
        return mDatabase.wordDao().getWordByNameCaseInsensitive(name);
    }

    public List<LanguageEntity> getLanguages() {
        return mDatabase.languageDao().getLanguages();
    }

    public LiveData<Integer> getTotalCountByStatus(int status) {
        return mDatabase.wordDao().getTotalCountByStatus(status);
    }

    public LiveData<Integer> getTotalCountCreatedToday() {
        return mDatabase.wordDao().getTotalCountCreatedToday();
    }

    public LiveData<Integer> getTotalCountByStatusUpdatedToday(int status) {
        return mDatabase.wordDao().getTotalCountByStatusUpdatedToday(status);
    }

    public LiveData<Integer> getTotalCountMasteredToday() {
        return mDatabase.wordDao().getTotalCountMasteredToday();
    }

    public LiveData<Integer> getTotalCountCreatedYesterday() {
        return mDatabase.wordDao().getTotalCountCreatedYesterday();
    }

    public LiveData<Integer> getTotalCountByStatusUpdatedYesterday(int status) {
        return mDatabase.wordDao().getTotalCountByStatusUpdatedYesterday(status);
    }

    public LiveData<Integer> getTotalCountMasteredYesterday() {
        return mDatabase.wordDao().getTotalCountMasteredYesterday();
    }

    public LiveData<List<DateCountEntity>> getTotalCountCreatedByMonth() {
        return mDatabase.wordDao().getTotalCountCreatedByMonth();
    }

    public LiveData<List<DateCountEntity>> getTotalCountCreatedByWeek() {
        return mDatabase.wordDao().getTotalCountCreatedByWeek();
    }

    public LiveData<List<DateCountEntity>> getTotalCountCreatedByDay() {
        return mDatabase.wordDao().getTotalCountCreatedByDay();
    }

    /**
     * The caller supplies the complete query; this method neither builds nor alters it.
     */
    public List<WordEntity> getFlashcards(SupportSQLiteQuery sSQL) {
        return mDatabase.rawDao().getFlashcards(sSQL);
    }


    public void addWordTranslation(String word, String sourceLanguage, List<TranslateEntity> translateList) {
        Gson gson = new Gson();
        // The list is serialized to JSON and stored as bytes using the platform default charset,
        // which getWordTranslation relies on when it decodes them.
        byte[] json = gson.toJson(translateList).getBytes();
        // Arrays.toString logs the numeric byte values, not the JSON text.
        Log.d(TAG, "addWordTranslation: json " + Arrays.toString(json));
        WordTranslationEntity wordTranslation = new WordTranslationEntity(word, sourceLanguage, json);
        mDatabase.wordTranslationDao().addWordTranslation(wordTranslation);
    }


    public List<TranslateEntity> getWordTranslation(String word, String sourceLanguage) {
        WordTranslationEntity wordTranslation = mDatabase.wordTranslationDao().getWordTranslation(word, sourceLanguage);
        if (wordTranslation!=null) {
            // Decodes with the platform default charset to mirror getBytes in addWordTranslation;
            // if either side changed its charset, non-ASCII translations would not round-trip.
            String json2 = new String (wordTranslation.translation);

            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // TranslateEntity objects rather than generic maps.
            return gson.fromJson(json2,
                    new TypeToken<List<TranslateEntity>>() {}.getType());
        } else {
            // Null means no stored row for this word and language; a stored empty list decodes to
            // an empty list instead.
            return null;
        }
    }

    public List<String> getWordsWithNoTranslation(String sourceLanguage) {
        return mDatabase.wordTranslationDao().getWordsWithNoTranslation(sourceLanguage);
    }

    public void addTempWordToDictionary(TempDictWordEntity tempDictWordEntity) {
        mDatabase.appDao().addTempWordToDictionary(tempDictWordEntity);
    }

    public void addWordsToDictionaryFromTempTable() {
        mDatabase.appDao().addWordsToDictionaryFromTempTable();

    }
}
