/*
 * Holds one order record as seven private fields, each read or replaced unchanged by its getter
 * and setter. The four numeric fields are boxed Integer, so each is null until set, and assigning
 * a result such as getPaymoney to an int then throws NullPointerException.
 */
package com.sylania.data.model.order;

/**
 * 充值订单
 */
public class PayOrderModel {
    private String sn;

    private String icafe;

    private String intime;

    /**
     * paytype, tradetype and payresult have no constants or checks here, so any integer value
     * passes through unchanged.
     */
    private Integer paytype;

    private Integer paymoney;

    private Integer tradetype;

    private Integer payresult;

    public String getIntime() {
        return intime;
    }

    public void setIntime(String intime) {
        this.intime = intime;
    }

    public Integer getPayresult() {
        return payresult;
    }

    public void setPayresult(Integer payresult) {
        this.payresult = payresult;
    }

    public String getIcafe() {
        return icafe;
    }

    public void setIcafe(String icafe) {
        this.icafe = icafe;
    }

    public Integer getTradetype() {
        return tradetype;
    }

    public void setTradetype(Integer tradetype) {
        this.tradetype = tradetype;
    }

    public Integer getPaymoney() {
        return paymoney;
    }

    public void setPaymoney(Integer paymoney) {
        this.paymoney = paymoney;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public Integer getPaytype() {
        return paytype;
    }

    public void setPaytype(Integer paytype) {
        this.paytype = paytype;
    }


}
