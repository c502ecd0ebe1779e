/*
 * Per-row holder for CardListAdapter that finds each child view on its first request and caches
 * it. Ids are resolved by name through MResource using the adapter's context. The adapter reads
 * the row's child views only through these getters, so each lookup happens at most once per
 * inflated row.
 */
package com.pingplusplus.nocard.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pingplusplus.nocard.util.MResource;

class CardViewHolder {
    /**
     * Kept for its context, which every id lookup uses.
     */
    final CardListAdapter adapter;
    View itemView;

    public CardViewHolder(CardListAdapter adapter, View itemView) {
        this.adapter = adapter;
        this.itemView = itemView;
    }

    TextView bankNameView;
    TextView cardNumberView;
    ImageView iconView;
    TextView defaultCardView;


    /**
     * A null field means the view has not been looked up yet; later calls return the cached view.
     */
    public TextView getCardNumberView() {
        if (cardNumberView == null) {
            cardNumberView = (TextView) itemView.findViewById(MResource.getIdByName(adapter.context, "id", "item_card_number"));
        }
        return cardNumberView;
    }

    public TextView getBankNameView() {
        if (bankNameView == null) {
            bankNameView = (TextView) itemView.findViewById(MResource.getIdByName(adapter.context, "id", "pingpp_bankname"));
        }
        return bankNameView;
    }

    public TextView getDefaultCardView() {
        if (defaultCardView == null) {
            defaultCardView = (TextView) itemView.findViewById(MResource.getIdByName(adapter.context, "id", "pingpp_default_card"));
        }
        return defaultCardView;
    }

    public ImageView getIconView() {
        if (iconView == null) {
            iconView = (ImageView) itemView.findViewById(MResource.getIdByName(adapter.context, "id", "pingpp_imageView"));
        }
        return iconView;
    }
}
