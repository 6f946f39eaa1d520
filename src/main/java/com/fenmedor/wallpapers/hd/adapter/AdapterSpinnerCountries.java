package com.fenmedor.wallpapers.hd.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenmedor.wallpapers.hd.R;
import com.fenmedor.wallpapers.hd.classes.str_county;

import java.util.ArrayList;

/**
 * Spinner of the countries (item_spinner rows) showing their names; getItem returns the str_county.
 */
public class AdapterSpinnerCountries extends BaseAdapter {

    private ArrayList<str_county> list;
    private LayoutInflater inflater;
    private Typeface robotoRegular;

    public AdapterSpinnerCountries(Context context, ArrayList<str_county> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.robotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public str_county getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_spinner, parent, false);
        }

        TextView tvTitle = (TextView) convertView.findViewById(R.id.ITEM_TITLE);
        tvTitle.setTypeface(robotoRegular);
        tvTitle.setText(list.get(position).getName());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
