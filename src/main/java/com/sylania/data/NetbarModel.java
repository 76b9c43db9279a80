/*
 * Holds the data for one net bar (internet café) as loose fields: int flags, a distance,
 * descriptive strings, an image list, three JSONObject configs and two nested models
 * (NetbarSettingModel and MemberConfigModel). Each getter returns the field itself and each setter
 * assigns it, so lists and JSON objects are shared with the caller, not copied. Most ints start at
 * 0, but the balance starts at -1.
 */
package com.sylania.data;

import com.sylania.data.model.NetbarSettingModel;

import java.util.List;

import org.json.JSONObject;

/**
 * Fields are package-private, so classes in com.sylania.data may set them without the setters.
 * Ints start at 0 and objects at null.
 */
public class NetbarModel {
    /**
     * 1 有会员信息
     *
     * */
    int is_member;
    /**
     * 显示距离 单位 米
     *
     * */
    int distance;
    /**
     * 1 能预约
     *
     * */
    int reserve;
    /**
     * 是否能结算 1 表示能结算
     *
     * */
    int pay;

    /**
     * Like the other int flags, it reads 0 until set.
     */
    int openscan;

    /**
     * Null until setNetbarSettingModel is called.
     */
    NetbarSettingModel netbarSettingModel;

    /**
     * A MemberConfigModel whose own fields are all boxed and may be null.
     */
    MemberConfigModel memberConfigModel;

    /**
     * 是否能预约
     * 预约:
     * false 0不可以预约  true 1可以预约
     * 假如有多个 优先级别 普通用户 > 会员
     * 付款 ： false 0不可以付款  true 1 可以付款
     * 假如有多个 优先级别 普通用户 > 会员
     *
     * */
    JSONObject reserveConfig;

    /**
     * Null until set; the model never reads or checks any key inside it.
     */
    JSONObject payConfig;



    /****************************** 网吧信息 ***********************/

    JSONObject clientpay;

    /**
     * Returns the stored JSONObject itself, so changes made by the caller also change this model.
     */
    public JSONObject getClientpay() {
        return clientpay;
    }

    public void setClientpay(JSONObject clientpay) {
        this.clientpay = clientpay;
    }

    public JSONObject getReserveConfig() {
        return reserveConfig;
    }

    public void setReserveConfig(JSONObject reserveConfig) {
        this.reserveConfig = reserveConfig;
    }

    public JSONObject getPayConfig() {
        return payConfig;
    }

    public void setPayConfig(JSONObject payConfig) {
        this.payConfig = payConfig;
    }

    /**
     * Returns the list stored in imgs, which is declared further down; it is null until setImgs is
     * called.
     */
    public List<String> getImgs() {
        return imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public int getOpenscan() {
        return openscan;
    }

    public void setOpenscan(int openscan) {
        this.openscan = openscan;
    }

    /**
     *  网吧头像链接
     *
     * */
    String imgHead;

    /**
     * 网吧TEXT
     *
     * */
    String text;

    public String getImgHead() {
        return imgHead;
    }

    public void setImgHead(String imgHead) {
        this.imgHead = imgHead;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     *  渲染图片
     *
     * */
    List<String> imgs;

    /**
     * Null until set, like name, tel and addr below it.
     */
    String icafe;

    String name;

    String tel;

    String addr;

    /**
     * Returns -1 until a value is set, so a caller can tell "never set" apart from a balance of 0.
     */
    public int getBlance() {
        return blance;
    }

    public void setBlance(int blance) {
        this.blance = blance;
    }

    /**
     * False until set.
     */
    public boolean isShowBlance() {
        return showBlance;
    }

    public void setShowBlance(boolean showBlance) {
        this.showBlance = showBlance;
    }

    /**
     * 是否显示余额
     */
    boolean showBlance;

    /**
     * Reads 0 until set.
     */
    public int getOl() {
        return ol;
    }

    public void setOl(int ol) {
        this.ol = ol;
    }

    /**
     * 老小时余额
     *
     */
    int blance = -1;

    /**
     * 是否在线
     *
     * */
    int ol;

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

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    /**
     * 1 means member info is present; any other value, including the default 0, does not.
     */
    public int getIs_member() {
        return is_member;
    }

    public void setIs_member(int is_member) {
        this.is_member = is_member;
    }

    /**
     * Distance in metres, 0 until set.
     */
    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getReserve() {
        return reserve;
    }

    public void setReserve(int reserve) {
        this.reserve = reserve;
    }

    public int getPay() {
        return pay;
    }

    public void setPay(int pay) {
        this.pay = pay;
    }

    public NetbarSettingModel getNetbarSettingModel() {
        return netbarSettingModel;
    }

    public void setNetbarSettingModel(NetbarSettingModel netbarSettingModel) {
        this.netbarSettingModel = netbarSettingModel;
    }

    public MemberConfigModel getMemberConfigModel() {
        return memberConfigModel;
    }

    public void setMemberConfigModel(MemberConfigModel memberConfigModel) {
        this.memberConfigModel = memberConfigModel;
    }
}
