/*
 * Holds one order record as eight private fields, each read or replaced unchanged by its getter
 * and setter. Six are Strings that start null; money and status are primitive int, so they start
 * at 0 and never read as null, unlike the Integer fields of PayOrderModel.
 */
package com.sylania.data.model.order;

/**
 * 退费订单
 */
public class RefundOrderModel {
    private String session;

    private String icafe;

    private String name;

    private String uid;

    private int money;

    private String indatetm;

    /**
     * indatetm and refundtm are plain Strings, so no format or order between them is checked here.
     */
    private String refundtm;

    /**
     * Any int is accepted, and a status of 0 cannot be told apart from one never set.
     */
    private int status;

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getIcafe() {
        return icafe;
    }

    public void setIcafe(String icafe) {
        this.icafe = icafe;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getIndatetm() {
        return indatetm;
    }

    public void setIndatetm(String indatetm) {
        this.indatetm = indatetm;
    }

    public String getRefundtm() {
        return refundtm;
    }

    public void setRefundtm(String refundtm) {
        this.refundtm = refundtm;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
