/*
 * Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview) SwipeMenu: the items of one row's
 * swipe menu, left to right as added.
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
