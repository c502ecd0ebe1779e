/*
 * Covers PingppCnp.payment with its pay window, card picker and SMS popup, and also the
 * set-password and bank-picker popups, which work without a payment. Tests start from the entry
 * call or build the popup directly, then read results from callbacks and from server. Because
 * server's last SMS code can be read back, the tests can type a right or a wrong code on purpose.
 * Popups that must stay visible over the on-screen keyboard are checked by their window offset.
 */
package com.pingplusplus.nocard.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pingplusplus.nocard.CnpPay;
import com.pingplusplus.nocard.PingppCnp;
import com.pingplusplus.nocard.StandInTest;
import com.pingplusplus.nocard.activity.AddCardActivity;
import com.pingplusplus.nocard.config.CardConfig;
import com.pingplusplus.nocard.exception.PingppException;
import com.pingplusplus.nocard.util.MResource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.dalrelia.DalreLiaEdit;
import cn.dalrelia.Keys;

/**
 * The PingppCnp jobs, and the popups a host uses alone, against the stand-in.
 */
public class PingppCnpFlowTest extends StandInTest {
    private static final String TWO_CARDS = customer("card_2", "card_1,1111,debit,icbc", "card_2,2222,credit,cmb");

    /**
     * Builds a fresh row view from the adapter and passes it to performItemClick, with the
     * position also used as the id, so a row can be clicked whether or not it is on screen.
     */
    private void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Checks that the popup's window stands above the keyboard that the last tap opened. */
    private static void assertAboveKeyboard(PopupWindow popup) {
        // The keyboard is itself the latest popup, so this must run right after the tap that
        // opened it, before any other popup appears.
        int keyboardHeight = latestPopup().getContentView().getHeight();
        assertTrue(keyboardHeight > 0);
        assertTrue(raised(popup) >= keyboardHeight);
    }

