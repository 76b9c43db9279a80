/*
 * Describes a voucher using two independent groups of fields: package-private ones such as cpid,
 * cpsn, starttm, endtm and status, and private ones such as netbar_name, vocher_name,
 * vocher_begin, vocher_end and state, declared at the end. The seven-argument constructor fills
 * only the private group, and the no-argument one leaves every field null or 0, so the
 * package-private group is filled through setters. Nothing in the class copies values between the
 * two groups.
 */
package com.sylania.data.model.equity;

public class VocherModel {

    String cpid;
    String cpsn;
    String starttm;
    String endtm;
    String usetm;
    String name;
    /**
     * status is a separate field from state further down; setting one leaves the other unchanged,
     * so readers must use whichever one the writer filled.
     */
    int status;
    String photo;
    int cptype;
    String icafe;
    /**
     * vocherConfig is null until set, so reading values from it needs a null check.
     */
    VocherConfig vocherConfig;
    int memdayuse;
    int birthdayuse;
    String wbname;
    String ecid;

    public String getIcafe() {
        return icafe;
    }

    public void setIcafe(String icafe) {
        this.icafe = icafe;
    }

    public String getWbname() {
        return wbname;
    }

    public void setWbname(String wbname) {
        this.wbname = wbname;
    }

    public String getEcid() {
        return ecid;
    }

    public void setEcid(String ecid) {
        this.ecid = ecid;
    }

    public String getSalesn() {
        return salesn;
    }

    public void setSalesn(String salesn) {
        this.salesn = salesn;
    }

    /**
     * salesn is declared after its accessors; Java allows fields anywhere in the class body, so
     * the position has no effect.
     */
    String salesn;

    public String getCpid() {
        return cpid;
    }

    public void setCpid(String cpid) {
        this.cpid = cpid;
    }

    public String getCpsn() {
        return cpsn;
    }

    public void setCpsn(String cpsn) {
        this.cpsn = cpsn;
    }

    public String getStarttm() {
        return starttm;
    }

    public void setStarttm(String starttm) {
        this.starttm = starttm;
    }

    public String getEndtm() {
        return endtm;
    }

    public void setEndtm(String endtm) {
        this.endtm = endtm;
    }

    public String getUsetm() {
        return usetm;
    }

    public void setUsetm(String usetm) {
        this.usetm = usetm;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMemdayuse() {
        return memdayuse;
    }

    public void setMemdayuse(int memdayuse) {
        this.memdayuse = memdayuse;
    }

    public int getBirthdayuse() {
        return birthdayuse;
    }

    public void setBirthdayuse(int birthdayuse) {
        this.birthdayuse = birthdayuse;
    }




    public VocherModel() {

    }

    /**
     * Sets only the seven private fields; cpid, cpsn, starttm, endtm, status, vocherConfig and the
     * other package-private fields stay null or 0. The first five arguments are all strings, so
     * swapping vocher_begin and vocher_end, or any other pair, compiles and stores values in the
     * wrong fields.
     */
    public VocherModel(String netbar_name, String vocher_name, String vocher_number, String vocher_begin, String vocher_end, int state, String time) {
        this.netbar_name = netbar_name;
        this.vocher_name = vocher_name;
        this.vocher_number = vocher_number;
        this.vocher_begin = vocher_begin;
        this.vocher_end = vocher_end;
        this.state = state;
        this.time = time;
    }

    public String getNetbar_name() {
        return netbar_name;
    }

    public void setNetbar_name(String netbar_name) {
        this.netbar_name = netbar_name;
    }

    public String getVocher_name() {
        return vocher_name;
    }

    public void setVocher_name(String vocher_name) {
        this.vocher_name = vocher_name;
    }

    public String getVocher_number() {
        return vocher_number;
    }

    public void setVocher_number(String vocher_number) {
        this.vocher_number = vocher_number;
    }

    public String getVocher_begin() {
        return vocher_begin;
    }

    public void setVocher_begin(String vocher_begin) {
        this.vocher_begin = vocher_begin;
    }

    public String getVocher_end() {
        return vocher_end;
    }

    public void setVocher_end(String vocher_end) {
        this.vocher_end = vocher_end;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * These private fields are independent of the package-private ones above: wbname and
     * netbar_name, or endtm and vocher_end, are stored separately and are never kept in step by
     * this class.
     */
    private String netbar_name;
    private String vocher_name;
    private String vocher_number;
    private String vocher_begin;
    private String vocher_end;
    private int state;
    private String time;

    public VocherConfig getVocherConfig() {
        return vocherConfig;
    }

    public void setVocherConfig(VocherConfig vocherConfig) {
        this.vocherConfig = vocherConfig;
    }

    public int getCptype() {
        return cptype;
    }

    public void setCptype(int cptype) {
        this.cptype = cptype;
    }
}
