package com.sylania.data.model.scan;

/**
 * Reply of the scan-to-play request. info is AES cipher text holding the scan key.
 */
public class ScanKeyModel {
    private Integer code;
    private String msg;
    private String info;
    private String scankey;

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getInfo() {
        return info;
    }

    public String getScankey() {
        return scankey;
    }

    public void setScankey(String scankey) {
        this.scankey = scankey;
    }
}
