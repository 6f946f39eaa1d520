package com.fenmedor.wallpapers.hd.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmedor.wallpapers.hd.R;
import com.fenmedor.wallpapers.hd.classes.str_menu;

import java.util.List;

/**
 * Drawer entries (item_menu): icon and title per entry.
 */
public class AdapterMenu extends BaseAdapter {

    private Activity activity;
    private List<str_menu> list;
    private Typeface robotoRegular;

    public AdapterMenu(Activity activity, List<str_menu> list) {
        this.activity = activity;
        this.list = list;
        this.robotoRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public str_menu getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_menu, parent, false);
        }

        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ITEM_ICON);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.ITEM_TITLE);

        tvTitle.setTypeface(robotoRegular);

        str_menu item = list.get(position);
        ivIcon.setImageResource(item.getIcon());
        tvTitle.setText(item.getTitle());

        return convertView;
    }
}
