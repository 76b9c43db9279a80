/*
 * Holds four netbar_ strings and a phone number as one mutable object; each getter and setter
 * reads or replaces its field with no checks, and all start null. The fields have package access,
 * so other classes in this package can set them directly. NearNetBarModel carries the same five
 * fields with the same accessor names.
 */
package com.sylania.data.model.main;

public class MNModel {
    String netbar_name;
    String netbar_address;
    String netbar_member_blance;
    String netbar_icafe;
    String phone_number;

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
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
