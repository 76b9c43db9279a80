/*
 * Holds five int values reached through the vocherConfig field of both VocherCardModel and
 * VocherModel. Each value starts at 0 and changes only through its setter, which applies no
 * checks.
 */
package com.sylania.data.model.equity;

public class VocherConfig {

    int give;
    int discount;
    int cash;
    int principal;
    int hour;
    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getPrincipal() {
        return principal;
    }

    public void setPrincipal(int principal) {
        this.principal = principal;
    }

    public int getGive() {
        return give;
    }

    public void setGive(int give) {
        this.give = give;
    }

    public int getCash() {
        return cash;
    }

    public void setCash(int cash) {
        this.cash = cash;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }
}
