/*
 * Declares Room operations on the word_lists table: insert or replace, update, delete by id, and
 * reads of all lists, of type 0 lists, and of one list by id or by name. The LiveData readers
 * re-run when the table changes; the others run once on the calling thread.
 */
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

    /**
     * REPLACE deletes a row that clashes on a key before inserting; returns the new rowid.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long addWordList(WordListEntity wordList);

    @Update
    void updateWordList(WordListEntity wordList);

    /**
     * Deletes the list row only; its callers delete the word_lists_words rows first, so none
     * point to a deleted list.
     */
    @Query("DELETE FROM word_lists WHERE id = :id")
    void removeWordList(int id);

    @Query("SELECT * FROM word_lists ORDER BY name")
    List<WordListEntity> getWordLists();

    @Query("SELECT * FROM word_lists WHERE type = 0 ORDER BY name") // custom
    LiveData<List<WordListEntity>> getCustomWordListsLiveData();

    @Query("SELECT * FROM word_lists WHERE type = 0 ORDER BY name") // custom
    List<WordListEntity> getCustomWordLists();

    /**
     * checked is 0, so every list starts unchecked.
     */
    @Query("SELECT *, 0 as checked " +
        "FROM word_lists " +
        "WHERE type = 0 " +
        "ORDER BY name")
    LiveData<List<CheckedItemEntity>> getCustomWordListsCheckedLiveData();

    @Query("SELECT * FROM word_lists WHERE id = :id")
    WordListEntity getWordListById(int id);

    /**
     * Only type 0 lists match, so a list of another type with this name gives null.
     */
    @Query("SELECT * FROM word_lists WHERE name = :name AND type = 0")
    WordListEntity getWordListByName(String name);

}
