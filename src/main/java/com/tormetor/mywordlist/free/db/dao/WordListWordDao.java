/*
 * Declares Room DAO queries over word_lists_words, the rows that link a word to a list. It covers
 * inserts, lookups by row or by list, ordered LiveData reads from three join views, and deletes by
 * row, list, word or custom-list membership.
 */
package com.tormetor.mywordlist.free.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.tormetor.mywordlist.free.db.entity.CheckedItemEntity;
import com.tormetor.mywordlist.free.db.entity.ListContentEntity;
import com.tormetor.mywordlist.free.db.entity.WordListWordEntity;

import java.util.List;

@Dao
public interface WordListWordDao {
    /**
     * add and addWordListWord perform the same insert with default conflict handling, and both
     * return the new row id.
     */
    @Insert
    long add(WordListWordEntity wordListWord);

    @Insert
    long addWordListWord(WordListWordEntity wordListWord);

    @Query("select * from word_lists_words where id = :id")
    WordListWordEntity getWordListsWordsById(int id);

    @Query("select * from word_lists_words where wordListId = :wordListId")
    List<WordListWordEntity> getWordListWordsByListId(int wordListId);

    @Query("select * from custom_words_join_with_word_lists_words where wordListId = :wordListId order by custom_words_join_with_word_lists_words.word")
    LiveData<List<ListContentEntity>> getCustomWordsByListId(int wordListId);

    @Query("select * from predefined_words_join_with_word_lists_words where wordListId = :wordListId order by predefined_words_join_with_word_lists_words.word")
    LiveData<List<ListContentEntity>> getPredefinedWordsByListId(int wordListId);

    @Query("select * from words_join_with_word_lists_words where wordListId = :wordListId order by words_join_with_word_lists_words.word")
    LiveData<List<ListContentEntity>> getAllWords(int wordListId);

    /**
     * Newest first by createDate; the query below is identical except that it returns oldest
     * first.
     */
    @Query("select * from words_join_with_word_lists_words where wordListId = :wordListId order by words_join_with_word_lists_words.createDate desc")
    LiveData<List<ListContentEntity>> getAllWordsOrderByDateAdded(int wordListId);

    @Query("select * from words_join_with_word_lists_words where wordListId = :wordListId order by words_join_with_word_lists_words.createDate")
    LiveData<List<ListContentEntity>> getWordListWordsByListIdOrderByDateAdded(int wordListId);

    @Query("delete from word_lists_words where id = :id")
    void removeWordListWord(int id);
    /**
     * Removes every entry of one list and returns how many rows were deleted.
     */
    @Query("delete from word_lists_words where wordListId = :id")
    int deleteWordListsWordsById(int id);


    @Query("delete from word_lists_words where wordListId = :wordListId and wordId = :wordId")
    void deleteWordListWord(int wordListId, int wordId);

    /**
     * Removes the word from every list it appears in.
     */
    @Query("delete from word_lists_words where wordId = :wordId")
    void deleteWordListWord(int wordId);

    /**
     * Limited to entries of lists with wordListTypeId 1; entries of lists of other types stay.
     */
    @Query("delete from word_lists_words where id > 0 and wordListId in (select id from word_lists where wordListTypeId = 1)")
    void deleteAllCustomWordListsWords();

    /**
     * checked is 1 when the word has an entry in that custom list and 0 otherwise; a null wordId
     * never matches, so every list then comes back unchecked.
     */
    @Query("select id, exists(select 1 from word_lists_words where wordListId = CW.id and wordId = :wordId ) as checked, name from word_lists as CW where wordListTypeId = 1 order by name")
    LiveData<List<CheckedItemEntity>> getCustomListsByWordId(Integer wordId);


}
