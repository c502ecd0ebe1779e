/*
 * Callback contract for the host app. It receives payment results as an Intent, and card
 * operations tagged with one of the three ids below, and hands control back through a
 * CardOperationCallback.
 */
package com.pingplusplus.nocard.minterface;

import android.content.Intent;

import org.json.JSONObject;

public interface PaymentHandler {
	
	public static final int PINGPP_CARD_ADD = 0;
	
	public static final int PINGPP_CARD_DELETE = 1;
	public static final int PINGPP_CARD_SET_DEFAULT = 2;
	
	
	void handlePaymentResult(Intent data);

	
	/**
	 * 客户卡交易监听
	 * @param cardOperationId
	 * @param card  当前操作card
	 * @param callback 将cardId回调会卡操作流程
	 */
	void handleCardOperation(int cardOperationId, JSONObject card, CardOperationCallback callback);

}
