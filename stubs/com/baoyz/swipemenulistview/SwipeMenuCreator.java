/*
 * Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview): fills the swipe menu of a list row
 * with its items; called once for each row view the list makes.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
