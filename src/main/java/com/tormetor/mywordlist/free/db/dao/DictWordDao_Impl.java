/*
 * Runs the four dictionary searches. Each public method passes its SQL text to __query, which
 * binds the pattern and the limit into one pooled statement. __query returns LiveData that runs
 * the query on the database's query executor. On its first run, the LiveData registers an observer
 * of dict_words and words. From then on, any change to either table marks the data invalid and
 * runs the same statement again. The statement is reused by every run and is released only when
 * the LiveData holder is finalized.
 */
package com.tormetor.mywordlist.free.db.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.tormetor.mywordlist.free.db.entity.DictWordExtraEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class DictWordDao_Impl implements DictWordDao {
  /**
   * Supplies the query executor, the cursor and the invalidation tracker that drives recomputes.
   */
  private final RoomDatabase __db;

  public DictWordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public LiveData<List<DictWordExtraEntity>> getDictWordsOrderByName(final String likePattern, final int limit) {
    return __query("select dict_words.id, dict_words.name, dict_words.freq, words.statusId, words.id as wordId from dict_words left join words on words.name = dict_words.name where dict_words.name like ? order by dict_words.name limit ?", likePattern, limit);
  }

  @Override
  public LiveData<List<DictWordExtraEntity>> getDictWordsOrderByNameDesc(final String likePattern, final int limit) {
    return __query("select dict_words.id, dict_words.name, dict_words.freq, words.statusId, words.id as wordId from dict_words left join words on words.name = dict_words.name where dict_words.name like ? order by dict_words.name desc limit ?", likePattern, limit);
  }

  @Override
  public LiveData<List<DictWordExtraEntity>> getDictWordsOrderByFreq(final String likePattern, final int limit) {
    // Ascending freq puts the most common words first, since a lower rank means more common.
    return __query("select dict_words.id, dict_words.name, dict_words.freq, words.statusId, words.id as wordId from dict_words left join words on words.name = dict_words.name where dict_words.name like ? order by dict_words.freq limit ?", likePattern, limit);
  }

  @Override
  public LiveData<List<DictWordExtraEntity>> getDictWordsOrderByFreqDesc(final String likePattern, final int limit) {
    return __query("select dict_words.id, dict_words.name, dict_words.freq, words.statusId, words.id as wordId from dict_words left join words on words.name = dict_words.name where dict_words.name like ? order by dict_words.freq desc limit ?", likePattern, limit);
  }

  // The four searches differ only in their order by, so they share this body.
  private LiveData<List<DictWordExtraEntity>> __query(final String _sql, final String likePattern, final int limit) {
    // Takes a pooled statement sized for the two placeholders, the pattern and the limit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // In SQLite a null LIKE pattern matches no row, so a null pattern gives an empty list.
    if (likePattern == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, likePattern);
    }
    _argIndex = 2;
    // SQLite treats a negative limit as no limit, so -1 returns every match.
    _statement.bindLong(_argIndex, limit);
    // compute runs on the executor when the LiveData becomes active, and again after each
    // invalidate().
    return new ComputableLiveData<List<DictWordExtraEntity>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<DictWordExtraEntity> compute() {
        // Created only on the first compute, so later recomputes do not stack up observers.
        if (_observer == null) {
          // The saved words are joined in, so adding a word changes its row too.
          _observer = new InvalidationTracker.Observer("dict_words","words") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          // The tracker holds the observer weakly. The field above keeps it alive for as long as
          // this LiveData holder is reachable.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The same bound statement runs on each recompute, so it is not released here.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfFreq = _cursor.getColumnIndexOrThrow("freq");
          final int _cursorIndexOfStatusId = _cursor.getColumnIndexOrThrow("statusId");
          final int _cursorIndexOfWordId = _cursor.getColumnIndexOrThrow("wordId");
          final List<DictWordExtraEntity> _result = new ArrayList<DictWordExtraEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Integer _tmpStatusId;
            // The left join gives nulls when no saved word has this name. They are kept as null,
            // because getInt would turn them into 0.
            if (_cursor.isNull(_cursorIndexOfStatusId)) {
              _tmpStatusId = null;
            } else {
              _tmpStatusId = _cursor.getInt(_cursorIndexOfStatusId);
            }
            final Integer _tmpWordId;
            if (_cursor.isNull(_cursorIndexOfWordId)) {
              _tmpWordId = null;
            } else {
              _tmpWordId = _cursor.getInt(_cursorIndexOfWordId);
            }
            _result.add(new DictWordExtraEntity(_cursor.getInt(_cursorIndexOfId), _cursor.getString(_cursorIndexOfName),
                _cursor.getInt(_cursorIndexOfFreq), _tmpStatusId, _tmpWordId));
          }
          return _result;
        } finally {
          // Closed even when a column lookup throws because a column name is missing.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is returned to the pool only at finalization, because every recompute
        // needs it.
        _statement.release();
      }
    }.getLiveData();
  }
}
