package com.tormetor.mywordlist.free.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.tormetor.mywordlist.free.db.entity.CheckedItemEntity;
import com.tormetor.mywordlist.free.db.entity.WordListEntity;

import java.util.List;

@Dao
public interface WordListDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long addWordList(WordListEntity wordList);

    @Update
    void updateWordList(WordListEntity wordList);

    /**
     * Link rows are deleted before the list itself, so no word_lists_words rows point to a deleted
     * list.
     */
    @Query("DELETE FROM word_lists_words WHERE wordListId = :id;" +
        "DELETE FROM word_lists WHERE id = :id;")
    void removeWordList(int id);

    @Query("SELECT * FROM word_lists ORDER BY name")
    List<WordListEntity> getWordLists();

    /**
     * Type 0 marks custom lists.
     */
    @Query("SELECT * FROM word_lists WHERE type = 0 ORDER BY name") // custom
    LiveData<List<WordListEntity>> getCustomWordListsLiveData();

    @Query("SELECT * FROM word_lists WHERE type = 0 ORDER BY name") // custom
    List<WordListEntity> getCustomWordLists();

    /**
     * checked counts memberships for wordId 1 only, whatever word is being shown; a value above 0
     * means that word is in the list.
     */
    @Query("SELECT *, (SELECT COUNT(*) FROM word_lists_words WHERE word_lists_words.wordId = 1 AND word_lists_words.wordListId = word_lists.id) as checked " +
        "FROM word_lists " +
        "WHERE type = 0 " +
        "ORDER BY name")
    LiveData<List<CheckedItemEntity>> getCustomWordListsCheckedLiveData();

    @Query("SELECT * FROM word_lists WHERE id = :id")
    WordListEntity getWordListById(int id);

    /**
     * Matches custom lists only and is case-sensitive. If more than one list matches, only one of
     * them is returned.
     */
    @Query("SELECT * FROM word_lists WHERE name = :name AND type = 0")
    WordListEntity getWordListByName(String name);

}
