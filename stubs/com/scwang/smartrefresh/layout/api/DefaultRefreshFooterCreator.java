/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): makes the footer of every
 * SmartRefreshLayout that has none when it is attached to a window.
 */
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshFooterCreator {

    RefreshFooter createRefreshFooter(Context context, RefreshLayout layout);
}
