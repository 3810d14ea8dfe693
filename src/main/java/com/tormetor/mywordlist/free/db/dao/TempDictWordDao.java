/*
 * Clears and fills the temp_dict_words table: one call deletes every row, the other inserts a
 * word, replacing any row it conflicts with.
 */
package com.tormetor.mywordlist.free.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.tormetor.mywordlist.free.db.entity.TempDictWordEntity;

@Dao
public interface TempDictWordDao {

    @Query("DELETE FROM temp_dict_words " )
    void deleteAllTempWords();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addTempDictWord(TempDictWordEntity word);
}
