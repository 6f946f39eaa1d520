/*
 * Lists tags as item_tag rows: AdapterRows inflates or recycles each row, and bind writes the
 * tag's name into ITEM_TITLE through setTitle, which also sets Roboto.
 */
package com.fenmedor.wallpapers.hd.adapter;

import android.content.Context;
import android.view.View;

import com.fenmedor.wallpapers.hd.R;
import com.fenmedor.wallpapers.hd.classes.str_tag;

import java.util.List;

/**
 * One row (item_tag) per tag, showing its name.
 */
public class AdapterTags extends AdapterRows<str_tag> {

    public AdapterTags(Context context, List<str_tag> list) {
        super(context, list, R.layout.item_tag);
    }

    @Override
    protected void bind(View row, int position, str_tag item) {
        setTitle(row, item.getName());
    }
}
