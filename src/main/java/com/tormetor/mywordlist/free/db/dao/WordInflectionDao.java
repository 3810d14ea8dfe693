/*
 * Declares a Room DAO with no methods, so it offers no database operations.
 */
package com.tormetor.mywordlist.free.db.dao;

import androidx.room.Dao;

@Dao
public interface WordInflectionDao {

}
