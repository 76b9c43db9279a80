/*
 * Describes a card with package-private fields for its identifiers, counts and settings, plus
 * private fields for a name, extra text, a list of EquityModel entries and an index. The
 * three-argument constructor fills only the private name, text and list. The no-argument one
 * leaves everything at its default, so the remaining fields come in through setters.
 */
package com.sylania.data.model.equity;

import java.util.ArrayList;

/**
 * 权益卡model
 */
public class EquityCardModel {
    String ecid;
    String icafe;
    String name;
    String photo;
    /**
     * The int fields from sale to status all start at 0 and are never checked or derived from one
     * another; for example, total is not computed from sale.
     */
    int sale;
    int total;
    int net;
    int discount;
    int expdays;
    int ecomm;
    int mcomm;
    int status;
    String updatetm;
    private String netbar_name;
    private String more_text;
    private ArrayList<EquityModel> equityModels;


    /**
     * Sets only equityModels, netbar_name and more_text; ecid, name, the int fields and index keep
     * their defaults (null or 0) until their setters run.
     */
    public EquityCardModel(ArrayList<EquityModel> equityModels, String netbar_name, String more_text) {
        this.equityModels = equityModels;
        this.netbar_name = netbar_name;
        this.more_text = more_text;
    }

    public EquityCardModel() {

    }

    /**
     * Returns the stored list itself rather than a copy, so adding or removing EquityModel entries
     * through it changes this card.
     */
    public ArrayList<EquityModel> getEquityModels() {
        return equityModels;
    }

    public void setEquityModels(ArrayList<EquityModel> equityModels) {
        this.equityModels = equityModels;
    }

    public String getNetbar_name() {
        return netbar_name;
    }

    public void setNetbar_name(String netbar_name) {
        this.netbar_name = netbar_name;
    }

    public String getMore_text() {
        return more_text;
    }

    public void setMore_text(String more_text) {
        this.more_text = more_text;
    }

    /**
     * index is declared here among the accessors but is an ordinary private field: it defaults to
     * 0 and no constructor sets it.
     */
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getIcafe() {
        return icafe;
    }

    public void setIcafe(String icafe) {
        this.icafe = icafe;
    }

    public String getEcid() {
        return ecid;
    }

    public void setEcid(String ecid) {
        this.ecid = ecid;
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

    public int getSale() {
        return sale;
    }

    public void setSale(int sale) {
        this.sale = sale;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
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

    public int getExpdays() {
        return expdays;
    }

    public void setExpdays(int expdays) {
        this.expdays = expdays;
    }

    public int getEcomm() {
        return ecomm;
    }

    public void setEcomm(int ecomm) {
        this.ecomm = ecomm;
    }

    public int getMcomm() {
        return mcomm;
    }

    public void setMcomm(int mcomm) {
        this.mcomm = mcomm;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUpdatetm() {
        return updatetm;
    }

    public void setUpdatetm(String updatetm) {
        this.updatetm = updatetm;
    }
}
