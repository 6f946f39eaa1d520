package com.fenmedor.wallpapers.hd.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmedor.wallpapers.hd.R;
import com.fenmedor.wallpapers.hd.classes.str_settings;

import java.util.List;

/**
 * Settings rows (item_settings): icon, name, and the sub text under it when there is one.
 */
public class AdapterSettings extends BaseAdapter {

    private List<str_settings> list;
    private LayoutInflater inflater;
    private Typeface robotoRegular;

    public AdapterSettings(Context context, List<str_settings> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.robotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    public void updateList(List<str_settings> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public str_settings getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_settings, parent, false);
        }

        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ITEM_ICON);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.ITEM_TITLE);
        TextView tvSub = (TextView) convertView.findViewById(R.id.ITEM_SUB);

        tvTitle.setTypeface(robotoRegular);
        tvSub.setTypeface(robotoRegular);

        str_settings item = list.get(position);
        ivIcon.setImageResource(item.getIcon());
        tvTitle.setText(item.getName());

        if (item.getSub() == null) {
            tvSub.setVisibility(View.GONE);
        } else {
            tvSub.setVisibility(View.VISIBLE);
            tvSub.setText(item.getSub());
        }

        return convertView;
    }
}
