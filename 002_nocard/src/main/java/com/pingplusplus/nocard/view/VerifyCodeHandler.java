/*
 * Applies submit outcomes from SubmitPayTask to the verification window on the main thread. Code
 * 115 clears the input and shakes the code cells, 116 hides the spinner and closes the window, and
 * 117 only hides the spinner.
 */
package com.pingplusplus.nocard.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class VerifyCodeHandler extends Handler {
    final VerifyCodePopWindow verifyWindow;

    VerifyCodeHandler(VerifyCodePopWindow verifyWindow) {
        this.verifyWindow = verifyWindow;
    }

    public void handleMessage(Message msg) {
        if (msg.what == 115) {
            //错误的验证码
            verifyWindow.passwordInput.clear();
            verifyWindow.shakeError();
        } else if (msg.what == 116) {
            //成功
            verifyWindow.loadingWheel.setVisibility(View.GONE);
            verifyWindow.closeWindow();
        } else if (msg.what == 117) {
            //失败
            verifyWindow.loadingWheel.setVisibility(View.GONE);
        }
    }
}
