/*
 * Closes the unbind confirmation window from its cancel button without sending any message to the
 * handler.
 */
package com.pingplusplus.nocard.view;

import android.view.View;

class UnbindCancelListener implements View.OnClickListener {
    final UnbindWarningPopWindow popWindow ;
    UnbindCancelListener(UnbindWarningPopWindow popWindow){
        this.popWindow = popWindow;
    }

    public void onClick(View v) {

        popWindow.dismiss();
    }
}
