/*
 * Room entity for the "word_translations" table, storing a translation as raw bytes keyed by word
 * name and language code. The constructor trims the name before storing it.
 */
package com.tormetor.mywordlist.free.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * The unique index allows only one row per (name, languageCode) pair. Inserting a second row for
 * the same pair breaks the constraint unless the insert is set to replace or ignore.
 */
@Entity(tableName = "word_translations", indices = {@Index(value = {"name", "languageCode"}, unique = true)})
public class WordTranslationEntity implements Serializable {

    @PrimaryKey(autoGenerate = true)
    @NonNull
    public int id;

    @ColumnInfo(name = "name", index = true)
    public String name;

    @ColumnInfo(name = "languageCode")
    public String languageCode;

    @ColumnInfo(name = "translation")
    public byte[] translation;

    public WordTranslationEntity(String wordName, String languageCode, byte[] translation) {
        // Trimming here means " cat" and "cat" count as the same name for the unique index. A null
        // name throws.
        this.name = wordName.trim();
        this.languageCode = languageCode;
        this.translation = translation;
    }
}
