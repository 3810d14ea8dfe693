/*
 * Implements HistoryDao on a RoomDatabase. The constructor prepares an insert adapter, a
 * delete-by-id adapter and a shared delete-all statement, and each write method reuses one of them
 * inside its own transaction. Reads use RoomSQLiteQuery objects taken from Room's pool and
 * released after use. getHistory instead keeps its query as long as its LiveData lives and reruns
 * it whenever the history table changes. Both reads build rows through __toHistoryEntity.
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
import com.tormetor.mywordlist.free.db.entity.HistoryEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class HistoryDao_Impl implements HistoryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfHistoryEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfHistoryEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllHistory;

  public HistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHistoryEntity = new EntityInsertionAdapter<HistoryEntity>(__db) {
      // nullif(?, 0) turns an id of 0 into NULL, so an entity that was never saved gets a new id
      // from SQLite, while a non-zero id is inserted as given; OR ABORT makes a duplicate id fail
      // the insert.
      @Override
      public String createQuery() {
        // The createDate field is stored in the create_date column.
        return "INSERT OR ABORT INTO `history`(`id`,`word`,`create_date`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryEntity value) {
        stmt.bindLong(1, value.id);
        if (value.word == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.word);
        }
        // When DateConverter returns null, the column gets SQL NULL rather than a number.
        final Long _tmp = DateConverter.toTimestamp(value.createDate);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
      }
    };
    this.__deletionAdapterOfHistoryEntity = new EntityDeletionOrUpdateAdapter<HistoryEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `history` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryEntity value) {
        // Only the id is bound, so the row with that id is removed whatever word and date the
        // entity holds; an id with no row deletes nothing.
        stmt.bindLong(1, value.id);
      }
    };
    // The shared statement is compiled once and handed out by acquire, so deleteAllHistory must
    // release it afterwards.
    this.__preparedStmtOfDeleteAllHistory = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from history";
      }
    };
  }

  @Override
  public long addHistory(final HistoryEntity history) {
    __db.beginTransaction();
    try {
      // For an entity whose id is 0, the returned row id is the one SQLite picked.
      long _result = __insertionAdapterOfHistoryEntity.insertAndReturnId(history);
      // If this line is not reached, for example because the insert threw, endTransaction in
      // finally rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final HistoryEntity history) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfHistoryEntity.handle(history);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAllHistory() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllHistory.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released in finally, after the transaction ends, so the statement can be reused even when
      // the delete throws.
      __preparedStmtOfDeleteAllHistory.release(_stmt);
    }
  }

  @Override
  public LiveData<List<HistoryEntity>> getHistory() {
    // Acquired once and reused by every recompute; it is released only when the ComputableLiveData
    // is finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from history order by id desc", 0);
    return new ComputableLiveData<List<HistoryEntity>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<HistoryEntity> compute() {
        // The observer is registered on the first compute and only once; it is held weakly by the
        // tracker.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("history") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // A change to history marks the data stale, so compute runs again and the LiveData
              // receives a fresh list.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // An empty table yields an empty list, never null.
          final List<HistoryEntity> _result = new ArrayList<HistoryEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(__toHistoryEntity(_cursor));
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
  public HistoryEntity getLastHistory() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from history order by id desc limit 1", 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // moveToFirst is false on an empty table, so null is returned; otherwise the row with the
      // highest id is mapped.
      return _cursor.moveToFirst() ? __toHistoryEntity(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // HistoryEntity has no empty constructor: the word and date go in, the id is set afterwards.
  private HistoryEntity __toHistoryEntity(Cursor _cursor) {
    // Columns are found by name, so their order in select * does not matter; a missing column
    // throws IllegalArgumentException.
    final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("create_date");
    final Long _tmp;
    // A NULL create_date is passed to DateConverter.toDate as null instead of being read as 0 by
    // getLong.
    if (_cursor.isNull(_cursorIndexOfCreateDate)) {
      _tmp = null;
    } else {
      _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
    }
    final HistoryEntity _item = new HistoryEntity(_cursor.getString(_cursor.getColumnIndexOrThrow("word")), DateConverter.toDate(_tmp));
    _item.id = _cursor.getInt(_cursor.getColumnIndexOrThrow("id"));
    return _item;
  }
}
