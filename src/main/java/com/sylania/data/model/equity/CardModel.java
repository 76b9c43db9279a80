/*
 * Carries one card's identifier strings, display strings and two int values, filled and read only
 * through getter and setter pairs with no logic between them.
 */
package com.sylania.data.model.equity;

public class CardModel {
    String ecid;
    String salesn;
    String stm;
    String name;
    String photo;
    String icafe;
    /**
     * net and discount default to 0, so a card whose values were never set cannot be told apart
     * from one set to 0.
     */
    int net;
    int discount;
    /**
     * netbarName uses camel case, unlike the other fields here and unlike the netbar_name field of
     * EquityCardModel, so the two do not match by name.
     */
    String netbarName;

    public String getNetbarName() {
        return netbarName;
    }

    public void setNetbarName(String netbarName) {
        this.netbarName = netbarName;
    }

    public String getEcid() {
        return ecid;
    }

    public void setEcid(String ecid) {
        this.ecid = ecid;
    }

    public String getSalesn() {
        return salesn;
    }

    public void setSalesn(String salesn) {
        this.salesn = salesn;
    }

    public String getStm() {
        return stm;
    }

    public void setStm(String stm) {
        this.stm = stm;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getIcafe() {
        return icafe;
    }

    public void setIcafe(String icafe) {
        this.icafe = icafe;
    }

    public int getNet() {
        return net;
    }

    public void setNet(int net) {
        this.net = net;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }
}
