package com.tormetor.mywordlist.free.db.entity;

/**
 * An id with its display name.
 */
public class KeyValueEntity {
    public int id;
    public String name;

    /**
     * Nothing here checks name for null.
     */
    public KeyValueEntity(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
