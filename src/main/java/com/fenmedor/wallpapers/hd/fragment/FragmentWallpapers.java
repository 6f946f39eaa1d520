/*
 * Shows one grid of wallpapers whose category (featured, popular or new) is fixed by newInstance
 * and kept across recreation through the saved-state bundle. When the view is built, it creates
 * the adapter, starts a background fetch through ApiServer and prepares an interstitial that loads
 * on every resume. A successful fetch replaces the shared list and hands it to the adapter. A
 * failed fetch shows an error footer and registers a receiver that retries when an
 * "internet_status" broadcast carries the command CONNECT; that receiver is removed on success or
 * on destroy. Adapter callbacks drive three flows: liking (server call, then the local favorites
 * table), downloading (optional ad pause, permission check, background download, media scan,
 * downloads table) and opening the detail activity, whose result scrolls the grid back to a
 * position.
 */
package com.fenmedor.wallpapers.hd.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.fenmedor.wallpapers.hd.MobogemApp;
import com.fenmedor.wallpapers.hd.R;
import com.fenmedor.wallpapers.hd.activity.ActivityWallpaper;
import com.fenmedor.wallpapers.hd.activity.ActivityWallpaperView;
import com.fenmedor.wallpapers.hd.adapter.AdapterWallpapers;
import com.fenmedor.wallpapers.hd.classes.str_report;
import com.fenmedor.wallpapers.hd.classes.str_wallpaper;
import com.fenmedor.wallpapers.hd.dialog.DialogDownload;
import com.fenmedor.wallpapers.hd.function.ApiServer;
import com.fenmedor.wallpapers.hd.function.CustomSetAs;
import com.fenmedor.wallpapers.hd.function.Download;
import com.fenmedor.wallpapers.hd.ui.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentWallpapers extends Fragment {

    /**
     * Category codes given to newInstance. They choose which ApiServer call getWallpapers makes,
     * and only featured and popular get the refresh menu.
     */
    public static final int TYPE_FEATURED = 1;
    public static final int TYPE_POPULAR = 2;
    public static final int TYPE_NEW = 3;

    /**
     * Request code for the detail activity; onActivityResult matches on it to restore the grid
     * position.
     */
    private final int DETAIL_VIEW = 1234;

    /**
     * Bundle key under which mType survives recreation, because newInstance sets the field
     * directly rather than through fragment arguments.
     */
    private static final String TYPE_ID = "wallpapers_type_id";

    private GridViewWithHeaderAndFooter gvGrid;
    /**
     * footer shows loading and footerInternet shows the connection error. Both are inflated once
     * in onCreateView and swapped into llFooter by getWallpapers.
     */
    private View footer, footerInternet;
    private LinearLayout llFooter;

    private int mType;
    /**
     * Replaced wholesale by the background fetch and then handed to the adapter. It is also shared
     * with ActivityWallpaperView through a static field when a tile is opened.
     */
    private List<str_wallpaper> list;
    private AdapterWallpapers adapterWallpapers;

    /**
     * Used to post UI work from the download thread and to delay a download while an interstitial
     * is on screen.
     */
    private Handler handler = new Handler();

    /**
     * Non-null only while a failed fetch is waiting for connectivity, so it doubles as the guard
     * against registering twice.
     */
    private CommandReceiver commandReceiver;

    /**
     * Wallpaper waiting on the storage-permission answer; onRequestPermissionsResult downloads it
     * when the permission is granted.
     */
    private str_wallpaper dwnd_wallpaper;
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 55;

    /**
     * mType is written directly onto the instance. For example, newInstance(TYPE_NEW) makes
     * getWallpapers call getWallpapersNew.
     */
    public static FragmentWallpapers newInstance(int type) {
        FragmentWallpapers fragment = new FragmentWallpapers();
        fragment.mType = type;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment recreated by the system is built without newInstance, so mType would be 0
        // here. If no saved value exists, mType stays 0, no fetch case matches, and the grid shows
        // the error footer.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(TYPE_ID))
                mType = savedInstanceState.getInt(TYPE_ID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with onCreate so the category survives process death and configuration changes.
        outState.putInt(TYPE_ID, mType);
    }

    /**
     * Created in onCreateView, loaded in onResume, shown before a download when ready, and
     * destroyed and nulled in onDestroy.
     */
    private MoPubInterstitial mInterstitial;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.grid_view, container, false);

        // onCreateOptionsMenu repeats this same test to decide whether to inflate the refresh
        // action.
        if (mType == TYPE_FEATURED || mType == TYPE_POPULAR) {
            this.setHasOptionsMenu(true);
        }

        //LIST
        gvGrid = (GridViewWithHeaderAndFooter) view.findViewById(R.id.GRID_VIEW);
        llFooter = (LinearLayout) view.findViewById(R.id.MAIN_FOOTER);

        // A fresh empty list each time the view is built, so the grid stays empty until the fetch
        // completes.
        list = new ArrayList<>();

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        // The first child of the activity's content view serves only as the parent for resolving
        // the footers' layout params; the footers are not attached to it.
        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);

        footer = getActivity().getLayoutInflater().inflate(R.layout.footer_loading, viewGroup, false);
        footerInternet = getActivity().getLayoutInflater().inflate(R.layout.footer_internet_error, viewGroup, false);
        TextView tvFooterTitle = (TextView) footer.findViewById(R.id.FOOTER_TITLE);
        TextView tvFooterInternetTitle = (TextView) footerInternet.findViewById(R.id.FOOTER_TITLE);
        tvFooterTitle.setTypeface(tf);
        tvFooterInternetTitle.setTypeface(tf);

        adapterWallpapers = new AdapterWallpapers(
                getActivity(),
                list,
                new AdapterWallpapers.InterfaceAdapter() {
                    @Override
                    public void onLike(final str_wallpaper wallpaper) {
                        // A favorites record means the wallpaper is already liked, so this
                        // toggles: no record sends a like (true), an existing record sends an
                        // unlike (false).
                        str_wallpaper favorite_item = ActivityWallpaper.database.getWallpaperFavorite(wallpaper);

                        setLike(wallpaper, (favorite_item == null));
                    }

                    @Override
                    public void onDownload(final str_wallpaper wallpaper) {

                        // With no ready interstitial the permission check runs at once. If the ad
                        // shows, the check waits 3000 ms.
                        int pause = 0;
                        if (mInterstitial != null && mInterstitial.isReady()) {
                            mInterstitial.show();
                            pause = 3000;
                        }

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // When storage writing is not granted, the request is made and the
                                // wallpaper is remembered; otherwise the download starts
                                // immediately.
                                if (ContextCompat.checkSelfPermission(getActivity(),
                                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {

                                    requestPermissions(
                                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                                    // Only one pending wallpaper is kept, so a second tap before
                                    // the answer arrives replaces the first.
                                    dwnd_wallpaper = wallpaper;
                                } else {
                                    downloadWallpaper(wallpaper);
                                }
                            }
                        }, pause);
                    }

                    @Override
                    public void onOpen(View v, int position, str_wallpaper wallpaper) {
                        // The detail screen reads this same list object through a static field, so
                        // position indexes into exactly what the grid shows.
                        ActivityWallpaperView.mList = list;
                        Intent intent = new Intent(getActivity(), ActivityWallpaperView.class);
                        intent.putExtra("position", position);
                        // Started from the fragment so the result returns to this fragment's
                        // onActivityResult with DETAIL_VIEW.
                        startActivityForResult(intent, DETAIL_VIEW);
                    }
                }
        );
        gvGrid.setAdapter(adapterWallpapers);

        // Advertising-id collection on the shared tracker is switched on only by the featured
        // instance.
        if (mType == TYPE_FEATURED) {
            MobogemApp application = (MobogemApp) getActivity().getApplication();
            Tracker t = application.getTracker();

            t.enableAdvertisingIdCollection(true);
        }

        // The fetch starts before the interstitial is set up; its results are delivered later on
        // the UI thread.
        getWallpapers();

        // Each listener callback below logs one "Ads" event with a description, and only when the
        // analytics resource flag is true. None of them affect downloads.
        // A view built again for the same fragment replaces the one from before, which goes first.
        if (mInterstitial != null) mInterstitial.destroy();
        mInterstitial = new MoPubInterstitial(getActivity(), getString(R.string.mopub_interstitial));
        mInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                if (getResources().getBoolean(R.bool.analytics)) {
                    AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                    Bundle parameters = new Bundle();
                    parameters.putString("fb_description", "Interstitial loaded");
                    logger.logEvent("Ads", parameters);
                }
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                if (getResources().getBoolean(R.bool.analytics)) {
                    AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                    Bundle parameters = new Bundle();
                    parameters.putString("fb_description", "Interstitial dismissed");
                    logger.logEvent("Ads", parameters);
                }
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode ErrorCode) {
                if (getResources().getBoolean(R.bool.analytics)) {
                    AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                    Bundle parameters = new Bundle();
                    parameters.putString("fb_description", "Interstitial failed");
                    logger.logEvent("Ads", parameters);
                }
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                if (getResources().getBoolean(R.bool.analytics)) {
                    AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                    Bundle parameters = new Bundle();
                    parameters.putString("fb_description", "Interstitial clicked");
                    logger.logEvent("Ads", parameters);
                }
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                if (getResources().getBoolean(R.bool.analytics)) {
                    AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                    Bundle parameters = new Bundle();
                    parameters.putString("fb_description", "Interstitial shown");
                    logger.logEvent("Ads", parameters);
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        // Loads a fresh interstitial on each resume. It must follow onCreateView, which is where
        // the object is created.
        mInterstitial.load();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Destroyed and cleared so no later download can show it. Any connectivity receiver left
        // by a failed fetch is then unregistered.
        if (mInterstitial != null) {
            mInterstitial.destroy();
            mInterstitial = null;
        }
        unregisterReceiver();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadWallpaper(dwnd_wallpaper);
                }
            }
        }
    }

    /**
     * Registered by getWallpapers after a failed fetch. An intent whose "command" extra is
     * "CONNECT" retries the fetch. A missing extra makes equals throw, and that exception is
     * caught and printed.
     */
    public class CommandReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getStringExtra("command").equals("CONNECT")) {
                    getWallpapers();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case DETAIL_VIEW: {
                if (resultCode == Activity.RESULT_OK) {
                    // The detail activity reports the position it ended on; -1 means it gave none,
                    // and no scroll happens.
                    final int position = data.getIntExtra("position", -1);

                    // Redraws the tiles, since like or download state may have changed in the
                    // detail screen.
                    adapterWallpapers.notifyDataSetChanged();

                    // Posted so the selection is applied after the grid has handled the data-set
                    // change.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (position != -1)
                                gvGrid.setSelection(position);
                        }
                    });
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (mType == TYPE_FEATURED || mType == TYPE_POPULAR)
            inflater.inflate(R.menu.menu_refresh, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ACTION_REFRESH: {
                // Empties the shared list and the adapter before refetching, so the loading footer
                // appears under an empty grid.
                list.clear();
                adapterWallpapers.updateList(list);

                getWallpapers();
                break;
            }
        }

        // The refresh item is not reported as consumed here; super's return value is passed
        // through.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called after a successful fetch and on destroy. Errors, such as a missing activity or a
     * receiver that is not registered, are swallowed, and the field is cleared only after a
     * successful unregister.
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

    @SuppressLint("NewApi")
    private void getWallpapers() {

        // Returns 0 on success and 1 on any exception or unknown mType; onPostExecute branches on
        // this code.
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                // Replaces whichever footer is present, loading or error, with the loading footer.
                llFooter.removeAllViews();
                llFooter.addView(footer);
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    ApiServer api = new ApiServer();

                    switch (mType) {
                        case TYPE_FEATURED: {
                            // Assigns a new list to the field from the background thread;
                            // onPostExecute later passes it to the adapter on the UI thread.
                            list = api.getWallpapersFeatured(getActivity());
                            return 0;
                        }
                        case TYPE_POPULAR: {
                            list = api.getWallpapersPopular(getActivity());
                            return 0;
                        }
                        case TYPE_NEW: {
                            list = api.getWallpapersNew(getActivity());
                            return 0;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return 1;
            }

            @Override
            protected void onPostExecute(Integer num) {
                super.onPostExecute(num);

                // The fragment may have been detached while the request was running, so UI work is
                // skipped in that case.
                if (getActivity() == null || getActivity().isFinishing())
                    return;

                llFooter.removeAllViews();
                if (num == 0) {
                    adapterWallpapers.updateList(list);
                    // A successful load ends any wait for connectivity.
                    unregisterReceiver();
                } else {
                    llFooter.addView(footerInternet);

                    // Registers only once. Repeated failures while waiting reuse the existing
                    // receiver, and each CONNECT broadcast triggers another attempt.
                    if (commandReceiver == null) {
                        IntentFilter intf = new IntentFilter("internet_status");
                        commandReceiver = new CommandReceiver();
                        getActivity().registerReceiver(commandReceiver, intf);
                    }
                }
            }
        };

        // On Honeycomb and later, the thread-pool executor lets this fetch run alongside like
        // tasks instead of queuing behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute();
    }

    private void downloadWallpaper(final str_wallpaper wallpaper) {
        // An existing download record means the file is already saved, so the set-as dialog opens
        // at once and nothing is downloaded again.
        str_wallpaper download_item = ActivityWallpaper.database.getWallpaperDownload(wallpaper);

        if (download_item != null) {
            CustomSetAs.customDialogSetAs(download_item.getDownloadPath(), getActivity());

            // The same action is reported to Google Analytics, Flurry and the Facebook app-events
            // logger when the analytics flag is on.
            if (getResources().getBoolean(R.bool.analytics)) {
                MobogemApp application = (MobogemApp) getActivity().getApplication();
                Tracker t = application.getTracker();
                t.setScreenName(FragmentWallpapers.class.getName());
                t.send(new HitBuilders.EventBuilder("Wallpaper", "Wallpaper set as").build());

                Map<String, String> articleParams = new HashMap<>();
                articleParams.put("ScreenName", FragmentWallpapers.class.getName());
                articleParams.put("Action", "Wallpaper set as");
                FlurryAgent.onEvent("Wallpaper", articleParams);

                AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                Bundle parameters = new Bundle();
                parameters.putString("fb_description", "Wallpaper set as");
                logger.logEvent("Wallpaper", parameters);
            }
        } else {
            // The dialog is shown on the calling UI thread; the network work runs on a plain
            // thread, and the Download object is passed to the dialog.
            final DialogDownload dialog = new DialogDownload(getActivity());
            dialog.show();

            // The worker may end after the user has left the screen and the fragment is detached,
            // so it keeps the activity it was started from.
            final Activity activity = getActivity();
            new Thread() {
                @Override
                public void run() {
                    final Download downloader = new Download(activity);
                    dialog.setDownload(downloader);

                    // Returns a wallpaper carrying the saved path, or null on failure, which leads
                    // to the internet-error toast.
                    final str_wallpaper save = downloader.downloadWallpaper(wallpaper, activity, dialog);

                    if (save != null) {
                        if (save.getDownloadPath() != null) {

                            try {
                                // Asks the media scanner to index the saved file so galleries can see it; the
                                // framework connects, scans this one path and disconnects.
                                MediaScannerConnection.scanFile(activity, new String[]{save.getDownloadPath()}, null, null);
                            } catch (Exception e) {
                                // A scanner failure is only logged; the download is still recorded
                                // below.
                                Log.e(getClass().getName(), e.getMessage());
                            }

                            // Once recorded, the next download tap on this wallpaper takes the
                            // set-as branch instead of downloading.
                            ActivityWallpaper.database.addWallpaperDownloads(save);

                            // Adapter changes must happen on the UI thread, so the refresh is
                            // posted from this worker thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapterWallpapers.notifyDataSetChanged();
                                }
                            });

                            // The same three-service reporting as the set-as branch, but run here
                            // on the worker thread.
                            if (activity.getResources().getBoolean(R.bool.analytics)) {
                                MobogemApp application = (MobogemApp) activity.getApplication();
                                Tracker t = application.getTracker();
                                t.setScreenName(FragmentWallpapers.class.getName());
                                t.send(new HitBuilders.EventBuilder("Wallpaper", "Wallpaper download").build());

                                Map<String, String> articleParams = new HashMap<>();
                                articleParams.put("ScreenName", FragmentWallpapers.class.getName());
                                articleParams.put("Action", "Wallpaper download");
                                FlurryAgent.onEvent("Wallpaper", articleParams);

                                AppEventsLogger logger = AppEventsLogger.newLogger(activity, activity.getString(R.string.facebook_app_id));
                                Bundle parameters = new Bundle();
                                parameters.putString("fb_description", "Wallpaper download");
                                logger.logEvent("Wallpaper", parameters);
                            }
                        }
                    } else {
                        // The toast is posted because it cannot be shown from the worker thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, activity.getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }.start();
        }
    }

    @SuppressLint("NewApi")
    private void setLike(final str_wallpaper wallpaper, final boolean set) {
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    ApiServer api = new ApiServer();
                    str_report result = api.setWallpaperLike(wallpaper.getId(), set, getActivity());

                    // A negative response leaves local favorites untouched and falls through to
                    // return 1, the same as an exception.
                    if (result.isResponse()) {
                        if (set)
                            ActivityWallpaper.database.addWallpaperFavorites(wallpaper);
                        else
                            ActivityWallpaper.database.removeWallpaperFavorites(wallpaper);
                        return 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return 1;
            }

            @Override
            protected void onPostExecute(Integer num) {
                super.onPostExecute(num);

                if (getActivity() == null || getActivity().isFinishing())
                    return;

                // Code 0 redraws tiles so the like state updates; code 1 covers both failed calls
                // and rejected responses with one error toast.
                switch (num) {
                    case 0: {
                        adapterWallpapers.notifyDataSetChanged();
                        break;
                    }
                    case 1: {
                        Toast.makeText(getActivity(), getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute();
    }
}
