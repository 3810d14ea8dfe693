/*
 * Declares Room queries on the words table: inserts, updates and deletes, lookups by id or name,
 * view and note updates, and counts for the statistics screens. Methods returning LiveData re-run
 * their query when the tables it reads change; the rest run once on the calling thread. The
 * statistics queries divide date columns by 1000 before SQLite's date functions read them as Unix
 * seconds.
 */
package com.tormetor.mywordlist.free.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.tormetor.mywordlist.free.db.entity.DateCountEntity;
import com.tormetor.mywordlist.free.db.entity.KeyValueEntity;
import com.tormetor.mywordlist.free.db.entity.WordEntity;

import java.util.Date;
import java.util.List;

@Dao
public interface WordDao {

    /**
     * With REPLACE, a row that clashes on a primary or unique key is deleted and the new row
     * inserted; the return value is the inserted row's rowid.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long addWord(WordEntity word);

    @Query("DELETE FROM words WHERE id = :wordId")
    void removeWords(int wordId);

    @Query("DELETE FROM words")
    void deleteAllWords();

    /**
     * LOWER(name) makes the order case-insensitive for ASCII, so 'apple' sorts before 'Banana',
     * which a plain ORDER BY name would reverse because 'B' is 66 and 'a' is 97.
     */
    @Query("SELECT * FROM words ORDER BY LOWER(name)")
    LiveData<List<WordEntity>> getWordsLiveData();

    @Query("SELECT * FROM words ORDER BY LOWER(name)")
    List<WordEntity> getReportWords(int limit);

    /**
     * Selects the id of each list holding the word, with the list's name aliased as value.
     */
    @Query("SELECT word_lists.id, word_lists.name AS value" +
            " FROM word_lists" +
            " JOIN word_lists_words ON word_lists_words.wordListId = word_lists.id" +
            " JOIN words ON word_lists_words.wordId = words.id" +
            " WHERE words.id = :wordId" +
            " ORDER BY name")
    LiveData<List<KeyValueEntity>> getListsByWordId(Integer wordId);

    @Query("SELECT * FROM words WHERE id = :id")
    WordEntity getWordById(int id);

    @Query("SELECT * FROM words WHERE id = :id")
    LiveData<WordEntity> getWordByIdLiveData(int id);
    @Query("SELECT * FROM words WHERE name = :name")
    WordEntity getWordByName(String name);

    /**
     * COLLATE NOCASE folds only ASCII letters, so 'Word' matches 'word' but accented capitals do
     * not match their lower-case forms.
     */
    @Query("SELECT * FROM words WHERE name = :name COLLATE NOCASE")
    WordEntity getWordByNameCaseInsensitive(String name);

    /**
     * Returns null when no name matches; LIMIT 1 picks a single id if several names differ only in
     * case.
     */
    @Query("SELECT id FROM words WHERE name = :name COLLATE NOCASE LIMIT 1")
    Integer getWordIdByName(String name);

    /**
     * The literal null AS listNames supplies the listNames column WordDictWord expects, since this
     * query gathers no list names.
     */
    @Query("SELECT words.*, null AS listNames FROM words JOIN word_lists_words ON words.id = word_lists_words.wordId WHERE word_lists_words.wordListId = :listId")
    List<WordDictWordDao.WordDictWord> getReportWordsDetailsWithListId(int listId);

    /**
     * The increment happens inside the UPDATE, so no prior read is needed; returns the number of
     * rows changed, 0 when no word has that id.
     */
    @Query("UPDATE words SET totalViews = totalViews + 1, lastViewDate = :viewDate WHERE id = :wordId")
    int updateWordStats(int wordId, Date viewDate);

    @Query("UPDATE words SET notes = :notes, updateDate = :updateDate WHERE id = :wordId")
    void updateWordNotes(int wordId, String notes, Date updateDate);

    @Update
    void updateWord(WordEntity word);

    @Delete
    void delete(WordEntity wordEntity);

    @Query("SELECT notes FROM words WHERE id = :wordId")
    LiveData<String> getWordNotes(int wordId);

