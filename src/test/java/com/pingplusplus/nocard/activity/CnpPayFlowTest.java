/*
 * Drives the two CnpPay entry calls, payWithCnp and pay, from the call on the host activity
 * through the add-card screen or the SMS popup to what the callbacks record and what the screen
 * shows. Each test makes its entry call, picks up the started activity with startNext and fills it
 * through the base class helpers. Where the flow hands control to the host, the test answers
 * through callbacks.callback.continueOperation. Bank lookups, tokens and charges are answered by
 * server, whose last SMS code the tests read back.
 */
package com.pingplusplus.nocard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.pingplusplus.nocard.CnpPay;
import com.pingplusplus.nocard.StandInTest;
import com.pingplusplus.nocard.bean.Card;
import com.pingplusplus.nocard.exception.PingppException;
import com.pingplusplus.nocard.util.MResource;
import com.pingplusplus.nocard.view.VerifyCodePopWindow;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The CnpPay jobs, each from its entry call to what the host receives and the screen shows.
 */
public class CnpPayFlowTest extends StandInTest {
    /**
     * With this customer payWithCnp opens the add-card screen, and its name is what the form shows
     * prefilled as the card holder.
     */
    private static final String NEW_CUSTOMER = "{\"id\":\"cus_1\",\"name\":\"张三\",\"sources\":{\"data\":[]}}";

    /**
     * Takes the activity the host started most recently and checks by its title that it is the
     * add-card screen. It then enters the number through lookUp, so callers can read the bank the
     * screen found.
     */
    private AddCardActivity openAddCard(String number) {
        AddCardActivity screen = startNext(host, AddCardActivity.class).get();
        assertEquals("添加银行卡", text(find(screen, "tab_title")));
        lookUp(screen, number);
        return screen;
    }

