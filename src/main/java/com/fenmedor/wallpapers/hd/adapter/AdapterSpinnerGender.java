package com.fenmedor.wallpapers.hd.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenmedor.wallpapers.hd.R;

import java.util.ArrayList;

/**
 * Spinner of the gender names (item_spinner rows); getItem returns the String.
 */
public class AdapterSpinnerGender extends BaseAdapter {

    private ArrayList<String> list;
    private LayoutInflater inflater;
    private Typeface robotoRegular;

    public AdapterSpinnerGender(Context context, ArrayList<String> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.robotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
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
        tvTitle.setText(list.get(position));

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
