/*
 * Turns a tap on a row of the saved-card list into the chosen card by storing it in
 * CardConfig.currentCard, then opens the card payment window for the same amount and order and
 * closes the list.
 */
package com.pingplusplus.nocard.view;

import android.view.View;
import android.widget.AdapterView;

import com.pingplusplus.nocard.config.CardConfig;

class CardItemClickListener implements AdapterView.OnItemClickListener {
	final SelectCardPopWindow popWindow ;
	CardItemClickListener(SelectCardPopWindow popWindow){
		this.popWindow = popWindow;
	}
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		// The position indexes pendingCards directly, which works because the row labels are built
		// from that list in the same order.
		CardConfig.currentCard = CardConfig.pendingCards.get(position);
		new CardPayPopWindow(popWindow.context,popWindow.amount,popWindow.orderNo).show();
		popWindow.dismiss();
	}
}
