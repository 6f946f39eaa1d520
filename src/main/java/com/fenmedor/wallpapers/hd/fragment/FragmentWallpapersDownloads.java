/*
 * Shows the wallpapers that the local database records as downloaded, in a grid with a footer, and
 * lets the user like, open, download or set each one. onCreateView builds the adapter, whose
 * callbacks send likes to setLike, send opens to the detail activity through
 * startActivityForResult, and send downloads through an optional interstitial delay and a
 * storage-permission check to downloadWallpaper. getWallpapers loads the list on a background task
 * and switches the footer between a loading view and an empty-list view. dwnd_wallpaper holds a
 * pending item across the permission request so that onRequestPermissionsResult can resume it. The
 * interstitial is created with each view, reloaded on every resume and released in onDestroy.
 */
package com.fenmedor.wallpapers.hd.fragment;

import android.Manifest;
import android.app.Activity;
import android.annotation.SuppressLint;
import android.content.Intent;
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

public class FragmentWallpapersDownloads extends Fragment {

    /**
     * Starts as an empty list in onCreateView and is later replaced by the database result on a
     * worker thread. When an item is opened, the same reference is also handed to the detail
     * activity through a static field.
     */
    private List<str_wallpaper> list;
    private AdapterWallpapers adapterWallpapers;

    private GridViewWithHeaderAndFooter gvGrid;
    /**
     * Holds at most one of the two footer views at a time, because every change calls
     * removeAllViews before adding a view.
     */
    private LinearLayout llFooter;
    private View footer;
    private View footerListEmpty;

    /**
     * Request code for the detail screen; onActivityResult reacts only to this code.
     */
    private final int DETAIL_VIEW = 1234;
    /**
     * Bound to the thread that creates the fragment. The download thread uses it to run adapter
     * and toast work on that thread, and onDownload uses it to run its step after a delay.
     */
    private Handler handler = new Handler();

    /**
     * Request code that onRequestPermissionsResult matches to resume a pending download.
     */
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 55;
    /**
     * The wallpaper waiting for the permission answer, set only when a request is made. A second
     * request made before the answer overwrites it, so only the latest item is downloaded on
     * grant.
     */
    private str_wallpaper dwnd_wallpaper;

    private MoPubInterstitial mInterstitial;

    public static FragmentWallpapersDownloads newInstance() {
        return new FragmentWallpapersDownloads();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.grid_view, container, false);
        gvGrid = (GridViewWithHeaderAndFooter) view.findViewById(R.id.GRID_VIEW);
        llFooter = (LinearLayout) view.findViewById(R.id.MAIN_FOOTER);

        // Gives the adapter a list to hold before the background load in getWallpapers replaces
        // it.
        list = new ArrayList<>();

        Typeface robotoRegular = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Regular.ttf");

