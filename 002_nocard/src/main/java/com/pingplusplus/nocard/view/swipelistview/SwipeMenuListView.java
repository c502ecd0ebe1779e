/*
 * Adds a swipe-left row menu to a ListView by wrapping the app's adapter and watching touches
 * before the list handles them. MenuAdapter wraps each row view in a MenuRow. dispatchTouchEvent
 * tracks each gesture, and once a drag turns horizontal it cancels the list's own handling and
 * calls openMenu or closeMenu. openMenu asks the SwipeMenuCreator for items, and MenuRow.open
 * turns them into TextViews whose clicks come back through onMenuItemClick. openRow is the one
 * open row that all these paths share, and only closeMenu clears it.
 */
package com.pingplusplus.nocard.view.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose rows open a menu on a left swipe. setAdapter wraps each row of the given adapter
 * in a layout that also holds the row's menu, hidden until the row is opened. Header and footer
 * rows are not wrapped, so they never get a menu.
 * <p>
 * A horizontal drag to the left past the touch slop opens the row under the finger: the creator
 * fills a new SwipeMenu for the adapter's view type of that row, and its items are shown as
 * TextViews at the row's right side while the row slides left by their width. An empty menu does
 * not open. At most one row is open. A drag to the right closes it, and so does a touch anywhere
 * but on its menu; that touch is then not passed on as a tap. Tapping a menu item calls the
 * listener with the row's adapter position and the item's index, and closes the menu.
 */
public class SwipeMenuListView extends ListView {

    private SwipeMenuCreator menuCreator;
    private OnSwipeMenuItemClickListener onMenuItemClickListener;
    private MenuAdapter menuAdapter;
    private int touchSlop;

    /**
     * The row whose menu is showing, or null. At most one row is open, because openMenu first
     * closes this one.
     */
    private MenuRow openRow;
    /**
     * The row under the finger at ACTION_DOWN. A later move opens this row even if the finger has
     * drifted onto another.
     */
    private MenuRow touchedRow;
    private float downX;
    private float downY;
    private boolean swiping;
    /** The gesture began by closing a menu, so it is not passed on unless it becomes a swipe. */
    private boolean swallowing;

