/*
 * A mutable recharge choice with int amounts; state marks the chosen entry and text holds its
 * label, and every field has a setter, so a list of choices can be built and toggled in place.
 */
package com.sylania.data.model.pay;

/**
 * A recharge choice: pay cash_money, get give_money on top (both in fen).
 */
public class PayTextModel {
    private int cash_money;
    /**
     * Cash 10000 with give 2000 means paying 100.00 yuan and getting 20.00 yuan more.
     */
    private int give_money;
    /** "1" when chosen. */
    private String state;
    private String text;

    public int getCash_money() {
        return cash_money;
    }

    public void setCash_money(int cash_money) {
        this.cash_money = cash_money;
    }

    public int getGive_money() {
        return give_money;
    }

    public void setGive_money(int give_money) {
        this.give_money = give_money;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
