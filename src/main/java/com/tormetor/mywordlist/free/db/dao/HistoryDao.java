/*
 * Declares the Room queries over the history table. The live list and the single newest row both
 * sort by id descending, so insertion order, not create_date, decides which row counts as newest.
 */
package com.tormetor.mywordlist.free.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.tormetor.mywordlist.free.db.entity.HistoryEntity;

import java.util.List;

/**
 * The words the user looked up, newest first. HistoryEntity.createDate is the create_date column.
 */
@Dao
public interface HistoryDao {

    @Query("select * from history order by id desc")
    LiveData<List<HistoryEntity>> getHistory();

    @Query("select * from history order by id desc limit 1")
    HistoryEntity getLastHistory();

    @Insert
    long addHistory(HistoryEntity history);

    /**
     * Returns how many rows were removed, 0 when the table was already empty.
     */
    @Query("delete from history")
    int deleteAllHistory();

    @Delete
    void delete(HistoryEntity history);
}