    private static int raised(PopupWindow popup) {
        // The window's y offset, 0 while the popup is not raised.
        return ((WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).y;
    }

    @Test
    public void paymentPaysWithTheDefaultCardOnceTheSmsCodeIsRight() throws Exception {
        // An empty CHARGE_URL makes payment throw. The static is then set back to server's charge
        // URL, which every later call here needs.
        PingppCnp.CHARGE_URL = "";
        assertThrows(PingppException.class, () -> PingppCnp.payment(host, TWO_CARDS, "order3", 1999, callbacks));
        PingppCnp.CHARGE_URL = server.chargeUrl();

        PingppCnp.payment(host, TWO_CARDS, "order3", 1999, callbacks);
        PopupWindow pay = latestPopup();
        // 1999 hundredths show as 19.99, and the card shown is the default card_2.
        assertEquals("¥19.99", text(find(pay, "pingpp_text_amount")));
        assertEquals("招商银行信用卡(2222)", text(find(pay, "card_number")));
        // Confirming closes the pay window and opens the SMS popup.
        find(pay, "pingpp_confirm_pay").performClick();
        waitFor(() -> latestPopup() instanceof VerifyCodePopWindow);
        assertFalse(pay.isShowing());
        VerifyCodePopWindow verify = (VerifyCodePopWindow) latestPopup();
        // The first tap opens the keyboard and the popup rises above it; the second tap closes it
        // and the offset returns to 0.
        tap(verify.getContentView());
        assertAboveKeyboard(verify);
        tap(verify.getContentView());
        assertEquals(0, raised(verify));

        String code = server.lastSmsCode();
        // A code that surely differs from the one sent: the charge is refused and reported as -1
        // with an error text, while the popup stays open.
        typeCode(verify, "000000".equals(code) ? "111111" : "000000");
        waitFor(() -> callbacks.last("handlePaymentResult") != null);
        assertEquals(-1, callbacks.last("handlePaymentResult")[1]);
        assertTrue(callbacks.last("handlePaymentResult")[2].toString().contains("error"));

        // server refuses a wrong code before marking the token used, so the same popup can retry
        // with the right code once the recorded calls are cleared.
        callbacks.calls.clear();
        typeCode(verify, code);
        waitFor(() -> latestPopup() instanceof PaySuccessPopWindow);
        assertFalse(verify.isShowing());
        // The result only comes after the success popup is closed: 1, and the charge as a JSON
        // string.
        find(latestPopup(), "close").performClick();
        waitFor(() -> callbacks.last("handlePaymentResult") != null);
        Object[] result = callbacks.last("handlePaymentResult");
        assertEquals(1, result[1]);
        JSONObject charge = new JSONObject((String) result[2]);
        assertTrue(charge.getBoolean("paid"));
        assertEquals(1999, charge.getInt("amount"));
        assertEquals("order3", charge.getString("order_no"));
    }

    @Test
    public void payWindowSwitchesCardsAndAddsTheFirstCard() throws Exception {
        PingppCnp.payment(host, TWO_CARDS, "order3", 1999, callbacks);
        PopupWindow pay = latestPopup();
        // Tapping the card row hides the pay window and opens a picker listing both cards, with
        // the ICBC card ending 1111 at row 1.
        find(pay, "card_layout").performClick();
        PopupWindow select = latestPopup();
        assertFalse(pay.isShowing());
        ListView cards = (ListView) find(select, "card_list");
        assertEquals(2, cards.getAdapter().getCount());
        assertEquals("工商银行储蓄卡(1111)", cards.getAdapter().getItem(1));
        // Picking a row closes the picker, and the pay window then shows that card.
        clickRow(cards, 1);
        assertFalse(select.isShowing());
        assertEquals("工商银行储蓄卡(1111)", text(find(latestPopup(), "card_number")));

        // no card is the default: the window shows the first one
        PingppCnp.payment(host, customer("card_0", "card_1,1111,debit,icbc"), "order4", 500, callbacks);
        assertEquals("工商银行储蓄卡(1111)", text(find(latestPopup(), "card_number")));

        // A customer without cards gets the add prompt, and the add-card screen opens without a
        // tap.
        PingppCnp.payment(host, customer(""), "order4", 500, callbacks);
        PopupWindow empty = latestPopup();
        assertEquals("无银行卡,点击添加", text(find(empty, "card_number")));
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        AddCardActivity screen = startNext(host, AddCardActivity.class).get();
        lookUp(screen, "6222020200112233");
        assertBindToken("handleCardOperation", submitWithSmsCode(screen));

        // Passing the new customer to callBack.manageCard updates the still-open window to show
        // the bound card ending 2233.
        PingppCnp.callBack.manageCard(customer("card_9", "card_9,2233,debit,icbc"));
        assertEquals("工商银行储蓄卡(2233)", text(find(empty, "card_number")));
    }

    @Test
    public void setPasswordWindowSendsTheEncryptedPassword() {
        // The same KEY is passed to server.decrypt below; both sides must use one value.
        CardConfig.encryptKey = KEY;
        List<Message> received = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message once handleMessage returns, so a copy is kept.
                received.add(Message.obtain(msg));
            }
        };
        SetPasswordPopWindow window = new SetPasswordPopWindow(host, handler);
        window.show();
        DalreLiaEdit password = (DalreLiaEdit) find(window, "passwrod");
        // Tapping the field's layout opens the custom keyboard, and the window must rise above it.
        tap(find(window, "layout_passwrod"));
        assertTrue(password.isKeyBoardShowing());
        assertAboveKeyboard(window);
        // Once 135790 is typed, the window sends message 112 with the encrypted password and
        // closes itself, and the field no longer holds the plain digits.
        Keys.type(password, "135790");
        waitFor(() -> !received.isEmpty());
        assertEquals(112, received.get(0).what);
        assertEquals("135790", server.decrypt((String) received.get(0).obj, KEY));
        assertNotEquals("135790", password.getText().toString());
        assertFalse(window.isShowing());
    }

    @Test
    public void bankRowPicksTheBankAndCardTypeByHand() {
        // A null customer and an amount of 0 still open the add-card screen here.
        CnpPay.payWithCnp(host, null, "order5", 0, callbacks);
        AddCardActivity screen = startNext(host, AddCardActivity.class).get();
        // the lookup refuses the twentieth digit, which leaves the screen as the nineteenth left it
        lookUp(screen, "99998888777766665555");
        // No card-table row starts with 9999, so the lookup gives only the UnionPay brand: the
        // unionpay icon and a prompt to pick the card type.
        ImageView icon = (ImageView) find(screen, "bank_icon");
        assertEquals(MResource.getIdByName(screen, "drawable", "unionpay"), shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("选择银行卡类型", text(find(screen, "bank_name")));
        for (String type : new String[]{"储蓄卡", "信用卡"}) {
            find(screen, "layout_card_bank").performClick();
            PopupWindow banks = latestPopup();
            ListView list = (ListView) find(banks, "listView");
            // the note under the banks is no row to pick: a tap on it leaves the bank step open
            shadowOf(Looper.getMainLooper()).idle();
            // Scrolls to the end so that the note is the last child on screen.
            while (list.canScrollList(1)) {
                list.scrollListBy(100);
            }
            tap(list.getChildAt(list.getChildCount() - 1));
            // Idles for a second so that anything posted after the tap has run before the title is
            // checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("选择所属银行", text(find(banks, "tab_title")));
            // Bank rows follow the iteration order of CardConfig.bankCodes' keys, so ICBC's row is
            // its index there.
            int icbc = new ArrayList<>(CardConfig.bankCodes.keySet()).indexOf("工商银行");
            clickRow(list, icbc);
            assertEquals("选择银行卡类型", text(find(banks, "tab_title")));
            // The type step lists debit at 0 and credit at 1, and choosing one closes the picker.
            clickRow(list, "储蓄卡".equals(type) ? 0 : 1);
            waitFor(() -> !banks.isShowing());
            assertEquals("工商银行-" + type, text(find(screen, "bank_name")));
        }
        // Choosing credit ends in the toast that credit cards cannot be bound yet, although the
        // bank name still shows the choice.
        assertEquals("暂不支持信用卡绑卡", ShadowToast.getTextOfLatestToast());
    }
}
