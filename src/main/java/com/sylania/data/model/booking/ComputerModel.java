package com.sylania.data.model.booking;

import java.io.Serializable;

/**
 * One machine of a netbar: a row of the machine list, or a seat drawn on the seat map.
 * Serializable because the chosen seats go to SeatsDetailActivity in an Intent.
 */
public class ComputerModel implements Serializable {
    /** View id of the seat on the map. */
    private int id;
    private String seat;
    /** Seat label. */
    private String number;
    private String area;
    private String scene_id;
    private int discount;
    /** "0" busy, "1" free, "2" chosen; busy until the machine states say otherwise. */
    private String state = "0";
    /** "1" when reserved. */
    private String reserve_status;
    /** true while someone is logged in on it. */
    private boolean blogin;
    private double x;
    private double y;
    private double width;
    private double hight;
    private int angle;
    private double scaleX;
    private double scaleY;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSeat() {
        return seat;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getScene_id() {
        return scene_id;
    }

    public void setScene_id(String scene_id) {
        this.scene_id = scene_id;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getReserve_status() {
        return reserve_status;
    }

    public boolean isBlogin() {
        return blogin;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHight() {
        return hight;
    }

    public void setHight(double hight) {
        this.hight = hight;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public double getScaleX() {
        return scaleX;
    }

    public void setScaleX(double scaleX) {
        this.scaleX = scaleX;
    }

    public double getScaleY() {
        return scaleY;
    }

    public void setScaleY(double scaleY) {
        this.scaleY = scaleY;
    }
}
