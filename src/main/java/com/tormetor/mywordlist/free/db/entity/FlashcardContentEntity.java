/*
 * Serializable holder of a flashcard content id and name; they start as 0 and null.
 */
package com.tormetor.mywordlist.free.db.entity;

import java.io.Serializable;

public class FlashcardContentEntity implements Serializable {
    public int id;
    public String name;
}
