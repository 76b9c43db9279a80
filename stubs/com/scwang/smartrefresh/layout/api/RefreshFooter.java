/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): a footer view shown below the
 * content while the user pulls up and while a load-more runs.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface RefreshFooter {

    View getView();

    /** Background colour first, then accent colour. */
    void setPrimaryColors(int... colors);

    /** How the layout places the footer while it is pulled out. */
    SpinnerStyle getSpinnerStyle();
}
