/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): how a footer is placed while it
 * is pulled out. Translate slides it in at its own height; Scale stretches it to the pulled
 * distance.
 */
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate,
    Scale
}
