/*
 * List adapter that shows each Card as a masked number, a bank and funding line, and a bank icon,
 * with the first entry marked as the default card. Row views are inflated once and reused through
 * CardViewHolder, which finds and caches the child views.
 */
package com.pingplusplus.nocard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pingplusplus.nocard.bean.Card;
import com.pingplusplus.nocard.config.Config;
import com.pingplusplus.nocard.util.MResource;

import java.util.List;
import java.util.Set;

public class CardListAdapter extends BaseAdapter {

    /**
     * Raw list that is cast to Card on each access; only getCount treats null as empty.
     */
    private List cards;
    Context context;

    public CardListAdapter(Context context, List cardList) {
        super();
        this.context = context;
        cards = cardList;
    }

    @Override
    public int getCount() {
        return null == cards ? 0 : cards.size();
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Position 0 has its own view type, so the default card's row is only recycled for position 0.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View v, ViewGroup arg2) {
        CardViewHolder holder = null;
        if (null == v) {
            v = LayoutInflater.from(context).inflate(
                    MResource.getIdByName(context, "layout",
                            "pingpp_card_list_item"), null);
            holder = new CardViewHolder(CardListAdapter.this, v);
            v.setTag(holder);
        } else {
            holder = (CardViewHolder) v.getTag();
        }
        // Only last4 is shown after a fixed mask, for example **** **** **** 1234.
        holder.getCardNumberView().setText(
                "**** **** **** "
                        + ((Card) cards.get(position)).getLast4());
        // The bank line shows the key found for the card's bank code, or the code itself if none
        // matches, followed by the funding label, for example "name | 信用卡".
        holder.getBankNameView().setText(
                findBankKey(((Card) cards.get(position)).getBank()) + " | " + getFundingTypeLabel(((Card) cards.get(position)).getFunding()));
        // The icon drawable is looked up by the lowercased bank code, so each bank code needs a
        // drawable of that name.
        holder.getIconView().setImageResource(
                MResource.getIdByName(context, "drawable",
                        ((Card) cards.get(position)).getBank().toLowerCase()));
        // Visibility is set in both branches because row views are reused.
        if (position == 0) {
            holder.getDefaultCardView().setVisibility(View.VISIBLE);
        } else {
            holder.getDefaultCardView().setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Reverse lookup: returns the key whose value equals the given code, or the code if none matches.
     * Linear in the size of the map.
     */
    private static String findBankKey(String brand) {
        for (String key : (Set<String>) Config.bankNameToCode.keySet()) {
            String display = (String) Config.bankNameToCode.get(key);
            if (display.equals(brand))
                return key;
        }
        return brand;
    }

    /**
     * Uses the same credit, debit and unknown mapping as AddCardActivity.getFundingStatus.
     */
    private String getFundingTypeLabel(String funding) {
        if ("credit".equals(funding)) {
            return "信用卡";
        } else if ("debit".equals(funding)) {
            return "储蓄卡";
        } else {
            return "未知";
        }
    }

}
