/*
 * Pairs a word with a createDate; the constructor leaves id at 0 until it is assigned.
 */
package com.tormetor.mywordlist.free.db.entity;

import java.util.Date;

public class HistoryEntity {
    public int id;
    public String word;
    public Date createDate;

    public HistoryEntity(String word, Date createDate) {
        this.word = word;
        this.createDate = createDate;
    }
}
