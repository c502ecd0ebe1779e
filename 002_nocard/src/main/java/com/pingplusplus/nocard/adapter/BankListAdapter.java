package com.pingplusplus.nocard.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A plain list of labels (banks, card types or saved cards), one TextView a row.
 */
public class BankListAdapter extends BaseAdapter {
    final Context context;
    private final List<String> labels;

    public BankListAdapter(Context context, List<String> labels) {
        this.context = context;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            holder = new ItemHolder(this);
            holder.titleView = new TextView(context);
            holder.titleView.setPadding(32, 28, 32, 28);
            holder.titleView.setTextSize(16);
            holder.titleView.setTextColor(Color.DKGRAY);
            convertView = holder.titleView;
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        holder.titleView.setText(labels.get(position));
        return convertView;
    }
}
