/*
 * Closes the SMS verification window it was built with when that window's close button is tapped.
 */
package com.pingplusplus.nocard.view;

import android.view.View;

class VerifyCloseClickListener implements View.OnClickListener {
    final VerifyCodePopWindow verifyWindow;

    VerifyCloseClickListener(VerifyCodePopWindow verifyWindow) {
        this.verifyWindow = verifyWindow;
    }

    public void onClick(View v) {
        verifyWindow.closeWindow();
    }
}
