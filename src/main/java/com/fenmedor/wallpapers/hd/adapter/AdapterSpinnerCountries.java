package com.fenmedor.wallpapers.hd.adapter;

import android.content.Context;
import android.view.View;

import com.fenmedor.wallpapers.hd.R;
import com.fenmedor.wallpapers.hd.classes.str_county;

import java.util.List;

/**
 * Spinner of the countries (item_spinner rows) showing their names; getItem returns the str_county.
 */
public class AdapterSpinnerCountries extends AdapterRows<str_county> {

    public AdapterSpinnerCountries(Context context, List<str_county> list) {
        super(context, list, R.layout.item_spinner);
    }

    @Override
    protected void bind(View row, int position, str_county item) {
        setTitle(row, item.getName());
    }
}
