/*
 * When the verification window's root view is tapped, calls StopDalreLiaKeyBoard if
 * isKeyBoardShowing reports true, else StartDalreLiaKeyBoard.
 */
package com.pingplusplus.nocard.view;

import android.view.View;

class KeyboardToggleClickListener implements View.OnClickListener {
    final VerifyCodePopWindow verifyWindow;

    KeyboardToggleClickListener(VerifyCodePopWindow verifyWindow) {
        this.verifyWindow = verifyWindow;
    }

    public void onClick(View v) {
        if (verifyWindow.passwordInput.isKeyBoardShowing()) {
            verifyWindow.passwordInput.StopDalreLiaKeyBoard();
        } else {
            verifyWindow.passwordInput.StartDalreLiaKeyBoard();
        }
    }
}
