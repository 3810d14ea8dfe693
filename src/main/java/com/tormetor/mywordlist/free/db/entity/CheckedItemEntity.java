package com.tormetor.mywordlist.free.db.entity;

/**
 * A group name with a check mark, for check lists and chips.
 */
public class CheckedItemEntity {
    public int id;
    public String name;
    private boolean checked;

    /**
     * The argument order is id, checked, name, unlike KeyValueSelectedEntity, which takes its flag
     * last.
     */
    public CheckedItemEntity(int id, boolean checked, String name) {
        this.id = id;
        this.checked = checked;
        this.name = name;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getName() {
        return name;
    }
}
