/*
 * Opens the card manager through CnpPay.managerCard and PingppCnp.managerCard and works its rows
 * by swiping. Unbinding and setting a default go to the host as handleCardOperation calls, and the
 * list is rebuilt from the customer the host passes to continueOperation. The second test follows
 * the add-card row into AddCardActivity and hands that screen's result back to the manager by
 * hand.
 */
package com.pingplusplus.nocard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pingplusplus.nocard.CnpPay;
import com.pingplusplus.nocard.PingppCnp;
import com.pingplusplus.nocard.StandInTest;
import com.pingplusplus.nocard.config.Config;
import com.pingplusplus.nocard.view.PaySuccessPopWindow;
import com.pingplusplus.nocard.view.UnbindWarningPopWindow;
import com.pingplusplus.nocard.view.swipelistview.SwipeMenuListView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The card manager opened by CnpPay.managerCard and PingppCnp.managerCard: swipe menus, unbind,
 * set default, refresh, and adding a card.
 */
public class ManagerCardFlowTest extends StandInTest {
    /**
     * card_2 (CMB credit, 2222) is the default and card_1 (ICBC debit, 1111) the other; the list
     * puts the default first although it is named second.
     */
    private static final String TWO_CARDS = customer("card_2", "card_1,1111,debit,icbc", "card_2,2222,credit,cmb");

    /** A left swipe on the row; returns the menu items it shows. */
    private static ArrayList<View> swipeOpen(SwipeMenuListView list, int row) {
        // Idling first lets the pending layout run, so the rows have their places before the
        // touch.
        shadowOf(Looper.getMainLooper()).idle();
        View child = list.getChildAt(row);
        float y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down 10 px from the right edge, then move and up at half width: a leftward drag of about
        // half the list, which opens the row's menu.
        for (MotionEvent e : new MotionEvent[]{
                MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0),
                MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, list.getWidth() / 2f, y, 0),
                MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, list.getWidth() / 2f, y, 0)}) {
            list.dispatchTouchEvent(e);
        }
        ArrayList<View> items = new ArrayList<>();
        // Items are collected title by title, unbind first and set-default second, so in a
        // two-item menu index 1 is set-default. findViewsWithText matches text containing the
        // title, ignoring case.
        for (String title : new String[]{"解绑", "设为默认"}) {
            list.findViewsWithText(items, title, View.FIND_VIEWS_WITH_TEXT);
        }
        return items;
    }

    private static String cardNumber(SwipeMenuListView list, int row) {
        return text(find(list.getChildAt(row), "item_card_number"));
    }

    @Test
    public void managerCardUnbindsSetsDefaultAndRefreshes() throws Exception {
        CnpPay.managerCard(host, TWO_CARDS, callbacks);
        ManagerCardActivity screen = startNext(host, ManagerCardActivity.class).get();
        assertEquals("银行卡管理", text(find(screen, "tab_title")));
        SwipeMenuListView list = (SwipeMenuListView) find(screen, "card_list");
        shadowOf(Looper.getMainLooper()).idle();
        // The default card_2 is row 0 with its default badge shown; row 1 has the badge hidden.
        assertEquals("**** **** **** 2222", cardNumber(list, 0));
        assertEquals(View.VISIBLE, find(list.getChildAt(0), "pingpp_default_card").getVisibility());
        assertEquals(View.GONE, find(list.getChildAt(1), "pingpp_default_card").getVisibility());

        ArrayList<View> defaultMenu = swipeOpen(list, 0);
        // The default row's menu offers only unbind.
        assertEquals(1, defaultMenu.size());
        defaultMenu.get(0).performClick();
        UnbindWarningPopWindow warning = (UnbindWarningPopWindow) latestPopup();
        assertEquals("确认解绑****2222 ?", text(find(warning, "pingpp_unbind_request")));
        find(warning, "pingpp_unbind_confirm").performClick();
        waitFor(() -> callbacks.last("handleCardOperation") != null);
        JSONObject unbind = (JSONObject) callbacks.last("handleCardOperation")[2];
        // Unbind is reported as operation 1, with the card and customer ids in the JSON at index
        // 2.
        assertEquals(1, callbacks.last("handleCardOperation")[1]);
        assertEquals("card_2", unbind.getString("card_id"));
        assertEquals("cus_1", unbind.getString("customer_id"));

        ArrayList<View> otherMenu = swipeOpen(list, 1);
        assertEquals(2, otherMenu.size());
        // Index 1 is set-default; the click closes the menu and is reported as operation 2 for
        // card_1.
        otherMenu.get(1).performClick();
        ArrayList<View> stillOpen = new ArrayList<>();
        list.findViewsWithText(stillOpen, "设为默认", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(stillOpen.isEmpty());
        assertEquals(2, callbacks.last("handleCardOperation")[1]);
        assertEquals("card_1", ((JSONObject) callbacks.last("handleCardOperation")[2]).getString("card_id"));

        // The host answers with card_1 as default, and after the looper idles the list shows it
        // first.
        callbacks.callback.continueOperation(customer("card_1", "card_1,1111,debit,icbc", "card_2,2222,credit,cmb"), true, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("**** **** **** 1111", cardNumber(list, 0));
        // A failed answer only gives the card-operation-failed toast.
        callbacks.callback.continueOperation(null, false, "declined");
        assertEquals("操作卡片失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addCardRowBindsACardThatComesBackIntoTheList() throws Exception {
        Config.appId = Config.cipherKey = Config.authToken = null; // only PingppCnp's settings count
        PingppCnp.managerCard(host, TWO_CARDS, callbacks);
        ManagerCardActivity screen = startNext(host, ManagerCardActivity.class).get();
        find(screen, "add_card").performClick();
        // Robolectric does not deliver results between activities on its own, so the request is
        // kept to hand the add screen's result to the manager later.
        Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
        AddCardActivity add = startNext(screen, AddCardActivity.class).get();
        // The tip names the default card's last four, 2222, as the holder to match.
        assertEquals("请绑定****2222同一持卡人的卡", text(find(add, "tip")));
        lookUp(add, "6222020200112233");
        assertEquals("工商银行-储蓄卡", text(add.bankNameView));
        // Under PingppCnp the bind token goes to handleCardOperation, not to getBindToken as under
        // CnpPay.
        assertBindToken("handleCardOperation", submitWithSmsCode(add));

        String three = customer("card_2", "card_1,1111,debit,icbc", "card_2,2222,credit,cmb", "card_3,2233,debit,icbc");
        callbacks.callback.continueOperation(three, true, null);
        waitFor(() -> latestPopup() instanceof PaySuccessPopWindow);
        assertEquals("绑卡成功", text(find(latestPopup(), "pingpp_add_pay_success")));
        find(latestPopup(), "close").performClick();
        waitFor(add::isFinishing);
        // Gives the manager the add screen's result code and intent as the answer to request,
        // after which its list holds the new card.
        shadowOf(screen).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        SwipeMenuListView list = (SwipeMenuListView) find(screen, "card_list");
        assertEquals(4, list.getAdapter().getCount()); // three cards and the add-card row
        // The order is default card_2, then card_1, then the new card_3, so 2233 lands at position
        // 2.
        assertEquals("**** **** **** 2233", cardNumber(list, 2));
    }
}
