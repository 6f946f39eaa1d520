/*
 * Feeds the upload tag spinner: AdapterRows builds each item_spinner row and reuses it for the
 * drop-down, and bind shows the tag's name in Roboto.
 */
package com.fenmedor.wallpapers.hd.adapter;

import android.content.Context;
import android.view.View;

import com.fenmedor.wallpapers.hd.R;
import com.fenmedor.wallpapers.hd.classes.str_tag;

import java.util.List;

/**
 * Spinner of the upload tags (item_spinner rows); getItem returns the str_tag.
 */
public class AdapterSpinnerTags extends AdapterRows<str_tag> {

    public AdapterSpinnerTags(Context context, List<str_tag> list) {
        super(context, list, R.layout.item_spinner);
    }

    @Override
    protected void bind(View row, int position, str_tag item) {
        setTitle(row, item.getName());
    }
}
