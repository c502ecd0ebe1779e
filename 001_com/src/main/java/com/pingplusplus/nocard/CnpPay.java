/*
 * Static entry points that start quick card payment and card management. Each public method first
 * copies the static CHANGE_URL, PK, APP_ID and SUPPORT_FOREIGN_CARD fields into Config, so they
 * must be set before calling, and a later change takes effect on the next call. payWithCnp and pay
 * store the caller's ResultCallBack in the static resultCallBack field, which
 * AddCardActivity.continueOperation later reads to report the outcome. managerCard stores its
 * PaymentHandler in cardResult in the same way. Only the most recently registered callback of each
 * kind is kept.
 */
package com.pingplusplus.nocard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pingplusplus.nocard.activity.AddCardActivity;
import com.pingplusplus.nocard.activity.ManagerCardActivity;
import com.pingplusplus.nocard.config.Config;
import com.pingplusplus.nocard.bean.Card;
import com.pingplusplus.nocard.exception.PingppException;
import com.pingplusplus.nocard.minterface.PaymentHandler;
import com.pingplusplus.nocard.minterface.ResultCallBack;
import com.pingplusplus.nocard.util.CardBindHandler;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 快捷支付参数配置
 */

public class CnpPay {
    public static String CHANGE_URL;
    public static String PK;
    public static String APP_ID;
    /**
     * 是否支持国际卡支付。
     */
    public static boolean SUPPORT_FOREIGN_CARD = false;
    public static ResultCallBack resultCallBack;
    public static PaymentHandler cardResult;


    /**
     * Lombok's SneakyThrows lets the checked PingppException and JSONException leave this method
     * without a throws clause. The charge URL and orderNo are both checked before any callback is
     * stored or any screen is started.
     */
    @SneakyThrows
    public static void payWithCnp(Activity activity, String customer, String orderNo, int amount, ResultCallBack resultCallBack) {
        Config.appId = APP_ID;
        Config.cipherKey = PK;
        Config.authToken = PK;
        Config.payUrl = CHANGE_URL;
        Config.supportForeignCard = SUPPORT_FOREIGN_CARD;
        if (null == Config.payUrl || Config.payUrl.isEmpty()) {
            throw new PingppException("need set Config.CHARGE_URL");
        }
        if (null == orderNo || orderNo.isEmpty()) {
            throw new PingppException("need parameter orderNo");
        }
        CnpPay.resultCallBack = resultCallBack;
        List<Card> cards = null;
        String customerId = null, customerName = null;
        // A null customer means a new user, so no cards are built and the customerId and
        // customerName extras are null. Otherwise customer is parsed as JSON such as
        // {"id":"c1","name":"N","sources":{"data":[{"id":"card1","last4":"1234"}]}}, and optString
        // gives an empty string for any missing field.
        if (customer != null) {
            cards = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(customer);
            customerId = jsonObject.optString("id");
            customerName = jsonObject.optString("name");
            JSONObject sources = jsonObject.optJSONObject("sources");
            JSONArray dataKey = sources.optJSONArray("data");
            for (int i = 0; i < dataKey.length(); i++) {
                Card card = new Card();
                JSONObject data = dataKey.optJSONObject(i);
                card.setId(data.optString("id"));
                card.setLast4(data.optString("last4"));
                card.setFunding(data.optString("funding"));
                card.setBrand(data.optString("brand"));
                card.setBank(data.optString("bank"));
                cards.add(card);
            }
        }
        Intent intent = new Intent(activity, AddCardActivity.class);
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("amount", amount);
        intent.putExtra("customerId", customerId);
        intent.putExtra("customerName", customerName);
        if (cards != null && !cards.isEmpty())
            intent.putExtra("defaultCard", cards.get(0));//目前只考虑绑定一张卡的情况。
        activity.startActivity(intent);

    }


    /**
     * Opens ManagerCardActivity with the raw customer JSON string; unlike the two pay methods, it
     * does not check the URL.
     */
    public static void managerCard(Context context, String customer, PaymentHandler cardResult) {
        CnpPay.cardResult = cardResult;
        Config.appId = APP_ID;
        Config.cipherKey = PK;
        Config.authToken = PK;
        Config.payUrl = CHANGE_URL;
        Config.supportForeignCard = SUPPORT_FOREIGN_CARD;
        Intent intent = new Intent(context, ManagerCardActivity.class);
        intent.putExtra("customer", customer);
        context.startActivity(intent);
    }


    /**
     * Pays with an already known card without opening any screen, through CardBindHandler's token
     * request. The callback is stored statically before the request starts. orderNo is not checked
     * here, unlike in payWithCnp.
     */
    public static void pay(Context context, Card card, String orderNo, int amount, ResultCallBack resultCallBack) throws PingppException {
        Config.appId = APP_ID;
        Config.cipherKey = PK;
        Config.authToken = PK;
        Config.payUrl = CHANGE_URL;
        Config.supportForeignCard = SUPPORT_FOREIGN_CARD;
        if (null == Config.payUrl || Config.payUrl.isEmpty()) {
            throw new PingppException("need set Config.CHARGE_URL");
        }
        CnpPay.resultCallBack = resultCallBack;
        CardBindHandler cardBindHandlerUtilHandler = new CardBindHandler(context);
        //进行支付。
        cardBindHandlerUtilHandler.startTokenRequest(orderNo, amount, card);

    }
}
