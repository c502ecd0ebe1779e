package com.pingplusplus.nocard.adapter;

import android.widget.TextView;

/**
 * Holds its owner and a title view; titleView is never assigned here.
 */
class ItemHolder {
    ItemHolder(AdapterItemOwner owner) {
        this.owner = owner;
    }

    final AdapterItemOwner owner;
    TextView titleView;

}
