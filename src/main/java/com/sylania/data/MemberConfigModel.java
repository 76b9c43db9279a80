/*
 * Plain data holder for a set of member, recharge and referral settings: fifteen private fields,
 * each with a getter that returns it and a setter that assigns it. Every field is a boxed Integer
 * or Boolean, so each one is null until set and a setter may store null. Reading a null value into
 * an int or boolean throws NullPointerException, so callers must check for null before they unbox.
 */
package com.sylania.data;

public class MemberConfigModel {
    /**
     * Starts as null like every other field here; the class has no defaults.
     */
    private  Integer mem_no_use_expire;
    private  Integer recharge_count_as_oneinteg;
    private  Integer oldbringnew_del_limit_days;
    /**
     * Boolean getters are named getX rather than isX, because the type is the boxed Boolean.
     */
    private  Boolean recharge_allow_refund;
    /**
     * Stored on its own; the class never checks that recharge_amount_min is at most
     * recharge_amount_max.
     */
    private  Integer recharge_amount_min;
    private  Integer oldbringnew_expiration;
    private  Boolean shop_no_use_give;
    /**
     * Null until set, so "not configured" is a different state from 0.
     */
    private  Integer become_member_min;
    /**
     * An Integer here, not a Boolean, even though the name reads like a yes-or-no setting.
     */
    private  Integer insufficient_balance_forbid_use;
    private  Boolean oldbringnew;
    private  Boolean oldbringnew_old_cert_edit;
    private  Boolean recharge_no_integral;
    private  Boolean become_member_grade;
    private  Integer recharge_amount_max;
    private  Boolean enable_mem_rate_float;

    /**
     * Returns null when no value has been set; writing the result into an int would throw.
     */
    public Integer getMem_no_use_expire() {
        return mem_no_use_expire;
    }

    /**
     * Accepts null, which puts the field back to its unset state.
     */
    public void setMem_no_use_expire(Integer mem_no_use_expire) {
        this.mem_no_use_expire = mem_no_use_expire;
    }

    public Integer getRecharge_count_as_oneinteg() {
        return recharge_count_as_oneinteg;
    }

    public void setRecharge_count_as_oneinteg(Integer recharge_count_as_oneinteg) {
        this.recharge_count_as_oneinteg = recharge_count_as_oneinteg;
    }

    public Integer getOldbringnew_del_limit_days() {
        return oldbringnew_del_limit_days;
    }

    public void setOldbringnew_del_limit_days(Integer oldbringnew_del_limit_days) {
        this.oldbringnew_del_limit_days = oldbringnew_del_limit_days;
    }

    public Boolean getRecharge_allow_refund() {
        return recharge_allow_refund;
    }

    public void setRecharge_allow_refund(Boolean recharge_allow_refund) {
        this.recharge_allow_refund = recharge_allow_refund;
    }

    /**
     * Null means no minimum was stored; the class does no range check on the value.
     */
    public Integer getRecharge_amount_min() {
        return recharge_amount_min;
    }

    public void setRecharge_amount_min(Integer recharge_amount_min) {
        this.recharge_amount_min = recharge_amount_min;
    }

    public Integer getOldbringnew_expiration() {
        return oldbringnew_expiration;
    }

    public void setOldbringnew_expiration(Integer oldbringnew_expiration) {
        this.oldbringnew_expiration = oldbringnew_expiration;
    }

    public Boolean getShop_no_use_give() {
        return shop_no_use_give;
    }

    public void setShop_no_use_give(Boolean shop_no_use_give) {
        this.shop_no_use_give = shop_no_use_give;
    }

    public Integer getBecome_member_min() {
        return become_member_min;
    }

    public void setBecome_member_min(Integer become_member_min) {
        this.become_member_min = become_member_min;
    }

    public Integer getInsufficient_balance_forbid_use() {
        return insufficient_balance_forbid_use;
    }

    public void setInsufficient_balance_forbid_use(Integer insufficient_balance_forbid_use) {
        this.insufficient_balance_forbid_use = insufficient_balance_forbid_use;
    }

    /**
     * Null, TRUE and FALSE are three separate states; a plain if on the result throws when it is
     * null.
     */
    public Boolean getOldbringnew() {
        return oldbringnew;
    }

    public void setOldbringnew(Boolean oldbringnew) {
        this.oldbringnew = oldbringnew;
    }

    public Boolean getOldbringnew_old_cert_edit() {
        return oldbringnew_old_cert_edit;
    }

    public void setOldbringnew_old_cert_edit(Boolean oldbringnew_old_cert_edit) {
        this.oldbringnew_old_cert_edit = oldbringnew_old_cert_edit;
    }

    public Boolean getRecharge_no_integral() {
        return recharge_no_integral;
    }

    public void setRecharge_no_integral(Boolean recharge_no_integral) {
        this.recharge_no_integral = recharge_no_integral;
    }

    public Boolean getBecome_member_grade() {
        return become_member_grade;
    }

    public void setBecome_member_grade(Boolean become_member_grade) {
        this.become_member_grade = become_member_grade;
    }

    /**
     * Stored as is; a value below recharge_amount_min is not rejected.
     */
    public Integer getRecharge_amount_max() {
        return recharge_amount_max;
    }

    public void setRecharge_amount_max(Integer recharge_amount_max) {
        this.recharge_amount_max = recharge_amount_max;
    }

    /**
     * Returns the stored Boolean, which may be null.
     */
    public Boolean getEnable_mem_rate_float() {
        return enable_mem_rate_float;
    }

    public void setEnable_mem_rate_float(Boolean enable_mem_rate_float) {
        this.enable_mem_rate_float = enable_mem_rate_float;
    }
}
