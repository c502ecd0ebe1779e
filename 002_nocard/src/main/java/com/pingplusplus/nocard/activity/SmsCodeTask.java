package com.pingplusplus.nocard.activity;

import com.pingplusplus.nocard.util.CardApi;

class SmsCodeTask implements Runnable {

	final AddCardActivity activity;

	SmsCodeTask(AddCardActivity addCardActivity) {
		activity = addCardActivity;
	}

	@Override
	public void run() {
		try {
			// Only foreign cards send the order number and amount; others send null and 0. The
			// token is kept in tokenJson, and 108 or 109 is posted.
			if (activity.foreignCard)
				activity.tokenJson = CardApi.createToken(activity.orderNo,
						activity.amount, activity.card, activity.resending);
			else
				activity.tokenJson = CardApi.createToken(null, 0,
						activity.card, activity.resending);
			activity.handler.sendEmptyMessage(108);
		} catch (Exception e) {
			activity.handler.sendEmptyMessage(109);
		}
	}
}
