/*
 * Copies a WordEntity into short-named fields of a Serializable record, trimming text and filling
 * defaults for a missing create date and mastered view count. The constructor does not set d, fr
 * or ff.
 */
package com.tormetor.mywordlist.free.db.entity;

import java.io.Serializable;
import java.util.Date;

public class FirebaseWordEntity implements Serializable {
    public String w; // wordEntity.name
    public String n; // wordEntity.notes
    public Date cd; // wordEntity.createDate
    public Date ud;
    public Date ld;
    public Date md;
    public int d;
    public int f; // wordEntity.favorite
    public int s; // wordEntity.statusId
    public int t; // wordEntity.totalViews
    public Integer tm; // wordEntity.totalViewsToMastered
    public Integer fr;
    public Integer ff;

    public FirebaseWordEntity(WordEntity wordEntity) {
        // name is trimmed with no null check, so wordEntity.name must be non-null.
        this.w = wordEntity.name.trim();
        if (wordEntity.notes != null)
            this.n = wordEntity.notes.trim();
        // A missing createDate is replaced by the current time at copy.
        if (wordEntity.createDate == null)
            this.cd = new Date();
        else
            this.cd = wordEntity.createDate;
        this.ud = wordEntity.updateDate;
        this.ld = wordEntity.lastViewDate;
        this.md = wordEntity.masteredDate;
        this.f = wordEntity.favorite;
        this.s = wordEntity.statusId;
        this.t = wordEntity.totalViews;
        // tm keeps the stored count only when both masteredDate and totalViewsToMastered are set;
        // for example, mastered after 12 views gives 12, while no masteredDate gives 0 even if a
        // count exists.
        if (wordEntity.masteredDate == null)
            this.tm = 0;
        else if (wordEntity.totalViewsToMastered == null)
            this.tm = 0;
        else
            this.tm = wordEntity.totalViewsToMastered;
    }
}
