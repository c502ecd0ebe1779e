/*
 * Opens the add-card screen from the card list's footer, passing the customer fields that
 * ManagerCardActivity parsed, and starts it with request code 1010 so that onActivityResult can
 * reload the list.
 */
package com.pingplusplus.nocard.activity;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;

class AddCardClickListener implements  OnClickListener{

    final ManagerCardActivity activity;

    AddCardClickListener(ManagerCardActivity activity){
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        Intent newCardIntent = new Intent(activity, AddCardActivity.class);
        // parseCards moves the default source to index 0 when it finds it, so the first card is
        // sent as the default card, with flag set to false.
        if (null != activity.cards && activity.cards.size()>0) {
            newCardIntent.putExtra("defaultCard", (Parcelable) activity.cards.get(0));
            newCardIntent.putExtra("flag", false);
        }
        newCardIntent.putExtra("customerId", activity.customerId);
        newCardIntent.putExtra("customerName", activity.customerName);
        newCardIntent.putExtra("isPay", false);
        activity.startActivityForResult(newCardIntent, 1010);
    }
}
