/*
 * Click listener that sends any click to its activity's onBackPressed, so the shared title bar's
 * back button acts like the system back key.
 */
package com.pingplusplus.nocard.activity.base;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	final BaseActivity activity;

	BackClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}

}
