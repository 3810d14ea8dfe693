/*
 * Holds a dictionary entry's id, name and freq plus a statusId and wordId that, being Integer, may
 * be null, unlike the primitive id and freq.
 */
package com.tormetor.mywordlist.free.db.entity;

public class DictWordExtraEntity {
    public int id;
    public String name;
    public int freq;
    public Integer statusId;
    public Integer wordId;

    public DictWordExtraEntity(int id, String name, int freq, Integer statusId, Integer wordId) {
        this.id = id;
        this.name = name;
        this.freq = freq;
        this.statusId = statusId;
        this.wordId = wordId;
    }
}
