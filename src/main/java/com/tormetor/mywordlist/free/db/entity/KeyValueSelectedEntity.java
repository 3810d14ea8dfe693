package com.tormetor.mywordlist.free.db.entity;

import java.io.Serializable;

/**
 * An id and name with a selection flag. Serializable because FlashcardSettings carries it in an
 * Intent.
 */
public class KeyValueSelectedEntity implements Serializable {
    public int id;
    public String name;
    /**
     * The selection is part of the serialized state, so a choice made on one screen arrives with
     * the Intent.
     */
    private boolean selected;

    public KeyValueSelectedEntity(int id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
