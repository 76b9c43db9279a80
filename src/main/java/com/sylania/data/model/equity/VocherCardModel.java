/*
 * Describes a voucher card with strings for its id, image, name and mark, several int settings,
 * and a nested VocherConfig holding further int values.
 */
package com.sylania.data.model.equity;

public class VocherCardModel {
    String cpid;
    String photo;
    String name;
    String mark;
    /**
     * type, net and amount are stored exactly as given, with no range checks in the setters.
     */
    int type;
    int net;
    int amount;
    /**
     * vocherConfig stays null until setVocherConfig is called, so code that reads
     * getVocherConfig().getCash() or a similar value must check for null first.
     */
    VocherConfig vocherConfig;
    /**
     * memdayuse, birthdayuse and expdays are plain ints defaulting to 0; nothing here limits them
     * to 0 and 1 or to any other range.
     */
    int memdayuse;
    int birthdayuse;
    int expdays;

    public int getExpdays() {
        return expdays;
    }

    public void setExpdays(int expdays) {
        this.expdays = expdays;
    }

    public int getBirthdayuse() {
        return birthdayuse;
    }

    public void setBirthdayuse(int birthdayuse) {
        this.birthdayuse = birthdayuse;
    }

    public String getCpid() {
        return cpid;
    }

    public void setCpid(String cpid) {
        this.cpid = cpid;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMemdayuse() {
        return memdayuse;
    }

    public void setMemdayuse(int memdayuse) {
        this.memdayuse = memdayuse;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public VocherConfig getVocherConfig() {
        return vocherConfig;
    }

    public void setVocherConfig(VocherConfig vocherConfig) {
        this.vocherConfig = vocherConfig;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public int getNet() {
        return net;
    }

    public void setNet(int net) {
        this.net = net;
    }
}
