/*
 * Shows a full-screen pager over a shared static list of wallpapers, opening at the position
 * passed in the intent, and keeps a bar of action buttons in step with the page in view.
 * changeCounters redraws those buttons from the shown wallpaper and the local favorite and
 * download records, and page changes, deletes, finished likes and finished downloads all call it.
 * Likes go to the server on an AsyncTask and are stored locally only when the server accepts them.
 * Downloads run on a plain thread behind a progress dialog, and may first wait for a storage
 * permission prompt or an interstitial ad. The last selected position goes back to the caller as
 * the activity result, and all tracking is gated by a boolean resource.
 */
package com.fenmedor.wallpapers.hd.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.fenmedor.wallpapers.hd.MobogemApp;
import com.fenmedor.wallpapers.hd.R;
import com.fenmedor.wallpapers.hd.classes.str_report;
import com.fenmedor.wallpapers.hd.classes.str_wallpaper;
import com.fenmedor.wallpapers.hd.dialog.DialogDownload;
import com.fenmedor.wallpapers.hd.fragment.ImagePageFragment;
import com.fenmedor.wallpapers.hd.function.ApiServer;
import com.fenmedor.wallpapers.hd.function.CustomSetAs;
import com.fenmedor.wallpapers.hd.function.Download;
import com.fenmedor.wallpapers.hd.function.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityWallpaperView extends AppCompatActivity {

    /**
     * Static list shared by every handler here; onCreate passes it to the pager adapter and
     * indexes it with no null check, so it has to hold the wallpapers before this activity is
     * created.
     */
    public static List<str_wallpaper> mList;
    /**
     * Intent extra key used both for the starting page and for the position returned through
     * setResult.
     */
    public static final String PARAM_POSITION = "position";
    /**
     * Pager adapter built over mList; the zoom button calls into it for the current page.
     */
    public ImagePageFragment adapter;
    /**
     * Interstitial ad created in onCreate, loaded on every onResume and shown before a download
     * when ready; it is set to null in onDestroy.
     */
    private MoPubInterstitial mInterstitial;
    private Button btn_download;
    private Button btn_like;
    private ImageButton btn_info;
    private ImageButton btn_delete;
    private Button btn_wide_tile;
    /**
     * Created on the main thread when the activity is built, so runnables posted from the download
     * thread run on the UI thread where views may be touched.
     */
    private Handler handler = new Handler();
    /**
     * Index of the page in view; async like and download results compare their own position to
     * this to decide whether the buttons still show their wallpaper.
     */
    private int mPosition;
    private ViewPager pager;
    /**
     * Request code matched in onRequestPermissionsResult to resume a download that was waiting on
     * the storage permission.
     */
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 55;
    /**
     * Wallpaper and position saved while the permission dialog is open, so
     * onRequestPermissionsResult can start the download that was asked for.
     */
    private str_wallpaper dwnd_wallpaper;
    private int dwnd_position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wallpaper_view);
        FlurryAgent.init(ActivityWallpaperView.this, getString(R.string.flurry_analytics));
        // Missing extra gives -1, which is treated as an invalid launch and closes the screen
        // right away.
        mPosition = getIntent().getIntExtra(PARAM_POSITION, -1);

        if (mPosition == -1) {
            finish();
        } else {

            /**
             * Make sure the database is available
             */
            ActivityWallpaper.database = Utils.checkDatabase(getApplicationContext(), ActivityWallpaper.database);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // The action bar is set up and then hidden at once, so only the custom button bar
            // stays visible.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().hide();

            pager = (ViewPager) findViewById(R.id.pager);
            btn_download = (Button) findViewById(R.id.ITEM_DOWNLOAD);
            btn_like = (Button) findViewById(R.id.ITEM_LIKE);
            btn_info = (ImageButton) findViewById(R.id.ITEM_MORE_INFO);
            btn_delete = (ImageButton) findViewById(R.id.ITEM_MORE_DELETE);
            ImageButton btn_share = (ImageButton) findViewById(R.id.ITEM_SHARE);
            btn_wide_tile = (Button) findViewById(R.id.ITEM_WIDE_TILE);

            // The wide/tile button shows its arrows_h and arrows_w string resources in this icon
            // font.
            Typeface iconFont = Typeface.createFromAsset(getAssets(), "fonts/FontAwesome.otf");
            btn_wide_tile.setTypeface(iconFont);

            // update the counters when the page changes
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Keeping mPosition current here is what lets async callbacks tell whether
                    // their page is still on screen.
                    mPosition = position;
                    str_wallpaper datum = mList.get(position);
                    // change the counters
                    changeCounters(datum);
                    // change the activity result
                    setResult(RESULT_OK, new Intent().putExtra(PARAM_POSITION, position));
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // The adapter is attached after the page listener is added, so page selections from
            // the first layout on update the buttons.
            adapter = new ImagePageFragment(getSupportFragmentManager(), mList);
            pager.setAdapter(adapter);

            btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = pager.getCurrentItem();
                    str_wallpaper wallpaper = mList.get(position);

                    // set a url share
                    String urlShare = "http://wallpaper-gallery.example/wallpaper-" + wallpaper.getId()
                            + "-" + wallpaper.getTitle().replace(" ", "_") + ".htm \n\n #Wallgallery #Wallpapers";
                    // share the wallpaper to social network
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_SUBJECT, "");
                    share.putExtra(Intent.EXTRA_TEXT, urlShare);
                    startActivity(Intent.createChooser(share, getString(R.string.share)));

                    // Share events go to three trackers only when the analytics flag resource is
                    // true.
                    if (getResources().getBoolean(R.bool.analytics)) {
                        // Analytics: Send Screen name
                        Tracker mTracker = ((MobogemApp) ActivityWallpaperView.this.getApplication()).getTracker();
                        mTracker.setScreenName(ActivityWallpaperView.class.getName());
                        mTracker.send(new HitBuilders.EventBuilder("Wallpaper", "Wallpaper share").build());
                        Map<String, String> articleParams = new HashMap<>();
                        articleParams.put("ScreenName", ActivityWallpaperView.class.getName());
                        articleParams.put("Action", "Wallpaper share");
                        FlurryAgent.onEvent("Wallpaper", articleParams);
                        AppEventsLogger logger = AppEventsLogger.newLogger(ActivityWallpaperView.this, getString(R.string.facebook_app_id));
                        Bundle params = new Bundle();
                        params.putString("fb_description", "Wallpaper share");
                        logger.logEvent("Wallpaper", params);
                    }
                }
            });

            btn_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = pager.getCurrentItem();
                    str_wallpaper wallpaper = mList.get(position);
                    Intent resultIntent = new Intent(getApplicationContext(), ActivityWallpaperInfo.class);
                    // The whole wallpaper object goes into the intent extra, so str_wallpaper has
                    // to be a type an Intent extra can carry.
                    resultIntent.putExtra("wallpaper", wallpaper);
                    ActivityWallpaperView.this.startActivity(resultIntent);
                }
            });

            btn_wide_tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = pager.getCurrentItem();
                    adapter.zoomImage(position);
                    // The tag holds the current orientation mode, 0 or 1, set first by
                    // changeCounters; each click flips it and shows the other arrow glyph.
                    // Example: a 1080x1920 image starts with tag 0, and a click shows arrows_w and
                    // stores 1.
                    int btn_tag = (int) btn_wide_tile.getTag();
                    if (btn_tag == 1) {
                        btn_wide_tile.setText(getString(R.string.arrows_h));
                        btn_wide_tile.setTag(0);
                    } else {
                        btn_wide_tile.setText(getString(R.string.arrows_w));
                        btn_wide_tile.setTag(1);
                    }
                }
            });

            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = pager.getCurrentItem();
                    str_wallpaper wallpaper = mList.get(position);
                    // Only the local download record is removed; the list item is unchanged, so
                    // the redraw below shows the server count again and hides the delete button.
                    ActivityWallpaper.database.removeWallpaperDownloads(wallpaper);
                    str_wallpaper item = mList.get(position);
                    changeCounters(item);
                }
            });

            btn_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With an interstitial ready the ad is shown and the download waits 3000 ms,
                    // otherwise it runs at once with a delay of 0.
                    int delay = 0;
                    if ((mInterstitial != null) && mInterstitial.isReady()) {
                        mInterstitial.show();
                        delay = 3 * 1000;
                    }

                    // wait some time
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The page is read when the delayed runnable runs, not when the button
                            // was tapped.
                            int position = pager.getCurrentItem();
                            final str_wallpaper wallpaper = mList.get(position);
                            // check the permissions
                            if (ContextCompat.checkSelfPermission(ActivityWallpaperView.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(ActivityWallpaperView.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                                // Saved for onRequestPermissionsResult, which starts the download
                                // only if the user grants the permission.
                                dwnd_wallpaper = wallpaper;
                                dwnd_position = position;
                            } else {
                                downloadWallpaper(wallpaper, position);
                            }
                        }
                    }, delay);
                }
            });

            btn_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = pager.getCurrentItem();
                    final str_wallpaper wallpaper = mList.get(position);
                    // A stored favorite means the wallpaper is already liked, so the tap unlikes
                    // it; no favorite means the tap sends a like.
                    str_wallpaper favorite_item = ActivityWallpaper.database.getWallpaperFavorite(wallpaper);
                    setLike(wallpaper, favorite_item == null, pager.getCurrentItem());
                }
            });

            // Setting page 0 on a new adapter is not reported as a change, so the buttons for the
            // opening page are drawn directly below.
            pager.setCurrentItem(mPosition);

            // The size check keeps a starting position past the end of the list from throwing
            // here.
            if (mList.size() > mPosition) {
                str_wallpaper item = mList.get(mPosition);
                // change the counters
                changeCounters(item);
            }

            // The listener below only logs each ad event under "Ads" with a matching description
            // when analytics is on; loading happens in onResume.
            mInterstitial = new MoPubInterstitial(this, getString(R.string.mopub_interstitial));
            // Implement the InterstitialAdListener interface
            mInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {
                    if (getResources().getBoolean(R.bool.analytics)) {
                        AppEventsLogger logger = AppEventsLogger.newLogger(ActivityWallpaperView.this, getString(R.string.facebook_app_id));
                        Bundle params = new Bundle();
                        params.putString("fb_description", "Interstitial shown");
                        logger.logEvent("Ads", params);
                    }
                }

                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    if (getResources().getBoolean(R.bool.analytics)) {
                        AppEventsLogger logger = AppEventsLogger.newLogger(ActivityWallpaperView.this, getString(R.string.facebook_app_id));
                        Bundle params = new Bundle();
                        params.putString("fb_description", "Interstitial loaded");
                        logger.logEvent("Ads", params);
                    }
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode ErrorCode) {
                    if (getResources().getBoolean(R.bool.analytics)) {
                        AppEventsLogger logger = AppEventsLogger.newLogger(ActivityWallpaperView.this, getString(R.string.facebook_app_id));
                        Bundle params = new Bundle();
                        params.putString("fb_description", "Interstitial failed");
                        logger.logEvent("Ads", params);
                    }
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    if (getResources().getBoolean(R.bool.analytics)) {
                        AppEventsLogger logger = AppEventsLogger.newLogger(ActivityWallpaperView.this, getString(R.string.facebook_app_id));
                        Bundle params = new Bundle();
                        params.putString("fb_description", "Interstitial dismissed");
                        logger.logEvent("Ads", params);
                    }
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {
                    if (getResources().getBoolean(R.bool.analytics)) {
                        AppEventsLogger logger = AppEventsLogger.newLogger(ActivityWallpaperView.this, getString(R.string.facebook_app_id));
                        Bundle params = new Bundle();
                        params.putString("fb_description", "Interstitial clicked");
                        logger.logEvent("Ads", params);
                    }
                }
            });
        }
    }

    // trigger when the user response for the permission
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 55 is handled; other codes fall through and do nothing.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the wallpaper and position saved when the permission was asked for, not
                    // the page now on screen.
                    downloadWallpaper(dwnd_wallpaper, dwnd_position);
                }
                return;
            }

        }
    }

    @Override
    protected void onResume() {
        if (getResources().getBoolean(R.bool.analytics)) {
            // Logs 'app activate' App Event.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(getApplicationContext());
            }
            AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        }
        // A new ad is requested on every resume so one can be ready for the next download tap.
        mInterstitial.load();
        super.onResume();
    }

    @Override
    protected void onStart() {
        if (getResources().getBoolean(R.bool.analytics)) {
            // Paired with the stop report and session end in onStop so each visible period is
            // counted once.
            GoogleAnalytics.getInstance(getBaseContext()).reportActivityStart(this);
            FlurryAgent.onStartSession(getApplicationContext(), getString(R.string.flurry_analytics));
            FlurryAgent.onPageView();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (getResources().getBoolean(R.bool.analytics)) {
            GoogleAnalytics.getInstance(getBaseContext()).reportActivityStop(this);
            FlurryAgent.onEndSession(getApplicationContext());
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the ad and clears the field so later callbacks see null instead of a destroyed
        // ad.
        if (mInterstitial != null) {
            mInterstitial.destroy();
            mInterstitial = null;
        }
        super.onDestroy();
    }

    /**
     * NewApi is suppressed because the themed getDrawable call below is guarded by an SDK check.
     */
    @SuppressLint("NewApi")
    private void changeCounters(final str_wallpaper item) {

        // The download count string is compared as text; when it equals "-1000" both the download
        // and like buttons are hidden for this wallpaper.
        if (item.getDownload_count().equals("-1000")) {
            btn_download.setVisibility(View.GONE);
            btn_like.setVisibility(View.GONE);
        } else {
            btn_download.setVisibility(View.VISIBLE);
            btn_like.setVisibility(View.VISIBLE);
        }

        // view if the user like this wallpaper
        // and increase the like count at the same time
        if (ActivityWallpaper.database.getWallpaperFavorite(item) == null) {
            // Not a local favorite: the server like count is shown as is, with the plain heart
            // icon.
            btn_like.setText(item.getLikes_count());
            btn_like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_white_24dp, 0, 0, 0);
        } else {
            // A local favorite adds one to the server count for display, e.g. "41" shows as 42;
            // parseInt throws if the count is not a number.
            btn_like.setText(String.valueOf(Integer.parseInt(item.getLikes_count()) + 1));
            Drawable myIcon;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                myIcon = getResources().getDrawable(R.drawable.ic_favorite_white_24dp_red, this.getTheme());
            } else {
                myIcon = getResources().getDrawable(R.drawable.ic_favorite_white_24dp_red);
            }
            // SRC_ATOP paints the red color over the icon's opaque pixels only, keeping its shape.
            PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;
            myIcon.setColorFilter(getResources().getColor(R.color.red_A700), mMode);
            btn_like.setCompoundDrawablesWithIntrinsicBounds(myIcon, null, null, null);
        }
        // view if the user download this wallpaper
        // and increase the download count at the same time
        if (ActivityWallpaper.database.getWallpaperDownload(item) == null) {
            // Not downloaded: the server download count is shown and the delete button is hidden
            // because there is no local file record.
            btn_download.setText(item.getDownload_count());
            btn_download.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_file_download_white_24dp, 0, 0, 0);
            btn_delete.setVisibility(View.GONE);
        } else {
            // Downloaded: one is added to the shown count, e.g. "7" shows as 8, and the delete
            // button appears.
            btn_download.setText(String.valueOf(Integer.parseInt(item.getDownload_count()) + 1));
            btn_download.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_adjust_white_24dp, 0, 0, 0);
            btn_delete.setVisibility(View.VISIBLE);
        }
        // set the tile button ratio
        if (item.getWidth() < item.getHeight()) {
            btn_wide_tile.setText(getString(R.string.arrows_h));
            btn_wide_tile.setTag(0);
        } else {
            btn_wide_tile.setText(getString(R.string.arrows_w));
            btn_wide_tile.setTag(1);
        }
    }

    @SuppressLint("NewApi")
    private void setLike(final str_wallpaper wallpaper, final boolean set, final int position) {

        // Sends the like or unlike in the background and updates the local favorite table only
        // after the server confirms it.
        AsyncTask<Void, Void, Integer> asyncTask = new AsyncTask<Void, Void, Integer>() {
            int SUCCESS = 0;
            int ERROR_INTERNET = 1;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... params) {

                try {
                    str_report mResponse;
                    ApiServer mApi = new ApiServer();
                    // set true sends a like and false an unlike for this wallpaper id.
                    mResponse = mApi.setWallpaperLike(wallpaper.getId(), set, getApplicationContext());

                    // A response that is not positive, or any exception, ends with ERROR_INTERNET
                    // and leaves the local favorites unchanged.
                    if (mResponse.isResponse()) {
                        if (set) {
                            ActivityWallpaper.database.addWallpaperFavorites(wallpaper);
                        } else {
                            ActivityWallpaper.database.removeWallpaperFavorites(wallpaper);
                        }
                        // onPostExecute switches on the literal values of SUCCESS (0) and
                        // ERROR_INTERNET (1).
                        return SUCCESS;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return ERROR_INTERNET;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);

                // Skips all UI work when the activity is already finishing.
                if (!isFinishing()) {
                    switch (result) {
                        case 0:
                            // The buttons show the page shown, so they are refreshed when it is
                            // the liked page.
                            if (position == mPosition) {
                                str_wallpaper item = mList.get(mPosition);
                                changeCounters(item);
                            }
                            // The liked position is returned as the result even when the user has
                            // since moved to another page.
                            setResult(RESULT_OK, new Intent().putExtra(PARAM_POSITION, position));
                            break;
                        case 1:
                            // Shown for both a rejected request and a failed network call.
                            Toast.makeText(getApplicationContext(), getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        };

        // From Honeycomb on, execute() runs tasks one at a time, so the thread pool lets this like
        // run in parallel with other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            asyncTask.execute();
    }

    /**
     * A wallpaper with a local download record opens the set-as dialog on its saved file;
     * otherwise it is downloaded in the background and recorded.
     */
    private void downloadWallpaper(final str_wallpaper wallpaper, final int position) {
        // check if the user download this wallpaper
        str_wallpaper download_item = ActivityWallpaper.database.getWallpaperDownload(wallpaper);
        // The database record, not the list item, carries the local file path used by the set-as
        // dialog.
        if (download_item != null) {
            // set a custom SetAs
            CustomSetAs.customDialogSetAs(download_item.getDownloadPath(), ActivityWallpaperView.this);

            if (getResources().getBoolean(R.bool.analytics)) {
                // Analytics: Send Screen name
                Tracker mTracker = ((MobogemApp) ActivityWallpaperView.this.getApplication()).getTracker();
                mTracker.setScreenName(ActivityWallpaperView.class.getName());
                mTracker.send(new HitBuilders.EventBuilder("Wallpaper", "Wallpaper set as").build());
                Map<String, String> articleParams = new HashMap<>();
                articleParams.put("ScreenName", ActivityWallpaperView.class.getName());
                articleParams.put("Action", "Wallpaper set as");
                FlurryAgent.onEvent("Wallpaper", articleParams);
                AppEventsLogger logger = AppEventsLogger.newLogger(ActivityWallpaperView.this, getString(R.string.facebook_app_id));
                Bundle params = new Bundle();
                params.putString("fb_description", "Wallpaper set as");
                logger.logEvent("Wallpaper", params);
            }

        } else {
            // open a dialog for the download an wallpaper
            final DialogDownload dialog = new DialogDownload(ActivityWallpaperView.this);
            dialog.show();

            // create a thread
            Thread thread = new Thread() {
                @Override
                public void run() {
                    Download downloader = new Download(ActivityWallpaperView.this);
                    dialog.setDownload(downloader);

                    // download the image
                    final str_wallpaper save = downloader.downloadWallpaper(wallpaper, ActivityWallpaperView.this, dialog);

                    if (save != null) {

                        // A result with no saved path is neither scanned, recorded nor reported.
                        if (save.getDownloadPath() != null) {

                            try {
                                // Asks the media scanner to index the saved file so galleries can see it; the
                                // framework connects, scans this one path and disconnects.
                                MediaScannerConnection.scanFile(ActivityWallpaperView.this, new String[]{save.getDownloadPath()}, null, null);
                            } catch (Exception err) {
                                // A failed scan is only logged; the download is still recorded
                                // below.
                                Log.e(getClass().getName(), err.getMessage());
                            }
                            // after downloading, be sure to add the downloaded file to the database
                            ActivityWallpaper.database.addWallpaperDownloads(save);
                            // Posted to the main-thread handler because this runs on the worker
                            // thread; buttons are redrawn only if the same page is still shown.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // change the counters of the imageview
                                    if (position == mPosition) {
                                        str_wallpaper item = mList.get(mPosition);
                                        changeCounters(item);
                                    }
                                }
                            });
                            // Analytics calls run on the worker thread after the redraw has been
                            // posted.
                            if (getResources().getBoolean(R.bool.analytics)) {
                                // Analytics: Send Screen name
                                Tracker mTracker = ((MobogemApp) ActivityWallpaperView.this.getApplication()).getTracker();
                                mTracker.setScreenName(ActivityWallpaperView.class.getName());
                                mTracker.send(new HitBuilders.EventBuilder("Wallpaper", "Wallpaper download").build());
                                Map<String, String> articleParams = new HashMap<>();
                                articleParams.put("ScreenName", ActivityWallpaperView.class.getName());
                                articleParams.put("Action", "Wallpaper download");
                                FlurryAgent.onEvent("Wallpaper", articleParams);
                                AppEventsLogger logger = AppEventsLogger.newLogger(ActivityWallpaperView.this, getString(R.string.facebook_app_id));
                                Bundle params = new Bundle();
                                params.putString("fb_description", "Wallpaper download");
                                logger.logEvent("Wallpaper", params);
                            }
                        }
                    } else {
                        // The download fail for some reason
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Failure is reported through the main-thread handler, since a
                                // Toast cannot be shown from the worker thread.
                                Toast.makeText(ActivityWallpaperView.this, getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            };
            // start the thread
            thread.start();
        }
    }
}
