package com.fenmedor.wallpapers.hd.function;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class Utils {

    /**
     * Returns the given database, or when it is null a new one with createDataBase() already run.
     * Callers keep the result in ActivityWallpaper.database so the app shares one.
     */
    public static Database checkDatabase(Context context, Database database) {
        if (database == null) {
            database = new Database(context);
            database.createDataBase();
        }
        return database;
    }

    /**
     * Sets the list's height to the sum of all its rows and dividers, so a list inside a scrolling
     * layout shows every row without scrolling itself.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // Rows are measured at most as wide as the screen, so a wrapped sub text counts too.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(width, unspecified);
            totalHeight += item.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0));
        listView.setLayoutParams(params);
    }

    /**
     * Status bar height in pixels from the system dimension, 0 when the system defines none.
     */
    public static int getStatusBarHeight(Activity activity, Resources resources) {
        return getSystemDimension(resources, "status_bar_height");
    }

    /**
     * Navigation bar height in pixels, 0 when the system defines none; orientation is a
     * Configuration.ORIENTATION_* value (1 = portrait, anything else the landscape height).
     */
    public static int getNavigationBarHeightForAll(Activity activity, int orientation) {
        String name = orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape";
        return getSystemDimension(activity.getResources(), name);
    }

    /**
     * A dimension of the system in pixels, 0 when the system defines none.
     */
    private static int getSystemDimension(Resources resources, String name) {
        int resourceId = resources.getIdentifier(name, "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
