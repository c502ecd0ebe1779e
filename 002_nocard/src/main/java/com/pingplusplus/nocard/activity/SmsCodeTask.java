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
			// token is kept in cardBrand, and 108 or 109 is posted.
			if (activity.foreignCard)
				activity.extraOne = CardApi.createToken(activity.orderNo,
						activity.amount, activity.card, activity.unusedFlag);
			else
				activity.extraOne = CardApi.createToken(null, 0,
						activity.card, activity.unusedFlag);
			activity.handler.sendEmptyMessage(108);
		} catch (Exception e) {
			activity.handler.sendEmptyMessage(109);
		}
	}
}
