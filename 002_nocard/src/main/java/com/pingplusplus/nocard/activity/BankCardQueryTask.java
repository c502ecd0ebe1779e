/*
 * Looks up card details for the number typed into AddCardActivity and reports to its handler:
 * message 106 carries the Card found, and 107 means no result or any exception.
 */
package com.pingplusplus.nocard.activity;

import android.os.Message;

import cn.dalrelia.DalreLiaEncrypt;

import com.pingplusplus.nocard.bean.Card;
import com.pingplusplus.nocard.config.CardConfig;
import com.pingplusplus.nocard.util.CardApi;

class BankCardQueryTask implements Runnable {

	final AddCardActivity activity;

	BankCardQueryTask(AddCardActivity addCardActivity) {
		activity = addCardActivity;
	}

	@Override
	public void run() {
		try {
			// The typed number is not sent as is; CardApi receives the output of getCipherText,
			// built with the CardConfig keys.
			Card card = CardApi.queryCardInfo(DalreLiaEncrypt.getCipherText(
					activity.cardNumberEdit.getText().toString(),
					CardConfig.encryptKey, CardConfig.publicKey));
			if (null != card) {
				Message message = activity.handler.obtainMessage();
				message.what = 106;
				message.obj = card;
				activity.handler.sendMessage(message);
			} else {
				activity.handler.sendEmptyMessage(107);
			}
		} catch (Exception e) {
			activity.handler.sendEmptyMessage(107);
		}
	}
}
