/*
 * Implements the word translation DAO over a RoomDatabase. It inserts translation rows, deletes
 * them by word, all at once, or where no row of the same name exists in words, and reads one
 * translation by word and language code or lists words that lack one. Each write runs in its own
 * transaction that commits only if setTransactionSuccessful is reached before endTransaction. Each
 * read binds its arguments into a pooled RoomSQLiteQuery and closes the cursor and releases the
 * query in finally. The constructor builds the insertion adapter and the three shared delete
 * statements once, and every later call reuses them.
 */
package com.tormetor.mywordlist.free.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tormetor.mywordlist.free.db.entity.WordTranslationEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class WordTranslationDao_Impl implements WordTranslationDao {
  /**
   * Database every statement runs against; it also supplies the begin/set-successful/end
   * transaction calls used by the write methods.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfWordTranslationEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteWordTranslation;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllWordTranslations;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMissingWordTranslations;

  public WordTranslationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWordTranslationEntity = new EntityInsertionAdapter<WordTranslationEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds an id of 0 as NULL instead of 0, and OR REPLACE makes a row that
        // conflicts on a unique constraint get overwritten rather than rejected.
        return "INSERT OR REPLACE INTO `word_translations`(`id`,`name`,`languageCode`,`translation`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WordTranslationEntity value) {
        // Bind positions 1 to 4 must follow the column order in the INSERT text above.
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.languageCode == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.languageCode);
        }
        if (value.translation == null) {
          stmt.bindNull(4);
        } else {
          // The translation is stored as a blob from a byte array, not as text.
          stmt.bindBlob(4, value.translation);
        }
      }
    };
    // SharedSQLiteStatement hands out one compiled statement through acquire; each acquire must be
    // paired with release so later calls can reuse it.
    this.__preparedStmtOfDeleteWordTranslation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from word_translations where name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllWordTranslations = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from word_translations";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMissingWordTranslations = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The left join keeps translation rows whose name has no match in words (w.name is null),
        // so only those orphan translations are deleted.
        final String _query = "delete from word_translations where name in (select wt.name from word_translations wt left join words w on w.name = wt.name where w.name is null)";
        return _query;
      }
    };
  }

  @Override
  public long addWordTranslation(WordTranslationEntity wordTranslationEntity) {
    __db.beginTransaction();
    try {
      // Returns the row id SQLite reports for the inserted or replacing row.
      long _result = __insertionAdapterOfWordTranslationEntity.insertAndReturnId(wordTranslationEntity);
      // Without this call endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteWordTranslation(String word) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteWordTranslation.acquire();
    __db.beginTransaction();
    try {
      // A null word binds NULL, and name = NULL matches no row in SQL, so nothing is deleted.
      if (word == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, word);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release runs in finally after the transaction ends, so the shared statement is handed back
      // even when the delete throws.
      __preparedStmtOfDeleteWordTranslation.release(_stmt);
    }
  }

  @Override
  public void deleteAllWordTranslations() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllWordTranslations.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllWordTranslations.release(_stmt);
    }
  }

  @Override
  public void deleteMissingWordTranslations() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMissingWordTranslations.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMissingWordTranslations.release(_stmt);
    }
  }

  @Override
  public WordTranslationEntity getWordTranslation(String word, String languageCode) {
    // Both name and languageCode must match exactly; a null for either binds NULL and matches
    // nothing, giving a null result.
    final String _sql = "select * from word_translations where name = ? and languageCode=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (word == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, word);
    }
    _argIndex = 2;
    if (languageCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, languageCode);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfLanguageCode = _cursor.getColumnIndexOrThrow("languageCode");
      final int _cursorIndexOfTranslation = _cursor.getColumnIndexOrThrow("translation");
      final WordTranslationEntity _result;
      // With no row, moveToFirst is false and null is returned; if several rows match, only the
      // first is read.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpLanguageCode;
        _tmpLanguageCode = _cursor.getString(_cursorIndexOfLanguageCode);
        final byte[] _tmpTranslation;
        _tmpTranslation = _cursor.getBlob(_cursorIndexOfTranslation);
        _result = new WordTranslationEntity(_tmpName,_tmpLanguageCode,_tmpTranslation);
        // The constructor takes no id, so the key is read from the cursor and set afterwards.
        _result.id = _cursor.getInt(_cursorIndexOfId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released back to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getWordsWithNoTranslation(String languageCode) {
    // The language filter sits in the ON clause, so a word translated only into other languages
    // still appears; for example, a word with only a "de" row is listed for "fr". The order by
    // random() gives a new order on each call.
    final String _sql = "select words.name from  words left join word_translations on word_translations.name = words.name and languageCode=? where word_translations.name is null  order by random()";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (languageCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, languageCode);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // The list is sized from the cursor's row count, so it does not need to grow.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Column 0 is words.name, the only selected column.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
