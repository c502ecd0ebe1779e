/*
 * Lets the app choose the items a swiped row's menu gets, by row view type.
 */
package com.pingplusplus.nocard.view.swipelistview;

/**
 * Fills the menu of a row when the row is swiped open. The menu arrives empty and carries the
 * adapter's view type of that row.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
