package com.tormetor.mywordlist.free.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A dictionary headword; freq is its frequency rank, lower is more common.
 */
@Entity(tableName = "dict_words")
public class DictWordEntity {

    @PrimaryKey(autoGenerate = true)
    @NonNull
    public int id;

    /**
     * The index speeds lookups and joins on name but does not make names unique.
     */
    @ColumnInfo(name = "name", index = true)
    public String name;

    @ColumnInfo(name = "freq")
    public int freq;
}
