/*
 * A mutable holder of one reservation's fields, all plain strings; OrderListAdapter shows the
 * name, number, time and money as they are and maps state to a status name.
 */
package com.sylania.data.model.booking;

/**
 * One seat reservation in the order list.
 */
public class OrderModel {
    /**
     * Only icafeName is shown in the list; icafe travels with the order but isn't displayed there.
     */
    private String icafe;
    private String icafeName;
    /**
     * A ready-made string that the list sets as it is, with no unit conversion or formatting.
     */
    private String orderMoney;
    private String orderNumber;
    private String orderTime;
    /** Order status; "0", "1" and "6" can still be cancelled. */
    private String state;

    public String getIcafe() {
        return icafe;
    }

    public void setIcafe(String icafe) {
        this.icafe = icafe;
    }

    public String getIcafeName() {
        return icafeName;
    }

    public void setIcafeName(String icafeName) {
        this.icafeName = icafeName;
    }

    public String getOrderMoney() {
        return orderMoney;
    }

    public void setOrderMoney(String orderMoney) {
        this.orderMoney = orderMoney;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
