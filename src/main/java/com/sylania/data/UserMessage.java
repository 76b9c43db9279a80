package com.sylania.data;

/**
 * The logged-in user, kept as JSON under PerferenceUtil.KEY_USERDATA. Field names are the keys of
 * the login reply. userKey/userIv are the user's own AES key and IV for AesUtils.aes_*_string;
 * messageKey/messageIv the ones for the message service.
 */
public class UserMessage {
    /** "1" once the real name is verified. */
    private String auth;
    /** Base64 photo from the real-name check. */
    private String authPhoto;
    private String birthday;
    private String cert;
    private String city;
    private String messageIv;
    private String messageKey;
    private String muid;
    private String name;
    private String nickname;
    private String phone;
    /** Base64 head image. */
    private String photo;
    private String qq;
    /** "1" male, "2" female. */
    private String sex;
    private String userIv;
    private String userKey;
    private String userid;
    private String wechat;

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getAuthPhoto() {
        return authPhoto;
    }

    public void setAuthPhoto(String authPhoto) {
        this.authPhoto = authPhoto;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public String getCity() {
        return city;
    }

    public String getMessageIv() {
        return messageIv;
    }

    public void setMessageIv(String messageIv) {
        this.messageIv = messageIv;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    public String getMuid() {
        return muid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getQq() {
        return qq;
    }

    public String getSex() {
        return sex;
    }

    public String getUserIv() {
        return userIv;
    }

    public String getUserKey() {
        return userKey;
    }

    public String getUserid() {
        return userid;
    }

    public String getWechat() {
        return wechat;
    }
}