    /**
     * A word is left out only when a history row exists whose updateDate is at or after the word's
     * updateDate and whose cloud_sync_date is set; a word edited after its last sync joins no
     * history row, so its cloud_sync_date reads as NULL and it is returned.
     */
    @Query("SELECT * FROM words LEFT JOIN word_cloud_sync_history ON (word_cloud_sync_history.word_id = words.id AND word_cloud_sync_history.updateDate >= words.updateDate) " +
            "WHERE word_cloud_sync_history.cloud_sync_date IS NULL")
    List<WordEntity> getWordsNotSynced();

    /**
     * Groups by UTC calendar day, since no 'localtime' modifier is applied; createDate/1000 is
     * integer division, so a createDate of 1999 becomes 1 second.
     */
    @Query("SELECT date(createDate/1000, 'unixepoch') as day, count(id) as count FROM words GROUP BY date(createDate/1000, 'unixepoch')")
    LiveData<List<DateCountEntity>> getTotalCountCreatedByDay();

    /**
     * %W numbers weeks 00 to 53 with Monday as the first day, so days before a year's first Monday
     * fall in week 00; GROUP BY 1 groups on the first selected expression.
     */
    @Query("SELECT strftime('%Y-%W', strftime('%Y-%m-%d', createDate/1000, 'unixepoch')) as day, count(id) as count FROM words GROUP BY 1")
    LiveData<List<DateCountEntity>> getTotalCountCreatedByWeek();

    /**
     * Labels each group as year-month, again in UTC.
     */
    @Query("SELECT strftime('%Y-%m', strftime('%Y-%m-%d', createDate/1000, 'unixepoch')) as day, count(id) as count FROM words GROUP BY 1")
    LiveData<List<DateCountEntity>> getTotalCountCreatedByMonth();

    /**
     * Dates are stored in milliseconds, so each is turned into its local day before it is
     * compared with today or yesterday.
     */
    @Query("SELECT count(*) FROM words WHERE DATE(createDate/1000, 'unixepoch', 'localtime') = strftime('%Y-%m-%d', 'now', 'localtime')")
    LiveData<Integer> getTotalCountCreatedToday();

    /**
     * Modifiers apply left to right, so '-1 days' shifts the UTC now before 'localtime' converts
     * it, giving the local date of the moment 24 hours ago.
     */
    @Query("SELECT count(*) FROM words WHERE DATE(createDate/1000, 'unixepoch', 'localtime') = strftime('%Y-%m-%d', 'now', '-1 days', 'localtime')")
    LiveData<Integer> getTotalCountCreatedYesterday();

    @Query("SELECT count(*) FROM words")
    LiveData<Integer> getTotalCount();

    @Query("SELECT count(*) FROM words WHERE statusId = :statusId")
    LiveData<Integer> getTotalCountByStatus(int statusId);

    /**
     * A NULL masteredDate makes DATE() return NULL, which equals nothing, so words never mastered
     * are not counted.
     */
    @Query("SELECT count(*) FROM words WHERE DATE(masteredDate/1000, 'unixepoch', 'localtime') = strftime('%Y-%m-%d', 'now', 'localtime')")
    LiveData<Integer> getTotalCountMasteredToday();

    @Query("SELECT count(*) FROM words WHERE DATE(masteredDate/1000, 'unixepoch', 'localtime') = strftime('%Y-%m-%d', 'now', '-1 days', 'localtime')")
    LiveData<Integer> getTotalCountMasteredYesterday();

    /**
     * updateWordNotes also sets updateDate, so a word with this status whose notes were edited
     * today is counted too.
     */
    @Query("SELECT count(*) FROM words WHERE statusId = :statusId AND DATE(updateDate/1000, 'unixepoch', 'localtime') = strftime('%Y-%m-%d', 'now', 'localtime')")
    LiveData<Integer> getTotalCountByStatusUpdatedToday(int statusId);

    @Query("SELECT count(*) FROM words WHERE statusId = :statusId AND DATE(updateDate/1000, 'unixepoch', 'localtime') = strftime('%Y-%m-%d', 'now', '-1 days', 'localtime')")
    LiveData<Integer> getTotalCountByStatusUpdatedYesterday(int statusId);

    /**
     * No WHERE clause: both columns are cleared on every word.
     */
    @Query("UPDATE words SET flashCardRating = NULL, flashCardFactor = NULL")
    void resetSpacedRepetition();

}
