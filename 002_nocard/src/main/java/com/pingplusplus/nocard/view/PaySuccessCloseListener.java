/*
 * Closes the payment-success window from its close button, and closing it also notifies the
 * handler.
 */
package com.pingplusplus.nocard.view;

import android.view.View;

class PaySuccessCloseListener implements View.OnClickListener {
	final PaySuccessPopWindow popWindow ;
	PaySuccessCloseListener(PaySuccessPopWindow popWindow){
		this.popWindow = popWindow;
	}
	public void onClick(View v) {
		popWindow.dismiss();
	}
}
