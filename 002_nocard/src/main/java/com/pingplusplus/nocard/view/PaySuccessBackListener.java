/*
 * Closes the payment-success window from its back button, and closing it also notifies the
 * handler.
 */
package com.pingplusplus.nocard.view;

import android.view.View;

class PaySuccessBackListener implements View.OnClickListener {
	final PaySuccessPopWindow popWindow ;
	PaySuccessBackListener(PaySuccessPopWindow popWindow){
		this.popWindow = popWindow;
	}
	public void onClick(View v) {
		popWindow.dismiss();
	}
}
