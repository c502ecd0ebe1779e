package com.pingplusplus.nocard.activity;

import android.os.Handler;
import android.os.Message;

import com.pingplusplus.nocard.PingppCnp;

import org.json.JSONException;
import org.json.JSONObject;

class ManagerCardHandler extends Handler {

	final ManagerCardActivity activity;

	ManagerCardHandler(ManagerCardActivity managerCardActivity) {
		activity = managerCardActivity;
	}

	public void handleMessage(Message msg) {
		// Only arg1 == 1 acts. activity.position must already be set by CardMenuClickListener, and
		// the card is sent with operation code 1.
		if (msg.arg1 == 1) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("card_id", activity.cards.get(activity.position).getId());
				obj.put("customer_id", activity.customerId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			PingppCnp.paymentHandler.handleCardOperation(1, obj,
					activity.callback);
		}
	}
}
