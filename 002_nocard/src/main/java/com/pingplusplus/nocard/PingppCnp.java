/*
 * Static entry point for card management and card payment. Callers set the four public settings,
 * then call managerCard or payment; each call copies those settings into both CardConfig and
 * Config before opening a screen. The handler given to either call is stored in a public static
 * field, replacing any earlier one.
 */
package com.pingplusplus.nocard;

import android.content.Context;
import android.content.Intent;

import com.pingplusplus.nocard.activity.ManagerCardActivity;
import com.pingplusplus.nocard.config.CardConfig;
import com.pingplusplus.nocard.config.Config;
import com.pingplusplus.nocard.exception.PingppException;
import com.pingplusplus.nocard.minterface.ManagerCallBack;
import com.pingplusplus.nocard.minterface.PaymentHandler;
import com.pingplusplus.nocard.view.CardPayPopWindow;

public class PingppCnp {

    /**
     * These are read on every entry call, so they must be assigned before managerCard or payment
     * runs.
     */
    public static String CHARGE_URL;
    public static String PUBLISHABLE_KEY;
    public static String APP_ID;
    public static boolean SUPPORT_FOREIGN_CARD;

    public static PaymentHandler paymentHandler;
    public static ManagerCallBack callBack;

    /**
     * The customer id reaches ManagerCardActivity as the "customer" intent extra; unlike payment,
     * no charge URL check is made here.
     */
    public static void managerCard(Context context, String customerId, PaymentHandler handler) {
        CardConfig.appId = APP_ID;
        CardConfig.encryptKey = PUBLISHABLE_KEY;
        CardConfig.apiKey = PUBLISHABLE_KEY;
        CardConfig.payUrl = CHARGE_URL;
        CardConfig.supportForeignCard = SUPPORT_FOREIGN_CARD;
        paymentHandler = handler;
        // Only managerCard also hands the handler to CnpPay.cardResult.
        CnpPay.cardResult = handler;
        copySettingsToConfig();
        Intent intent = new Intent(context, ManagerCardActivity.class);
        intent.putExtra("customer", customerId);
        context.startActivity(intent);
    }

    public static void payment(Context context, String orderId, String extras, int amount, PaymentHandler handler) throws PingppException {
        CardConfig.appId = APP_ID;
        CardConfig.encryptKey = PUBLISHABLE_KEY;
        CardConfig.apiKey = PUBLISHABLE_KEY;
        CardConfig.payUrl = CHARGE_URL;
        CardConfig.supportForeignCard = SUPPORT_FOREIGN_CARD;
        copySettingsToConfig();
        // The check runs after copying, so an empty URL still lands in both configs; the handler
        // is stored only when the check passes.
        if (null == CardConfig.payUrl || CardConfig.payUrl.isEmpty()) {
            throw new PingppException("need set Config.CHARGE_URL");
        }
        paymentHandler = handler;

        CardPayPopWindow popWindow =
                new CardPayPopWindow(
                        context,
                        orderId,
                        extras,
                        amount);
        popWindow.show();
    }

    /**
     * The shared screens (AddCardActivity, CardBindHandler) read Config, so it gets the same
     * settings as CardConfig, as CnpPay fills it.
     */
    private static void copySettingsToConfig() {
        Config.appId = APP_ID;
        Config.cipherKey = PUBLISHABLE_KEY;
        Config.authToken = PUBLISHABLE_KEY;
        Config.payUrl = CHARGE_URL;
        Config.supportForeignCard = SUPPORT_FOREIGN_CARD;
    }
}
