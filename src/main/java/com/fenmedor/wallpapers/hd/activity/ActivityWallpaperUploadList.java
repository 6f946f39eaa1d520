/*
 * Shows the device's photos, read by PhotoLib under the storage permission, in a paged grid so the
 * user can pick one to upload. onCreate wires the grid, adapter and footers, then loads the first
 * page at once or after the permission is granted. Later pages are fetched by getWallpapers when
 * an idle scroll nears the end of the grid, and the shared isUpdate flag keeps two loads from
 * running at once. Tapping a photo opens ActivityWallpaperUpload; if that returns RESULT_OK, this
 * activity passes RESULT_OK to its own caller and closes.
 */
package com.fenmedor.wallpapers.hd.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.fenmedor.wallpapers.hd.R;
import com.fenmedor.wallpapers.hd.adapter.AdapterWallpapers;
import com.fenmedor.wallpapers.hd.classes.str_wallpaper;
import com.fenmedor.wallpapers.hd.function.PhotoLib;
import com.fenmedor.wallpapers.hd.function.Utils;
import com.fenmedor.wallpapers.hd.ui.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;

public class ActivityWallpaperUploadList extends AppCompatActivity {

    private LinearLayout llFooter, llDetail;
    private GridViewWithHeaderAndFooter gvGrid;

    private View footer, footerInternet;

    private AdapterWallpapers adapterWallpapers;
    private List<str_wallpaper> listWallapers;
    private PhotoLib photoLib;
    private boolean isUpdate;
    /**
     * count is the page size asked of PhotoLib and also tells a full page from the last one;
     * threshold is how many items from the adapter's end an idle scroll may stop and still trigger
     * the next load.
     */
    private int start = 0, count = 20, threshold = 12;

