package com.tormetor.mywordlist.free.db.entity;

/**
 * A word form found in a text (name) with the level of the saved word it belongs to (value).
 */
public class StringValuePairEntity {
    /**
     * Both fields are final and are set only by the constructor.
     */
    private final String name;
    private final int value;

    public StringValuePairEntity(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
