/*
 * Handles the close button of the card selection window: instead of only closing, it reopens the
 * card payment window with the same amount and order number.
 */
package com.pingplusplus.nocard.view;

import android.view.View;

class SelectCardCloseListener implements View.OnClickListener {
	final SelectCardPopWindow popWindow ;
	SelectCardCloseListener(SelectCardPopWindow popWindow){
		this.popWindow = popWindow;
	}
	public void onClick(View v) {
		
		new CardPayPopWindow(popWindow.context,popWindow.amount,popWindow.orderNo).show();
		popWindow.dismiss();
	}
}
