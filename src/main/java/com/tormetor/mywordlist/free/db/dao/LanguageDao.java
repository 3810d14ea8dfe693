/*
 * Reads every row of the languages table sorted by name, as a one-shot list, not LiveData.
 */
package com.tormetor.mywordlist.free.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.tormetor.mywordlist.free.db.entity.LanguageEntity;

import java.util.List;

@Dao
public interface LanguageDao {

    @Query("select * from languages order by name")
    List<LanguageEntity> getLanguages();
}
