/*
 * Holds a phone permission flag and a Date, both given to the only constructor, so the class has
 * no no-argument form; setters can change either value later.
 */
package com.sylania.data;

import java.util.Date;

public class PhonePermissionsModel {

    public PhonePermissionsModel(boolean openPhone, Date refuseTime){
        super();
        this.openPhone = openPhone;
        this.refuseTime = refuseTime;
    }

    /**
     * Java runs field initializers before the rest of the constructor body, so the value passed to
     * the constructor replaces this false.
     */
    private boolean openPhone = false;

    private Date refuseTime;


    public boolean isOpenPhone() {
        return openPhone;
    }

    public void setOpenPhone(boolean openPhone) {
        this.openPhone = openPhone;
    }

    public Date getRefuseTime() {
        return refuseTime;
    }

    public void setRefuseTime(Date refuseTime) {
        this.refuseTime = refuseTime;
    }
}
