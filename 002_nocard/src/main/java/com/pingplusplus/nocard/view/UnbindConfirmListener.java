/*
 * Confirms unbinding a card by sending the window's handler a message with arg1 set to 1, then
 * closes the window.
 */
package com.pingplusplus.nocard.view;

import android.os.Message;
import android.view.View;

class UnbindConfirmListener implements View.OnClickListener {
    final UnbindWarningPopWindow popWindow ;
    UnbindConfirmListener(UnbindWarningPopWindow popWindow){
        this.popWindow = popWindow;
    }

    public void onClick(View v) {

        Message message = popWindow.handler.obtainMessage();
        // The cancel path sends no message, so arg1 of 1 is this window's only unbind signal.
        message.arg1 = 1 ;
        popWindow.handler.sendMessage(message);
        popWindow.dismiss();
    }
}
