/*
 * Worker that requests a token for the given card, stores the raw response in the
 * CardBindHandler's tokenJson, and posts 108 on success or 109 on failure.
 */
package com.pingplusplus.nocard.util;

import com.pingplusplus.nocard.bean.Card;
import com.pingplusplus.nocard.config.Config;

/**
 * 
 *获取BindToken Thread
 *
 */
class TokenRunnable implements Runnable {
	final CardBindHandler handler;
	final Card card;
	final String orderNo;
	final int amount;

	 TokenRunnable(CardBindHandler handler, Card card, String orderNo, int amount) {
		this.handler = handler;
		this.card = card;
		this.orderNo = orderNo;
		this.amount = amount;
	}

	@Override
	public void run() {

		try {
			// createToken gets a null card, so it sends the id of Config.currentCard; setting that
			// field first makes the id this card's.
			Config.currentCard = card;
			handler.tokenJson = ApiClient.createToken(orderNo, amount, null, handler.resending);
			handler.sendEmptyMessage(108);
		} catch (Exception e) {
			handler.sendEmptyMessage(109);
		}
	}


	
}
