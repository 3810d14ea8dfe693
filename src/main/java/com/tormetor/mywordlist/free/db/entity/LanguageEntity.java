package com.tormetor.mywordlist.free.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A translation language, e.g. name "Spanish" with code "es".
 */
@Entity(tableName = "languages")
public class LanguageEntity {

    /**
     * Under autoGenerate, an id of 0 counts as unset and is replaced on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @NonNull
    public int id;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "code")
    public String code;

    /**
     * The id is not a parameter; the DAO sets it after construction when reading rows.
     */
    public LanguageEntity(String name, String code) {
        this.name = name;
        this.code = code;
    }

    // Spinners backed by an ArrayAdapter show this text.
    @NonNull
    @Override
    public String toString() {
        return name;
    }
}
