/*
 * Describes one benefit entry with five int values, a name, an image string and an index. It also
 * marks itself as an item for a multi-type list adapter from com.chad.library.
 */
package com.sylania.data.model.equity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class EquityModel implements MultiItemEntity {
    //生日，夜晚，饮料，折扣，费用
    private int birthday;
    private int night;
    private int drink;
    private int discount;
    private int fee;
    private String equity_name;
    private String equity_image_url;
    /**
     * index is set only by the eight-argument constructor or setIndex, and stays 0 for objects
     * made with the no-argument constructor.
     */
    private int index;

    public String getEquity_image_url() {
        return equity_image_url;
    }

    public void setEquity_image_url(String equity_image_url) {
        this.equity_image_url = equity_image_url;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The five int arguments share one type, so swapping any two compiles and stores values under
     * the wrong names; pass them in declaration order.
     */
    public EquityModel(int birthday, int night, int drink, int discount, int fee, String equity_name, String equity_image_url, int index) {
        this.birthday = birthday;
        this.night = night;
        this.drink = drink;
        this.discount = discount;
        this.fee = fee;
        this.equity_name = equity_name;
        this.equity_image_url = equity_image_url;
        this.index = index;
    }

    public EquityModel() {

    }

    public int getNight() {
        return night;
    }

    public void setNight(int night) {
        this.night = night;
    }

    public int getDrink() {
        return drink;
    }

    public void setDrink(int drink) {
        this.drink = drink;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getFee() {
        return fee;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public String getEquity_name() {
        return equity_name;
    }

    public void setEquity_name(String equity_name) {
        this.equity_name = equity_name;
    }


    public int getBirthday() {
        return birthday;
    }

    public void setBirthday(int birthday) {
        this.birthday = birthday;
    }

    /**
     * Always returns 1, whatever the fields hold, so every EquityModel reports the same item type
     * to the adapter.
     */
    @Override
    public int getItemType() {
        return 1;
    }
}
