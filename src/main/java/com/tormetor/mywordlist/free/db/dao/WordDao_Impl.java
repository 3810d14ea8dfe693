/*
 * Implements the word data-access interface on Room, mapping rows of the words table to and from
 * WordEntity and related result types. Writes go through prebuilt adapters or shared statements
 * and run inside a transaction on the shared RoomDatabase. One-shot reads bind a pooled
 * RoomSQLiteQuery, walk a Cursor and release both at the end. LiveData reads wrap the same query
 * in ComputableLiveData, which recomputes whenever Room's invalidation tracker reports a change to
 * an observed table. Statistics queries group millisecond timestamps into local-time day, week or
 * month keys and join per-status counts onto each key.
 */
package com.tormetor.mywordlist.free.db.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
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
import com.tormetor.mywordlist.free.db.entity.DateCountEntity;
import com.tormetor.mywordlist.free.db.entity.KeyValueEntity;
import com.tormetor.mywordlist.free.db.entity.WordEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Each public method follows one of two patterns: a write wrapped in
 * begin/setTransactionSuccessful/end, or a read that turns cursor rows into objects. The adapters
 * and shared statements are built once in the constructor and reused across calls.
 */
@SuppressWarnings("unchecked")
public final class WordDao_Impl implements WordDao {
  /**
   * The database every adapter, statement and query in this class runs against. Its transaction
   * calls must always be paired: endTransaction sits in a finally block after beginTransaction.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT OR IGNORE statement that addWord uses.
   */
  private final EntityInsertionAdapter __insertionAdapterOfWordEntity;

  /**
   * Deletes one words row, matching on the entity's id only.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfWordEntity;

  /**
   * Rewrites every column of one words row, matching on the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfWordEntity;

  /**
   * Reusable statement for updateWordNotes; it sets the notes and updateDate of one row.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateWordNotes;

  /**
   * Reusable statement for updateWordStats; it increments totalViews and sets lastViewDate.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateWordStats;

  /**
   * Reusable statement for deleteAllWords, which has no parameters.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllWords;

  /**
   * Reusable statement for removeWords; it takes the same list id twice.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveWords;

  /**
   * Reusable statement for resetSpacedRepetition; it clears the two spaced-repetition columns on
   * every row.
   */
  private final SharedSQLiteStatement __preparedStmtOfResetSpacedRepetition;

