/*
 * Pairs a word with its definition text in two public fields set by the constructor.
 */
package com.tormetor.mywordlist.free.db.entity;

public class WordDefinitionEntity {
    public String word;
    public String definition;

    public WordDefinitionEntity(String word, String definition) {
        this.word = word;
        this.definition = definition;
    }
}
