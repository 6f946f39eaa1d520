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

import java.util.List;

/**
 * One row (item_tag) per tag, showing its name.
 */
public class AdapterTags extends BaseAdapter {

    private List<str_tag> list;
    private LayoutInflater inflater;
    private Typeface robotoRegular;

    public AdapterTags(Context context, List<str_tag> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.robotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    public void updateList(List<str_tag> list) {
        this.list = list;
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
            convertView = inflater.inflate(R.layout.item_tag, parent, false);
        }

        TextView tvTitle = (TextView) convertView.findViewById(R.id.ITEM_TITLE);
        tvTitle.setTypeface(robotoRegular);
        tvTitle.setText(list.get(position).getName());

        return convertView;
    }
}
