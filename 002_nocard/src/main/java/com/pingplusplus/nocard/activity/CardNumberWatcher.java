/*
 * Reacts to edits of the card number field. Past ten characters it starts a card query and reveals
 * the bank layout. From one to ten it hides that layout, resets the bank label and disables adding
 * the card.
 */
package com.pingplusplus.nocard.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.pingplusplus.nocard.util.MResource;

class CardNumberWatcher implements TextWatcher {

	final AddCardActivity activity;

	CardNumberWatcher(AddCardActivity addCardActivity) {
		activity = addCardActivity;
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		if (s.length() > 10) {
			// This is called again on every edit that leaves more than ten characters.
			activity.startCardQuery();

			View imageView = activity.findViewById(MResource.getIdByName(
					activity, "id", "layout_card_bank"));
			// The flip animation plays only when the layout was hidden.
			if (imageView.getVisibility() != View.VISIBLE) {
				imageView.setVisibility(View.VISIBLE);
				activity.startBankFlipAnimation(imageView);
			}
		} else if (s.length() > 0) {
			activity.findViewById(
					MResource.getIdByName(activity, "id", "layout_card_bank"))
					.setVisibility(View.GONE);
			activity.bankNameView.setText("选择银行卡类型");
			activity.setAddCardClickable(false);
		}
	}
}
