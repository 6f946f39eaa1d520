/*
 * Fills settings rows for AdapterRows: bind receives a freshly inflated or recycled item_settings
 * row and sets its icon, its name through setTitle, and its sub line.
 */
package com.fenmedor.wallpapers.hd.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmedor.wallpapers.hd.R;
import com.fenmedor.wallpapers.hd.classes.str_settings;

import java.util.List;

/**
 * Settings rows (item_settings): icon, name, and the sub text under it when there is one.
 */
public class AdapterSettings extends AdapterRows<str_settings> {

    public AdapterSettings(Context context, List<str_settings> list) {
        super(context, list, R.layout.item_settings);
    }

    @Override
    protected void bind(View row, int position, str_settings item) {
        ImageView ivIcon = (ImageView) row.findViewById(R.id.ITEM_ICON);
        TextView tvSub = (TextView) row.findViewById(R.id.ITEM_SUB);

        ivIcon.setImageResource(item.getIcon());
        setTitle(row, item.getName());

        tvSub.setTypeface(robotoRegular);
        // Rows are recycled, so visibility is set in both branches; without the VISIBLE branch, a
        // row once hidden for a missing sub text would stay hidden when reused for an item that
        // has one.
        if (item.getSub() == null) {
            tvSub.setVisibility(View.GONE);
        } else {
            tvSub.setVisibility(View.VISIBLE);
            tvSub.setText(item.getSub());
        }
    }
}
