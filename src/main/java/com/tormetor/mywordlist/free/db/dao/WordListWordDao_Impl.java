/*
 * Stores and reads the rows that link word lists to words in the word_lists_words table, through
 * the Room database passed to the constructor. Writes run inside a transaction, with each delete
 * reusing one shared prepared statement that is acquired before the transaction and released after
 * it. One-shot reads map a cursor straight into WordListWordEntity objects. The LiveData reads
 * join word_lists_words with words or word_lists and rerun their query on a background executor
 * whenever the invalidation tracker reports a change to one of those tables.
 */
package com.tormetor.mywordlist.free.db.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tormetor.mywordlist.free.db.entity.CheckedItemEntity;
import com.tormetor.mywordlist.free.db.entity.ListContentEntity;
import com.tormetor.mywordlist.free.db.entity.WordListWordEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class WordListWordDao_Impl implements WordListWordDao {
  /**
   * Database that every statement, transaction, query executor and invalidation tracker in this
   * class comes from.
   */
  private final RoomDatabase __db;

  /**
   * Insert used by add: the INSERT OR FAIL statement makes a row whose nonzero id already exists
   * raise a constraint error instead of overwriting it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfWordListWordEntity;

  /**
   * Insert used by addWordListWord: INSERT OR REPLACE makes a row with an existing nonzero id
   * replace the old row instead of failing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfWordListWordEntity_1;

  /**
   * The delete statements below are built once per DAO and handed out by acquire and release, so
   * repeated calls avoid compiling the SQL again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteWordListWordStatement;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllCustomWordListsWordsStatement;

  private final SharedSQLiteStatement __preparedStmtOfDeleteWordListsWordsByIdStatement;

  private final SharedSQLiteStatement __preparedStmtOfDeleteWordListWordByWordIdStatement;

  private final SharedSQLiteStatement __preparedStmtOfRemoveWordListWordStatement;

  /**
   * Only stores the database and builds the statement holders; no SQL is compiled or run until a
   * method first uses one of them.
   */
  public WordListWordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWordListWordEntity = new EntityInsertionAdapter<WordListWordEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh row id; an entity
        // with id 0 is therefore treated as new, while id 7 is inserted as 7 exactly.
        return "INSERT OR FAIL INTO `word_lists_words`(`id`,`wordListId`,`word`,`wordId`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WordListWordEntity value) {
        // Binding order must match the column list in the SQL: id, wordListId, word, wordId.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.wordListId);
        // word and wordId may be null and are written as SQL NULL; the id and wordListId fields
        // are bound as plain numbers.
        if (value.word == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.word);
        }
        if (value.wordId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.wordId);
        }
      }
    };
    this.__insertionAdapterOfWordListWordEntity_1 = new EntityInsertionAdapter<WordListWordEntity>(__db) {
      @Override
      public String createQuery() {
        // Same column list and id rule as the OR FAIL insert; only the conflict action differs, so
        // the two bind methods must stay identical.
        return "INSERT OR REPLACE INTO `word_lists_words`(`id`,`wordListId`,`word`,`wordId`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WordListWordEntity value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.wordListId);
        if (value.word == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.word);
        }
        if (value.wordId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.wordId);
        }
      }
    };
    this.__preparedStmtOfDeleteWordListWordStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from word_lists_words where wordId = ? and wordListId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllCustomWordListsWordsStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Takes the wordId of every row that sits in a list whose wordListTypeId is 1, then
        // deletes every row carrying one of those wordIds, in whatever list it is. Rows whose
        // wordId is NULL never satisfy the IN test and are kept.
        final String _query = "delete from word_lists_words where wordId in (select wordId from word_lists_words inner join word_lists on word_lists_words.wordListId = word_lists.id and word_lists.wordListTypeId=1) ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteWordListsWordsByIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Targets a single link row by its own id, unlike the two statements after it, which match
        // on wordId or wordListId.
        final String _query = "delete from word_lists_words where id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteWordListWordByWordIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from word_lists_words where wordId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveWordListWordStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on wordListId, so removeWordListWord clears a whole list rather than one entry.
        final String _query = "delete from word_lists_words where wordListId = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts one link row with OR FAIL and returns the row id SQLite reports; with an id of 0 that
   * is the newly assigned id.
   */
  @Override
  public long add(WordListWordEntity wordListWord) {
    // The transaction is marked successful only after the insert returns; if the insert throws,
    // endTransaction in the finally block rolls it back.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfWordListWordEntity.insertAndReturnId(wordListWord);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same flow as add, but the OR REPLACE statement makes an existing id overwrite the stored row,
   * and the returned row id is that of the row now stored.
   */
  @Override
  public long addWordListWord(WordListWordEntity wordListWord) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfWordListWordEntity_1.insertAndReturnId(wordListWord);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the link between one word and one list; nothing happens if no row matches.
   */
  @Override
  public void deleteWordListWord(int wordListId, int wordId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteWordListWordStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The parameters are bound in SQL order, wordId first and wordListId second, which is the
      // reverse of the method's argument order; swapping these bindings would delete the wrong row
      // or none.
      _stmt.bindLong(_argIndex, wordId);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, wordListId);
      // The number of rows deleted is dropped here; the overload by id below is the delete that
      // returns it.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction so the shared statement goes back to its holder for the next
      // call even when the delete throws.
      __preparedStmtOfDeleteWordListWordStatement.release(_stmt);
    }
  }

  /**
   * Takes no arguments; the set of rows to remove is chosen entirely by the subquery on
   * word_lists.
   */
  @Override
  public void deleteAllCustomWordListsWords() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCustomWordListsWordsStatement.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllCustomWordListsWordsStatement.release(_stmt);
    }
  }

  /**
   * Returns the number of rows removed, 0 when no row has the given id.
   */
  @Override
  public int deleteWordListsWordsById(int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteWordListsWordsByIdStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteWordListsWordsByIdStatement.release(_stmt);
    }
  }

  /**
   * Removes a word from every list at once, since only wordId is matched.
   */
  @Override
  public void deleteWordListWord(int wordId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteWordListWordByWordIdStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, wordId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteWordListWordByWordIdStatement.release(_stmt);
    }
  }

  /**
   * The argument is compared with wordListId, so every word of that list is deleted; the list row
   * itself in word_lists is left alone.
   */
  @Override
  public void removeWordListWord(int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveWordListWordStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveWordListWordStatement.release(_stmt);
    }
  }

  /**
   * Looks up one link row by its id and returns null when none exists; the cursor and query are
   * released in every case.
   */
  @Override
  public WordListWordEntity getWordListsWordsById(int id) {
    final String _sql = "select * from word_lists_words where id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfWordListId = _cursor.getColumnIndexOrThrow("wordListId");
      final int _cursorIndexOfWord = _cursor.getColumnIndexOrThrow("word");
      final int _cursorIndexOfWordId = _cursor.getColumnIndexOrThrow("wordId");
      final WordListWordEntity _result;
      // Only the first row is read; if the query returns none, the method returns null instead of
      // throwing.
      if(_cursor.moveToFirst()) {
        final int _tmpWordListId;
        _tmpWordListId = _cursor.getInt(_cursorIndexOfWordListId);
        final String _tmpWord;
        _tmpWord = _cursor.getString(_cursorIndexOfWord);
        // wordId is stored as an Integer so a NULL column stays null rather than becoming 0.
        final Integer _tmpWordId;
        if (_cursor.isNull(_cursorIndexOfWordId)) {
          _tmpWordId = null;
        } else {
          _tmpWordId = _cursor.getInt(_cursorIndexOfWordId);
        }
        // The constructor takes wordListId, wordId and word in that order, which differs from the
        // column order, and it does not take the id.
        _result = new WordListWordEntity(_tmpWordListId,_tmpWordId,_tmpWord);
        // The id is set after construction because the constructor has no id parameter; leaving
        // this out would return an entity with the default id.
        _result.id = _cursor.getInt(_cursorIndexOfId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns all link rows of one list sorted by the word column; a list with no rows gives an
   * empty list, not null.
   */
  @Override
  public List<WordListWordEntity> getWordListWordsByListId(int wordListId) {
    final String _sql = "select * from word_lists_words where wordListId = ? order by word";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, wordListId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfWordListId = _cursor.getColumnIndexOrThrow("wordListId");
      final int _cursorIndexOfWord = _cursor.getColumnIndexOrThrow("word");
      final int _cursorIndexOfWordId = _cursor.getColumnIndexOrThrow("wordId");
      // The ArrayList is presized to the cursor's row count, so adding the rows never grows it.
      final List<WordListWordEntity> _result = new ArrayList<WordListWordEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WordListWordEntity _item;
        final int _tmpWordListId;
        _tmpWordListId = _cursor.getInt(_cursorIndexOfWordListId);
        final String _tmpWord;
        _tmpWord = _cursor.getString(_cursorIndexOfWord);
        final Integer _tmpWordId;
        if (_cursor.isNull(_cursorIndexOfWordId)) {
          _tmpWordId = null;
        } else {
          _tmpWordId = _cursor.getInt(_cursorIndexOfWordId);
        }
        _item = new WordListWordEntity(_tmpWordListId,_tmpWordId,_tmpWord);
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists a list's entries matched to words by text, for rows stored with a word string; the
   * LiveData updates when word_lists_words or words changes.
   */
  @Override
  public LiveData<List<ListContentEntity>> getPredefinedWordsByListId(final int wordListId) {
    // Left join on word text equal to words.name, so a row whose text matches no word is still
    // returned, with wordId and statusId NULL; a text that matches several words rows yields one
    // result row per match.
    final String _sql = "select word_lists_words.id, words.id as wordId, word_lists_words.wordListId, word_lists_words.word, words.statusId  from word_lists_words left join words on word_lists_words.word = words.name where word_lists_words.wordListId = ? order by word";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, wordListId);
    // The statement is bound once here and the same bound query is rerun on every recompute, so
    // wordListId is fixed for the life of this LiveData.
    return new ComputableLiveData<List<ListContentEntity>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<ListContentEntity> compute() {
        // The observer is created and registered on the first compute only; later computes reuse
        // it. The field keeps a strong reference, since the tracker holds it only weakly.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("word_lists_words","words") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          // A weak registration lets the observer be dropped once this LiveData is no longer
          // reachable; onInvalidated calls invalidate, which schedules compute again on the query
          // executor.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The query runs on the executor thread that called compute, and the cursor is closed
        // after each run, while the statement stays open for the next run.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfWordId = _cursor.getColumnIndexOrThrow("wordId");
          final int _cursorIndexOfWordListId = _cursor.getColumnIndexOrThrow("wordListId");
          final int _cursorIndexOfWord = _cursor.getColumnIndexOrThrow("word");
          final int _cursorIndexOfStatusId = _cursor.getColumnIndexOrThrow("statusId");
          final List<ListContentEntity> _result = new ArrayList<ListContentEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ListContentEntity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Integer _tmpWordId;
            // The nullable columns are checked with isNull before reading, so words missing from
            // the join come out as null rather than 0.
            if (_cursor.isNull(_cursorIndexOfWordId)) {
              _tmpWordId = null;
            } else {
              _tmpWordId = _cursor.getInt(_cursorIndexOfWordId);
            }
            final Integer _tmpWordListId;
            if (_cursor.isNull(_cursorIndexOfWordListId)) {
              _tmpWordListId = null;
            } else {
              _tmpWordListId = _cursor.getInt(_cursorIndexOfWordListId);
            }
            final String _tmpWord;
            _tmpWord = _cursor.getString(_cursorIndexOfWord);
            final Integer _tmpStatusId;
            if (_cursor.isNull(_cursorIndexOfStatusId)) {
              _tmpStatusId = null;
            } else {
              _tmpStatusId = _cursor.getInt(_cursorIndexOfStatusId);
            }
            _item = new ListContentEntity(_tmpId,_tmpWordId,_tmpWordListId,_tmpWord,_tmpStatusId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound query is released only when this object is finalized, because every recompute
      // still needs it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Lists a list's entries joined to words by wordId; the inner join drops link rows whose wordId
   * has no matching words row, and the word text comes from words.name, not from the link row.
   */
  @Override
  public LiveData<List<ListContentEntity>> getCustomWordsByListId(final int wordListId) {
    // order by word sorts on the words.name alias, so entries are in alphabetical order of the
    // current word name.
    final String _sql = "select word_lists_words.id, words.id as wordId, word_lists_words.wordListId, words.name as word, words.statusId  from word_lists_words inner join words on word_lists_words.wordId = words.id where word_lists_words.wordListId = ? order by word ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, wordListId);
    return new ComputableLiveData<List<ListContentEntity>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<ListContentEntity> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("word_lists_words","words") {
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
          final int _cursorIndexOfWordId = _cursor.getColumnIndexOrThrow("wordId");
          final int _cursorIndexOfWordListId = _cursor.getColumnIndexOrThrow("wordListId");
          final int _cursorIndexOfWord = _cursor.getColumnIndexOrThrow("word");
          final int _cursorIndexOfStatusId = _cursor.getColumnIndexOrThrow("statusId");
          final List<ListContentEntity> _result = new ArrayList<ListContentEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ListContentEntity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Integer _tmpWordId;
            if (_cursor.isNull(_cursorIndexOfWordId)) {
              _tmpWordId = null;
            } else {
              _tmpWordId = _cursor.getInt(_cursorIndexOfWordId);
            }
            final Integer _tmpWordListId;
            if (_cursor.isNull(_cursorIndexOfWordListId)) {
              _tmpWordListId = null;
            } else {
              _tmpWordListId = _cursor.getInt(_cursorIndexOfWordListId);
            }
            final String _tmpWord;
            _tmpWord = _cursor.getString(_cursorIndexOfWord);
            final Integer _tmpStatusId;
            if (_cursor.isNull(_cursorIndexOfStatusId)) {
              _tmpStatusId = null;
            } else {
              _tmpStatusId = _cursor.getInt(_cursorIndexOfStatusId);
            }
            _item = new ListContentEntity(_tmpId,_tmpWordId,_tmpWordListId,_tmpWord,_tmpStatusId);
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

  /**
   * Same join and mapping as getCustomWordsByListId but sorted by createDate rather than by name.
   */
  @Override
  public LiveData<List<ListContentEntity>> getWordListWordsByListIdOrderByDateAdded(final int wordListId) {
    // Only the order by clause differs from the previous query; createDate is not qualified with a
    // table name, so renaming that column in either joined table would change what is sorted.
    final String _sql = "select word_lists_words.id, words.id as wordId, word_lists_words.wordListId, words.name as word, words.statusId  from word_lists_words inner join words on word_lists_words.wordId = words.id where word_lists_words.wordListId = ? order by createDate ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, wordListId);
    return new ComputableLiveData<List<ListContentEntity>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<ListContentEntity> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("word_lists_words","words") {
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
          final int _cursorIndexOfWordId = _cursor.getColumnIndexOrThrow("wordId");
          final int _cursorIndexOfWordListId = _cursor.getColumnIndexOrThrow("wordListId");
          final int _cursorIndexOfWord = _cursor.getColumnIndexOrThrow("word");
          final int _cursorIndexOfStatusId = _cursor.getColumnIndexOrThrow("statusId");
          final List<ListContentEntity> _result = new ArrayList<ListContentEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ListContentEntity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Integer _tmpWordId;
            if (_cursor.isNull(_cursorIndexOfWordId)) {
              _tmpWordId = null;
            } else {
              _tmpWordId = _cursor.getInt(_cursorIndexOfWordId);
            }
            final Integer _tmpWordListId;
            if (_cursor.isNull(_cursorIndexOfWordListId)) {
              _tmpWordListId = null;
            } else {
              _tmpWordListId = _cursor.getInt(_cursorIndexOfWordListId);
            }
            final String _tmpWord;
            _tmpWord = _cursor.getString(_cursorIndexOfWord);
            final Integer _tmpStatusId;
            if (_cursor.isNull(_cursorIndexOfStatusId)) {
              _tmpStatusId = null;
            } else {
              _tmpStatusId = _cursor.getInt(_cursorIndexOfStatusId);
            }
            _item = new ListContentEntity(_tmpId,_tmpWordId,_tmpWordListId,_tmpWord,_tmpStatusId);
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

  /**
   * Returns every word in words, each marked by whether it belongs to the given list, sorted by
   * name.
   */
  @Override
  public LiveData<List<ListContentEntity>> getAllWords(final int wordListId) {
    // The wordListId test sits in the ON clause, not in WHERE, so words outside the list still
    // appear, with word_lists_words.id and wordListId NULL; a caller can tell membership by a null
    // wordListId.
    final String _sql = "select word_lists_words.id, words.id as wordId, word_lists_words.wordListId, words.name as word, words.statusId \n" +
        "from words left join word_lists_words  on word_lists_words.wordId = words.id and word_lists_words.wordListId = ?  order by word ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, wordListId);
    return new ComputableLiveData<List<ListContentEntity>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<ListContentEntity> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("words","word_lists_words") {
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
          final int _cursorIndexOfWordId = _cursor.getColumnIndexOrThrow("wordId");
          final int _cursorIndexOfWordListId = _cursor.getColumnIndexOrThrow("wordListId");
          final int _cursorIndexOfWord = _cursor.getColumnIndexOrThrow("word");
          final int _cursorIndexOfStatusId = _cursor.getColumnIndexOrThrow("statusId");
          final List<ListContentEntity> _result = new ArrayList<ListContentEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ListContentEntity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Integer _tmpWordId;
            // wordId comes from words.id here, so it is set for every row, whether or not the word
            // is in the list.
            if (_cursor.isNull(_cursorIndexOfWordId)) {
              _tmpWordId = null;
            } else {
              _tmpWordId = _cursor.getInt(_cursorIndexOfWordId);
            }
            final Integer _tmpWordListId;
            if (_cursor.isNull(_cursorIndexOfWordListId)) {
              _tmpWordListId = null;
            } else {
              _tmpWordListId = _cursor.getInt(_cursorIndexOfWordListId);
            }
            final String _tmpWord;
            _tmpWord = _cursor.getString(_cursorIndexOfWord);
            final Integer _tmpStatusId;
            if (_cursor.isNull(_cursorIndexOfStatusId)) {
              _tmpStatusId = null;
            } else {
              _tmpStatusId = _cursor.getInt(_cursorIndexOfStatusId);
            }
            _item = new ListContentEntity(_tmpId,_tmpWordId,_tmpWordListId,_tmpWord,_tmpStatusId);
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

  /**
   * Same result as getAllWords, one row per word with membership in the given list, but sorted by
   * createDate.
   */
  @Override
  public LiveData<List<ListContentEntity>> getAllWordsOrderByDateAdded(final int wordListId) {
    final String _sql = "select word_lists_words.id, words.id as wordId, word_lists_words.wordListId, words.name as word, words.statusId \n" +
        "from words left join word_lists_words  on word_lists_words.wordId = words.id and word_lists_words.wordListId = ?  order by createDate ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, wordListId);
    return new ComputableLiveData<List<ListContentEntity>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<ListContentEntity> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("words","word_lists_words") {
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
          final int _cursorIndexOfWordId = _cursor.getColumnIndexOrThrow("wordId");
          final int _cursorIndexOfWordListId = _cursor.getColumnIndexOrThrow("wordListId");
          final int _cursorIndexOfWord = _cursor.getColumnIndexOrThrow("word");
          final int _cursorIndexOfStatusId = _cursor.getColumnIndexOrThrow("statusId");
          final List<ListContentEntity> _result = new ArrayList<ListContentEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ListContentEntity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Integer _tmpWordId;
            if (_cursor.isNull(_cursorIndexOfWordId)) {
              _tmpWordId = null;
            } else {
              _tmpWordId = _cursor.getInt(_cursorIndexOfWordId);
            }
            final Integer _tmpWordListId;
            if (_cursor.isNull(_cursorIndexOfWordListId)) {
              _tmpWordListId = null;
            } else {
              _tmpWordListId = _cursor.getInt(_cursorIndexOfWordListId);
            }
            final String _tmpWord;
            _tmpWord = _cursor.getString(_cursorIndexOfWord);
            final Integer _tmpStatusId;
            if (_cursor.isNull(_cursorIndexOfStatusId)) {
              _tmpStatusId = null;
            } else {
              _tmpStatusId = _cursor.getInt(_cursorIndexOfStatusId);
            }
            _item = new ListContentEntity(_tmpId,_tmpWordId,_tmpWordListId,_tmpWord,_tmpStatusId);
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

  /**
   * Returns every list with wordListTypeId 1, sorted by name, each flagged checked when the given
   * word is linked to it.
   */
  @Override
  public LiveData<List<CheckedItemEntity>> getCustomListsByWordId(final Integer wordId) {
    // The CASE yields 1 when the left join found a link row for this list and word and 0
    // otherwise, so each list appears once as long as at most one link row joins it.
    final String _sql = "select word_lists.id, word_lists.name,(CASE WHEN word_lists_words.id is NULL THEN  0 ELSE  1 END) as checked\n" +
        "from word_lists \n" +
        "left join word_lists_words on word_lists_words.wordlistid = word_lists.id  \n" +
        "and wordId = ? where wordListTypeId = 1  order by word_lists.name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null wordId is bound as SQL NULL; wordId = NULL is never true, so every list comes back
    // unchecked.
    if (wordId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, wordId);
    }
    return new ComputableLiveData<List<CheckedItemEntity>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<CheckedItemEntity> compute() {
        if (_observer == null) {
          // Watches word_lists as well, so adding, renaming or removing a list also refreshes the
          // result.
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
          final int _cursorIndexOfChecked = _cursor.getColumnIndexOrThrow("checked");
          final List<CheckedItemEntity> _result = new ArrayList<CheckedItemEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CheckedItemEntity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final boolean _tmpChecked;
            // checked is read as an int and any nonzero value maps to true, for example 1 gives
            // true and 0 gives false.
            _tmpChecked = _cursor.getInt(_cursorIndexOfChecked) != 0;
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

      // Releases the statement bound for the given wordId; until then every recompute reruns it
      // with the same wordId.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
