package com.pingplusplus.nocard.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows each typed character of the SMS code in its box.
 */
class CodeTextWatcher implements TextWatcher {
    final VerifyCodePopWindow verifyWindow;
    final View view;

    CodeTextWatcher(VerifyCodePopWindow verifyWindow, View view) {
        this.verifyWindow = verifyWindow;
        this.view = view;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        verifyWindow.showCodeDigits(view, s.length());
    }
}