    /**
     * Compares drawables by the resource id Robolectric recorded when each was created, so tests
     * can match them against MResource ids.
     */
    private static int drawable(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void payWithCnpBindsANewCardConfirmedBySms() throws Exception {
        // A null order number is refused at the entry call with PingppException.
        assertThrows(PingppException.class, () -> CnpPay.payWithCnp(host, NEW_CUSTOMER, null, 100, callbacks));

        CnpPay.payWithCnp(host, NEW_CUSTOMER, "order1", 100, callbacks);
        // The number begins with 6222, the first row of the server's card table, so the lookup
        // answers ICBC debit and the screen shows that name and the icbc icon.
        AddCardActivity screen = openAddCard("6222020200112233");
        assertEquals("工商银行-储蓄卡", text(screen.bankNameView));
        assertEquals(MResource.getIdByName(screen, "drawable", "icbc"), drawable(screen.bankIcon));
        assertEquals("张三", text(find(screen, "card_user_name")));
        type(find(screen, "card_user_id_card"), "11010119900101123X");
        // Ten digits only: submitting gives the phone-number toast and opens no SMS popup, so
        // resultHandler stays null.
        type(find(screen, "card_user_phone"), "1380013800");
        tap(find(screen, "nocard_pay"));
        assertEquals("请填写正确的手机号码！", ShadowToast.getTextOfLatestToast());
        assertNull(screen.resultHandler);

        // The added "0" makes 13800138000, eleven digits, and this time the submit reaches the SMS
        // step.
        type(find(screen, "card_user_phone"), "0");
        tap(find(screen, "check_box_layout"));
        // The token for the new card reaches the host through the getBindToken callback, and the
        // host answers below.
        assertBindToken("getBindToken", confirmBySms(screen));

        // customer() takes the default card id, then one "id,last4,funding,bank" row per card;
        // here that is a single ICBC debit card ending 2233.
        String bound = customer("card_9", "card_9,2233,debit,icbc");
        // true reports a successful bind, after which the screen closes its SMS popup, reports
        // payResult and sets its activity result.
        callbacks.callback.continueOperation(bound, true, null);
        waitFor(() -> !screen.resultHandler.isShowing());
        Object[] result = callbacks.last("payResult");
        assertEquals("cus_1", ((JSONObject) result[1]).getString("id"));
        assertEquals(true, result[2]);
        // Result code 1010, with the customer JSON as the "customer" extra, is what a screen that
        // started this one for a result receives.
        assertEquals(1010, shadowOf(screen).getResultCode());
        assertEquals(bound, shadowOf(screen).getResultIntent().getStringExtra("customer"));
        PopupWindow done = latestPopup();
        assertEquals("绑卡成功", text(find(done.getContentView(), "pingpp_add_pay_success")));
        find(done.getContentView(), "close").performClick();
        waitFor(screen::isFinishing);
    }

    @Test
    public void bindReportsTheFailureWhenTheApiRefusesTheCard() throws Exception {
        CnpPay.payWithCnp(host, NEW_CUSTOMER, "order1", 100, callbacks);
        // the first 11 digits find the bank, but the token needs the whole number
        AddCardActivity screen = openAddCard("62220202001");
        fillForm(screen);
        // The server's tokens endpoint wants 12 to 19 digits, against 6 for card_info, so these
        // eleven digits get an error and the bind fails.
        tap(find(screen, "nocard_pay"));
        waitFor(() -> callbacks.last("payResult") != null);
        // The failure reaches payResult as a JSON with "result" set to "pay failed!" and false,
        // next to the bind-failed toast; no SMS popup is made.
        assertEquals("pay failed!", ((JSONObject) callbacks.last("payResult")[1]).getString("result"));
        assertEquals(false, callbacks.last("payResult")[2]);
        assertEquals("绑卡失败", ShadowToast.getTextOfLatestToast());
        assertNull(screen.resultHandler);
    }

    @Test
    public void payWithCnpPaysAForeignCardWithoutSms() throws Exception {
        // The flag is static, so it stays true for later code in the same process unless something
        // resets it.
        CnpPay.SUPPORT_FOREIGN_CARD = true;
        CnpPay.payWithCnp(host, NEW_CUSTOMER, "order1", 100, callbacks);
        // The number matches the server's "4" row, so the screen shows Visa with the credit label
        // and the visa icon.
        AddCardActivity screen = openAddCard("4111111111111111");
        assertEquals("Visa-信用卡", text(screen.bankNameView));
        assertEquals(MResource.getIdByName(screen, "drawable", "visa"), drawable(screen.bankIcon));
        // Amounts are in hundredths: 100 shows as 1.00.
        assertEquals("支付¥1.00", text(find(screen, "tv_amount")));
        assertEquals(View.GONE, find(screen, "layout_card_phone").getVisibility());
        type(find(screen, "add_credit_date_month"), "12");
        type(find(screen, "add_credit_date"), "30");
        type(find(screen, "add_credit_threenum"), "123");
        tap(find(screen, "check_box_layout"));

        // The charge goes out on channel cnp_f, which server charges without an SMS code, so the
        // paid charge lands in cardJson and resultHandler is never created.
        tap(find(screen, "nocard_pay"));
        waitFor(() -> screen.cardJson != null);
        assertTrue(screen.cardJson.getBoolean("paid"));
        assertEquals("cnp_f", screen.cardJson.getString("channel"));
        assertEquals("order1", screen.cardJson.getString("order_no"));
        assertNull(screen.resultHandler);
    }

    @Test
    public void payChargesASavedCardOnceTheSmsCodeIsRight() throws Exception {
        Card saved = new Card();
        saved.setId("card_1");
        CnpPay.pay(host, saved, "order2", 250, callbacks);
        waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        PopupWindow verify = latestPopup();
        EditText input = (EditText) find(verify.getContentView(), "pingpp_password");

        // Picks whichever of 000000 and 111111 differs from the code just sent, so this attempt is
        // surely wrong. The popup then shows its error tip and clears the input.
        typeCode(verify, "000000".equals(server.lastSmsCode()) ? "111111" : "000000");
        waitFor(() -> callbacks.last("payResult") != null);
        assertTrue(callbacks.last("payResult")[1].toString().contains("error"));
        assertEquals(View.VISIBLE, find(verify.getContentView(), "pingpp_error_phonecode_tip").getVisibility());
        assertEquals("", input.getText().toString());

        // Clearing the recorded calls makes the next last("payResult") wait for the new attempt
        // instead of returning the failed one.
        callbacks.calls.clear();
        CnpPay.pay(host, saved, "order2", 250, callbacks);
        // The second pay call opens a new verify popup, told apart from the first by identity.
        waitFor(() -> latestPopup() instanceof VerifyCodePopWindow && latestPopup() != verify);
        PopupWindow second = latestPopup();
        typeCode(second, server.lastSmsCode());
        waitFor(() -> callbacks.last("payResult") != null);
        Object[] result = callbacks.last("payResult");
        assertTrue(((JSONObject) result[1]).getBoolean("paid"));
        assertEquals(250, ((JSONObject) result[1]).getInt("amount"));
        assertEquals(true, result[2]);
        assertFalse(second.isShowing());
        assertEquals("支付成功", text(find(latestPopup().getContentView(), "pingpp_add_pay_success")));
    }
}
