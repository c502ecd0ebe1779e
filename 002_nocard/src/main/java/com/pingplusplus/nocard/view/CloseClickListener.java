/*
 * Closes the payment window it was built with when that window's close button is tapped.
 */
package com.pingplusplus.nocard.view;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final CardPayPopWindow payWindow;

    CloseClickListener(CardPayPopWindow payWindow) {
        this.payWindow = payWindow;
    }

    public void onClick(View v) {
        payWindow.closeWindow();
    }
}
