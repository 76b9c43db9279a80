package com.sylania.data.model.booking;

import java.io.Serializable;
import java.util.List;

/**
 * A seating area (scene) of a netbar.
 * Serializable because the chosen scenes go to SeatsDetailActivity in an Intent.
 */
public class SceneModel implements Serializable {
    private String area;
    private String scene_type;
    private String type;
    private String note;
    /** Percent of the full price; 100 means no discount. */
    private int discount;
    private int count;
    private int number;
    private int maxNumber;
    private boolean showNumber;
    /** Seat names of the machines in the area. */
    private List<String> machines;

    public String getArea() {
        return area;
    }

    public String getScene_type() {
        return scene_type;
    }

    public void setScene_type(String scene_type) {
        this.scene_type = scene_type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getDiscount() {
        return discount;
    }

    public int getCount() {
        return count;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getMaxNumber() {
        return maxNumber;
    }

    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
    }

    public boolean isShowNumber() {
        return showNumber;
    }

    public void setShowNumber(boolean showNumber) {
        this.showNumber = showNumber;
    }

    public List<String> getMachines() {
        return machines;
    }
}
