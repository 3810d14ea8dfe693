/*
 * Implements LanguageDao with a single blocking query whose rows become LanguageEntity objects.
 * The cursor and the pooled statement are released in finally, even if mapping fails.
 */
package com.tormetor.mywordlist.free.db.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.tormetor.mywordlist.free.db.entity.LanguageEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class LanguageDao_Impl implements LanguageDao {
  private final RoomDatabase __db;

  public LanguageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public List<LanguageEntity> getLanguages() {
    final String _sql = "select * from languages order by name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are resolved once, by name, before the loop, so the column order of select * does
      // not matter.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final List<LanguageEntity> _result = new ArrayList<LanguageEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // The constructor takes only name and code, so the id is assigned right after.
        final LanguageEntity _item = new LanguageEntity(_cursor.getString(_cursorIndexOfName), _cursor.getString(_cursorIndexOfCode));
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
