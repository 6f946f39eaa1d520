/*
 * Lists wallpaper tags fetched from the server and opens ActivityWallpaperTag for the tag that is
 * tapped. Loading runs in an AsyncTask: it shows a loading footer, fetches the tags through
 * ApiServer, then either hands the result to the adapter or shows an internet-error footer. After
 * a failure, a receiver for the "internet_status" action is registered once, and it retries the
 * load when its command extra is "CONNECT". The receiver is unregistered after a successful load
 * or when the fragment is destroyed.
 */
package com.fenmedor.wallpapers.hd.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmedor.wallpapers.hd.R;
import com.fenmedor.wallpapers.hd.activity.ActivityWallpaperTag;
import com.fenmedor.wallpapers.hd.adapter.AdapterTags;
import com.fenmedor.wallpapers.hd.classes.str_tag;
import com.fenmedor.wallpapers.hd.function.ApiServer;
import com.fenmedor.wallpapers.hd.function.Utils;

import java.util.ArrayList;
import java.util.List;

public class FragmentWallpaperTags extends Fragment {

    private View footer, footerInternet;
    private AdapterTags adapterCategories;
    private List<str_tag> list;
    private ListView lvList;
    /**
     * Set only after registration and cleared only after a successful unregister; it stops a
     * second receiver from being registered.
     */
    private CommandReceiver commandReceiver;

    public FragmentWallpaperTags() {
    }

    public static FragmentWallpaperTags newInstance() {
        return new FragmentWallpaperTags();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.list_view, container, false);

        //init view
        lvList = v.findViewById(R.id.RINGTONES_LIST);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ActivityWallpaperTag.class);
                // putExtra accepts str_tag only as Serializable or Parcelable; list is the field
                // that the last successful load replaced.
                intent.putExtra("tag", list.get(position));
                startActivity(intent);
            }
        });

        //init type face
        final Typeface tfRobotoRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

        //init footer
        footer = getActivity().getLayoutInflater().inflate(R.layout.footer_loading, lvList, false);
        footerInternet = getActivity().getLayoutInflater().inflate(R.layout.footer_internet_error, lvList, false);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int height = displaymetrics.heightPixels;
        int statusBarHeight = Utils.getStatusBarHeight(getActivity(), getResources());
        int navBarHeight = Utils.getNavigationBarHeightForAll(getActivity(), Configuration.ORIENTATION_PORTRAIT);
        int actionBarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()) + 1;

        //get layout
        LinearLayout llFooterInternet = footerInternet.findViewById(R.id.FOOTER_LAYOUT);

        // Sizes the error footer to fill the list area: screen height minus the status bar, the
        // navigation bar and two action-bar heights. For example, 1920 - 72 - 144 - 2*145 = 1414
        // px at density 3.0.
        int layoutSize = ((height - statusBarHeight) - navBarHeight) - (actionBarSize * 2);
        llFooterInternet.getLayoutParams().height = layoutSize;

        //get text view
        TextView tvFooterTitle = footer.findViewById(R.id.FOOTER_TITLE);
        TextView tvFooterInternetTitle = footerInternet.findViewById(R.id.FOOTER_TITLE);

        //init type face
        tvFooterTitle.setTypeface(tfRobotoRegular);
        tvFooterInternetTitle.setTypeface(tfRobotoRegular);

        //init list array
        list = new ArrayList<>();

        //init adapter
        adapterCategories = new AdapterTags(getActivity(), list);

        //Set the adapter
        lvList.addFooterView(footer, null, false);
        lvList.setAdapter(adapterCategories);
        lvList.removeFooterView(footer);

        getCategories();

        return v;
    }

    @Override
    public void onDestroy() {
        // Drops any receiver left over from a failed load before the fragment goes away.
        unregisterReceiver();
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    private void getCategories() {
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

            @Override
            protected void onPreExecute() {
                // Both footers are removed first, so a retry never stacks a second footer.
                lvList.removeFooterView(footer);
                lvList.removeFooterView(footerInternet);
                lvList.addFooterView(footer, null, false);
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    ApiServer api = new ApiServer();
                    // Replaces the list field from the background thread; the adapter sees the new
                    // data only after updateList in onPostExecute.
                    list = api.getWallpapersTags(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception returns 1, which onPostExecute handles as a connection error.
                    return 1;
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // Skips all view work if the fragment has lost its activity, or the activity is
                // finishing, by the time the load ends.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    lvList.removeFooterView(footer);

                    if (result == 0) {
                        adapterCategories.updateList(list);
                        // After a successful retry, the connectivity receiver is no longer needed.
                        unregisterReceiver();
                    } else {
                        lvList.addFooterView(footerInternet, null, false);
                        // Repeated failures reuse the one receiver instead of registering another.
                        if (commandReceiver == null) {
                            IntentFilter intf = new IntentFilter("internet_status");
                            commandReceiver = new CommandReceiver();
                            getActivity().registerReceiver(commandReceiver, intf);
                        }
                    }
                }
            }
        };

        // From Honeycomb on, the task runs on the shared thread pool instead of the default serial
        // queue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute();
    }

    /**
     * Any exception, such as having no activity, is swallowed; commandReceiver stays set if the
     * unregister call throws.
     */
    private void unregisterReceiver() {
        try {
            if (commandReceiver != null) {
                getActivity().unregisterReceiver(commandReceiver);
                commandReceiver = null;
            }
        } catch (Exception e) {
        }
    }

    public class CommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A broadcast without the command extra throws inside the try and is only logged;
                // any other command is ignored.
                if (intent.getStringExtra("command").equals("CONNECT"))
                    getCategories();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
