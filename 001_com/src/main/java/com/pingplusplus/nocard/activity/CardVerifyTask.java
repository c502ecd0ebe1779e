package com.pingplusplus.nocard.activity;

import android.text.TextUtils;

import com.pingplusplus.nocard.util.ApiClient;

import org.json.JSONObject;

class CardVerifyTask implements Runnable {

    final AddCardActivity activity;

     CardVerifyTask( AddCardActivity addCardActivity) {
        this.activity = addCardActivity;
    }

    @Override
    public void run() {
        try {

            // The order is paid with the source id from the token in tokenJson. A response
            // containing "error" anywhere in its text, or any exception, posts 111.
            JSONObject temp = new JSONObject(activity.tokenJson);
            String sourceId = temp.optString("id");

            String cardJsonStr = null;
            cardJsonStr = ApiClient.payOrder(activity.orderNo, activity.amount,
                    sourceId,
                    null, null);
            activity.cardJson = new JSONObject(cardJsonStr);
            if (TextUtils.isEmpty(activity.cardJson.toString()) || activity.cardJson.toString().contains("error")) {
                activity.handler.sendEmptyMessage(111);
            } else {
                activity.handler.sendEmptyMessage(110);
            }
        } catch (Exception e1) {
            activity.handler.sendEmptyMessage(111);
        }
    }
}
