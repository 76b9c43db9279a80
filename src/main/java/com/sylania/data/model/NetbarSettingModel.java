/*
 * Bundles five on/off settings into one object that is built with all five values at once and can
 * then be changed one flag at a time through its setters.
 */
package com.sylania.data.model;

public class NetbarSettingModel {

    private boolean remote_logout;//远程下机
    private boolean self_login;//自助登陆
    private boolean new_member;//新会员
    private boolean recharge;//充值
    private boolean reserve;//预约

    /**
     * Because only this constructor is declared, Java supplies no no-argument one, so every
     * instance needs all five flags. They all have type boolean, so passing them out of order
     * compiles and silently swaps settings.
     */
    public NetbarSettingModel(boolean remote_logout, boolean self_login, boolean new_member, boolean recharge, boolean reserve) {
        this.remote_logout = remote_logout;
        this.self_login = self_login;
        this.new_member = new_member;
        this.recharge = recharge;
        this.reserve = reserve;
    }

    public boolean isRemote_logout() {
        return remote_logout;
    }

    public void setRemote_logout(boolean remote_logout) {
        this.remote_logout = remote_logout;
    }

    public boolean isSelf_login() {
        return self_login;
    }

    public void setSelf_login(boolean self_login) {
        this.self_login = self_login;
    }

    public boolean isNew_member() {
        return new_member;
    }

    public void setNew_member(boolean new_member) {
        this.new_member = new_member;
    }

    public boolean isRecharge() {
        return recharge;
    }

    public void setRecharge(boolean recharge) {
        this.recharge = recharge;
    }

    public boolean isReserve() {
        return reserve;
    }

    public void setReserve(boolean reserve) {
        this.reserve = reserve;
    }
}
