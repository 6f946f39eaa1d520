package com.fenmedor.wallpapers.hd.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenmedor.wallpapers.hd.R;
import com.fenmedor.wallpapers.hd.classes.str_tag;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner of the upload tags (item_spinner rows); getItem returns the str_tag. The upload screen
 * builds it before the tags arrive, so a null list counts as empty.
 */
public class AdapterSpinnerTags extends BaseAdapter {

    private List<str_tag> list;
    private LayoutInflater inflater;
    private Typeface robotoRegular;

    public AdapterSpinnerTags(Context context, List<str_tag> list) {
        this.list = list != null ? list : new ArrayList<str_tag>();
        this.inflater = LayoutInflater.from(context);
        this.robotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    public void updateList(List<str_tag> list) {
        this.list = list != null ? list : new ArrayList<str_tag>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public str_tag getItem(int position) {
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
