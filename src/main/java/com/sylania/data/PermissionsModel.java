/*
 * Records location and phone permission state, each as an on/off flag plus a Date. The no-argument
 * constructor leaves both flags false and both dates null; the two-argument constructor fills only
 * the location pair.
 */
package com.sylania.data;

import java.util.Date;

public class PermissionsModel {

    private boolean openLocation = false;

    private Date refuseTime;

    private  boolean openPhone = false;

    private Date phonerefuseTime;


    public PermissionsModel(){}

    /**
     * Leaves openPhone false and phonerefuseTime null.
     */
    public PermissionsModel(boolean openLocation, Date refuseTime){
        this.openLocation = openLocation;
        this.refuseTime = refuseTime;
    }

    public boolean isOpenLocation() {
        return openLocation;
    }

    public void setOpenLocation(boolean openLocation) {
        this.openLocation = openLocation;
    }

    public Date getRefuseTime() {
        return refuseTime;
    }

    public void setRefuseTime(Date refuseTime) {
        this.refuseTime = refuseTime;
    }

    public boolean isOpenPhone() {
        return openPhone;
    }

    public void setOpenPhone(boolean openPhone) {
        this.openPhone = openPhone;
    }

    public Date getPhonerefuseTime() {
        return phonerefuseTime;
    }

    /**
     * The parameter is named refuseTime, but it sets phonerefuseTime and leaves the location date
     * as it was.
     */
    public void setPhonerefuseTime(Date refuseTime) {
        this.phonerefuseTime = refuseTime;
    }
}
