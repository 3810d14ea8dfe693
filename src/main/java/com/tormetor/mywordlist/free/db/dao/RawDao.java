/*
 * Room runs each method's SupportSQLiteQuery as given, so the caller's SQL must select columns
 * that fit the return type. The two LiveData methods name WordEntity as observed, so they rerun
 * when its table changes. The other methods read once and return.
 */
package com.tormetor.mywordlist.free.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.RawQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.tormetor.mywordlist.free.db.entity.WordEntity;

import java.util.List;

/**
 * Queries whose SQL is built at run time by the search, flashcard and report screens.
 */
@Dao
public interface RawDao {

    @RawQuery(observedEntities = WordEntity.class)
    LiveData<List<WordEntity>> getWords(SupportSQLiteQuery query);

    @RawQuery
    List<WordEntity> getFlashcards(SupportSQLiteQuery query);

    @RawQuery
    List<WordDictWordDao.WordDictWord> getWordsForReport(SupportSQLiteQuery query);

    @RawQuery
    List<String> getWordsForReportWordsOnly(SupportSQLiteQuery query);

    @RawQuery(observedEntities = WordEntity.class)
    LiveData<List<WordEntity>> getFlashcardsLiveData(SupportSQLiteQuery query);

    @RawQuery
    boolean insertTempWordsInDictionary(SupportSQLiteQuery query);
}
