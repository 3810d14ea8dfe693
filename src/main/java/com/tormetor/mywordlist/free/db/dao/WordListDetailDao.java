/*
 * Declares a Room DAO that reads the word lists of one type, each with its count of
 * word_lists_words rows, as LiveData ordered by name.
 */
package com.tormetor.mywordlist.free.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;

import java.util.Date;
import java.util.List;

@Dao
public interface WordListDetailDao {
    /**
     * t2 counts entries per wordListId and is left-joined in, so a list with 3 entries gets
     * totalWords 3, and one with none gets NULL, which COALESCE turns into 0.
     */
    @Query("select word_lists.id, name, wordListTypeId, createDate, updateDate, " +
            "COALESCE(totalWords,0) as totalWords from word_lists left join\n" +
            "(\n" +
            "select id, wordListId, totalWords from \n" +
            "(\n" +
            "select word_lists.id \n" +
            "from word_lists left join word_lists_words on word_lists_words.wordListId = word_lists.id\n" +
            " group by word_lists.id\n" +
            ") t1 \n" +
            "left join \n" +
            "(select wordListId, count(*) as totalWords from word_lists_words group by wordListId) t2\n" +
            "on t1.id = t2.wordlistId\n" +
            ") t3\n" +
            "on word_lists.id = t3.id where wordListTypeId = :wordListTypeId order by name; ")
    LiveData<List<WordListDetail>> getWordListsDetailLiveData(int wordListTypeId);
    /**
     * Filled from the query's columns; field names must match the selected aliases.
     */
    class WordListDetail {
        public int id;
        // The name of the word list.
        public String name;
        public int wordListTypeId;
        public Date createDate;
        public Date updateDate;
        public Integer totalWords;
    }
}
