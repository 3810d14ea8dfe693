/*
 * Ties a word, by wordId and text, to a wordListId with its statusId; every field but id is a
 * boxed or reference type that may be null, and the constructor sets all five.
 */
package com.tormetor.mywordlist.free.db.entity;

public class ListContentEntity {
    public int id;
    public Integer wordId;
    public Integer wordListId;
    public String word;
    public Integer statusId;

    public ListContentEntity(int id, Integer wordId, Integer wordListId, String word, Integer statusId) {
        this.id = id;
        this.wordId = wordId;
        this.wordListId = wordListId;
        this.word = word;
        this.statusId = statusId;
    }
}
