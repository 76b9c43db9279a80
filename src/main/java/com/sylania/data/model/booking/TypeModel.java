/*
 * A mutable holder pairing an int type_id with its display name, plus a select flag that has its
 * own setter, so the chosen state can be changed in place.
 */
package com.sylania.data.model.booking;

/**
 * A machine type tab on the seat screen.
 */
public class TypeModel {
    private int type_id;
    private String type_name;
    /**
     * False by default, so no tab starts selected until one is set.
     */
    private boolean select;

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
