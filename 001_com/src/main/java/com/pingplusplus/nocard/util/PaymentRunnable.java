/*
 * Worker that pays with the token and SMS code stored on the CardBindHandler. It reports to the
 * code popup's handler (116 on success, 115 on failure) and to the CardBindHandler (110 or 111).
 */
package com.pingplusplus.nocard.util;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 
 *交易请求Thread
 * 
 */
class PaymentRunnable implements Runnable {
	final CardBindHandler handler;

	PaymentRunnable(CardBindHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {

		try {
			String tokenId = new JSONObject(handler.tokenJson).optString("id");
			String payResultJson = ApiClient.payOrder(handler.orderNo, handler.amount, tokenId, null, handler.smsCodeInput);
			handler.payResult = new JSONObject(payResultJson);
			// Success means the response text does not contain "error". Any exception, including
			// an unparsable token or response, takes the same failure path.
			if (!TextUtils.isEmpty(handler.payResult.toString()) && !handler.payResult.toString().contains("error")) {
				handler.loadingDialog.handler.sendEmptyMessage(116);
				handler.sendEmptyMessage(110);
			} else {
				handler.loadingDialog.handler.sendEmptyMessage(115);
				handler.sendEmptyMessage(111);
			}
		} catch (Exception e) {
			handler.loadingDialog.handler.sendEmptyMessage(115);
			handler.sendEmptyMessage(111);
		}
	}

	

}
