/*
 * Holds one inbox message with every field as a string; read has a setter, so a caller can mark an
 * item read in place, and MessageAdapter hides its dot on the next bind.
 */
package com.sylania.data.model.main;

/**
 * One message of the user's inbox.
 */
public class MainMessageModel {
    private String mid;
    private String messageTitle;
    private String messageText;
    /**
     * A ready-made string that MessageAdapter shows as it is.
     */
    private String messageTime;
    /** "0" while unread. */
    private String read;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getMessageText() {
        return messageText;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }

    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }
}
