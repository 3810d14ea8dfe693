package com.tormetor.mywordlist.free.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;

import com.tormetor.mywordlist.free.db.entity.StringValuePairEntity;

import java.util.List;

/**
 * Finds the saved words in a list of text tokens, directly or through their inflected forms
 * (inflections maps each form to its base word). Each row is the token as matched (name) with the
 * saved word's level (value). The second list holds levels to leave out.
 */
@Dao
public interface InflectionDao {

    /**
     * The union drops duplicate rows, so a token that is both a saved word and a form of it comes
     * back once. A token that is a form of two saved words with different levels comes back twice,
     * once per level. An empty words list matches nothing.
     */
    @Query("select inflections.form as name, words.statusId as value from inflections " +
            "join words on words.name = inflections.word where inflections.form in (:words) " +
            "union select words.name, words.statusId from words where words.name in (:words)")
    List<StringValuePairEntity> findWordsInList(List<String> words);

    /**
     * Both branches apply the exclusion. An empty exclusion list leaves every level in.
     */
    @Query("select inflections.form as name, words.statusId as value from inflections " +
            "join words on words.name = inflections.word where inflections.form in (:words) " +
            "and words.statusId not in (:excludedStatusIds) " +
            "union select words.name, words.statusId from words where words.name in (:words) " +
            "and words.statusId not in (:excludedStatusIds)")
    List<StringValuePairEntity> findWordsInList(List<String> words, List<Integer> excludedStatusIds);

    /**
     * The result is recomputed whenever words or inflections change.
     */
    @Query("select inflections.form as name, words.statusId as value from inflections " +
            "join words on words.name = inflections.word where inflections.form in (:words) " +
            "union select words.name, words.statusId from words where words.name in (:words)")
    LiveData<List<StringValuePairEntity>> findWordsInListLiveData(List<String> words);

    @Query("select inflections.form as name, words.statusId as value from inflections " +
            "join words on words.name = inflections.word where inflections.form in (:words) " +
            "and words.statusId not in (:excludedStatusIds) " +
            "union select words.name, words.statusId from words where words.name in (:words) " +
            "and words.statusId not in (:excludedStatusIds)")
    LiveData<List<StringValuePairEntity>> findWordsInListLiveData(List<String> words, List<Integer> excludedStatusIds);

    /**
     * A null baseWord matches no rows, because word = NULL is never true.
     */
    @Query("select form from inflections where word = :baseWord")
    List<String> getInflectionsList(String baseWord);
}
