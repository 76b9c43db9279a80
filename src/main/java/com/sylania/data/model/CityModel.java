/*
 * Holds one city's settings as strings and boolean flags, read and written only through getter and
 * setter pairs with no checks or derived values. Each setter stores what it is given, null
 * included, and each getter returns the stored value unchanged, so an object is only as complete
 * as whatever filled it.
 */
package com.sylania.data.model;

/**
 * Plain holder with no constructor. Fields are package-private, so any class in
 * com.sylania.data.model can write them without going through the setters. Unset strings stay
 * null and unset flags stay false.
 */
public class CityModel {
    /**
     * 是否可以使用手机版系统标记
     */
    boolean can_use_app;
    /**
     * The *_hostip strings and hostip are separate fields; nothing in this class links them or
     * falls back from one to another, so an unset one stays null even when another is filled.
     */
    String app_hostip;
    String auth_hostip;
    String cityname;
    String citycode;
    String mainfun;
    /**
     * hasBindF, hasWifiF and hasAuthF default to false, so an object filled without these values
     * reports each of these flags as off.
     */
    boolean hasBindF;
    /**
     * 是否有wifi上网
     */
    boolean hasWifiF;
    String ip;
    String msg;
    String phone;
    /**
     * 存放照片地址
     */
    String photo_hostip;
    String smclient;
    String telno2;
    /**
     * 城市版本的微信服务器地址
     */
    String wechat_hostip;
    boolean hasAuthF;
    String hostip;


    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSmclient() {
        return smclient;
    }

    public void setSmclient(String smclient) {
        this.smclient = smclient;
    }

    public String getMainfun() {
        return mainfun;
    }

    public void setMainfun(String mainfun) {
        this.mainfun = mainfun;
    }

    public boolean isHasBindF() {
        return hasBindF;
    }

    public void setHasBindF(boolean hasBindF) {
        this.hasBindF = hasBindF;
    }

    public boolean isHasWifiF() {
        return hasWifiF;
    }

    public void setHasWifiF(boolean hasWifiF) {
        this.hasWifiF = hasWifiF;
    }

    /**
     * Boolean getters here use the is prefix with the field name kept as written, underscores
     * included, so isCan_use_app pairs with setCan_use_app.
     */
    public boolean isCan_use_app() {
        return can_use_app;
    }

    public void setCan_use_app(boolean can_use_app) {
        this.can_use_app = can_use_app;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getAuth_hostip() {
        return auth_hostip;
    }

    public void setAuth_hostip(String auth_hostip) {
        this.auth_hostip = auth_hostip;
    }

    public String getPhoto_hostip() {
        return photo_hostip;
    }

    public void setPhoto_hostip(String photo_hostip) {
        this.photo_hostip = photo_hostip;
    }

    public String getApp_hostip() {
        return app_hostip;
    }

    public void setApp_hostip(String app_hostip) {
        this.app_hostip = app_hostip;
    }

    public String getCitycode() {
        return citycode;
    }

    public void setCitycode(String citycode) {
        this.citycode = citycode;
    }

    public String getWechat_hostip() {
        return wechat_hostip;
    }

    public void setWechat_hostip(String wechat_hostip) {
        this.wechat_hostip = wechat_hostip;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * telno2 and phone are independent strings; no getter combines them or prefers one over the
     * other.
     */
    public String getTelno2() {
        return telno2;
    }

    public void setTelno2(String telno2) {
        this.telno2 = telno2;
    }

    public String getHostip() {
        return hostip;
    }

    public void setHostip(String hostip) {
        this.hostip = hostip;
    }

    public boolean isHasAuthF() {
        return hasAuthF;
    }

    public void setHasAuthF(boolean hasAuthF) {
        this.hasAuthF = hasAuthF;
    }
}
