/*
 * Exercises SwipeMenuListView's touch handling on a 480×800 list of three 100-px rows and a
 * footer. A left swipe opens a row's menu, built by the creator for that row's view type. A right
 * swipe over the open menu, or a tap on another row, closes it without firing the item listener,
 * and the footer never gets a menu. Touches are built by hand in list coordinates and sent
 * straight to the list, and the main looper is idled so that layouts and posted work run between
 * steps.
 */
package com.pingplusplus.nocard.view.swipelistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Rows 0 and 2 have view type 0, row 1 has view type 1, and a footer row follows them. The creator
 * names each item after the view type it was made for.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {

    private Activity activity;
    private SwipeMenuListView list;
    /**
     * Holds one view type for each menu the creator builds, while clicks holds
     * "position,viewType,index" for each item click.
     */
    private final List<Integer> createdTypes = new ArrayList<>();
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new SwipeMenuListView(activity);
        list.addFooterView(row("footer"));
        list.setAdapter(new TwoTypeAdapter());
        // Each menu gets two 80-px items titled after its view type, so an open menu on row 1
        // makes find("type 1") return 2.
        list.setMenuCreator(menu -> {
            createdTypes.add(menu.getViewType());
            menu.addMenuItem(item("type " + menu.getViewType() + " first"));
            menu.addMenuItem(item("type " + menu.getViewType() + " second"));
        });
        list.setOnMenuItemClickListener((position, menu, index) -> {
            clicks.add(position + "," + menu.getViewType() + "," + index);
            return false;
        });
        // A fixed size, so that no later layout pass resizes the list, which rebuilds its rows.
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
        layOut();
    }

    @Test
    public void rightSwipeOnMenuClosesIt() {
        // Rows are 100 px high, so row 1 spans y 100 to 200. The swipe runs at y 150 from x 400 to
        // 100, a 300-px drag, wider than both items together (160 px).
        swipe(list.getChildAt(1), 400, 100);
        // This layout pass places the menu items, so the item's position can be read.
        layOut();
        View second = find("type 1 second").get(0);
        int[] at = centerInList(second);

        // A drag that starts on an item and moves right closes the menu and does not count as a
        // click on that item.
        swipe(at[0], at[1], at[0] + 300);

        assertEquals(0, find("type 1").size());
        assertTrue(clicks.isEmpty());
    }

    @Test
    public void tapElsewhereClosesMenuWithoutClickingAnItem() {
        swipe(list.getChildAt(1), 400, 100);
        layOut();

        assertEquals(2, find("type 1").size());
        // Row 0 is tapped while row 1's menu is open.
        tap(list.getChildAt(0));

        assertEquals(0, find("type 1").size());
        assertTrue(clicks.isEmpty());
    }

    @Test
    public void footerRowGetsNoMenu() {
        // Child 3 is the footer, after rows 0 to 2; swiping it never calls the creator.
        swipe(list.getChildAt(3), 400, 100);

        assertTrue(createdTypes.isEmpty());
        assertEquals(0, find("type").size());
    }

    /**
     * Runs the window's pending layout pass.
     */
    private void layOut() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<View> find(String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matching is by containment, ignoring case, so "type 1" finds both items of a type-1 menu
        // and "type" finds any item.
        list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    private void swipe(View row, int fromX, int toX) {
        // The row's top is relative to the list, so y is too.
        swipe(fromX, row.getTop() + row.getHeight() / 2, toX);
    }

    private void swipe(int fromX, int y, int toX) {
        touch(MotionEvent.ACTION_DOWN, fromX, y);
        // Two moves, one halfway and one to the end, come before the up.
        touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y);
        touch(MotionEvent.ACTION_MOVE, toX, y);
        touch(MotionEvent.ACTION_UP, toX, y);
    }

    private void tap(View view) {
        int[] at = centerInList(view);
        touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(MotionEvent.ACTION_UP, at[0], at[1]);
        // Idling after the up lets posted click or close work finish before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both locations are in window coordinates, so their difference puts the view's centre in the
     * list's own coordinates, which the dispatched touches use.
     */
    private int[] centerInList(View view) {
        int[] listAt = new int[2];
        int[] viewAt = new int[2];
        list.getLocationInWindow(listAt);
        view.getLocationInWindow(viewAt);
        return new int[] {viewAt[0] - listAt[0] + view.getWidth() / 2,
                viewAt[1] - listAt[1] + view.getHeight() / 2};
    }

    private void touch(int action, int x, int y) {
        // Down and event times are both 0, and the event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    private TextView row(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        // AbsListView.LayoutParams with height 100 fixes each row at 100 px.
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        return view;
    }

    private SwipeMenuItem item(String title) {
        SwipeMenuItem item = new SwipeMenuItem(activity);
        item.setBackground(new ColorDrawable(Color.RED));
        item.setWidth(80);
        item.setTitle(title);
        item.setTitleSize(16);
        item.setTitleColor(Color.WHITE);
        return item;
    }

    private class TwoTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 1 has view type 1.
            return position == 1 ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new row on every call and ignores convertView.
            return row("row " + position);
        }
    }
}
