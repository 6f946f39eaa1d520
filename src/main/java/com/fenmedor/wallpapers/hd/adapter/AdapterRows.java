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
import java.util.List;

/**
 * What the app's adapters share: one row layout over a list (null counts as empty, as the upload
 * screen builds its tag spinner before the tags arrive), the screens' Roboto font, and the same
 * row as a spinner's drop-down. Subclasses fill a row from its item.
 */
public abstract class AdapterRows<T> extends BaseAdapter {

    private List<T> list;
    private LayoutInflater inflater;
    private int layout;
    protected Typeface robotoRegular;

    AdapterRows(Context context, List<T> list, int layout) {
        this.list = list != null ? list : new ArrayList<T>();
        this.inflater = LayoutInflater.from(context);
        this.layout = layout;
        this.robotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    /**
     * Takes the list as it is (callers often pass the same list they append to) and redraws.
     */
    public void updateList(List<T> list) {
        this.list = list != null ? list : new ArrayList<T>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layout, parent, false);
        }
        bind(convertView, position, list.get(position));
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    protected abstract void bind(View row, int position, T item);

    /**
     * Shows text in the row's ITEM_TITLE.
     */
    protected void setTitle(View row, CharSequence text) {
        TextView tvTitle = (TextView) row.findViewById(R.id.ITEM_TITLE);
        tvTitle.setTypeface(robotoRegular);
        tvTitle.setText(text);
    }
}
