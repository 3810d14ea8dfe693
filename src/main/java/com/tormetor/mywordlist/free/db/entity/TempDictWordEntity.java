package com.tormetor.mywordlist.free.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A downloaded dictionary word waiting in temp_dict_words before it is merged into dict_words.
 */
@Entity(tableName = "temp_dict_words")
public class TempDictWordEntity {

    @PrimaryKey(autoGenerate = true)
    @NonNull
    public int id;

    @ColumnInfo(name = "name", index = true)
    public String name;

    @ColumnInfo(name = "freq")
    public int freq;

    /**
     * The id stays 0, which autoGenerate treats as unset, so each insert gets a new id.
     */
    public TempDictWordEntity(String name, int freq) {
        this.name = name;
        this.freq = freq;
    }
}
