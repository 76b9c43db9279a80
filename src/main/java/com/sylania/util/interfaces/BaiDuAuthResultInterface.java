/*
 * Callback for reporting the result of an authentication step.
 */
package com.sylania.util.interfaces;

public interface BaiDuAuthResultInterface {
    void authSuccess(String message);
    void authError();
}
