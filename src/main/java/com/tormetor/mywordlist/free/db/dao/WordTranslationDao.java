/*
 * Declares Room DAO operations that store, look up and prune translations keyed by word and
 * languageId.
 */
package com.tormetor.mywordlist.free.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.tormetor.mywordlist.free.db.entity.WordTranslationEntity;

import java.util.List;

@Dao
public interface WordTranslationDao {
    /**
     * REPLACE overwrites a row that conflicts on a unique key instead of failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long addWordTranslation(WordTranslationEntity wordTranslationEntity);
    @Query("select * from word_translations where word = :word and languageId = :languageId")
    WordTranslationEntity getWordTranslation(String word, String languageId);
    @Query("select * from words where word not in (select word from word_translations where languageId = :languageId)")
    List<String> getWordsWithNoTranslation(String languageId);
    @Query("delete from word_translations")
    void deleteAllWordTranslations();
    /**
     * Drops translations whose word no longer exists in the words table.
     */
    @Query("delete from word_translations where word not in (select word from words)")
    void deleteMissingWordTranslations();
    @Query("delete from word_translations where word = :word")
    void deleteWordTranslation(String word);
}
