package com.pingplusplus.nocard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pingplusplus.nocard.card.Card;
import com.pingplusplus.nocard.util.CardApi;
import com.pingplusplus.nocard.util.MResource;

import java.util.List;

public class CardListAdapter extends BaseAdapter {

    @SuppressWarnings("rawtypes")
    private List cards;
    Context context;

    public CardListAdapter(Context context, @SuppressWarnings("rawtypes") List cards) {
        this.context = context;
        this.cards = cards;
    }


    @Override
    public int getCount() {
        // A null list shows no rows, so getItem and getView are never asked for one.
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

    @Override
    public int getViewTypeCount() {
        // Position 0 has its own view type, so the first row's view is only ever recycled for the
        // first row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "pingpp_card_list_item"), null);
            holder = new ViewHolder(this, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every list element must be a Card, or these casts throw ClassCastException.
        holder.getCardNumberView().setText("**** **** **** " + ((Card) cards.get(position)).getLastFour());
        holder.getCardInfoView().setText(CardApi.getBrandName(((Card) cards.get(position)).getBrand()) + " | " + CardApi.getCardTypeName(((Card) cards.get(position)).getCardType()));

        // The icon drawable is looked up by the lowercased brand name, so a null brand throws
        // here.
        holder.getIconView().setImageResource(MResource.getIdByName(context, "drawable", ((Card) cards.get(position)).getBrand()
                .toLowerCase()));

        // Only the first card in the list shows the default marker
        if (position == 0) {
            holder.getDefaultMarkView().setVisibility(View.VISIBLE);
        } else {
            holder.getDefaultMarkView().setVisibility(View.GONE);
        }

        return convertView;
    }
}
