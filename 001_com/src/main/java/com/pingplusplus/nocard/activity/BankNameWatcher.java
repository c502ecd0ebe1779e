/*
 * Watches the text field it is attached to. Once the text is longer than 10 characters it starts a
 * card lookup and reveals the bank row with an animation. Shorter non-empty text hides the row,
 * resets the bank label and disables the add button, and empty text changes nothing.
 */
package com.pingplusplus.nocard.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.pingplusplus.nocard.util.MResource;

class BankNameWatcher implements TextWatcher {

    final AddCardActivity activity;

    BankNameWatcher( AddCardActivity addCardActivity) {
        super();
        this.activity = addCardActivity;
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void afterTextChanged(Editable s) {
        // startCardQuery runs on every change while the text is over 10 characters, e.g. typing
        // the 11th to 19th characters starts nine lookups.
        if (s.length() > 10) {
            activity.startCardQuery();

            View bankName = activity.findViewById(MResource.getIdByName(activity, "id",
                    "layout_card_bank"));
            // The flip animation plays only when the row was hidden, so later edits do not replay
            // it.
            if (bankName.getVisibility() != View.VISIBLE) {
                bankName.setVisibility(View.VISIBLE);
                activity.startBankFlipAnimation(bankName);
            }

        } else if (s.length() > 0) {
            activity.findViewById(MResource.getIdByName(activity, "id",
                    "layout_card_bank")).setVisibility(View.GONE);
            activity.bankNameView.setText("选择银行卡类型");
            activity.setAddCardClickable(false);

        }
    }
}
