/*
 * Closes the set-password window from its close button, without sending anything to the handler.
 */
package com.pingplusplus.nocard.view;

import android.view.View;

class SetPasswordCloseListener implements View.OnClickListener {
	final SetPasswordPopWindow popWindow ;
	SetPasswordCloseListener(SetPasswordPopWindow popWindow){
		this.popWindow = popWindow;
	}
	public void onClick(View v) {
		popWindow.dismiss();
	}
}
