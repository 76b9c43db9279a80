/*
 * Holds two groups of values for one netbar: five nearNetBar strings, and the same five netbar_
 * and phone fields MNModel has, plus flags and ints for membership, scene, seat map, maxTime and
 * blance. Every accessor only reads or replaces its own field; none checks, derives or depends on
 * another being called first. Fields have package access, so classes in this package can bypass
 * the setters.
 */
package com.sylania.data.model.main;

public class NearNetBarModel {
    //附近
    String nearNetBarImage;
    String nearNetBarText;
    String nearNetBarMoney;
    String nearNetBarSurplus;
    String nearNetBarDistance;

    //我的
    String netbar_name;
    String netbar_address;
    String netbar_member_blance;
    String netbar_icafe;
    String phone_number;
    /**
     * Named with a capital M, but its accessors are isMember and setMember, so bean-style property
     * lookup sees it as member.
     */
    boolean Member;
    /**
     * Explicitly 0, the same as Java's int default, so it reads 0 until setMemNumber is called.
     */
    int memNumber = 0;

    boolean scene_enable;
    boolean seatmap_enable;
    /**
     * No initializer, so it is 0 until setMaxTime is called; nothing here limits its range.
     */
    int maxTime ;

    /**
     * Starts at -1, unlike the other ints, so getBlance returns -1 when setBlance was never
     * called. showBlance is a separate flag that no code here keeps in step with blance.
     */
    int blance = -1;
    boolean showBlance;

    public String getNearNetBarImage() {
        return nearNetBarImage;
    }

    public void setNearNetBarImage(String nearNetBarImage) {
        this.nearNetBarImage = nearNetBarImage;
    }

    public String getNearNetBarText() {
        return nearNetBarText;
    }

    public void setNearNetBarText(String nearNetBarText) {
        this.nearNetBarText = nearNetBarText;
    }

    public String getNearNetBarMoney() {
        return nearNetBarMoney;
    }

    public void setNearNetBarMoney(String nearNetBarMoney) {
        this.nearNetBarMoney = nearNetBarMoney;
    }

    public String getNearNetBarSurplus() {
        return nearNetBarSurplus;
    }

    public void setNearNetBarSurplus(String nearNetBarSurplus) {
        this.nearNetBarSurplus = nearNetBarSurplus;
    }

    public String getNearNetBarDistance() {
        return nearNetBarDistance;
    }

    public void setNearNetBarDistance(String nearNetBarDistance) {
        this.nearNetBarDistance = nearNetBarDistance;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public boolean isMember() {
        return Member;
    }

    public void setMember(boolean member) {
        Member = member;
    }

    public int getMemNumber() {
        return memNumber;
    }

    public void setMemNumber(int memNumber) {
        this.memNumber = memNumber;
    }

    //场景
    public void setScene_enable(boolean scene_enable) {
        this.scene_enable = scene_enable;
    }

    /**
     * Uses the get prefix for a boolean, unlike isMember and isShowBlance, so callers must use
     * getScene_enable and getSeatmap_enable by these exact names.
     */
    public boolean getScene_enable() {
        return scene_enable;
    }

    //座位
    public boolean getSeatmap_enable() {
        return seatmap_enable;
    }

    public void setSeatmap_enable(boolean seatmap_enable) {
        this.seatmap_enable = seatmap_enable;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    public int getBlance() {
        return blance;
    }

    public void setBlance(int blance) {
        this.blance = blance;
    }

    public boolean isShowBlance() {
        return showBlance;
    }

    public void setShowBlance(boolean showBlance) {
        this.showBlance = showBlance;
    }

    public String getNetbar_name() {
        return netbar_name;
    }

    public void setNetbar_name(String netbar_name) {
        this.netbar_name = netbar_name;
    }

    public String getNetbar_address() {
        return netbar_address;
    }

    public void setNetbar_address(String netbar_address) {
        this.netbar_address = netbar_address;
    }

    public String getNetbar_member_blance() {
        return netbar_member_blance;
    }

    public void setNetbar_member_blance(String netbar_member_blance) {
        this.netbar_member_blance = netbar_member_blance;
    }

    public String getNetbar_icafe() {
        return netbar_icafe;
    }

    public void setNetbar_icafe(String netbar_icafe) {
        this.netbar_icafe = netbar_icafe;
    }


}
