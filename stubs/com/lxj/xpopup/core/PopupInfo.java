/*
 * Stand-in for XPopup (com.lxj.xpopup) PopupInfo: the options an XPopup.Builder gives a popup.
 */
package com.lxj.xpopup.core;

public class PopupInfo {

    public boolean hasShadowBg = true;
    public boolean dismissOnTouchOutside = true;
    public boolean dismissOnBackPressed = true;
    /** Corner radius of the popup's content in pixels; 0 keeps the layout's own corners. */
    public float borderRadius;
}
