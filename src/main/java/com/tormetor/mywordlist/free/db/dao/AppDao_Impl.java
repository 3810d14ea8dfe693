/*
 * Wraps each @Transaction rule of AppDao by calling the inherited body between beginTransaction
 * and endTransaction, and marks success only after the body returns. AppDao's rules call one
 * another, for example addWordWithWordListId calls createWord and addWordToList. Those calls reach
 * the overrides here and open transactions nested in the caller's. Under Android's nested
 * transaction rules, they commit only with the outermost one. getRegularWordForm and
 * getDictRegularWordForm are not overridden and run without their own transaction.
 */
package com.tormetor.mywordlist.free.db.dao;

import com.tormetor.mywordlist.free.db.AppDatabase;
import com.tormetor.mywordlist.free.db.entity.TempDictWordEntity;
import com.tormetor.mywordlist.free.db.entity.WordEntity;

import java.util.Date;

/**
 * Runs each @Transaction rule of AppDao in one transaction: everything it writes is kept, or
 * nothing when it throws.
 */
public final class AppDao_Impl extends AppDao {
  /**
   * The same database that super keeps in its private field, held again here for the transaction
   * calls.
   */
  private final AppDatabase __db;

  public AppDao_Impl(AppDatabase __db) {
    super(__db);
    this.__db = __db;
  }

  @Override
  public int createWord(final WordEntity word) {
    __db.beginTransaction();
    try {
      final int _result = super.createWord(word);
      // This is reached only when super returns. If it throws, the success mark is skipped.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on every exit, after the return value is computed. It commits when the transaction
      // was marked successful and rolls back otherwise.
      __db.endTransaction();
    }
  }

  @Override
  public int addWordWithWordListId(final WordEntity word, final int wordListId) {
    __db.beginTransaction();
    try {
      // If putting the word in the group fails, a word newly saved by createWord is rolled back
      // with it.
      final int _result = super.addWordWithWordListId(word, wordListId);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int importWord(final String[] row, final int indexId, final int indexName, final int indexCreateDate, final int indexUpdateDate, final int indexLastViewDate, final int indexMasteredDate, final int indexTotalViews, final int indexTotalViewsToMastered, final int indexFavorite, final int indexStatusId, final int indexNotes, final int indexListNames) {
    __db.beginTransaction();
    try {
      // A row that throws, such as one with an empty name, leaves nothing behind, including any
      // groups created for it. Each call commits on its own.
      final int _result = super.importWord(row, indexId, indexName, indexCreateDate, indexUpdateDate, indexLastViewDate, indexMasteredDate, indexTotalViews, indexTotalViewsToMastered, indexFavorite, indexStatusId, indexNotes, indexListNames);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long addWordToList(final int wordListId, final int wordId) {
    __db.beginTransaction();
    try {
      // The two cases that return 0 write nothing, but they still commit normally.
      final long _result = super.addWordToList(wordListId, wordId);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeListFromWord(final int wordListId, final int wordId) {
    __db.beginTransaction();
    try {
      super.removeListFromWord(wordListId, wordId);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateWordComplete(final WordEntity word) {
    __db.beginTransaction();
    try {
      // The stored views are read and the word is written in one transaction, so no other write
      // can come between the read and the write.
      super.updateWordComplete(word);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Date updateWordSpacedRep(final WordEntity word, final Integer level) {
    __db.beginTransaction();
    try {
      // Reads the stored views and writes the new date together, as updateWordComplete does.
      final Date _result = super.updateWordSpacedRep(word, level);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteWord(final WordEntity word) {
    __db.beginTransaction();
    try {
      // The word's links and the word are deleted together, so neither can remain without the
      // other.
      super.deleteWord(word);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteWordsUserData() {
    __db.beginTransaction();
    try {
      super.deleteWordsUserData();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeAllWordsFromWordList(final int wordListId) {
    __db.beginTransaction();
    try {
      // The three deletes commit together, or none of them take effect.
      super.removeAllWordsFromWordList(wordListId);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removePredefinedList(final int wordListId) {
    __db.beginTransaction();
    try {
      super.removePredefinedList(wordListId);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteWordListsWords(final int id) {
    __db.beginTransaction();
    try {
      super.deleteWordListsWords(id);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void createCustomList(final int sourceListId, final String name) {
    __db.beginTransaction();
    try {
      // The new group and every word copied into it commit together, so a failure partway leaves
      // no half-filled group.
      super.createCustomList(sourceListId, name);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void addTempWordToDictionary(final TempDictWordEntity word) {
    __db.beginTransaction();
    try {
      // One insert per transaction, so staging many words commits once per call.
      super.addTempWordToDictionary(word);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void addWordsToDictionaryFromTempTable() {
    __db.beginTransaction();
    try {
      // The staging table is emptied only in the same commit that copies its words across.
      super.addWordsToDictionaryFromTempTable();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
