package com.pingplusplus.nocard.view.swipelistview;

/**
 * Called when an item of an open swipe menu is tapped. position is the row's position in the
 * adapter given to setAdapter, and index is the item's order in the menu, starting at 0.
 */
public interface OnSwipeMenuItemClickListener {

    /**
     * The menu closes after this call whatever it returns.
     */
    boolean onMenuItemClick(int position, SwipeMenu menu, int index);
}
