/*
 * Runs the fixed report query declared on WordDictWordDao and copies each row into a WordDictWord.
 * The query has no parameters; its statement is borrowed from Room's statement pool and handed
 * back in the finally block after the cursor closes, so both are released even when reading a row
 * throws. Column positions are looked up once before the loop and reused for every row. Each call
 * runs synchronously on the calling thread and returns a new list.
 */
package com.tormetor.mywordlist.free.db.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.tormetor.mywordlist.free.db.converter.DateConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unchecked")
public final class WordDictWordDao_Impl implements WordDictWordDao {
  /**
   * Database the report query runs on, set once in the constructor.
   */
  private final RoomDatabase db;

  public WordDictWordDao_Impl(RoomDatabase db) {
    this.db = db;
  }

  @Override
  public List<WordDictWordDao.WordDictWord> getReportWordsDetails() {
    // Each name looked up below with getColumnIndexOrThrow must appear in this select list, so the
    // two have to change together.
    final String _sql = "  select words.id, words.name, words.notes, words.createDate, words.updateDate,  words.lastViewDate, words.masteredDate, words.totalViews,   words.totalViewsToMastered, words.favorite, words.statusId,  group_concat(word_lists.name) as listNames from words   left join word_lists_words on word_lists_words.wordid = words.id  left join word_lists on word_lists_words.wordListId = word_lists.id   group by words.id, words.name, words.notes, words.createDate, words.updateDate,  words.lastViewDate, words.masteredDate, words.totalViews,   words.totalViewsToMastered, words.favorite, words.statusId   order by words.name ";
    // 0 is the number of bind arguments; the borrowed statement must be released exactly once,
    // which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so a select
      // list that drops one fails before any row is read, unlike the -1 checks in RawDao_Impl.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfNotes = _cursor.getColumnIndexOrThrow("notes");
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("createDate");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("updateDate");
      final int _cursorIndexOfLastViewDate = _cursor.getColumnIndexOrThrow("lastViewDate");
      final int _cursorIndexOfMasteredDate = _cursor.getColumnIndexOrThrow("masteredDate");
      final int _cursorIndexOfTotalViews = _cursor.getColumnIndexOrThrow("totalViews");
      final int _cursorIndexOfTotalViewsToMastered = _cursor.getColumnIndexOrThrow("totalViewsToMastered");
      final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow("favorite");
      final int _cursorIndexOfStatusId = _cursor.getColumnIndexOrThrow("statusId");
      final int _cursorIndexOfListNames = _cursor.getColumnIndexOrThrow("listNames");
      // An empty result gives an empty list.
      final List<WordDictWordDao.WordDictWord> _result = new ArrayList<WordDictWordDao.WordDictWord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WordDictWordDao.WordDictWord _item;
        _item = new WordDictWordDao.WordDictWord();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.name = _tmpName;
        final String _tmpNotes;
        _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
        _item.notes = _tmpNotes;
        final Date _tmpCreateDate;
        final Long _tmp;
        // A NULL date becomes a null Long, so DateConverter.toDate receives null rather than 0.
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _tmpCreateDate = DateConverter.toDate(_tmp);
        _item.createDate = _tmpCreateDate;
        final Date _tmpUpdateDate;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _tmpUpdateDate = DateConverter.toDate(_tmp_1);
        _item.updateDate = _tmpUpdateDate;
        final Date _tmpLastViewDate;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfLastViewDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfLastViewDate);
        }
        _tmpLastViewDate = DateConverter.toDate(_tmp_2);
        _item.lastViewDate = _tmpLastViewDate;
        final Date _tmpMasteredDate;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfMasteredDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfMasteredDate);
        }
        _tmpMasteredDate = DateConverter.toDate(_tmp_3);
        _item.masteredDate = _tmpMasteredDate;
        // Counters are boxed, so an SQL NULL stays null rather than 0.
        final Integer _tmpTotalViews;
        if (_cursor.isNull(_cursorIndexOfTotalViews)) {
          _tmpTotalViews = null;
        } else {
          _tmpTotalViews = _cursor.getInt(_cursorIndexOfTotalViews);
        }
        _item.totalViews = _tmpTotalViews;
        final Integer _tmpTotalViewsToMastered;
        if (_cursor.isNull(_cursorIndexOfTotalViewsToMastered)) {
          _tmpTotalViewsToMastered = null;
        } else {
          _tmpTotalViewsToMastered = _cursor.getInt(_cursorIndexOfTotalViewsToMastered);
        }
        _item.totalViewsToMastered = _tmpTotalViewsToMastered;
        final Integer _tmpFavorite;
        if (_cursor.isNull(_cursorIndexOfFavorite)) {
          _tmpFavorite = null;
        } else {
          _tmpFavorite = _cursor.getInt(_cursorIndexOfFavorite);
        }
        _item.favorite = _tmpFavorite;
        final Integer _tmpStatusId;
        if (_cursor.isNull(_cursorIndexOfStatusId)) {
          _tmpStatusId = null;
        } else {
          _tmpStatusId = _cursor.getInt(_cursorIndexOfStatusId);
        }
        _item.statusId = _tmpStatusId;
        final String _tmpListNames;
        // NULL for words in no list, from the LEFT JOIN and group_concat.
        _tmpListNames = _cursor.getString(_cursorIndexOfListNames);
        _item.listNames = _tmpListNames;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before its statement goes back to the pool.
      _cursor.close();
      _statement.release();
    }
  }
}