        // The first child of the activity's content view serves as the inflation parent so the
        // footers get layout params; attachToRoot false keeps them detached until getWallpapers
        // adds them to llFooter.
        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) getActivity()
                .findViewById(android.R.id.content)).getChildAt(0);

        footer = getActivity().getLayoutInflater().inflate(R.layout.footer_loading,
                viewGroup, false);
        footerListEmpty = getActivity().getLayoutInflater().inflate(
                R.layout.footer_list_empty, viewGroup, false);
        TextView tvFooterTitle = (TextView) footer.findViewById(R.id.FOOTER_TITLE);
        TextView tvFooterInternetTitle = (TextView) footerListEmpty.findViewById(R.id.FOOTER_TITLE);

        tvFooterTitle.setTypeface(robotoRegular);
        tvFooterInternetTitle.setTypeface(robotoRegular);

        adapterWallpapers = new AdapterWallpapers(getActivity(), list,
                new AdapterWallpapers.InterfaceAdapter() {
            @Override
            public void onLike(str_wallpaper wallpaper) {
                // Works as a toggle: with no favourite record the like is set, and with an
                // existing record it is removed.
                str_wallpaper favorite_item = ActivityWallpaper.database.getWallpaperFavorite(wallpaper);
                setLike(wallpaper, favorite_item == null);
            }

            @Override
            public void onDownload(final str_wallpaper wallpaper) {

                // If an interstitial is ready it is shown, and the check and download wait 3000
                // ms. Otherwise the delay is 0, but the step is still posted and runs on a later
                // pass of the message loop.
                int delay = 0;
                if ( mInterstitial != null && mInterstitial.isReady() ) {
                    mInterstitial.show();
                    delay = 3000;
                }

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Without the permission, the request answers asynchronously, so the
                        // wallpaper is stored for onRequestPermissionsResult. The fragment's own
                        // requestPermissions sends that answer back to this fragment.
                        if (ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            requestPermissions(
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                            dwnd_wallpaper = wallpaper;
                        } else {
                            downloadWallpaper(wallpaper);
                        }
                    }
                }, delay);
            }

            @Override
            public void onOpen(View view, int position, str_wallpaper wallpaper) {
                // The detail activity gets the list through a static field; only the position
                // travels in the intent.
                ActivityWallpaperView.mList = list;
                Intent intent = new Intent(getActivity(), ActivityWallpaperView.class);
                intent.putExtra("position", position);
                startActivityForResult(intent, DETAIL_VIEW);
            }
        });
        gvGrid.setAdapter(adapterWallpapers);

        // Runs after setAdapter because the task's onPostExecute calls updateList on the adapter.
        getWallpapers();

        // A view built again for the same fragment replaces the one from before, which goes first.
        if (mInterstitial != null) mInterstitial.destroy();
        // Builds a new interstitial for the ad unit named in resources; the listener below only
        // logs events.
        mInterstitial = new MoPubInterstitial(getActivity(),
                getString(R.string.mopub_interstitial));
        mInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {

                // All five listener callbacks do the same thing with a different description: when
                // the analytics flag is true, they log an "Ads" event.
                if ( getResources().getBoolean(R.bool.analytics) ) {
                    AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(),
                            getString(R.string.facebook_app_id));
                    Bundle parameters = new Bundle();
                    parameters.putString("fb_description", "Interstitial loaded");
                    logger.logEvent("Ads", parameters);
                }
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial,
                                             MoPubErrorCode ErrorCode) {

                if ( getResources().getBoolean(R.bool.analytics) ) {
                    AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(),
                            getString(R.string.facebook_app_id));
                    Bundle parameters = new Bundle();
                    parameters.putString("fb_description", "Interstitial failed");
                    logger.logEvent("Ads", parameters);
                }
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) { 

                if ( getResources().getBoolean(R.bool.analytics) ) {
                    AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(),
                            getString(R.string.facebook_app_id));
                    Bundle parameters = new Bundle();
                    parameters.putString("fb_description", "Interstitial shown");
                    logger.logEvent("Ads", parameters);
                } 
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {

                if ( getResources().getBoolean(R.bool.analytics) ) {
                    AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(),
                            getString(R.string.facebook_app_id));
                    Bundle parameters = new Bundle();
                    parameters.putString("fb_description", "Interstitial clicked");
                    logger.logEvent("Ads", parameters);
                }
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {

                if ( getResources().getBoolean(R.bool.analytics) ) {
                    AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(),
                            getString(R.string.facebook_app_id));
                    Bundle parameters = new Bundle();
                    parameters.putString("fb_description", "Interstitial dismissed");
                    logger.logEvent("Ads", parameters);
                }
            }
        });
        // Starts fetching an ad; isReady in onDownload turns true only after a load succeeds.
        mInterstitial.load();

        return view;
    }

    @Override
    public void onResume() {
        // Reloads on every return to the foreground, so an ad shown earlier is followed by a fresh
        // one.
        mInterstitial.load();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if(mInterstitial != null){
            mInterstitial.destroy();
            // Nulled so that the null checks in onCreateView and onDownload skip the released ad.
            mInterstitial = null;
        }
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    private void getWallpapers() {
        // The task returns a result code: 0 when the database read succeeds and 1 when it throws.
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                llFooter.removeAllViews();
                // Shows the loading footer while the read runs.
                llFooter.addView(footer);
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    // Reads on the background thread and replaces the field; the adapter is
                    // updated only later, on the main thread.
                    list = ActivityWallpaper.database.getWallpaperDownloads();
                }catch (Exception e){
                    e.printStackTrace();
                    // On failure the footer is cleared later, but the list and the adapter stay as
                    // they were and no message is shown.
                    return 1;
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);

                // Skips UI work when the fragment has no activity or the activity is finishing by
                // the time the task ends.
                if((getActivity() != null && !getActivity().isFinishing())) {
                    llFooter.removeAllViews();
                    switch (result) {
                        case 0:
                            adapterWallpapers.updateList(list);
                            // For example, zero recorded downloads leaves the grid empty with the
                            // empty-list footer under it; any other count leaves no footer.
                            if (list.size() == 0) {
                                llFooter.addView(footerListEmpty);
                            }
                            break;
                        case 1:
                            break;
                        default:
                            break;
                    }
                }
            }
        };

        // From Honeycomb on, the task runs on the thread pool so it does not queue behind other
        // AsyncTasks; older versions use plain execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Resumes the download that was stored before the request was made.
                    downloadWallpaper(dwnd_wallpaper);
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case DETAIL_VIEW: {
                // The detail screen may return the position it ended on, or -1 when the extra is
                // missing. The grid is redrawn, and the scroll is posted so setSelection runs
                // after the data change is processed.
                if (resultCode == getActivity().RESULT_OK) {
                    final int position = data.getIntExtra("position", -1);
                    adapterWallpapers.notifyDataSetChanged();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (position != -1) gvGrid.setSelection(position);
                        }
                    });
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void downloadWallpaper(final str_wallpaper wallpaper) {

        // A stored download record means the file already exists: the set-as dialog opens with the
        // stored path, and no network work is done.
        str_wallpaper download = ActivityWallpaper.database.getWallpaperDownload(wallpaper);
        if (download != null) {
            CustomSetAs.customDialogSetAs(download.getDownloadPath(),
                    getActivity());

            // Sends the same "Wallpaper set as" event to each of the three analytics services, but
            // only when the analytics flag is true.
            if (getResources().getBoolean(R.bool.analytics)) {
                Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                t.setScreenName(FragmentWallpapersDownloads.class.getName());
                t.send(new HitBuilders.EventBuilder("Wallpaper", "Wallpaper set as").build());
                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put("ScreenName", FragmentWallpapersDownloads.class.getName());
                articleParams.put("Action", "Wallpaper set as");
                FlurryAgent.onEvent("Wallpaper", articleParams);

                AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(),
                        getString(R.string.facebook_app_id));
                Bundle parameters = new Bundle();
                parameters.putString("fb_description", "Wallpaper set as");
                logger.logEvent("Wallpaper", parameters);
            }

        } else {
            // The progress dialog is shown on the main thread before the worker starts, and the
            // worker attaches the downloader to it.
            final DialogDownload dialog = new DialogDownload(getActivity());
            dialog.show();

            // The worker may end after the user has left the screen and the fragment is detached,
            // so it keeps the activity it was started from.
            final Activity activity = getActivity();
            new Thread() {
                public void run() {
                    Download downloader = new Download(activity);

                    dialog.setDownload(downloader);

                    // A null result means the download failed and leads to the error toast. A
                    // result with a null path does nothing further.
                    final str_wallpaper save = downloader.downloadWallpaper(wallpaper, activity, dialog);
                    if (save != null) {
                        if (save.getDownloadPath() != null) {
                            try {
                                // Asks the media scanner to index the saved file so galleries can see it; the
                                // framework connects, scans this one path and disconnects.
                                MediaScannerConnection.scanFile(activity, new String[]{save.getDownloadPath()}, null, null);
                            } catch (Exception e) {
                                Log.e(getClass().getName(), e.getMessage());
                            }

                            // Records the file so the next call for this wallpaper takes the
                            // set-as branch. The grid refresh is posted because adapter changes
                            // must run on the main thread.
                            ActivityWallpaper.database.addWallpaperDownloads(save);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapterWallpapers.notifyDataSetChanged();
                                }
                            });

                            // Uses the captured activity for resources and the application because
                            // getActivity() may return null by now.
                            if (activity.getResources().getBoolean(R.bool.analytics)) {
                                Tracker t = ((MobogemApp) activity.getApplication()).getTracker();
                                t.setScreenName(FragmentWallpapersDownloads.class.getName());
                                t.send(new HitBuilders.EventBuilder("Wallpaper", "Wallpaper download").build());
                                Map<String, String> articleParams = new HashMap<String, String>();
                                articleParams.put("ScreenName", FragmentWallpapersDownloads.class.getName());
                                articleParams.put("Action", "Wallpaper download");
                                FlurryAgent.onEvent("Wallpaper", articleParams);

                                AppEventsLogger logger = AppEventsLogger.newLogger(activity,
                                        activity.getString(R.string.facebook_app_id));
                                Bundle parameters = new Bundle();
                                parameters.putString("fb_description", "Wallpaper download");
                                logger.logEvent("Wallpaper", parameters);
                            }
                        }
                    } else {
                        // The toast is posted to the handler so it is created on the main thread
                        // rather than the worker.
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
        // Asks the server first and changes the local favourites only when the server reports
        // success. The result is 0 for success and 1 for a refused request or any exception.
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    ApiServer api = new ApiServer();
                    // getActivity() is read on the background thread here and passed to the server
                    // call.
                    str_report result = api.setWallpaperLike(wallpaper.getId(), set, getActivity());
                    if(result.isResponse()) {
                        if(set) ActivityWallpaper.database.addWallpaperFavorites(wallpaper);
                        else ActivityWallpaper.database.removeWallpaperFavorites(wallpaper);
                        return 0;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return 1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if((getActivity() != null && !getActivity().isFinishing())) {
                    switch (result) {
                        case 0:
                            // Redraws the grid so the like state shown follows the updated
                            // favourites.
                            adapterWallpapers.notifyDataSetChanged();
                            break;
                        case 1:
                            // Shows the same internet error message for a refusal and for an
                            // exception.
                            Toast.makeText(getActivity(), getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        };

        // Chooses the executor the same way getWallpapers does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute();
    }
}