    public SwipeMenuListView(Context context) {
        super(context);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnSwipeMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        closeMenu();
        menuAdapter = adapter == null ? null : new MenuAdapter(adapter);
        super.setAdapter(menuAdapter);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                swiping = false;
                swallowing = false;
                touchedRow = findRow(x, y);
                // A touch outside the open menu only closes it. Returning true keeps this down
                // from the list, so no row click fires. A touch on the menu falls through so its
                // buttons receive it.
                if (isMenuOpen() && !isOnOpenMenu(x, y)) {
                    closeMenu();
                    swallowing = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: with a slop of 16 px, a move from (200, 100) to (180, 105) has dx -20.
                // That is past the slop and larger than the vertical 5, so the gesture becomes a
                // swipe that opens the touched row.
                float dx = x - downX;
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(y - downY)) {
                    swiping = true;
                    if (getParent() != null) {
                        // A scrolling parent must not take over the rest of a horizontal drag.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // A swallowed down never reached the list, so the list has nothing to cancel.
                    if (!swallowing) {
                        // The list and the touched child stop tracking this gesture.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    // Direction is decided once, when the slop is crossed. Reversing later in the
                    // same gesture changes nothing.
                    if (dx < 0) {
                        openMenu(touchedRow);
                    } else {
                        closeMenu();
                    }
                }
                // Consuming every later move keeps the list from scrolling or pressing rows during
                // a swipe or after a swallowed down.
                if (swiping || swallowing) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping || swallowing) {
                    swiping = false;
                    swallowing = false;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private MenuRow findRow(float x, float y) {
        // pointToPosition gives a list position. Subtracting the first visible position turns it
        // into a child index, and headers and footers give null because they are not MenuRows.
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof MenuRow ? (MenuRow) child : null;
    }

    private boolean isMenuOpen() {
        // The visibility check also covers a row that MenuAdapter.getView reused and closed while
        // this field still pointed at it.
        return openRow != null && openRow.isOpen();
    }

    private boolean isOnOpenMenu(float x, float y) {
        // The menu's hit rect is in the row's coordinates. Offsetting it by the row's left and top
        // puts it in the list's coordinates, which the touch uses.
        Rect rect = new Rect();
        openRow.menuView.getHitRect(rect);
        rect.offset(openRow.getLeft(), openRow.getTop());
        return rect.contains((int) x, (int) y);
    }

    private void openMenu(MenuRow row) {
        // Closing first keeps one row open at most, even when the same row is swiped again and its
        // menu is rebuilt.
        closeMenu();
        if (row == null || menuCreator == null || menuAdapter == null) {
            return;
        }
        SwipeMenu menu = new SwipeMenu(menuAdapter.adapter.getItemViewType(row.position));
        menuCreator.create(menu);
        // If the creator adds nothing, the row stays closed and openRow stays null.
        if (menu.getMenuItems().isEmpty()) {
            return;
        }
        row.open(menu);
        openRow = row;
    }

    private void closeMenu() {
        if (openRow != null) {
            openRow.close();
            openRow = null;
        }
    }

    private void onMenuItemClick(MenuRow row, SwipeMenu menu, int index) {
        int position = row.position;
        // The menu is closed before the listener runs, so a listener that changes the data finds
        // no open row.
        closeMenu();
        if (onMenuItemClickListener != null) {
            onMenuItemClickListener.onMenuItemClick(position, menu, index);
        }
    }

    /**
     * One data row: the adapter's view, and over its right side the menu, which is empty and gone
     * while the row is closed.
     */
    private class MenuRow extends FrameLayout {

        final View contentView;
        final LinearLayout menuView;
        /**
         * Position in the wrapped adapter that this row shows now. It is set on every getView
         * because rows are reused.
         */
        int position;

        MenuRow(View contentView) {
            super(SwipeMenuListView.this.getContext());
            this.contentView = contentView;
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            // The content keeps the height it asked for, or wraps if it asked for none. Its width
            // always fills the row.
            addView(contentView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    params == null ? LayoutParams.WRAP_CONTENT : params.height));
            menuView = new LinearLayout(getContext());
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            menuView.setVisibility(GONE);
            addView(menuView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        }

        boolean isOpen() {
            return menuView.getVisibility() == VISIBLE;
        }

        void open(SwipeMenu menu) {
            menuView.removeAllViews();
            int width = 0;
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView itemView = new TextView(getContext());
                itemView.setGravity(Gravity.CENTER);
                itemView.setBackground(item.getBackground());
                itemView.setText(item.getTitle());
                if (item.getTitleSize() > 0) {
                    itemView.setTextSize(item.getTitleSize());
                }
                itemView.setTextColor(item.getTitleColor());
                itemView.setOnClickListener(new MenuItemClickListener(this, menu, i));
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(),
                        LayoutParams.MATCH_PARENT));
                width += item.getWidth();
            }
            menuView.setVisibility(VISIBLE);
            // Example: items 120 and 150 px wide give a width of 270. The content moves 270 px
            // left and uncovers the menu, which wraps to the same 270.
            contentView.setTranslationX(-width);
        }

        void close() {
            menuView.setVisibility(GONE);
            menuView.removeAllViews();
            contentView.setTranslationX(0);
        }
    }

    private class MenuItemClickListener implements OnClickListener {

        final MenuRow row;
        final SwipeMenu menu;
        final int index;

        MenuItemClickListener(MenuRow row, SwipeMenu menu, int index) {
            this.row = row;
            this.menu = menu;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            onMenuItemClick(row, menu, index);
        }
    }

    /**
     * Passes everything to the given adapter, except that getView puts each row in a MenuRow.
     */
    private class MenuAdapter implements ListAdapter {

        final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
            // The inner adapter gets this row's own content view as its convertView, so its usual
            // reuse still works. Any other kind of convertView is treated as none.
            View content = adapter.getView(position, row == null ? null : row.contentView, parent);
            if (row == null || content != row.contentView) {
                row = new MenuRow(content);
            } else {
                // A reused row may still be open from an earlier position. Closing it keeps that
                // menu from showing on another item.
                row.close();
            }
            row.position = position;
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // Passing the inner view types through means the list hands getView only MenuRows
            // whose content came from the same type.
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
