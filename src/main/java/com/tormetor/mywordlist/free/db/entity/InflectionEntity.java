/*
 * Pairs a form with its word, both set once in the constructor and read through getters; only id
 * is public and writable, starting at 0.
 */
package com.tormetor.mywordlist.free.db.entity;

public class InflectionEntity {
    public int id;
    private String form;
    private String word;

    public InflectionEntity(String form, String word) {
        this.form = form;
        this.word = word;
    }

    public String getForm() {
        return this.form;
    }

    public String getWord() {
        return this.word;
    }
}
