/*
 * On a tap of the confirm button, starts order creation, which first shows the payment window's
 * spinner.
 */
package com.pingplusplus.nocard.view;

import android.view.View;

class ConfirmPayClickListener implements View.OnClickListener {
    final CardPayPopWindow payWindow;

    ConfirmPayClickListener(CardPayPopWindow payWindow) {
        this.payWindow = payWindow;
    }

    public void onClick(View v) {
        payWindow.startCreateOrder();
    }
}
