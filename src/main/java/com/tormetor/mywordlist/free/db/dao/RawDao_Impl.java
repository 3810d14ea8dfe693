/*
 * Runs caller-built SQL against the Room database and turns cursor rows into word objects, strings
 * or a flag. Two methods wrap the query in a LiveData that re-runs it on the database's query
 * executor whenever the words, word_lists_words or dict_words tables change. The other methods run
 * the query once on the calling thread and return a plain list or value. Rows become WordEntity
 * objects through one shared mapper that looks columns up by name and tolerates absent ones, so a
 * query may select any subset of the word columns. Every method closes its cursor in a finally
 * block, even when mapping a row throws.
 */
package com.tormetor.mywordlist.free.db.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.InvalidationTracker.Observer;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.tormetor.mywordlist.free.db.converter.DateConverter;
import com.tormetor.mywordlist.free.db.entity.WordEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class RawDao_Impl implements RawDao {
  /**
   * Shared by every method: its query executor runs the LiveData queries and its invalidation
   * tracker reports table changes.
   */
  private final RoomDatabase db;

  public RawDao_Impl(RoomDatabase db) {
    this.db = db;
  }

  @Override
  public LiveData<List<WordEntity>> getWords(SupportSQLiteQuery query) {
    // The query is not run here: ComputableLiveData calls compute() on the query executor when the
    // LiveData first becomes active and again after each invalidate(), so the caller must observe
    // the returned LiveData to get rows.
    return new ComputableLiveData<List<WordEntity>>(db.getQueryExecutor()) {
      // Held in a field because the tracker keeps only a weak reference; without this strong
      // reference the observer could be collected and table changes would stop refreshing the
      // data.
      private Observer _observer;

      @Override
      protected List<WordEntity> compute() {
        // Registers the observer on the first compute only, so later recomputes do not add more
        // observers.
        if (_observer == null) {
          // The watched tables are fixed and do not depend on what the passed query reads, so a
          // change to any other table does not trigger a re-run.
          _observer = new Observer("words","word_lists_words","dict_words") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Marks the data stale; ComputableLiveData then schedules compute() again, which
              // re-runs the same query object.
              invalidate();
            }
          };
          db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The same SupportSQLiteQuery instance is executed on every re-run, so its SQL and bound
        // arguments stay as they were when getWords was called.
        final Cursor _cursor = db.query(query);
        try {
          // getCount() sizes the list to the row count; an empty result gives an empty list, never
          // null.
          final List<WordEntity> _result = new ArrayList<WordEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final WordEntity _item;
            _item = __toWordEntity(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    }.getLiveData();
  }

  @Override
  public List<WordEntity> getFlashcards(SupportSQLiteQuery query) {
    final Cursor _cursor = db.query(query);
    try {
      final List<WordEntity> _result = new ArrayList<WordEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WordEntity _item;
        _item = __toWordEntity(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public List<WordDictWordDao.WordDictWord> getWordsForReport(SupportSQLiteQuery query) {
    final Cursor _cursor = db.query(query);
    try {
      // getColumnIndex returns -1 for a column the query did not select; that field is then
      // skipped and keeps its default, 0 for id and null for the rest, so a query selecting only
      // id and name yields objects with null dates and counts.
      final int _cursorIndexOfId = _cursor.getColumnIndex("id");
      final int _cursorIndexOfName = _cursor.getColumnIndex("name");
      final int _cursorIndexOfNotes = _cursor.getColumnIndex("notes");
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndex("createDate");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndex("updateDate");
      final int _cursorIndexOfLastViewDate = _cursor.getColumnIndex("lastViewDate");
      final int _cursorIndexOfMasteredDate = _cursor.getColumnIndex("masteredDate");
      final int _cursorIndexOfTotalViews = _cursor.getColumnIndex("totalViews");
      final int _cursorIndexOfTotalViewsToMastered = _cursor.getColumnIndex("totalViewsToMastered");
      final int _cursorIndexOfFavorite = _cursor.getColumnIndex("favorite");
      final int _cursorIndexOfStatusId = _cursor.getColumnIndex("statusId");
      final int _cursorIndexOfListNames = _cursor.getColumnIndex("listNames");
      final List<WordDictWordDao.WordDictWord> _result = new ArrayList<WordDictWordDao.WordDictWord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WordDictWordDao.WordDictWord _item;
        _item = new WordDictWordDao.WordDictWord();
        if (_cursorIndexOfId != -1) {
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfId);
          _item.id = _tmp;
        }
        if (_cursorIndexOfName != -1) {
          final String _tmp;
          _tmp = _cursor.getString(_cursorIndexOfName);
          _item.name = _tmp;
        }
        if (_cursorIndexOfNotes != -1) {
          final String _tmp;
          _tmp = _cursor.getString(_cursorIndexOfNotes);
          _item.notes = _tmp;
        }
        if (_cursorIndexOfCreateDate != -1) {
          final Date _tmp;
          final Long _tmp_1;
          // A NULL date column becomes a null Long before conversion, so DateConverter.toDate
          // receives null rather than 0.
          if (_cursor.isNull(_cursorIndexOfCreateDate)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _cursor.getLong(_cursorIndexOfCreateDate);
          }
          _tmp = DateConverter.toDate(_tmp_1);
          _item.createDate = _tmp;
        }
        if (_cursorIndexOfUpdateDate != -1) {
          final Date _tmp_2;
          final Long _tmp_3;
          if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _cursor.getLong(_cursorIndexOfUpdateDate);
          }
          _tmp_2 = DateConverter.toDate(_tmp_3);
          _item.updateDate = _tmp_2;
        }
        if (_cursorIndexOfLastViewDate != -1) {
          final Date _tmp_4;
          final Long _tmp_5;
          if (_cursor.isNull(_cursorIndexOfLastViewDate)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _cursor.getLong(_cursorIndexOfLastViewDate);
          }
          _tmp_4 = DateConverter.toDate(_tmp_5);
          _item.lastViewDate = _tmp_4;
        }
        if (_cursorIndexOfMasteredDate != -1) {
          final Date _tmp_6;
          final Long _tmp_7;
          if (_cursor.isNull(_cursorIndexOfMasteredDate)) {
            _tmp_7 = null;
          } else {
            _tmp_7 = _cursor.getLong(_cursorIndexOfMasteredDate);
          }
          _tmp_6 = DateConverter.toDate(_tmp_7);
          _item.masteredDate = _tmp_6;
        }
        // The counters are boxed Integer here, so a NULL column stays null; in __toWordEntity an
        // absent totalViews, favorite or statusId column becomes 0 instead.
        if (_cursorIndexOfTotalViews != -1) {
          final Integer _tmp_8;
          if (_cursor.isNull(_cursorIndexOfTotalViews)) {
            _tmp_8 = null;
          } else {
            _tmp_8 = _cursor.getInt(_cursorIndexOfTotalViews);
          }
          _item.totalViews = _tmp_8;
        }
        if (_cursorIndexOfTotalViewsToMastered != -1) {
          final Integer _tmp_9;
          if (_cursor.isNull(_cursorIndexOfTotalViewsToMastered)) {
            _tmp_9 = null;
          } else {
            _tmp_9 = _cursor.getInt(_cursorIndexOfTotalViewsToMastered);
          }
          _item.totalViewsToMastered = _tmp_9;
        }
        if (_cursorIndexOfFavorite != -1) {
          final Integer _tmp_10;
          if (_cursor.isNull(_cursorIndexOfFavorite)) {
            _tmp_10 = null;
          } else {
            _tmp_10 = _cursor.getInt(_cursorIndexOfFavorite);
          }
          _item.favorite = _tmp_10;
        }
        if (_cursorIndexOfStatusId != -1) {
          final Integer _tmp_11;
          if (_cursor.isNull(_cursorIndexOfStatusId)) {
            _tmp_11 = null;
          } else {
            _tmp_11 = _cursor.getInt(_cursorIndexOfStatusId);
          }
          _item.statusId = _tmp_11;
        }
        // Filled only when the query supplies a column named listNames; otherwise it stays null.
        if (_cursorIndexOfListNames != -1) {
          final String _tmp_12;
          _tmp_12 = _cursor.getString(_cursorIndexOfListNames);
          _item.listNames = _tmp_12;
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public List<String> getWordsForReportWordsOnly(SupportSQLiteQuery query) {
    final Cursor _cursor = db.query(query);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Reads column 0 by position, not by name, so the query must put the wanted text first;
        // any further columns are ignored.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public LiveData<List<WordEntity>> getFlashcardsLiveData(SupportSQLiteQuery query) {
    return new ComputableLiveData<List<WordEntity>>(db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected List<WordEntity> compute() {
        if (_observer == null) {
          _observer = new Observer("words","word_lists_words","dict_words") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = db.query(query);
        try {
          final List<WordEntity> _result = new ArrayList<WordEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final WordEntity _item;
            _item = __toWordEntity(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    }.getLiveData();
  }

  @Override
  public boolean insertTempWordsInDictionary(SupportSQLiteQuery query) {
    final Cursor _cursor = db.query(query);
    try {
      final boolean _result;
      // moveToFirst() is false on an empty cursor, which selects the false branch without reading
      // any column.
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Maps the cursor's current row, so the caller must already have moved the cursor onto a row.
   * Column positions are looked up by name on each call, which lets one mapper serve cursors of
   * any shape.
   */
  private WordEntity __toWordEntity(Cursor _cursor) {
    final int _cursorIndexOfId = _cursor.getColumnIndex("id");
    final int _cursorIndexOfName = _cursor.getColumnIndex("name");
    final int _cursorIndexOfNotes = _cursor.getColumnIndex("notes");
    final int _cursorIndexOfCreateDate = _cursor.getColumnIndex("createDate");
    final int _cursorIndexOfUpdateDate = _cursor.getColumnIndex("updateDate");
    final int _cursorIndexOfLastViewDate = _cursor.getColumnIndex("lastViewDate");
    final int _cursorIndexOfMasteredDate = _cursor.getColumnIndex("masteredDate");
    final int _cursorIndexOfTotalViewsToMastered = _cursor.getColumnIndex("totalViewsToMastered");
    final int _cursorIndexOfTotalViews = _cursor.getColumnIndex("totalViews");
    final int _cursorIndexOfFavorite = _cursor.getColumnIndex("favorite");
    final int _cursorIndexOfStatusId = _cursor.getColumnIndex("statusId");
    final int _cursorIndexOfSpacedRepLevel = _cursor.getColumnIndex("flashCardRating");
    final int _cursorIndexOfSpacedRepDueDate = _cursor.getColumnIndex("flashCardFactor");
    // Values taken by the WordEntity constructor are gathered first; id and the two
    // spaced-repetition fields are assigned on the built object afterwards.
    final String _tmpName;
    if (_cursorIndexOfName == -1) {
      _tmpName = null;
    } else {
      _tmpName = _cursor.getString(_cursorIndexOfName);
    }
    final String _tmpNotes;
    if (_cursorIndexOfNotes == -1) {
      _tmpNotes = null;
    } else {
      _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
    }
    final Date _tmpCreateDate;
    if (_cursorIndexOfCreateDate == -1) {
      _tmpCreateDate = null;
    } else {
      final Long _tmp;
      if (_cursor.isNull(_cursorIndexOfCreateDate)) {
        _tmp = null;
      } else {
        _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
      }
      _tmpCreateDate = DateConverter.toDate(_tmp);
    }
    final Date _tmpUpdateDate;
    if (_cursorIndexOfUpdateDate == -1) {
      _tmpUpdateDate = null;
    } else {
      final Long _tmp_1;
      if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
        _tmp_1 = null;
      } else {
        _tmp_1 = _cursor.getLong(_cursorIndexOfUpdateDate);
      }
      _tmpUpdateDate = DateConverter.toDate(_tmp_1);
    }
    final Date _tmpLastViewDate;
    if (_cursorIndexOfLastViewDate == -1) {
      _tmpLastViewDate = null;
    } else {
      final Long _tmp_2;
      if (_cursor.isNull(_cursorIndexOfLastViewDate)) {
        _tmp_2 = null;
      } else {
        _tmp_2 = _cursor.getLong(_cursorIndexOfLastViewDate);
      }
      _tmpLastViewDate = DateConverter.toDate(_tmp_2);
    }
    final Date _tmpMasteredDate;
    if (_cursorIndexOfMasteredDate == -1) {
      _tmpMasteredDate = null;
    } else {
      final Long _tmp_3;
      if (_cursor.isNull(_cursorIndexOfMasteredDate)) {
        _tmp_3 = null;
      } else {
        _tmp_3 = _cursor.getLong(_cursorIndexOfMasteredDate);
      }
      _tmpMasteredDate = DateConverter.toDate(_tmp_3);
    }
    // Boxed, so both an absent column and an SQL NULL give null.
    final Integer _tmpTotalViewsToMastered;
    if (_cursorIndexOfTotalViewsToMastered == -1) {
      _tmpTotalViewsToMastered = null;
    } else {
      if (_cursor.isNull(_cursorIndexOfTotalViewsToMastered)) {
        _tmpTotalViewsToMastered = null;
      } else {
        _tmpTotalViewsToMastered = _cursor.getInt(_cursorIndexOfTotalViewsToMastered);
      }
    }
    // totalViews, favorite and statusId are primitives: an absent column gives 0, and a present
    // one is read with getInt without a NULL check.
    final int _tmpTotalViews;
    if (_cursorIndexOfTotalViews == -1) {
      _tmpTotalViews = 0;
    } else {
      _tmpTotalViews = _cursor.getInt(_cursorIndexOfTotalViews);
    }
    final int _tmpFavorite;
    if (_cursorIndexOfFavorite == -1) {
      _tmpFavorite = 0;
    } else {
      _tmpFavorite = _cursor.getInt(_cursorIndexOfFavorite);
    }
    final int _tmpStatusId;
    if (_cursorIndexOfStatusId == -1) {
      _tmpStatusId = 0;
    } else {
      _tmpStatusId = _cursor.getInt(_cursorIndexOfStatusId);
    }
    final WordEntity _result = new WordEntity(_tmpName,_tmpNotes,_tmpCreateDate,_tmpUpdateDate,_tmpLastViewDate,_tmpMasteredDate,_tmpTotalViews,_tmpTotalViewsToMastered,_tmpFavorite,_tmpStatusId);
    // id is assigned only when the column exists; otherwise it is left as the constructor set it.
    if (_cursorIndexOfId != -1) {
      final int _tmpId;
      _tmpId = _cursor.getInt(_cursorIndexOfId);
      _result.id = _tmpId;
    }
    // spacedRepLevel and spacedRepDueDate are assigned only when their source columns are present;
    // a NULL value in a present column sets the field to null.
    if (_cursorIndexOfSpacedRepLevel != -1) {
      final Integer _tmpSpacedRepLevel;
      if (_cursor.isNull(_cursorIndexOfSpacedRepLevel)) {
        _tmpSpacedRepLevel = null;
      } else {
        _tmpSpacedRepLevel = _cursor.getInt(_cursorIndexOfSpacedRepLevel);
      }
      _result.spacedRepLevel = _tmpSpacedRepLevel;
    }
    if (_cursorIndexOfSpacedRepDueDate != -1) {
      final Date _tmpSpacedRepDueDate;
      final Long _tmp_4;
      if (_cursor.isNull(_cursorIndexOfSpacedRepDueDate)) {
        _tmp_4 = null;
      } else {
        _tmp_4 = _cursor.getLong(_cursorIndexOfSpacedRepDueDate);
      }
      _tmpSpacedRepDueDate = DateConverter.toDate(_tmp_4);
      _result.spacedRepDueDate = _tmpSpacedRepDueDate;
    }
    return _result;
  }
}
