/*
 * Reads a report of all words, each with the names of the lists holding it, into WordDictWord, a
 * plain holder that RawDao and WordDao queries also fill.
 */
package com.tormetor.mywordlist.free.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.Date;
import java.util.List;

@Dao
public interface WordDictWordDao {

    /**
     * The LEFT JOINs keep words that belong to no list, and group_concat yields NULL listNames for
     * them; a word in two lists gets both names joined by a comma, such as 'Verbs,Travel'.
     * Ordering on words.name is case-sensitive.
     */
    @Query("  select words.id, words.name, words.notes, words.createDate, words.updateDate, " +
            " words.lastViewDate, words.masteredDate, words.totalViews,  " +
            " words.totalViewsToMastered, words.favorite, words.statusId, " +
            " group_concat(word_lists.name) as listNames from words  " +
            " left join word_lists_words on word_lists_words.wordid = words.id " +
            " left join word_lists on word_lists_words.wordListId = word_lists.id  " +
            " group by words.id, words.name, words.notes, words.createDate, words.updateDate, " +
            " words.lastViewDate, words.masteredDate, words.totalViews,  " +
            " words.totalViewsToMastered, words.favorite, words.statusId  " +
            " order by words.name ")
    List<WordDictWord> getReportWordsDetails();


    /**
     * Query code assigns each column straight into these public fields; the counters are boxed
     * Integer, so an SQL NULL can stay null.
     */
    public class WordDictWord  {
        public int id;
        public String name;
        public String notes;
        public Date createDate;
        public Date updateDate;
        public Date lastViewDate;
        public Date masteredDate;
        public Integer totalViews;
        public Integer totalViewsToMastered;
        public Integer favorite;
        public Integer statusId;
        public String listNames;
    }
}
