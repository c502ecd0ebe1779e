/*
 * On a tap on the card row, opens a SelectCardPopWindow with this payment window's context,
 * handler, amount and order number, then closes the payment window.
 */
package com.pingplusplus.nocard.view;

import android.view.View;

class CardLayoutClickListener implements View.OnClickListener {
    final CardPayPopWindow payWindow;

    CardLayoutClickListener(CardPayPopWindow payWindow) {
        this.payWindow = payWindow;
    }

    public void onClick(View v) {
        new SelectCardPopWindow(payWindow.context, payWindow.handler, payWindow.amount, payWindow.orderNo).show();
        payWindow.closeWindow();
    }
}
