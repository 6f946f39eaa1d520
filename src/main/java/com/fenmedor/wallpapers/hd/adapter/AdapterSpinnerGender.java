package com.fenmedor.wallpapers.hd.adapter;

import android.content.Context;
import android.view.View;

import com.fenmedor.wallpapers.hd.R;

import java.util.List;

/**
 * Spinner of the gender names (item_spinner rows); getItem returns the String.
 */
public class AdapterSpinnerGender extends AdapterRows<String> {

    public AdapterSpinnerGender(Context context, List<String> list) {
        super(context, list, R.layout.item_spinner);
    }

    @Override
    protected void bind(View row, int position, String item) {
        setTitle(row, item);
    }
}
