package com.pingplusplus.nocard.activity;

import android.text.TextUtils;

import com.pingplusplus.nocard.util.CardApi;

import org.json.JSONObject;

class PaymentTask implements Runnable {

	final AddCardActivity activity;

	PaymentTask(AddCardActivity addCardActivity) {
		activity = addCardActivity;
	}

	@Override
	public void run() {
		Object object = "";
		try {
			// tokenJson must hold the token JSON, and its id is what gets submitted. A parse
			// failure, or "error" anywhere in the response, posts 111; otherwise 110 is posted.
			JSONObject jsonObject = new JSONObject(activity.tokenJson);
			object = jsonObject.optString("id");
			String result = CardApi.submitPayment(activity.orderNo,
					activity.amount, object.toString(), null, null);
			activity.cardJson = new JSONObject(result);
			if (TextUtils.isEmpty(activity.cardJson.toString())
					|| activity.cardJson.toString().contains("error")) {
				activity.handler.sendEmptyMessage(111);
			} else
				activity.handler.sendEmptyMessage(110);
		} catch (Exception e) {
			activity.handler.sendEmptyMessage(111);
		}
	}
}
