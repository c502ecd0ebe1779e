/*
 * Submits the payment with orderId and the entered SMS code on a worker thread. It then reports
 * the outcome twice: once to the verification window's handler and once to the payment window's
 * handler.
 */
package com.pingplusplus.nocard.view;

import android.text.TextUtils;
import android.util.Log;

import com.pingplusplus.nocard.util.CardApi;

import org.json.JSONObject;

//执行提交
class SubmitPayTask implements Runnable {
    final CardPayPopWindow payWindow;

    SubmitPayTask(CardPayPopWindow payWindow) {
        this.payWindow = payWindow;
    }

    @Override
    public void run() {
        try {
            String submitJson = CardApi.submitPayment(payWindow.orderNo, payWindow.amount, payWindow.orderId, null, payWindow.smsCode);
            Log.i("123", ":::" + submitJson);
            payWindow.payResult = new JSONObject(submitJson);
            // A response whose text contains "error" counts as a failure. The verification window
            // gets 115 to clear and shake, and the payment window gets 111.
            if (payWindow.payResult == null || TextUtils.isEmpty(payWindow.payResult.toString()) || payWindow.payResult.toString().contains("error")) {
                payWindow.verifyWindow.handler.sendEmptyMessage(115); //错误的验证码
                payWindow.handler.sendEmptyMessage(111); //失败
            } else {
                payWindow.verifyWindow.handler.sendEmptyMessage(116); //成功
                payWindow.handler.sendEmptyMessage(110);  //成功
            }
        } catch (Exception e) {
            payWindow.verifyWindow.handler.sendEmptyMessage(117);
            payWindow.handler.sendEmptyMessage(111); //失败
        }

    }
}
