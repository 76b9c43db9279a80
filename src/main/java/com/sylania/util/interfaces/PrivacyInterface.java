/*
 * Callback for the choices a user can make about the privacy terms.
 */
package com.sylania.util.interfaces;

public interface PrivacyInterface {
    void argee();
    void dontArgee();
    void readPrivacy();
}
