/*
 * Hides the wrong-code tip and posts 114, which makes the payment handler set smsVerified and
 * create the order again.
 */
package com.pingplusplus.nocard.view;

import android.view.View;

class ResendSmsClickListener implements View.OnClickListener {
    final VerifyCodePopWindow verifyWindow;

    ResendSmsClickListener(VerifyCodePopWindow verifyWindow) {
        this.verifyWindow = verifyWindow;
    }

    public void onClick(View v) {
        verifyWindow.errorTip.setVisibility(View.GONE);
        verifyWindow.parentHandler.sendEmptyMessage(114); //reSend sms
    }
}
