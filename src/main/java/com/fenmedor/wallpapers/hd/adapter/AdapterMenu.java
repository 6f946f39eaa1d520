/*
 * Turns each str_menu into a drawer row: AdapterRows inflates item_menu or reuses a scrolled-off
 * row, then bind fills that row.
 */
package com.fenmedor.wallpapers.hd.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.fenmedor.wallpapers.hd.R;
import com.fenmedor.wallpapers.hd.classes.str_menu;

import java.util.List;

/**
 * Drawer entries (item_menu): icon and title per entry.
 */
public class AdapterMenu extends AdapterRows<str_menu> {

    public AdapterMenu(Activity activity, List<str_menu> list) {
        super(activity, list, R.layout.item_menu);
    }

    @Override
    protected void bind(View row, int position, str_menu item) {
        ImageView ivIcon = (ImageView) row.findViewById(R.id.ITEM_ICON);
        // getIcon is used as a drawable resource id, and setTitle also applies the Roboto font.
        ivIcon.setImageResource(item.getIcon());
        setTitle(row, item.getTitle());
    }
}
