package com.tormetor.mywordlist.free.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A word group: wordListTypeId 1 is one of the user's groups, 2 a predefined study list.
 */
@Entity(tableName = "word_lists")
public class WordListEntity {

    /**
     * A new entity left at id 0 gets its id from the database on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @NonNull
    public int id;

    @ColumnInfo(name = "name", index = true)
    public String name;

    @ColumnInfo(name = "wordListTypeId")
    public int wordListTypeId;

    /**
     * Date columns are storable only through a type converter registered on the database.
     */
    @ColumnInfo(name = "createDate")
    public Date createDate;

    @ColumnInfo(name = "updateDate")
    public Date updateDate;

    /**
     * id is not a constructor argument, so Room sets the field after it builds an entity from a
     * row.
     */
    public WordListEntity(String name, int wordListTypeId, Date createDate, Date updateDate) {
        this.name = name;
        this.wordListTypeId = wordListTypeId;
        this.createDate = createDate;
        this.updateDate = updateDate;
    }

    public String getName() {
        return name;
    }
}
