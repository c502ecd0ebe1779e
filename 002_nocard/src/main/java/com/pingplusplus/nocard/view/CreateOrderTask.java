/*
 * Creates the order token on a worker thread and reports to the payment window's handler: 108 on
 * success, 109 on any failure.
 */
package com.pingplusplus.nocard.view;

import com.pingplusplus.nocard.util.CardApi;

import org.json.JSONObject;

class CreateOrderTask implements Runnable {
    final CardPayPopWindow payWindow;

    CreateOrderTask(CardPayPopWindow payWindow) {
        this.payWindow = payWindow;
    }

    @Override
    public void run() {
        try {
            // smsVerified is passed through, so after a resend the token is created again with it
            // set to true.
            payWindow.orderJson = CardApi.createToken(payWindow.orderNo, payWindow.amount, null, payWindow.smsVerified);
            JSONObject orderResult = new JSONObject(payWindow.orderJson);
            // Kept for SubmitPayTask, which sends it along with the SMS code.
            payWindow.orderId = orderResult.optString("id");
            payWindow.handler.sendEmptyMessage(108);
        } catch (Exception e) {
            payWindow.handler.sendEmptyMessage(109);
        }

    }
}
