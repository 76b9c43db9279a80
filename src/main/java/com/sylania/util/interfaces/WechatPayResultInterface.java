/*
 * Callback for reporting whether a WeChat payment succeeded or failed.
 */
package com.sylania.util.interfaces;

public interface WechatPayResultInterface {
    void paySuccess();
    void payError();
}
