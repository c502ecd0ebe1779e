/*
 * Handles the add-card button of the card selection window by starting AddCardActivity with the
 * window's amount and order number and a flag extra of false. It reads shared state from
 * CardConfig: the current card goes in as defaultCard only when pending cards exist, and customer
 * id and name only when customerId is set.
 */
package com.pingplusplus.nocard.view;

import android.content.Intent;
import android.view.View;

import com.pingplusplus.nocard.activity.AddCardActivity;
import com.pingplusplus.nocard.config.CardConfig;

class AddCardListener implements View.OnClickListener {
	final SelectCardPopWindow popWindow ;
	AddCardListener(SelectCardPopWindow popWindow){
		this.popWindow = popWindow;
	}

	public void onClick(View v) {
		
		Intent intent = new Intent(popWindow.context,AddCardActivity.class);
		intent.putExtra("flag", false);
		intent.putExtra("amount", popWindow.amount);
		intent.putExtra("orderNo", popWindow.orderNo);
		if(CardConfig.pendingCards != null && CardConfig.pendingCards.size() != 0){
			intent.putExtra("defaultCard", CardConfig.currentCard);
		}//else 无默认银行卡,无需放入intent
		// Customer details are passed only after a response has set customerId.
		if(CardConfig.customerId != null){
			intent.putExtra("customerId", CardConfig.customerId);
			intent.putExtra("customerName", CardConfig.customerName);
		}//else ,无customer
		popWindow.context.startActivity(intent);
	}
}
