/*
 * Stand-in for XPopup (com.lxj.xpopup): told when the cancel button of a confirm popup is tapped,
 * after the popup is dismissed.
 */
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {

    void onCancel();
}
