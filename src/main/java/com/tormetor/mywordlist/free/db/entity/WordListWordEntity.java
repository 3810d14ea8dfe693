/*
 * Room entity for the join table that links a word list to a word by id. The word text is kept
 * only in memory and is not saved as a column.
 */
package com.tormetor.mywordlist.free.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "word_lists_words")
public class WordListWordEntity {
    @PrimaryKey(autoGenerate = true)
    @NonNull
    public int id;

    @ColumnInfo(name = "wordListId", index = true)
    public int wordListId;

    @ColumnInfo(name = "wordId", index = true)
    public Integer wordId;

    @Ignore
    public String word;

    public WordListWordEntity(int wordListId, Integer wordId, String word) {
        this.wordListId = wordListId;
        this.wordId = wordId;
        this.word = word;
    }

    /**
     * This two-argument constructor builds a link with no word text attached.
     */
    public WordListWordEntity(int wordListId, Integer wordId) {
        this.wordListId = wordListId;
        this.wordId = wordId;
        this.word = null;
    }

}
