/*
 * Holds the row's view type and the items a SwipeMenuCreator adds. SwipeMenuListView turns each
 * item into a button, in list order.
 */
package com.pingplusplus.nocard.view.swipelistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one row's menu, in the order they were added. SwipeMenuListView makes a new one
 * each time a row is opened and hands it to the SwipeMenuCreator to fill.
 */
public class SwipeMenu {

    private final int viewType;
    private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

    public SwipeMenu(int viewType) {
        this.viewType = viewType;
    }

    /**
     * The adapter's view type of the row, as returned by its getItemViewType.
     */
    public int getViewType() {
        return viewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    /**
     * Returns the live list, not a copy, so an item added to it directly also shows.
     */
    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