  /**
   * Creates the adapters and SharedSQLiteStatements up front. SharedSQLiteStatement compiles its
   * SQL lazily on first acquire and lends the compiled statement to one caller at a time.
   */
  public WordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Parameter positions in bind must match the column order in createQuery exactly. Adding a
    // column means updating both, and the same change is needed in the update adapter.
    this.__insertionAdapterOfWordEntity = new EntityInsertionAdapter<WordEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a fresh rowid: an entity with
        // id 0 gets a new id, while id 5 is inserted as 5. OR IGNORE skips the row silently when a
        // constraint such as the primary key conflicts.
        return "INSERT OR IGNORE INTO `words`(`id`,`name`,`notes`,`createDate`,`updateDate`,`lastViewDate`,`masteredDate`,`totalViewsToMastered`,`totalViews`,`favorite`,`statusId`,`flashCardRating`,`flashCardFactor`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WordEntity value) {
        // id is bound as a plain number, with no null branch, so 0 is the value that requests a
        // new key through nullif.
        stmt.bindLong(1, value.id);
        // Nullable strings are bound as SQL NULL rather than as the text "null".
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.notes == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.notes);
        }
        final Long _tmp;
        // Dates are stored as the Long that DateConverter returns. A null Date gives a null Long,
        // which is bound as SQL NULL.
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
        final Long _tmp_2;
        _tmp_2 = DateConverter.toTimestamp(value.lastViewDate);
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_2);
        }
        final Long _tmp_3;
        _tmp_3 = DateConverter.toTimestamp(value.masteredDate);
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_3);
        }
        // totalViewsToMastered is a boxed Integer and may be null, unlike totalViews, favorite and
        // statusId below.
        if (value.totalViewsToMastered == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.totalViewsToMastered);
        }
        // These three are primitive ints, so they are always bound as numbers and never as NULL.
        stmt.bindLong(9, value.totalViews);
        stmt.bindLong(10, value.favorite);
        stmt.bindLong(11, value.statusId);
        // The entity field spacedRepLevel is stored in the column named flashCardRating (parameter
        // 12).
        if (value.spacedRepLevel == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.spacedRepLevel);
        }
        final Long _tmp_4;
        // The entity field spacedRepDueDate goes through DateConverter and is stored in the column
        // named flashCardFactor (parameter 13).
        _tmp_4 = DateConverter.toTimestamp(value.spacedRepDueDate);
        if (_tmp_4 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, _tmp_4);
        }
      }
    };
    // Only the primary key matters for deletion, so every other field of the passed entity is
    // ignored.
    this.__deletionAdapterOfWordEntity = new EntityDeletionOrUpdateAdapter<WordEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `words` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WordEntity value) {
        // If no row has this id, the delete changes nothing and raises no error.
        stmt.bindLong(1, value.id);
      }
    };
    // Writes every field of the entity back, so a stale entity overwrites any newer column values
    // in the row.
    this.__updateAdapterOfWordEntity = new EntityDeletionOrUpdateAdapter<WordEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that if the new values break a uniqueness constraint, SQLite deletes
        // the conflicting row and then applies the update instead of failing.
        return "UPDATE OR REPLACE `words` SET `id` = ?,`name` = ?,`notes` = ?,`createDate` = ?,`updateDate` = ?,`lastViewDate` = ?,`masteredDate` = ?,`totalViewsToMastered` = ?,`totalViews` = ?,`favorite` = ?,`statusId` = ?,`flashCardRating` = ?,`flashCardFactor` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WordEntity value) {
        // id appears twice: once as the value to set (parameter 1) and once in the WHERE clause
        // (parameter 14). Both take the same value, so the key does not change.
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.notes == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.notes);
        }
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
        final Long _tmp_2;
        _tmp_2 = DateConverter.toTimestamp(value.lastViewDate);
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_2);
        }
        final Long _tmp_3;
        _tmp_3 = DateConverter.toTimestamp(value.masteredDate);
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_3);
        }
        if (value.totalViewsToMastered == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.totalViewsToMastered);
        }
        stmt.bindLong(9, value.totalViews);
        stmt.bindLong(10, value.favorite);
        stmt.bindLong(11, value.statusId);
        if (value.spacedRepLevel == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.spacedRepLevel);
        }
        final Long _tmp_4;
        _tmp_4 = DateConverter.toTimestamp(value.spacedRepDueDate);
        if (_tmp_4 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, _tmp_4);
        }
        // Parameter 14 picks the target row. An entity whose id matches no row updates nothing.
        stmt.bindLong(14, value.id);
      }
    };
    // updateDate is passed in by the caller, not set by SQL, so the caller decides the timestamp
    // that lands in the row.
    this.__preparedStmtOfUpdateWordNotes = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update words set notes = ?, updateDate=? where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateWordStats = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The increment happens inside SQL, so concurrent calls each add one without a
        // read-modify-write in Java. Only lastViewDate is a parameter.
        final String _query = "update words set totalViews = totalViews + 1, lastViewDate=?  where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllWords = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every word row. Rows in other tables that refer to these words are not touched
        // by this statement.
        final String _query = "delete from words";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveWords = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes the words of list ? that belong to no other list. For example, if word 7 is in
        // lists 1 and 2 and word 8 is only in list 1, listId 1 deletes word 8 and keeps word 7.
        // The "not wordid is null" filter stops a NULL in the subquery from making NOT IN yield
        // NULL for every candidate, which would delete nothing.
        final String _query = "delete from words where id in (select wordId from word_lists_words where wordListId = ? and not wordid in (select wordid from word_lists_words where wordListId <> ? and not wordid is null))";
        return _query;
      }
    };
    this.__preparedStmtOfResetSpacedRepetition = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets both spaced-repetition columns to NULL on all rows. Rows read back afterwards have
        // null spacedRepLevel and spacedRepDueDate.
        final String _query = "update words set flashCardRating = null, flashCardFactor = null";
        return _query;
      }
    };
  }

  @Override
  public long addWord(final WordEntity word) {
    __db.beginTransaction();
    try {
      // The returned id is the SQLite rowid, which is the integer primary key when id is declared
      // that way.
      long _result = __insertionAdapterOfWordEntity.insertAndReturnId(word);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // If the insert throws, setTransactionSuccessful was never reached, so endTransaction rolls
      // back.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final WordEntity word) {
    __db.beginTransaction();
    try {
      // handle binds the entity into the delete statement and runs it once.
      __deletionAdapterOfWordEntity.handle(word);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateWord(final WordEntity word) {
    __db.beginTransaction();
    try {
      // A failure here skips setTransactionSuccessful, so the finally block rolls the update back.
      __updateAdapterOfWordEntity.handle(word);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateWordNotes(final int wordId, final String notes, final Date updateDate) {
    // The statement is acquired before the transaction starts and released in the finally block,
    // so it goes back to the shared slot even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWordNotes.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null notes value clears the column to SQL NULL.
      if (notes == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, notes);
      }
      _argIndex = 2;
      final Long _tmp;
      // A null updateDate is stored as NULL, which makes the "updated today/yesterday" counts skip
      // this row.
      _tmp = DateConverter.toTimestamp(updateDate);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _tmp);
      }
      _argIndex = 3;
      _stmt.bindLong(_argIndex, wordId);
      // The count of changed rows is ignored, so an unknown wordId passes silently.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The transaction is ended before the statement is released. The release must stay in the
      // finally block, or a thrown bind would leave the shared statement held.
      __preparedStmtOfUpdateWordNotes.release(_stmt);
    }
  }

  @Override
  public int updateWordStats(final int id, final Date lastViewedDate) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWordStats.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final Long _tmp;
      // A null lastViewedDate still increments totalViews but clears lastViewDate to NULL.
      _tmp = DateConverter.toTimestamp(lastViewedDate);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _tmp);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      // executeUpdateDelete reports how many rows the UPDATE touched, and that count is returned
      // as it is.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateWordStats.release(_stmt);
    }
  }

  @Override
  public void deleteAllWords() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllWords.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllWords.release(_stmt);
    }
  }

  @Override
  public void removeWords(final int listId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveWords.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The same listId fills both placeholders: the outer list to delete from and the inner
      // "other lists" exclusion.
      _stmt.bindLong(_argIndex, listId);
      _argIndex = 2;
      // If the second value differed from the first, the exclusion would check against the wrong
      // list. Both must stay equal.
      _stmt.bindLong(_argIndex, listId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveWords.release(_stmt);
    }
  }

  @Override
  public void resetSpacedRepetition() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetSpacedRepetition.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetSpacedRepetition.release(_stmt);
    }
  }

  @Override
  public List<WordEntity> getReportWords(final int howMany) {
    // SQLite treats a negative LIMIT as no limit, so howMany = -1 returns every row, while 0
    // returns an empty list.
    final String _sql = "select * from words order by name LIMIT ?";
    // RoomSQLiteQuery instances come from a pool. The second argument is the number of bind
    // parameters, and release in the finally block returns the object to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, howMany);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once per query, not per row. getColumnIndexOrThrow fails
      // fast if the result set lacks a column the entity needs.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfNotes = _cursor.getColumnIndexOrThrow("notes");
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("createDate");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("updateDate");
      final int _cursorIndexOfLastViewDate = _cursor.getColumnIndexOrThrow("lastViewDate");
      final int _cursorIndexOfMasteredDate = _cursor.getColumnIndexOrThrow("masteredDate");
      final int _cursorIndexOfTotalViewsToMastered = _cursor.getColumnIndexOrThrow("totalViewsToMastered");
      final int _cursorIndexOfTotalViews = _cursor.getColumnIndexOrThrow("totalViews");
      final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow("favorite");
      final int _cursorIndexOfStatusId = _cursor.getColumnIndexOrThrow("statusId");
      // The cursor column flashCardRating feeds spacedRepLevel, and flashCardFactor feeds
      // spacedRepDueDate. Keep this in line with the binding in the adapters.
      final int _cursorIndexOfSpacedRepLevel = _cursor.getColumnIndexOrThrow("flashCardRating");
      final int _cursorIndexOfSpacedRepDueDate = _cursor.getColumnIndexOrThrow("flashCardFactor");
      // The list is sized from the cursor's row count to avoid regrowth. An empty table gives an
      // empty list, not null.
      final List<WordEntity> _result = new ArrayList<WordEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WordEntity _item;
        final String _tmpName;
        // getString returns null for a NULL column, so name and notes may be null.
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpNotes;
        _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
        final Date _tmpCreateDate;
        final Long _tmp;
        // The null check comes before getLong so a NULL date stays null instead of becoming 0 and
        // turning into the epoch.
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
        final Date _tmpLastViewDate;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfLastViewDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfLastViewDate);
        }
        _tmpLastViewDate = DateConverter.toDate(_tmp_2);
        final Date _tmpMasteredDate;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfMasteredDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfMasteredDate);
        }
        _tmpMasteredDate = DateConverter.toDate(_tmp_3);
        final Integer _tmpTotalViewsToMastered;
        if (_cursor.isNull(_cursorIndexOfTotalViewsToMastered)) {
          _tmpTotalViewsToMastered = null;
        } else {
          _tmpTotalViewsToMastered = _cursor.getInt(_cursorIndexOfTotalViewsToMastered);
        }
        final int _tmpTotalViews;
        // These int columns are read without a null check, because the entity holds them as
        // primitives.
        _tmpTotalViews = _cursor.getInt(_cursorIndexOfTotalViews);
        final int _tmpFavorite;
        _tmpFavorite = _cursor.getInt(_cursorIndexOfFavorite);
        final int _tmpStatusId;
        _tmpStatusId = _cursor.getInt(_cursorIndexOfStatusId);
        // The constructor takes totalViews before totalViewsToMastered, which is the reverse of
        // the column order. Keep the argument order when changing the entity.
        _item = new WordEntity(_tmpName,_tmpNotes,_tmpCreateDate,_tmpUpdateDate,_tmpLastViewDate,_tmpMasteredDate,_tmpTotalViews,_tmpTotalViewsToMastered,_tmpFavorite,_tmpStatusId);
        // id and the spaced-repetition fields are not constructor arguments, so they are assigned
        // on the built object.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfSpacedRepLevel)) {
          _item.spacedRepLevel = null;
        } else {
          _item.spacedRepLevel = _cursor.getInt(_cursorIndexOfSpacedRepLevel);
        }
        final Date _tmpSpacedRepDueDate;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfSpacedRepDueDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfSpacedRepDueDate);
        }
        // Converted the same way as the other dates and then assigned as a field, not passed to
        // the constructor.
        _tmpSpacedRepDueDate = DateConverter.toDate(_tmp_4);
        _item.spacedRepDueDate = _tmpSpacedRepDueDate;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the query is released, on both normal return and exception.
      _statement.release();
    }
  }

  @Override
  public List<WordDictWordDao.WordDictWord> getReportWordsDetailsWithListId(final int listId) {
    // listNames is a literal NULL column in this query, so every returned item has listNames ==
    // null. The spaced-repetition columns are not selected.
    final String _sql = "select  words.id, words.name, words.notes, words.createDate, words.updateDate, words.lastViewDate, words.masteredDate, words.totalViewsToMastered, words.totalViews, words.favorite, words.statusId, null as listNames from words inner join word_lists_words on words.id = word_lists_words.wordId  where word_lists_words.wordListId = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, listId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfNotes = _cursor.getColumnIndexOrThrow("notes");
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("createDate");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("updateDate");
      final int _cursorIndexOfLastViewDate = _cursor.getColumnIndexOrThrow("lastViewDate");
      final int _cursorIndexOfMasteredDate = _cursor.getColumnIndexOrThrow("masteredDate");
      final int _cursorIndexOfTotalViewsToMastered = _cursor.getColumnIndexOrThrow("totalViewsToMastered");
      final int _cursorIndexOfTotalViews = _cursor.getColumnIndexOrThrow("totalViews");
      final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow("favorite");
      final int _cursorIndexOfStatusId = _cursor.getColumnIndexOrThrow("statusId");
      // The alias listNames must match this lookup, or getColumnIndexOrThrow throws.
      final int _cursorIndexOfListNames = _cursor.getColumnIndexOrThrow("listNames");
      final List<WordDictWordDao.WordDictWord> _result = new ArrayList<WordDictWordDao.WordDictWord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WordDictWordDao.WordDictWord _item;
        _item = new WordDictWordDao.WordDictWord();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.notes = _cursor.getString(_cursorIndexOfNotes);
        // The inline ternary does the same null-to-null mapping as the separate blocks in the
        // entity readers: NULL stays a null Date.
        _item.createDate = DateConverter.toDate(_cursor.isNull(_cursorIndexOfCreateDate) ? null : _cursor.getLong(_cursorIndexOfCreateDate));
        _item.updateDate = DateConverter.toDate(_cursor.isNull(_cursorIndexOfUpdateDate) ? null : _cursor.getLong(_cursorIndexOfUpdateDate));
        _item.lastViewDate = DateConverter.toDate(_cursor.isNull(_cursorIndexOfLastViewDate) ? null : _cursor.getLong(_cursorIndexOfLastViewDate));
        _item.masteredDate = DateConverter.toDate(_cursor.isNull(_cursorIndexOfMasteredDate) ? null : _cursor.getLong(_cursorIndexOfMasteredDate));
        if (_cursor.isNull(_cursorIndexOfTotalViewsToMastered)) {
          _item.totalViewsToMastered = null;
        } else {
          _item.totalViewsToMastered = _cursor.getInt(_cursorIndexOfTotalViewsToMastered);
        }
        // WordDictWord holds these counters as nullable Integers, so a NULL column becomes null
        // here rather than 0.
        if (_cursor.isNull(_cursorIndexOfTotalViews)) {
          _item.totalViews = null;
        } else {
          _item.totalViews = _cursor.getInt(_cursorIndexOfTotalViews);
        }
        if (_cursor.isNull(_cursorIndexOfFavorite)) {
          _item.favorite = null;
        } else {
          _item.favorite = _cursor.getInt(_cursorIndexOfFavorite);
        }
        if (_cursor.isNull(_cursorIndexOfStatusId)) {
          _item.statusId = null;
        } else {
          _item.statusId = _cursor.getInt(_cursorIndexOfStatusId);
        }
        // Always receives the null from the literal column selected above.
        _item.listNames = _cursor.getString(_cursorIndexOfListNames);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<WordEntity>> getWordsLiveData() {
    final String _sql = "select * from words order by name";
    // Unlike the one-shot queries, this statement lives as long as the LiveData and is not
    // released after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // ComputableLiveData runs compute on Room's query executor when the LiveData becomes active
    // and again after each invalidate call.
    return new ComputableLiveData<List<WordEntity>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<WordEntity> compute() {
        // The table observer is created on the first compute only, so repeated recomputes do not
        // register duplicates.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("words") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          // A weak observer does not keep this LiveData alive. When the LiveData is collected, the
          // tracker drops the registration.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The same bound statement is run on every recompute, so results always reflect the table
        // at that moment.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfNotes = _cursor.getColumnIndexOrThrow("notes");
          final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("createDate");
          final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("updateDate");
          final int _cursorIndexOfLastViewDate = _cursor.getColumnIndexOrThrow("lastViewDate");
          final int _cursorIndexOfMasteredDate = _cursor.getColumnIndexOrThrow("masteredDate");
          final int _cursorIndexOfTotalViewsToMastered = _cursor.getColumnIndexOrThrow("totalViewsToMastered");
          final int _cursorIndexOfTotalViews = _cursor.getColumnIndexOrThrow("totalViews");
          final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow("favorite");
          final int _cursorIndexOfStatusId = _cursor.getColumnIndexOrThrow("statusId");
          final int _cursorIndexOfSpacedRepLevel = _cursor.getColumnIndexOrThrow("flashCardRating");
          final int _cursorIndexOfSpacedRepDueDate = _cursor.getColumnIndexOrThrow("flashCardFactor");
          final List<WordEntity> _result = new ArrayList<WordEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final WordEntity _item;
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpNotes;
            _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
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
            final Date _tmpLastViewDate;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfLastViewDate)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfLastViewDate);
            }
            _tmpLastViewDate = DateConverter.toDate(_tmp_2);
            final Date _tmpMasteredDate;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfMasteredDate)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfMasteredDate);
            }
            _tmpMasteredDate = DateConverter.toDate(_tmp_3);
            final Integer _tmpTotalViewsToMastered;
            if (_cursor.isNull(_cursorIndexOfTotalViewsToMastered)) {
              _tmpTotalViewsToMastered = null;
            } else {
              _tmpTotalViewsToMastered = _cursor.getInt(_cursorIndexOfTotalViewsToMastered);
            }
            final int _tmpTotalViews;
            _tmpTotalViews = _cursor.getInt(_cursorIndexOfTotalViews);
            final int _tmpFavorite;
            _tmpFavorite = _cursor.getInt(_cursorIndexOfFavorite);
            final int _tmpStatusId;
            _tmpStatusId = _cursor.getInt(_cursorIndexOfStatusId);
            _item = new WordEntity(_tmpName,_tmpNotes,_tmpCreateDate,_tmpUpdateDate,_tmpLastViewDate,_tmpMasteredDate,_tmpTotalViews,_tmpTotalViewsToMastered,_tmpFavorite,_tmpStatusId);
            _item.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfSpacedRepLevel)) {
              _item.spacedRepLevel = null;
            } else {
              _item.spacedRepLevel = _cursor.getInt(_cursorIndexOfSpacedRepLevel);
            }
            final Date _tmpSpacedRepDueDate;
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfSpacedRepDueDate)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfSpacedRepDueDate);
            }
            _tmpSpacedRepDueDate = DateConverter.toDate(_tmp_4);
            _item.spacedRepDueDate = _tmpSpacedRepDueDate;
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here, because the statement is reused by later recomputes.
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
  public List<WordEntity> getWordsNotSynced() {
    // Without ORDER BY, SQLite returns rows in whatever order it scans them.
    final String _sql = "select * from words ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfNotes = _cursor.getColumnIndexOrThrow("notes");
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("createDate");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("updateDate");
      final int _cursorIndexOfLastViewDate = _cursor.getColumnIndexOrThrow("lastViewDate");
      final int _cursorIndexOfMasteredDate = _cursor.getColumnIndexOrThrow("masteredDate");
      final int _cursorIndexOfTotalViewsToMastered = _cursor.getColumnIndexOrThrow("totalViewsToMastered");
      final int _cursorIndexOfTotalViews = _cursor.getColumnIndexOrThrow("totalViews");
      final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow("favorite");
      final int _cursorIndexOfStatusId = _cursor.getColumnIndexOrThrow("statusId");
      final int _cursorIndexOfSpacedRepLevel = _cursor.getColumnIndexOrThrow("flashCardRating");
      final int _cursorIndexOfSpacedRepDueDate = _cursor.getColumnIndexOrThrow("flashCardFactor");
      final List<WordEntity> _result = new ArrayList<WordEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WordEntity _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpNotes;
        _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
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
        final Date _tmpLastViewDate;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfLastViewDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfLastViewDate);
        }
        _tmpLastViewDate = DateConverter.toDate(_tmp_2);
        final Date _tmpMasteredDate;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfMasteredDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfMasteredDate);
        }
        _tmpMasteredDate = DateConverter.toDate(_tmp_3);
        final Integer _tmpTotalViewsToMastered;
        if (_cursor.isNull(_cursorIndexOfTotalViewsToMastered)) {
          _tmpTotalViewsToMastered = null;
        } else {
          _tmpTotalViewsToMastered = _cursor.getInt(_cursorIndexOfTotalViewsToMastered);
        }
        final int _tmpTotalViews;
        _tmpTotalViews = _cursor.getInt(_cursorIndexOfTotalViews);
        final int _tmpFavorite;
        _tmpFavorite = _cursor.getInt(_cursorIndexOfFavorite);
        final int _tmpStatusId;
        _tmpStatusId = _cursor.getInt(_cursorIndexOfStatusId);
        _item = new WordEntity(_tmpName,_tmpNotes,_tmpCreateDate,_tmpUpdateDate,_tmpLastViewDate,_tmpMasteredDate,_tmpTotalViews,_tmpTotalViewsToMastered,_tmpFavorite,_tmpStatusId);
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfSpacedRepLevel)) {
          _item.spacedRepLevel = null;
        } else {
          _item.spacedRepLevel = _cursor.getInt(_cursorIndexOfSpacedRepLevel);
        }
        final Date _tmpSpacedRepDueDate;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfSpacedRepDueDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfSpacedRepDueDate);
        }
        _tmpSpacedRepDueDate = DateConverter.toDate(_tmp_4);
        _item.spacedRepDueDate = _tmpSpacedRepDueDate;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<WordEntity> getWordByIdLiveData(final int menuposition) {
    final String _sql = "select * from words where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The parameter is bound as the row id, whatever its name suggests.
    _statement.bindLong(_argIndex, menuposition);
    return new ComputableLiveData<WordEntity>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected WordEntity compute() {
        if (_observer == null) {
          // Any change to the words table triggers a recompute, even one that does not touch this
          // id.
          _observer = new InvalidationTracker.Observer("words") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfNotes = _cursor.getColumnIndexOrThrow("notes");
          final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("createDate");
          final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("updateDate");
          final int _cursorIndexOfLastViewDate = _cursor.getColumnIndexOrThrow("lastViewDate");
          final int _cursorIndexOfMasteredDate = _cursor.getColumnIndexOrThrow("masteredDate");
          final int _cursorIndexOfTotalViewsToMastered = _cursor.getColumnIndexOrThrow("totalViewsToMastered");
          final int _cursorIndexOfTotalViews = _cursor.getColumnIndexOrThrow("totalViews");
          final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow("favorite");
          final int _cursorIndexOfStatusId = _cursor.getColumnIndexOrThrow("statusId");
          final int _cursorIndexOfSpacedRepLevel = _cursor.getColumnIndexOrThrow("flashCardRating");
          final int _cursorIndexOfSpacedRepDueDate = _cursor.getColumnIndexOrThrow("flashCardFactor");
          final WordEntity _result;
          // Only the first row is read. Since id is the key, at most one row can match.
          if(_cursor.moveToFirst()) {
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpNotes;
            _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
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
            final Date _tmpLastViewDate;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfLastViewDate)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfLastViewDate);
            }
            _tmpLastViewDate = DateConverter.toDate(_tmp_2);
            final Date _tmpMasteredDate;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfMasteredDate)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfMasteredDate);
            }
            _tmpMasteredDate = DateConverter.toDate(_tmp_3);
            final Integer _tmpTotalViewsToMastered;
            if (_cursor.isNull(_cursorIndexOfTotalViewsToMastered)) {
              _tmpTotalViewsToMastered = null;
            } else {
              _tmpTotalViewsToMastered = _cursor.getInt(_cursorIndexOfTotalViewsToMastered);
            }
            final int _tmpTotalViews;
            _tmpTotalViews = _cursor.getInt(_cursorIndexOfTotalViews);
            final int _tmpFavorite;
            _tmpFavorite = _cursor.getInt(_cursorIndexOfFavorite);
            final int _tmpStatusId;
            _tmpStatusId = _cursor.getInt(_cursorIndexOfStatusId);
            _result = new WordEntity(_tmpName,_tmpNotes,_tmpCreateDate,_tmpUpdateDate,_tmpLastViewDate,_tmpMasteredDate,_tmpTotalViews,_tmpTotalViewsToMastered,_tmpFavorite,_tmpStatusId);
            _result.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfSpacedRepLevel)) {
              _result.spacedRepLevel = null;
            } else {
              _result.spacedRepLevel = _cursor.getInt(_cursorIndexOfSpacedRepLevel);
            }
            final Date _tmpSpacedRepDueDate;
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfSpacedRepDueDate)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfSpacedRepDueDate);
            }
            _tmpSpacedRepDueDate = DateConverter.toDate(_tmp_4);
            _result.spacedRepDueDate = _tmpSpacedRepDueDate;
          } else {
            // An empty result gives null, which observers receive as a normal value.
            _result = null;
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
  public WordEntity getWordById(final int menuposition) {
    final String _sql = "select * from words where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, menuposition);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfNotes = _cursor.getColumnIndexOrThrow("notes");
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("createDate");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("updateDate");
      final int _cursorIndexOfLastViewDate = _cursor.getColumnIndexOrThrow("lastViewDate");
      final int _cursorIndexOfMasteredDate = _cursor.getColumnIndexOrThrow("masteredDate");
      final int _cursorIndexOfTotalViewsToMastered = _cursor.getColumnIndexOrThrow("totalViewsToMastered");
      final int _cursorIndexOfTotalViews = _cursor.getColumnIndexOrThrow("totalViews");
      final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow("favorite");
      final int _cursorIndexOfStatusId = _cursor.getColumnIndexOrThrow("statusId");
      final int _cursorIndexOfSpacedRepLevel = _cursor.getColumnIndexOrThrow("flashCardRating");
      final int _cursorIndexOfSpacedRepDueDate = _cursor.getColumnIndexOrThrow("flashCardFactor");
      final WordEntity _result;
      // If moveToFirst fails there is no row, and the method falls through to the null result
      // below.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpNotes;
        _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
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
        final Date _tmpLastViewDate;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfLastViewDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfLastViewDate);
        }
        _tmpLastViewDate = DateConverter.toDate(_tmp_2);
        final Date _tmpMasteredDate;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfMasteredDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfMasteredDate);
        }
        _tmpMasteredDate = DateConverter.toDate(_tmp_3);
        final Integer _tmpTotalViewsToMastered;
        if (_cursor.isNull(_cursorIndexOfTotalViewsToMastered)) {
          _tmpTotalViewsToMastered = null;
        } else {
          _tmpTotalViewsToMastered = _cursor.getInt(_cursorIndexOfTotalViewsToMastered);
        }
        final int _tmpTotalViews;
        _tmpTotalViews = _cursor.getInt(_cursorIndexOfTotalViews);
        final int _tmpFavorite;
        _tmpFavorite = _cursor.getInt(_cursorIndexOfFavorite);
        final int _tmpStatusId;
        _tmpStatusId = _cursor.getInt(_cursorIndexOfStatusId);
        _result = new WordEntity(_tmpName,_tmpNotes,_tmpCreateDate,_tmpUpdateDate,_tmpLastViewDate,_tmpMasteredDate,_tmpTotalViews,_tmpTotalViewsToMastered,_tmpFavorite,_tmpStatusId);
        _result.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfSpacedRepLevel)) {
          _result.spacedRepLevel = null;
        } else {
          _result.spacedRepLevel = _cursor.getInt(_cursorIndexOfSpacedRepLevel);
        }
        final Date _tmpSpacedRepDueDate;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfSpacedRepDueDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfSpacedRepDueDate);
        }
        _tmpSpacedRepDueDate = DateConverter.toDate(_tmp_4);
        _result.spacedRepDueDate = _tmpSpacedRepDueDate;
      } else {
        // A missing id gives null, not an exception.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<String> getWordNotes(final int menuposition) {
    final String _sql = "select notes from words where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, menuposition);
    return new ComputableLiveData<String>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected String compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("words") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final String _result;
          if(_cursor.moveToFirst()) {
            // Column 0 is the only selected column, notes, so no name lookup is needed.
            _result = _cursor.getString(0);
          } else {
            // A missing row and a NULL notes column both give null, so callers cannot tell them
            // apart.
            _result = null;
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
  public WordEntity getWordByName(final String menuposition) {
    // COLLATE BINARY compares bytes, so "Apple" does not match "apple". With no LIMIT and no ORDER
    // BY, duplicates return whichever row comes first.
    final String _sql = "select * from words where name = ? COLLATE BINARY";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding NULL makes "name = NULL" match no rows, so a null argument always returns null.
    if (menuposition == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, menuposition);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfNotes = _cursor.getColumnIndexOrThrow("notes");
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("createDate");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("updateDate");
      final int _cursorIndexOfLastViewDate = _cursor.getColumnIndexOrThrow("lastViewDate");
      final int _cursorIndexOfMasteredDate = _cursor.getColumnIndexOrThrow("masteredDate");
      final int _cursorIndexOfTotalViewsToMastered = _cursor.getColumnIndexOrThrow("totalViewsToMastered");
      final int _cursorIndexOfTotalViews = _cursor.getColumnIndexOrThrow("totalViews");
      final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow("favorite");
      final int _cursorIndexOfStatusId = _cursor.getColumnIndexOrThrow("statusId");
      final int _cursorIndexOfSpacedRepLevel = _cursor.getColumnIndexOrThrow("flashCardRating");
      final int _cursorIndexOfSpacedRepDueDate = _cursor.getColumnIndexOrThrow("flashCardFactor");
      final WordEntity _result;
      // Extra matching rows are ignored. Only the first one is mapped.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpNotes;
        _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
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
        final Date _tmpLastViewDate;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfLastViewDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfLastViewDate);
        }
        _tmpLastViewDate = DateConverter.toDate(_tmp_2);
        final Date _tmpMasteredDate;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfMasteredDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfMasteredDate);
        }
        _tmpMasteredDate = DateConverter.toDate(_tmp_3);
        final Integer _tmpTotalViewsToMastered;
        if (_cursor.isNull(_cursorIndexOfTotalViewsToMastered)) {
          _tmpTotalViewsToMastered = null;
        } else {
          _tmpTotalViewsToMastered = _cursor.getInt(_cursorIndexOfTotalViewsToMastered);
        }
        final int _tmpTotalViews;
        _tmpTotalViews = _cursor.getInt(_cursorIndexOfTotalViews);
        final int _tmpFavorite;
        _tmpFavorite = _cursor.getInt(_cursorIndexOfFavorite);
        final int _tmpStatusId;
        _tmpStatusId = _cursor.getInt(_cursorIndexOfStatusId);
        _result = new WordEntity(_tmpName,_tmpNotes,_tmpCreateDate,_tmpUpdateDate,_tmpLastViewDate,_tmpMasteredDate,_tmpTotalViews,_tmpTotalViewsToMastered,_tmpFavorite,_tmpStatusId);
        _result.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfSpacedRepLevel)) {
          _result.spacedRepLevel = null;
        } else {
          _result.spacedRepLevel = _cursor.getInt(_cursorIndexOfSpacedRepLevel);
        }
        final Date _tmpSpacedRepDueDate;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfSpacedRepDueDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfSpacedRepDueDate);
        }
        _tmpSpacedRepDueDate = DateConverter.toDate(_tmp_4);
        _result.spacedRepDueDate = _tmpSpacedRepDueDate;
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
  public WordEntity getWordByNameCaseInsensitive(final String menuposition) {
    // SQLite's NOCASE folds only ASCII letters, so accented capitals still compare unequal. LIMIT
    // 1 keeps a single match.
    final String _sql = "select * from words where name = ? COLLATE NOCASE LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (menuposition == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, menuposition);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfNotes = _cursor.getColumnIndexOrThrow("notes");
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("createDate");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("updateDate");
      final int _cursorIndexOfLastViewDate = _cursor.getColumnIndexOrThrow("lastViewDate");
      final int _cursorIndexOfMasteredDate = _cursor.getColumnIndexOrThrow("masteredDate");
      final int _cursorIndexOfTotalViewsToMastered = _cursor.getColumnIndexOrThrow("totalViewsToMastered");
      final int _cursorIndexOfTotalViews = _cursor.getColumnIndexOrThrow("totalViews");
      final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow("favorite");
      final int _cursorIndexOfStatusId = _cursor.getColumnIndexOrThrow("statusId");
      final int _cursorIndexOfSpacedRepLevel = _cursor.getColumnIndexOrThrow("flashCardRating");
      final int _cursorIndexOfSpacedRepDueDate = _cursor.getColumnIndexOrThrow("flashCardFactor");
      final WordEntity _result;
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpNotes;
        _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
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
        final Date _tmpLastViewDate;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfLastViewDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfLastViewDate);
        }
        _tmpLastViewDate = DateConverter.toDate(_tmp_2);
        final Date _tmpMasteredDate;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfMasteredDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfMasteredDate);
        }
        _tmpMasteredDate = DateConverter.toDate(_tmp_3);
        final Integer _tmpTotalViewsToMastered;
        if (_cursor.isNull(_cursorIndexOfTotalViewsToMastered)) {
          _tmpTotalViewsToMastered = null;
        } else {
          _tmpTotalViewsToMastered = _cursor.getInt(_cursorIndexOfTotalViewsToMastered);
        }
        final int _tmpTotalViews;
        _tmpTotalViews = _cursor.getInt(_cursorIndexOfTotalViews);
        final int _tmpFavorite;
        _tmpFavorite = _cursor.getInt(_cursorIndexOfFavorite);
        final int _tmpStatusId;
        _tmpStatusId = _cursor.getInt(_cursorIndexOfStatusId);
        _result = new WordEntity(_tmpName,_tmpNotes,_tmpCreateDate,_tmpUpdateDate,_tmpLastViewDate,_tmpMasteredDate,_tmpTotalViews,_tmpTotalViewsToMastered,_tmpFavorite,_tmpStatusId);
        _result.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfSpacedRepLevel)) {
          _result.spacedRepLevel = null;
        } else {
          _result.spacedRepLevel = _cursor.getInt(_cursorIndexOfSpacedRepLevel);
        }
        final Date _tmpSpacedRepDueDate;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfSpacedRepDueDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfSpacedRepDueDate);
        }
        _tmpSpacedRepDueDate = DateConverter.toDate(_tmp_4);
        _result.spacedRepDueDate = _tmpSpacedRepDueDate;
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
  public Integer getWordIdByName(final String newword) {
    final String _sql = "select id from words where name = ? COLLATE BINARY";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (newword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, newword);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final Integer _result;
      if(_cursor.moveToFirst()) {
        // The null check guards against a NULL id value before calling getInt, which would not
        // produce null.
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getInt(0);
        }
      } else {
        // No matching row gives null. This is how callers can tell a name is absent.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<KeyValueEntity>> getListsByWordId(final Integer menuposition) {
    // The bare wordId resolves to word_lists_words, the only table in the join that has that
    // column.
    final String _sql = "select word_lists.id, word_lists.name from word_lists inner join word_lists_words on word_lists_words.wordlistid = word_lists.id  where wordId = ? order by word_lists.name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null word id binds NULL, and "wordId = NULL" matches nothing, giving an empty list.
    if (menuposition == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, menuposition);
    }
    return new ComputableLiveData<List<KeyValueEntity>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<KeyValueEntity> compute() {
        if (_observer == null) {
          // Observes the two joined tables only. Changes to words alone do not recompute this
          // list.
          _observer = new InvalidationTracker.Observer("word_lists","word_lists_words") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final List<KeyValueEntity> _result = new ArrayList<KeyValueEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final KeyValueEntity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            // Each row becomes a KeyValueEntity built from the list's id and name.
            _item = new KeyValueEntity(_tmpId,_tmpName);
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
  public LiveData<Integer> getTotalCount() {
    final String _sql = "select count(*) from words";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<Integer>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Integer compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("words") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final Integer _result;
          // count(*) with no GROUP BY always yields one non-NULL row, so the null branches are not
          // reached for this query.
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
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
  public LiveData<Integer> getTotalCountByStatus(final int status) {
    final String _sql = "select count(*) from words where statusid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status);
    return new ComputableLiveData<Integer>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Integer compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("words") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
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
  public LiveData<Integer> getTotalCountCreatedToday() {
    // createDate holds milliseconds, so dividing by 1000 gives the seconds 'unixepoch' expects.
    // For example, 86400000 becomes 86400. Both sides are shifted to local time before the day
    // strings are compared.
    final String _sql = "select count(*) from words where statusid = 1 and DATE(createDate/1000, 'unixepoch', 'localtime') = strftime('%Y-%m-%d', 'now', 'localtime');";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<Integer>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Integer compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("words") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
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
  public LiveData<Integer> getTotalCountByStatusUpdatedToday(final int status) {
    final String _sql = "select count(*) from words where statusid = ? and DATE(updateDate/1000, 'unixepoch', 'localtime') = strftime('%Y-%m-%d', 'now', 'localtime');";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status);
    return new ComputableLiveData<Integer>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Integer compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("words") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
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
  public LiveData<Integer> getTotalCountMasteredToday() {
    final String _sql = "select count(*) from words where statusid = 4 and DATE(masteredDate/1000, 'unixepoch', 'localtime') = strftime('%Y-%m-%d', 'now', 'localtime');";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<Integer>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Integer compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("words") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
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
  public LiveData<Integer> getTotalCountCreatedYesterday() {
    // '-1 days' moves now back 24 hours before the 'localtime' conversion, so the result is the
    // previous local calendar day.
    final String _sql = "select count(*) from words where statusid = 1 and DATE(createDate/1000, 'unixepoch', 'localtime') = strftime('%Y-%m-%d', 'now', '-1 days', 'localtime');";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<Integer>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Integer compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("words") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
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
  public LiveData<Integer> getTotalCountByStatusUpdatedYesterday(final int status) {
    final String _sql = "select count(*) from words where statusid = ? and DATE(updateDate/1000, 'unixepoch', 'localtime') = strftime('%Y-%m-%d', 'now', '-1 days', 'localtime');";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status);
    return new ComputableLiveData<Integer>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Integer compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("words") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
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
  public LiveData<Integer> getTotalCountMasteredYesterday() {
    final String _sql = "select count(*) from words where statusid = 4 and DATE(masteredDate/1000, 'unixepoch', 'localtime') = strftime('%Y-%m-%d', 'now', '-1 days', 'localtime');";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<Integer>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Integer compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("words") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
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
  public LiveData<List<DateCountEntity>> getTotalCountCreatedByMonth() {
    // Subquery t unions every month key that appears in any of the four date sources. Each LEFT
    // JOIN then attaches one count per key, so a month with only mastered words still gets a row,
    // with NULL in the other counts. count(expr) skips NULLs, and the zero-padded keys sort
    // chronologically as text.
    final String _sql = "SELECT t.yearMonth,\n"
            + "       c.totalCountCreated,\n"
            + "       totalCountLearning, totalCountAdvanced,\n"
            + "       totalCountMastered\n"
            + "FROM\n"
            + "  ( SELECT DISTINCT strftime('%Y-%m', createDate/1000, 'unixepoch', 'localtime') AS yearMonth\n"
            + "   FROM WORDS\n"
            + "   UNION SELECT DISTINCT strftime('%Y-%m', updateDate/1000, 'unixepoch', 'localtime') AS yearMonth\n"
            + "   FROM WORDS\n"
            + "   WHERE statusId=2\n"
            + "   UNION SELECT DISTINCT strftime('%Y-%m', updateDate/1000, 'unixepoch', 'localtime') AS yearMonth\n"
            + "   FROM WORDS\n"
            + "   WHERE statusId=3\n"
            + "   UNION SELECT DISTINCT strftime('%Y-%m', masteredDate/1000, 'unixepoch', 'localtime') AS yearMonth\n"
            + "   FROM WORDS\n"
            + "   WHERE statusId=4 and NOT masteredDate IS NULL ) t\n"
            + "LEFT JOIN\n"
            + "  (SELECT count(createDate/1000) AS totalCountCreated,\n"
            + "          strftime('%Y-%m', createDate/1000, 'unixepoch', 'localtime') AS yearMonth\n"
            + "   FROM WORDS\n"
            + "   GROUP BY strftime('%Y-%m', createDate/1000, 'unixepoch', 'localtime')) c ON t.yearmonth = c.yearmonth\n"
            + "LEFT JOIN\n"
            + "  (SELECT count(updateDate/1000) AS totalCountLearning,\n"
            + "          strftime('%Y-%m', updateDate/1000, 'unixepoch', 'localtime') AS yearMonth\n"
            + "   FROM WORDS\n"
            + "   WHERE statusId=2\n"
            + "   GROUP BY strftime('%Y-%m', updateDate/1000, 'unixepoch', 'localtime')) l ON t.yearmonth = l.yearmonth\n"
            + "LEFT JOIN\n"
            + "  (SELECT count(updateDate/1000) AS totalCountAdvanced,\n"
            + "          strftime('%Y-%m', updateDate/1000, 'unixepoch', 'localtime') AS yearMonth\n"
            + "   FROM WORDS\n"
            + "   WHERE statusId=3\n"
            + "   GROUP BY strftime('%Y-%m', updateDate/1000, 'unixepoch', 'localtime')) a ON t.yearmonth = a.yearmonth\n"
            + "LEFT JOIN\n"
            + "  (SELECT count(masteredDate/1000) AS totalCountMastered,\n"
            + "          strftime('%Y-%m', masteredDate/1000, 'unixepoch', 'localtime') AS yearMonth\n"
            + "   FROM WORDS\n"
            + "   WHERE statusId=4 and NOT masteredDate IS NULL\n"
            + "   GROUP BY strftime('%Y-%m', masteredDate/1000, 'unixepoch', 'localtime')) m ON t.yearmonth = m.yearmonth ORDER BY t.yearmonth ;";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<DateCountEntity>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<DateCountEntity> compute() {
        if (_observer == null) {
          // This observer is keyed on the table name as written in the SQL. Any change to the
          // words table recomputes the whole aggregate.
          _observer = new InvalidationTracker.Observer("WORDS") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // The column is named yearMonth in all three aggregates, even though the week and day
          // variants put other keys in it.
          final int _cursorIndexOfYearMonth = _cursor.getColumnIndexOrThrow("yearMonth");
          final int _cursorIndexOfTotalCountCreated = _cursor.getColumnIndexOrThrow("totalCountCreated");
          final int _cursorIndexOfTotalCountLearning = _cursor.getColumnIndexOrThrow("totalCountLearning");
          final int _cursorIndexOfTotalCountAdvanced = _cursor.getColumnIndexOrThrow("totalCountAdvanced");
          final int _cursorIndexOfTotalCountMastered = _cursor.getColumnIndexOrThrow("totalCountMastered");
          final List<DateCountEntity> _result = new ArrayList<DateCountEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DateCountEntity _item;
            final String _tmpYearMonth;
            _tmpYearMonth = _cursor.getString(_cursorIndexOfYearMonth);
            final int _tmpTotalCountCreated;
            // Counts are read with getInt and no null check. A key that has no match in a LEFT
            // JOIN gives NULL in that column.
            _tmpTotalCountCreated = _cursor.getInt(_cursorIndexOfTotalCountCreated);
            final int _tmpTotalCountLearning;
            _tmpTotalCountLearning = _cursor.getInt(_cursorIndexOfTotalCountLearning);
            final int _tmpTotalCountAdvanced;
            _tmpTotalCountAdvanced = _cursor.getInt(_cursorIndexOfTotalCountAdvanced);
            final int _tmpTotalCountMastered;
            _tmpTotalCountMastered = _cursor.getInt(_cursorIndexOfTotalCountMastered);
            // Each row becomes one DateCountEntity: the period key followed by the created,
            // status-2, status-3 and status-4 counts in query order.
            _item = new DateCountEntity(_tmpYearMonth,_tmpTotalCountCreated,_tmpTotalCountLearning,_tmpTotalCountAdvanced,_tmpTotalCountMastered);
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
  public LiveData<List<DateCountEntity>> getTotalCountCreatedByWeek() {
    // %W is the week of the year from 00 to 53, with weeks starting on Monday, so keys look like
    // "YYYY-WW". Days before the first Monday fall in week 00.
    final String _sql = "SELECT t.yearMonth,\n"
            + "       c.totalCountCreated,\n"
            + "       totalCountLearning, totalCountAdvanced,\n"
            + "       totalCountMastered\n"
            + "FROM\n"
            + "  ( SELECT DISTINCT strftime('%Y-%W', createDate/1000, 'unixepoch', 'localtime') AS yearMonth\n"
            + "   FROM WORDS\n"
            + "   UNION SELECT DISTINCT strftime('%Y-%W', updateDate/1000, 'unixepoch', 'localtime') AS yearMonth\n"
            + "   FROM WORDS\n"
            + "   WHERE statusId=2\n"
            + "   UNION SELECT DISTINCT strftime('%Y-%W', updateDate/1000, 'unixepoch', 'localtime') AS yearMonth\n"
            + "   FROM WORDS\n"
            + "   WHERE statusId=3\n"
            + "   UNION SELECT DISTINCT strftime('%Y-%W', masteredDate/1000, 'unixepoch', 'localtime') AS yearMonth\n"
            + "   FROM WORDS\n"
            + "   WHERE statusId=4 and NOT masteredDate IS NULL ) t\n"
            + "LEFT JOIN\n"
            + "  (SELECT count(createDate/1000) AS totalCountCreated,\n"
            + "          strftime('%Y-%W', createDate/1000, 'unixepoch', 'localtime') AS yearMonth\n"
            + "   FROM WORDS\n"
            + "   GROUP BY strftime('%Y-%W', createDate/1000, 'unixepoch', 'localtime')) c ON t.yearmonth = c.yearmonth\n"
            + "LEFT JOIN\n"
            + "  (SELECT count(updateDate/1000) AS totalCountLearning,\n"
            + "          strftime('%Y-%W', updateDate/1000, 'unixepoch', 'localtime') AS yearMonth\n"
            + "   FROM WORDS\n"
            + "   WHERE statusId=2\n"
            + "   GROUP BY strftime('%Y-%W', updateDate/1000, 'unixepoch', 'localtime')) l ON t.yearmonth = l.yearmonth\n"
            + "LEFT JOIN\n"
            + "  (SELECT count(updateDate/1000) AS totalCountAdvanced,\n"
            + "          strftime('%Y-%W', updateDate/1000, 'unixepoch', 'localtime') AS yearMonth\n"
            + "   FROM WORDS\n"
            + "   WHERE statusId=3\n"
            + "   GROUP BY strftime('%Y-%W', updateDate/1000, 'unixepoch', 'localtime')) a ON t.yearmonth = a.yearmonth\n"
            + "LEFT JOIN\n"
            + "  (SELECT count(masteredDate/1000) AS totalCountMastered,\n"
            + "          strftime('%Y-%W', masteredDate/1000, 'unixepoch', 'localtime') AS yearMonth\n"
            + "   FROM WORDS\n"
            + "   WHERE statusId=4 and NOT masteredDate IS NULL\n"
            + "   GROUP BY strftime('%Y-%W', masteredDate/1000, 'unixepoch', 'localtime')) m ON t.yearmonth = m.yearmonth ORDER BY t.yearmonth ;";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<DateCountEntity>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<DateCountEntity> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("WORDS") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfYearMonth = _cursor.getColumnIndexOrThrow("yearMonth");
          final int _cursorIndexOfTotalCountCreated = _cursor.getColumnIndexOrThrow("totalCountCreated");
          final int _cursorIndexOfTotalCountLearning = _cursor.getColumnIndexOrThrow("totalCountLearning");
          final int _cursorIndexOfTotalCountAdvanced = _cursor.getColumnIndexOrThrow("totalCountAdvanced");
          final int _cursorIndexOfTotalCountMastered = _cursor.getColumnIndexOrThrow("totalCountMastered");
          final List<DateCountEntity> _result = new ArrayList<DateCountEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DateCountEntity _item;
            final String _tmpYearMonth;
            _tmpYearMonth = _cursor.getString(_cursorIndexOfYearMonth);
            final int _tmpTotalCountCreated;
            _tmpTotalCountCreated = _cursor.getInt(_cursorIndexOfTotalCountCreated);
            final int _tmpTotalCountLearning;
            _tmpTotalCountLearning = _cursor.getInt(_cursorIndexOfTotalCountLearning);
            final int _tmpTotalCountAdvanced;
            _tmpTotalCountAdvanced = _cursor.getInt(_cursorIndexOfTotalCountAdvanced);
            final int _tmpTotalCountMastered;
            _tmpTotalCountMastered = _cursor.getInt(_cursorIndexOfTotalCountMastered);
            _item = new DateCountEntity(_tmpYearMonth,_tmpTotalCountCreated,_tmpTotalCountLearning,_tmpTotalCountAdvanced,_tmpTotalCountMastered);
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
  public LiveData<List<DateCountEntity>> getTotalCountCreatedByDay() {
    // Only the strftime pattern differs from the monthly and weekly queries. The union, the left
    // joins and the status filters are identical, so edits to one should be mirrored in all three.
    final String _sql = "SELECT t.yearMonth,\n"
            + "       c.totalCountCreated,\n"
            + "       totalCountLearning, totalCountAdvanced,\n"
            + "       totalCountMastered\n"
            + "FROM\n"
            + "  ( SELECT DISTINCT strftime('%Y-%m-%d', createDate/1000, 'unixepoch', 'localtime') AS yearMonth\n"
            + "   FROM WORDS\n"
            + "   UNION SELECT DISTINCT strftime('%Y-%m-%d', updateDate/1000, 'unixepoch', 'localtime') AS yearMonth\n"
            + "   FROM WORDS\n"
            + "   WHERE statusId=2\n"
            + "   UNION SELECT DISTINCT strftime('%Y-%m-%d', updateDate/1000, 'unixepoch', 'localtime') AS yearMonth\n"
            + "   FROM WORDS\n"
            + "   WHERE statusId=3\n"
            + "   UNION SELECT DISTINCT strftime('%Y-%m-%d', masteredDate/1000, 'unixepoch', 'localtime') AS yearMonth\n"
            + "   FROM WORDS\n"
            + "   WHERE statusId=4 and NOT masteredDate IS NULL ) t\n"
            + "LEFT JOIN\n"
            + "  (SELECT count(createDate/1000) AS totalCountCreated,\n"
            + "          strftime('%Y-%m-%d', createDate/1000, 'unixepoch', 'localtime') AS yearMonth\n"
            + "   FROM WORDS\n"
            + "   GROUP BY strftime('%Y-%m-%d', createDate/1000, 'unixepoch', 'localtime')) c ON t.yearmonth = c.yearmonth\n"
            + "LEFT JOIN\n"
            + "  (SELECT count(updateDate/1000) AS totalCountLearning,\n"
            + "          strftime('%Y-%m-%d', updateDate/1000, 'unixepoch', 'localtime') AS yearMonth\n"
            + "   FROM WORDS\n"
            + "   WHERE statusId=2\n"
            + "   GROUP BY strftime('%Y-%m-%d', updateDate/1000, 'unixepoch', 'localtime')) l ON t.yearmonth = l.yearmonth\n"
            + "LEFT JOIN\n"
            + "  (SELECT count(updateDate/1000) AS totalCountAdvanced,\n"
            + "          strftime('%Y-%m-%d', updateDate/1000, 'unixepoch', 'localtime') AS yearMonth\n"
            + "   FROM WORDS\n"
            + "   WHERE statusId=3\n"
            + "   GROUP BY strftime('%Y-%m-%d', updateDate/1000, 'unixepoch', 'localtime')) a ON t.yearmonth = a.yearmonth\n"
            + "LEFT JOIN\n"
            + "  (SELECT count(masteredDate/1000) AS totalCountMastered,\n"
            + "          strftime('%Y-%m-%d', masteredDate/1000, 'unixepoch', 'localtime') AS yearMonth\n"
            + "   FROM WORDS\n"
            + "   WHERE statusId=4 and NOT masteredDate IS NULL\n"
            + "   GROUP BY strftime('%Y-%m-%d', masteredDate/1000, 'unixepoch', 'localtime')) m ON t.yearmonth = m.yearmonth ORDER BY t.yearmonth ;";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<DateCountEntity>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<DateCountEntity> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("WORDS") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfYearMonth = _cursor.getColumnIndexOrThrow("yearMonth");
          final int _cursorIndexOfTotalCountCreated = _cursor.getColumnIndexOrThrow("totalCountCreated");
          final int _cursorIndexOfTotalCountLearning = _cursor.getColumnIndexOrThrow("totalCountLearning");
          final int _cursorIndexOfTotalCountAdvanced = _cursor.getColumnIndexOrThrow("totalCountAdvanced");
          final int _cursorIndexOfTotalCountMastered = _cursor.getColumnIndexOrThrow("totalCountMastered");
          final List<DateCountEntity> _result = new ArrayList<DateCountEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DateCountEntity _item;
            final String _tmpYearMonth;
            _tmpYearMonth = _cursor.getString(_cursorIndexOfYearMonth);
            final int _tmpTotalCountCreated;
            _tmpTotalCountCreated = _cursor.getInt(_cursorIndexOfTotalCountCreated);
            final int _tmpTotalCountLearning;
            _tmpTotalCountLearning = _cursor.getInt(_cursorIndexOfTotalCountLearning);
            final int _tmpTotalCountAdvanced;
            _tmpTotalCountAdvanced = _cursor.getInt(_cursorIndexOfTotalCountAdvanced);
            final int _tmpTotalCountMastered;
            _tmpTotalCountMastered = _cursor.getInt(_cursorIndexOfTotalCountMastered);
            // The day string fills the yearMonth slot of DateCountEntity.
            _item = new DateCountEntity(_tmpYearMonth,_tmpTotalCountCreated,_tmpTotalCountLearning,_tmpTotalCountAdvanced,_tmpTotalCountMastered);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // As in every LiveData query here, the pooled statement is returned only when this object
        // is collected.
        _statement.release();
      }
    }.getLiveData();
  }
}
