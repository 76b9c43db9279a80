/*
 * Carries one recharge payment's ids, payer details and amounts as strings, all given to the
 * constructor, while pay_info is added later as a JSONObject. Only out_trade_no, trade_no,
 * payType, gmtPayment, payMoney, give and pay_info can be replaced after construction; the rest
 * stay fixed. partner_id and phone are stored but have no getter.
 */
package com.sylania.data.model.pay;

import org.json.JSONObject;

/**
 * One recharge payment, passed to PayResultActivity as JSON. payMoney and give are yuan.
 */
public class YSPayModel {
    private String partner_id;
    private String out_trade_no;
    private String icafe;
    /** "1" recharge, "7" new member. */
    private String tradetype;
    private String trade_no;
    private String merchantNo;
    private String payType;
    private String gmtPayment;
    private String name;
    private String cert;
    private String phone;
    private String type;
    /**
     * Kept as the text passed in; this class converts no units and rounds nothing.
     */
    private String payMoney;
    private String give;
    /**
     * Not part of the constructor, so it stays null until setPay_info is called.
     */
    private JSONObject pay_info;

    /**
     * All fourteen parameters are Strings, so two swapped arguments, such as out_trade_no and
     * trade_no, still compile; the call must follow this order exactly.
     */
    public YSPayModel(String partner_id, String out_trade_no, String icafe, String tradetype,
                      String trade_no, String merchantNo, String payType, String gmtPayment,
                      String name, String cert, String phone, String type, String payMoney,
                      String give) {
        this.partner_id = partner_id;
        this.out_trade_no = out_trade_no;
        this.icafe = icafe;
        this.tradetype = tradetype;
        this.trade_no = trade_no;
        this.merchantNo = merchantNo;
        this.payType = payType;
        this.gmtPayment = gmtPayment;
        this.name = name;
        this.cert = cert;
        this.phone = phone;
        this.type = type;
        this.payMoney = payMoney;
        this.give = give;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public String getIcafe() {
        return icafe;
    }

    public String getTradetype() {
        return tradetype;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }

    public String getMerchantNo() {
        return merchantNo;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getGmtPayment() {
        return gmtPayment;
    }

    public void setGmtPayment(String gmtPayment) {
        this.gmtPayment = gmtPayment;
    }

    public String getName() {
        return name;
    }

    public String getCert() {
        return cert;
    }

    public String getType() {
        return type;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public String getGive() {
        return give;
    }

    public void setGive(String give) {
        this.give = give;
    }

    public JSONObject getPay_info() {
        return pay_info;
    }

    public void setPay_info(JSONObject pay_info) {
        this.pay_info = pay_info;
    }
}
