/*
 * Implements InflectionDao on a RoomDatabase by building the finder SQL at run time, because an IN
 * list needs one placeholder per element. The four finder methods all go through __findStatement.
 * Their result is then either read once by __read or wrapped in a LiveData by __observe, and both
 * of these map rows with __map, which closes the cursor. getInflectionsList runs its own fixed
 * query with one argument.
 */
package com.tormetor.mywordlist.free.db.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.StringUtil;

import com.tormetor.mywordlist.free.db.entity.StringValuePairEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class InflectionDao_Impl implements InflectionDao {
  private final RoomDatabase __db;

  public InflectionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public List<StringValuePairEntity> findWordsInList(final List<String> words) {
    return __read(__findStatement(words, null));
  }

  @Override
  public List<StringValuePairEntity> findWordsInList(final List<String> words, final List<Integer> excludedStatusIds) {
    return __read(__findStatement(words, excludedStatusIds));
  }

  @Override
  public LiveData<List<StringValuePairEntity>> findWordsInListLiveData(final List<String> words) {
    return __observe(__findStatement(words, null));
  }

  @Override
  public LiveData<List<StringValuePairEntity>> findWordsInListLiveData(final List<String> words, final List<Integer> excludedStatusIds) {
    return __observe(__findStatement(words, excludedStatusIds));
  }

  @Override
  public List<String> getInflectionsList(final String baseWord) {
    // A null baseWord is bound as NULL, and since word = NULL is never true in SQL, the list then
    // comes back empty.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select form from inflections where word = ?", 1);
    if (baseWord == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, baseWord);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // An ArrayList, so callers may add to it.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Column 0 is form, the only column selected.
        _result.add(_cursor.getString(0));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Builds the finder query with one placeholder per word and per excluded level, each list used
   * twice: in the inflected-form branch and in the saved-word branch. A null exclusion list leaves
   * the level filter out.
   */
  private RoomSQLiteQuery __findStatement(final List<String> words, final List<Integer> excluded) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // union, not union all, drops duplicate (name, value) rows, so a token given twice, or found
    // both as a saved word and as a form of a word with the same level, appears once.
    _stringBuilder.append("select inflections.form as name, words.statusId as value from inflections join words on words.name = inflections.word where inflections.form in (");
    StringUtil.appendPlaceholders(_stringBuilder, words.size());
    _stringBuilder.append(")");
    if (excluded != null) {
      _stringBuilder.append(" and words.statusId not in (");
      // An empty but non-null exclusion list appends "not in ()" with no placeholders; an empty
      // words list does the same for the IN lists.
      StringUtil.appendPlaceholders(_stringBuilder, excluded.size());
      _stringBuilder.append(")");
    }
    _stringBuilder.append(" union select words.name, words.statusId from words where words.name in (");
    StringUtil.appendPlaceholders(_stringBuilder, words.size());
    _stringBuilder.append(")");
    if (excluded != null) {
      _stringBuilder.append(" and words.statusId not in (");
      StringUtil.appendPlaceholders(_stringBuilder, excluded.size());
      _stringBuilder.append(")");
    }
    final int _excludedSize = excluded == null ? 0 : excluded.size();
    // Each list appears twice. Example: words ["ran", "runs"] with exclusions [4] give 2 * (2 + 1)
    // = 6 arguments, bound as ran, runs, 4 for the inflections branch and ran, runs, 4 again for
    // the words branch.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), 2 * (words.size() + _excludedSize));
    int _argIndex = 1;
    // The binding order must follow the SQL text: words and then exclusions for the first branch,
    // and the same again for the second.
    for (int _branch = 0; _branch < 2; _branch++) {
      for (String _item : words) {
        // A null token is bound as NULL, which matches nothing under IN.
        if (_item == null) {
          _statement.bindNull(_argIndex);
        } else {
          _statement.bindString(_argIndex, _item);
        }
        _argIndex++;
      }
      for (int _i = 0; _i < _excludedSize; _i++) {
        // get unboxes each Integer, so a null element throws NullPointerException.
        _statement.bindLong(_argIndex, excluded.get(_i));
        _argIndex++;
      }
    }
    return _statement;
  }

  private List<StringValuePairEntity> __read(final RoomSQLiteQuery _statement) {
    try {
      // __map closes the cursor and the finally block releases the statement, so a one-shot read
      // leaves nothing open.
      return __map(__db.query(_statement));
    } finally {
      _statement.release();
    }
  }

  private LiveData<List<StringValuePairEntity>> __observe(final RoomSQLiteQuery _statement) {
    // The statement outlives this call because every recompute reruns it; it is released only on
    // finalize.
    return new ComputableLiveData<List<StringValuePairEntity>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<StringValuePairEntity> compute() {
        if (_observer == null) {
          // Watches both tables, so a new saved word, a level change or a new inflection all cause
          // a recompute.
          _observer = new InvalidationTracker.Observer("words","inflections") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        return __map(__db.query(_statement));
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  private static List<StringValuePairEntity> __map(final Cursor _cursor) {
    try {
      final List<StringValuePairEntity> _result = new ArrayList<StringValuePairEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Column 0 is the token as matched and column 1 the saved word's level.
        _result.add(new StringValuePairEntity(_cursor.getString(0), _cursor.getInt(1)));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
