/*
 * Holds one menu button's look and width. SwipeMenuListView reads it when a row opens and builds
 * one TextView per item.
 */
package com.pingplusplus.nocard.view.swipelistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu. The width is in pixels and the title size in sp. Unset, the width
 * is 0 and the item takes no room.
 */
public class SwipeMenuItem {

    /**
     * Passed straight to the button's setBackground, so null leaves the button without a
     * background.
     */
    private Drawable background;
    private int width;
    private String title;
    /**
     * A value of 0 or less keeps the TextView's default text size, because the list calls
     * setTextSize only for a positive size.
     */
    private int titleSize;
    private int titleColor;

    /**
     * The context is not kept: the item's view is built with the list's own context.
     */
    public SwipeMenuItem(Context context) {
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }
}
