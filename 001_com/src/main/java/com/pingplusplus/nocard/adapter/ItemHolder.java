/*
 * Keeps the owning BankListAdapter and a title TextView for one row.
 */
package com.pingplusplus.nocard.adapter;

import android.widget.TextView;

class ItemHolder {
    ItemHolder(BankListAdapter owner) {
        this.owner = owner;
    }

    final BankListAdapter owner;
    TextView titleView;

}
