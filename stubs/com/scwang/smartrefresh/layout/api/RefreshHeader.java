/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): a header view shown above the
 * content while the user pulls down and while a refresh runs.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {

    View getView();

    /** Background colour first, then accent colour. */
    void setPrimaryColors(int... colors);
}
