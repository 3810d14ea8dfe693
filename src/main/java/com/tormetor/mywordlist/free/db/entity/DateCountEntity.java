/*
 * Mutable holder for one yearMonth key with four int totals (created, learning, advanced,
 * mastered), all set together by the constructor and open to change through public fields.
 */
package com.tormetor.mywordlist.free.db.entity;

public class DateCountEntity {
    public String yearMonth;
    public int totalCountCreated;
    public int totalCountLearning;
    public int totalCountAdvanced;
    public int totalCountMastered;

    public DateCountEntity(String yearMonth, int totalCountCreated, int totalCountLearning, int totalCountAdvanced, int totalCountMastered) {
        this.yearMonth = yearMonth;
        this.totalCountCreated = totalCountCreated;
        this.totalCountLearning = totalCountLearning;
        this.totalCountAdvanced = totalCountAdvanced;
        this.totalCountMastered = totalCountMastered;
    }
}
