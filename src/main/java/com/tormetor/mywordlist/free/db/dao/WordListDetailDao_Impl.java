/*
 * Implements WordListDetailDao by running its counting query on the database's query executor and
 * exposing the mapped rows as LiveData. The query object is bound once with the list type and
 * reused on every recomputation. An invalidation observer, registered on the first compute, reruns
 * the query when either word_lists or word_lists_words changes. Each cursor row becomes a
 * WordListDetail, with dates converted from longs through DateConverter.
 */
package com.tormetor.mywordlist.free.db.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.tormetor.mywordlist.free.db.converter.DateConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WordListDetailDao_Impl implements WordListDetailDao {
  private final RoomDatabase __db;

  public WordListDetailDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public LiveData<List<WordListDetail>> getWordListsDetailLiveData(final int wordListTypeId) {
    // Same SQL as the interface annotation, with the named parameter replaced by a single ?
    // placeholder.
    final String _sql = "select word_lists.id, name, wordListTypeId, createDate, updateDate, COALESCE(totalWords,0) as totalWords from word_lists left join\n(\nselect id, wordListId, totalWords from \n(\nselect word_lists.id \nfrom word_lists left join word_lists_words on word_lists_words.wordListId = word_lists.id\n group by word_lists.id\n) t1 \nleft join \n(select wordListId, count(*) as totalWords from word_lists_words group by wordListId) t2\non t1.id = t2.wordlistId\n) t3\non word_lists.id = t3.id where wordListTypeId = ? order by name; ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The type id is bound once here, so every recomputation of this LiveData uses the same type.
    _statement.bindLong(_argIndex, wordListTypeId);
    return new ComputableLiveData<List<WordListDetail>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<WordListDetail> compute() {
        if (_observer == null) {
          // Both tables are watched because adding or removing a word changes only
          // word_lists_words, yet that change must refresh totalWords.
          _observer = new InvalidationTracker.Observer("word_lists","word_lists_words") {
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
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfWordListTypeId = _cursor.getColumnIndexOrThrow("wordListTypeId");
          final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("createDate");
          final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("updateDate");
          final int _cursorIndexOfTotalWords = _cursor.getColumnIndexOrThrow("totalWords");
          final List<WordListDetail> _result = new ArrayList<WordListDetail>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final WordListDetail _item;
            _item = new WordListDetail();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.name = _cursor.getString(_cursorIndexOfName);
            _item.wordListTypeId = _cursor.getInt(_cursorIndexOfWordListTypeId);
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfCreateDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
            }
            _item.createDate = DateConverter.toDate(_tmp);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfUpdateDate);
            }
            _item.updateDate = DateConverter.toDate(_tmp_1);
            // The field type allows null, but the COALESCE in the query yields 0 rather than NULL
            // for lists with no words.
            if (_cursor.isNull(_cursorIndexOfTotalWords)) {
              _item.totalWords = null;
            } else {
              _item.totalWords = _cursor.getInt(_cursorIndexOfTotalWords);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only when this object is collected, because compute reuses the bound statement
        // each time it reruns.
        _statement.release();
      }
    }.getLiveData();
  }
}
