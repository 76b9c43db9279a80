/*
 * Holds three Strings and three boxed Integer fields, each read or replaced unchanged by its
 * getter and setter. Because code, needpay and needface are Integer, they are null until set, and
 * comparing two of these Integer values with == compares references, so equals or intValue is
 * needed.
 */
package com.sylania.data.model.scan;

public class VerKeyModel {
    private String msg;

    private Integer code;

    private Integer needpay;

    private String info;

    private Integer needface;

    private String scan_key;

    public String getScan_key() {
        return scan_key;
    }

    public void setScan_key(String scan_key) {
        this.scan_key = scan_key;
    }

    public Integer getNeedface() {
        return needface;
    }

    public void setNeedface(Integer needface) {
        this.needface = needface;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public Integer getNeedpay() {
        return needpay;
    }

    public void setNeedpay(Integer needpay) {
        this.needpay = needpay;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

}
