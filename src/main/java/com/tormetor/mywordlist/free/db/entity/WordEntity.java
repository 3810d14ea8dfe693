/*
 * Room entity for the "words" table, holding one user word with its notes, view counts, status
 * level, favorite flag and date stamps. The constructor normalises the input: it trims the name
 * and notes, fills in a missing creation date with the current time, and forces
 * totalViewsToMastered to 0 unless the word has a mastered date.
 */
package com.tormetor.mywordlist.free.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.util.Date;

@Entity(tableName = "words")
public class WordEntity implements Serializable {

    /**
     * Room fills this in on insert, so a new object keeps 0 until it is saved.
     */
    @PrimaryKey(autoGenerate = true)
    @NonNull
    public int id;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "favorite")
    public int favorite;

    @ColumnInfo(name = "totalViews")
    public int totalViews;

    /**
     * This is a boxed Integer so the column can hold null. The constructor itself always stores a
     * number.
     */
    @ColumnInfo(name = "totalViewsToMastered")
    public Integer totalViewsToMastered;

    @ColumnInfo(name = "notes")
    public String notes;

    /**
     * The date columns are indexed because the word-list sort orders (added, viewed, modified,
     * mastered) sort on them.
     */
    @ColumnInfo(name = "createDate", index = true)
    public Date createDate;

    @ColumnInfo(name = "updateDate", index = true)
    public Date updateDate;

    @ColumnInfo(name = "lastViewDate", index = true)
    public Date lastViewDate;

    @ColumnInfo(name = "masteredDate", index = true)
    public Date masteredDate;

    @ColumnInfo(name = "statusId", index = true)
    public int statusId;

    @ColumnInfo(name = "spacedRepLevel", index = true)
    public Integer spacedRepLevel;

    @ColumnInfo(name = "spacedRepDueDate", index = true)
    public Date spacedRepDueDate;

    public WordEntity(String wordName, String wordNotes, Date createDate, Date updateDate, Date lastViewDate,
                      Date masteredDate, int totalViews, Integer totalViewsToMastered, int favorite, int statusId) {
        // The name must not be null, because trim() would throw. Leading and trailing spaces are
        // dropped, so " cat " is stored as "cat".
        this.name = wordName.trim();
        // Null notes stay null rather than becoming an empty string.
        if (wordNotes != null)
            this.notes = wordNotes.trim();
        // Creation time defaults to now when the caller gives none.
        if (createDate == null)
            this.createDate = new Date();
        else
            this.createDate = createDate;
        this.updateDate = updateDate;
        this.lastViewDate = lastViewDate;
        this.masteredDate = masteredDate;
        this.favorite = favorite;
        this.statusId = statusId;
        this.totalViews = totalViews;
        // A count to mastery only counts once the word has been mastered. For example,
        // masteredDate=null with totalViewsToMastered=7 stores 0, and a mastered date with null
        // stores 0 as well.
        if (masteredDate == null)
            this.totalViewsToMastered = 0;
        else {
            if (totalViewsToMastered == null)
                this.totalViewsToMastered = 0;
            else
                this.totalViewsToMastered = totalViewsToMastered;
        }
    }
}
