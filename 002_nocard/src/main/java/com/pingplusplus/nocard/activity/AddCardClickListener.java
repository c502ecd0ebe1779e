package com.pingplusplus.nocard.activity;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;

class AddCardClickListener implements OnClickListener {

	final ManagerCardActivity activity;

	AddCardClickListener(ManagerCardActivity managerCardActivity) {
		activity = managerCardActivity;
	}

	public void onClick(View v) {
		Intent addCardIntent = new Intent(activity, AddCardActivity.class);
		// Only a non-empty list passes its first card as defaultCard with flag false. The cast
		// requires Card to be Parcelable.
		if (activity.cards != null && activity.cards.size() > 0) {
			addCardIntent.putExtra("defaultCard", (Parcelable) activity.cards.get(0));
			addCardIntent.putExtra("flag", false);
		}
		addCardIntent.putExtra("customerId", activity.customerId);
		addCardIntent.putExtra("customerName", activity.customerName);
		addCardIntent.putExtra("isPay", false);
		// The result comes back under request code 1010, with isPay sent as false.
		activity.startActivityForResult(addCardIntent, 1010);
	}
}
