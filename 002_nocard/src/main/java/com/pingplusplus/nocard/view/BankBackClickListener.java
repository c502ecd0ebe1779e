/*
 * Handles the bank picker's back button. In the bank list it closes the window. In the card-type
 * list it goes back to the bank list.
 */
package com.pingplusplus.nocard.view;

import android.view.View;

class BankBackClickListener implements View.OnClickListener {
    final BankSelectPopWindow bankWindow;

    BankBackClickListener(BankSelectPopWindow bankWindow) {
        this.bankWindow = bankWindow;
    }

    public void onClick(View v) {
        if (bankWindow.isBankMode) {
            bankWindow.closeWindow();
        } else {
            bankWindow.showBankList();
        }
    }
}