    /**
     * Request code that links onOpen's startActivityForResult to the UPLOAD case in
     * onActivityResult.
     */
    private final int UPLOAD = 544;
    /**
     * Request code matched in onRequestPermissionsResult to resume loading once the permission is
     * granted.
     */
    private final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 55;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpapers_tag);
        FlurryAgent.init(this, getString(R.string.flurry_analytics));

        setTitle(getString(R.string.profile_upload) + " " + getString(R.string.menu_wallpapers));
        ActivityWallpaper.database = Utils.checkDatabase(getApplicationContext(), ActivityWallpaper.database);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        photoLib = new PhotoLib();

        llFooter = (LinearLayout) findViewById(R.id.MAIN_FOOTER);
        llDetail = (LinearLayout) findViewById(R.id.DETAIL_VIEW);
        gvGrid = (GridViewWithHeaderAndFooter) findViewById(R.id.GRID_VIEW);

        gvGrid.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, final int scrollState) {
                int first = view.getFirstVisiblePosition();
                // This local count is the number of visible child views and hides the page-size
                // field of the same name.
                int count = view.getChildCount();
                int adapt = adapterWallpapers.getCount();
                // Fires only when scrolling stops (state 0, idle). Example: adapter has 20 items,
                // first visible is 4 and 6 children show, so 10 >= 20 - 12 = 8 and a load starts.
                // The isUpdate check drops triggers while a load is running or after loading has
                // stopped.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && (first + count) >= adapt - threshold && !isUpdate)
                {
                    isUpdate = true;
                    getWallpapers();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        Typeface robotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        // The content root is passed as the parent only so the footer layouts get proper layout
        // params; they are not attached here but swapped into llFooter by the loader.
        ViewGroup mContainer = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        footer = getLayoutInflater().inflate(R.layout.footer_loading, mContainer, false);
        footerInternet = getLayoutInflater().inflate(R.layout.footer_internet_error, mContainer, false);

        ((TextView) footer.findViewById(R.id.FOOTER_TITLE)).setTypeface(robotoRegular);
        ((TextView) footerInternet.findViewById(R.id.FOOTER_TITLE)).setTypeface(robotoRegular);

        listWallapers = new ArrayList<>();
        // The adapter is built on the same list that the loader appends to. Like and download do
        // nothing in this picker; only onOpen acts.
        adapterWallpapers = new AdapterWallpapers(this, listWallapers, true, new AdapterWallpapers.InterfaceAdapter() {
            @Override
            public void onLike(str_wallpaper str_wallpaper) {

            }

            @Override
            public void onDownload(str_wallpaper str_wallpaper) {

            }

            @Override
            public void onOpen(View view, int position, str_wallpaper str_wallpaper) {
                startActivityForResult(new Intent(getApplicationContext(), ActivityWallpaperUpload.class)
                        .putExtra("path", str_wallpaper), UPLOAD);
            }
        });

        gvGrid.setAdapter(adapterWallpapers);
        // The detail panel starts hidden; onBackPressed closes it when it is visible instead of
        // leaving the activity.
        llDetail.setVisibility(View.GONE);

        // The first page is loaded only once read access is held. Otherwise loading waits for
        // onRequestPermissionsResult, and if access is denied nothing loads and the grid stays
        // empty.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        } else {
            getWallpapers();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // grantResults can be empty when the permission request is interrupted, so its
                // length is checked before index 0 is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getWallpapers();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (llDetail.getVisibility() == View.VISIBLE) {
            llDetail.setVisibility(View.GONE);
            getSupportActionBar().show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case UPLOAD:
                // Any other result from the upload screen leaves the user in the picker to choose
                // again.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // All analytics calls are gated by the R.bool.analytics resource; the Facebook SDK is
        // initialised only if it has not been already.
        if (getResources().getBoolean(R.bool.analytics)) {
            if (!FacebookSdk.isInitialized()) FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        if (getResources().getBoolean(R.bool.analytics)) {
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
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("NewApi")
    private void getWallpapers() {
        AsyncTask<Void, Void, Integer> loader = new AsyncTask<Void, Void, Integer>() {
            /**
             * The photos read, appended to the adapter's list on the main thread in onPostExecute.
             */
            private List<str_wallpaper> page;

            @Override
            protected void onPreExecute() {
                // Set here as well because the calls from onCreate and onRequestPermissionsResult
                // bypass the scroll listener that normally sets it.
                isUpdate = true;
                // The loading footer replaces whatever footer is showing, including the error
                // footer from a failed load.
                llFooter.removeAllViews();
                llFooter.addView(footer);
                super.onPreExecute();
            }

            // 0: full page loaded, 2: last page loaded, 1: loading failed
            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    // Only the page size is passed; the new photos are appended to the list the
                    // adapter already holds in onPostExecute, on the main thread that reads it, and
                    // start is advanced but not passed on.
                    page = photoLib.getPhotos(ActivityWallpaperUploadList.this, count);
                    start += count;
                    // A short page marks the end. With count 20, 20 photos give 0 and more loads
                    // may follow, while 7 photos give 2.
                    return page.size() == count ? 0 : 2;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 1;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                if (page != null) listWallapers.addAll(page);
                // Skips view updates when the activity is closing while the load ran in the
                // background.
                if(!isFinishing())
                {
                    switch (integer) {
                        case 0:
                            adapterWallpapers.updateList(listWallapers);
                            // Only a full page clears isUpdate. After a failure (1) or the last
                            // page (2) it stays true, so scrolling never triggers another load.
                            isUpdate = false;
                            break;
                        case 1:

                            Toast.makeText(getApplicationContext(), R.string.error_internet, Toast.LENGTH_SHORT).show();
                            llFooter.removeAllViews();
                            llFooter.addView(footerInternet);
                            break;
                        case 2:
                            // The last page is shown and the footer is removed without another
                            // being added, leaving the grid with no footer.
                            adapterWallpapers.updateList(listWallapers);
                            llFooter.removeAllViews();
                    }
                }
            }
        };

        // On API 11 and above the task is put on the thread pool explicitly, since plain execute()
        // there runs tasks one at a time on a serial executor.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loader.execute();
        }
    }

}
