/*
 * Implements WordListDao against the word_lists table through a RoomDatabase. Writes go through
 * three helpers built once in the constructor: an insertion adapter, an update adapter and a
 * shared delete statement. Each write runs in its own transaction, so a failure before
 * setTransactionSuccessful rolls it back. Reads either run a query at once and map each cursor row
 * into a WordListEntity, or return LiveData that reruns the same query on the database's query
 * executor whenever word_lists changes. Date columns are stored as longs and pass through
 * DateConverter in both directions.
 */
package com.tormetor.mywordlist.free.db.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tormetor.mywordlist.free.db.converter.DateConverter;
import com.tormetor.mywordlist.free.db.entity.CheckedItemEntity;
import com.tormetor.mywordlist.free.db.entity.WordListEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WordListDao_Impl implements WordListDao {
  // Database that every query, transaction and invalidation observer in this class goes through;
  // all methods share it.
  private final RoomDatabase __db;

  // Built once and reused by addWordList; binds the five columns of a WordListEntity into the
  // INSERT OR REPLACE statement.
  private final EntityInsertionAdapter __insertionAdapterOfWordListEntity;

  // Reused by updateWordList; binds the same five columns, then binds the id a second time for the
  // WHERE clause.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfWordListEntity;

  // Reusable delete statement for removeWordList; each acquire must be paired with a release so
  // later calls can take it again.
  private final SharedSQLiteStatement __preparedStmtOfRemoveWordList;

  public WordListDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWordListEntity = new EntityInsertionAdapter<WordListEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an entity whose id is still 0 is inserted without
        // an explicit key rather than with key 0. Because of OR REPLACE, a nonzero id that already
        // exists replaces that row.
        return "INSERT OR REPLACE INTO `word_lists`(`id`,`name`,`wordListTypeId`,`createDate`,`updateDate`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WordListEntity value) {
        // Parameter order must match the column list in createQuery: 1 id, 2 name, 3
        // wordListTypeId, 4 createDate, 5 updateDate.
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        stmt.bindLong(3, value.wordListTypeId);
        final Long _tmp;
        _tmp = DateConverter.toTimestamp(value.createDate);
        // A null converter result is bound as SQL NULL, since bindLong cannot take a null Long.
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateConverter.toTimestamp(value.updateDate);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
      }
    };
    this.__updateAdapterOfWordListEntity = new EntityDeletionOrUpdateAdapter<WordListEntity>(__db) {
      @Override
      public String createQuery() {
        // The SET list rewrites id as well, but parameter 6 binds the same id in the WHERE, so the
        // row keeps its key. OR REPLACE resolves any constraint conflict by replacing the
        // conflicting row.
        return "UPDATE OR REPLACE `word_lists` SET `id` = ?,`name` = ?,`wordListTypeId` = ?,`createDate` = ?,`updateDate` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WordListEntity value) {
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        stmt.bindLong(3, value.wordListTypeId);
        final Long _tmp;
        _tmp = DateConverter.toTimestamp(value.createDate);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateConverter.toTimestamp(value.updateDate);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        // The sixth parameter selects the row to update; an entity whose id matches no row changes
        // nothing.
        stmt.bindLong(6, value.id);
      }
    };
    this.__preparedStmtOfRemoveWordList = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from word_lists where id = ?";
        return _query;
      }
    };
  }

  @Override
  public long addWordList(final WordListEntity wordList) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // rolls the transaction back.
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted or replacing row, which callers can store back into the
      // entity.
      long _result = __insertionAdapterOfWordListEntity.insertAndReturnId(wordList);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateWordList(final WordListEntity wordList) {
    __db.beginTransaction();
    try {
      // handle binds the entity and runs the UPDATE; a missing row is not treated as an error.
      __updateAdapterOfWordListEntity.handle(wordList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeWordList(final int wordListId) {
    // The statement is acquired before the try, so the release in the finally only runs for a
    // statement that was actually taken.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveWordList.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, wordListId);
      // Deletes at most the one row whose id matches; an unknown id deletes nothing and is not
      // reported.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, so the same compiled statement can be handed to the
      // next call.
      __preparedStmtOfRemoveWordList.release(_stmt);
    }
  }

  @Override
  public List<WordListEntity> getCustomWordLists() {
    // Only lists with wordListTypeId 1 are returned, sorted by name.
    final String _sql = "select * from word_lists where wordListTypeId = 1 order by word_lists"
            + ".name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once before the loop instead of per row;
      // getColumnIndexOrThrow fails fast if a column is absent.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfWordListTypeId = _cursor.getColumnIndexOrThrow("wordListTypeId");
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("createDate");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("updateDate");
      // The list is presized with the row count; an empty table yields an empty list, never null.
      final List<WordListEntity> _result = new ArrayList<WordListEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WordListEntity _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpWordListTypeId;
        _tmpWordListTypeId = _cursor.getInt(_cursorIndexOfWordListTypeId);
        final Date _tmpCreateDate;
        final Long _tmp;
        // A NULL date column stays null instead of being read through getLong as 0, which would
        // look like a real timestamp.
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _tmpCreateDate = DateConverter.toDate(_tmp);
        final Date _tmpUpdateDate;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _tmpUpdateDate = DateConverter.toDate(_tmp_1);
        // The constructor takes no id, so the key is read and assigned on the following lines;
        // without that, every item would keep its default id.
        _item = new WordListEntity(_tmpName,_tmpWordListTypeId,_tmpCreateDate,_tmpUpdateDate);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both the cursor and the pooled query object are released even if mapping throws, so the
      // query object can be reused.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<WordListEntity>> getCustomWordListsLiveData() {
    final String _sql = "select * from word_lists where wordListTypeId = 1 order by word_lists"
            + ".name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // ComputableLiveData runs compute on the query executor, so the query never runs on the
    // caller's thread; observers of the returned LiveData receive each result.
    return new ComputableLiveData<List<WordListEntity>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<WordListEntity> compute() {
        // The observer is created on the first compute only, so each LiveData registers one
        // observer however often the query reruns.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("word_lists") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Any change to word_lists marks the data stale, which makes compute run again and
              // publish a fresh list.
              invalidate();
            }
          };
          // The tracker holds the observer weakly; the _observer field keeps it alive only as long
          // as this ComputableLiveData is reachable.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfWordListTypeId = _cursor.getColumnIndexOrThrow("wordListTypeId");
          final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("createDate");
          final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("updateDate");
          final List<WordListEntity> _result = new ArrayList<WordListEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final WordListEntity _item;
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final int _tmpWordListTypeId;
            _tmpWordListTypeId = _cursor.getInt(_cursorIndexOfWordListTypeId);
            final Date _tmpCreateDate;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfCreateDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
            }
            _tmpCreateDate = DateConverter.toDate(_tmp);
            final Date _tmpUpdateDate;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfUpdateDate);
            }
            _tmpUpdateDate = DateConverter.toDate(_tmp_1);
            _item = new WordListEntity(_tmpName,_tmpWordListTypeId,_tmpCreateDate,_tmpUpdateDate);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.id = _tmpId;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Every recomputation reuses the statement, so it is released only when this object is
      // garbage collected, not after each query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<CheckedItemEntity>> getCustomWordListsCheckedLiveData() {
    // checked is the constant 0 in SQL, so every returned item starts unchecked; only id and name
    // come from the table.
    final String _sql = "select id, 0 as checked, name from word_lists where wordListTypeId = 1 "
            + "order by word_lists.name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<CheckedItemEntity>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<CheckedItemEntity> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("word_lists") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfChecked = _cursor.getColumnIndexOrThrow("checked");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final List<CheckedItemEntity> _result = new ArrayList<CheckedItemEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CheckedItemEntity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final boolean _tmpChecked;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfChecked);
            // Any nonzero integer maps to true; with the constant 0 above, this is always false.
            _tmpChecked = _tmp != 0;
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item = new CheckedItemEntity(_tmpId,_tmpChecked,_tmpName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<WordListEntity> getWordLists() {
    // Unlike getCustomWordLists there is no type filter: lists of every wordListTypeId are
    // returned, sorted by name.
    final String _sql = "select * from word_lists order by word_lists.name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfWordListTypeId = _cursor.getColumnIndexOrThrow("wordListTypeId");
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("createDate");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("updateDate");
      final List<WordListEntity> _result = new ArrayList<WordListEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WordListEntity _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpWordListTypeId;
        _tmpWordListTypeId = _cursor.getInt(_cursorIndexOfWordListTypeId);
        final Date _tmpCreateDate;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _tmpCreateDate = DateConverter.toDate(_tmp);
        final Date _tmpUpdateDate;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _tmpUpdateDate = DateConverter.toDate(_tmp_1);
        _item = new WordListEntity(_tmpName,_tmpWordListTypeId,_tmpCreateDate,_tmpUpdateDate);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public WordListEntity getWordListById(final int id) {
    final String _sql = "select * from word_lists where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfWordListTypeId = _cursor.getColumnIndexOrThrow("wordListTypeId");
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("createDate");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("updateDate");
      final WordListEntity _result;
      // Only the first row is read; if no list has the id, the method returns null rather than
      // throwing.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpWordListTypeId;
        _tmpWordListTypeId = _cursor.getInt(_cursorIndexOfWordListTypeId);
        final Date _tmpCreateDate;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _tmpCreateDate = DateConverter.toDate(_tmp);
        final Date _tmpUpdateDate;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _tmpUpdateDate = DateConverter.toDate(_tmp_1);
        _result = new WordListEntity(_tmpName,_tmpWordListTypeId,_tmpCreateDate,_tmpUpdateDate);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.id = _tmpId;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public WordListEntity getWordListByName(final String name) {
    // Matches only lists with wordListTypeId 1, so a list of another type with the same name is
    // not found.
    final String _sql = "select * from word_lists where name = ? and wordListTypeId = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name is bound as NULL, and since name = NULL is never true in SQL, the method then
    // returns null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfWordListTypeId = _cursor.getColumnIndexOrThrow("wordListTypeId");
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("createDate");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("updateDate");
      final WordListEntity _result;
      // If several type 1 lists share the name, only the first row the cursor yields is returned.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpWordListTypeId;
        _tmpWordListTypeId = _cursor.getInt(_cursorIndexOfWordListTypeId);
        final Date _tmpCreateDate;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _tmpCreateDate = DateConverter.toDate(_tmp);
        final Date _tmpUpdateDate;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _tmpUpdateDate = DateConverter.toDate(_tmp_1);
        _result = new WordListEntity(_tmpName,_tmpWordListTypeId,_tmpCreateDate,_tmpUpdateDate);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.id = _tmpId;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
