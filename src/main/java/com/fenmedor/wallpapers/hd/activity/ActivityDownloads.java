/*
 * Builds the downloads screen and keeps it in step with the activity lifecycle. onCreate sets up
 * the toolbar, the navigation drawer, a one-page ViewPager backed by PageAdapterDownloads, and a
 * MoPub banner. The ActionBarDrawerToggle it creates is then used by onOptionsItemSelected,
 * onPostCreate and onConfigurationChanged, so onCreate must run before any of them. The analytics
 * calls in onStart, onResume and onStop run only when the analytics boolean resource is true, and
 * every session opened in onStart is closed in onStop.
 */
package com.fenmedor.wallpapers.hd.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.mopub.mobileads.MoPubView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.fenmedor.wallpapers.hd.R;
import com.fenmedor.wallpapers.hd.classes.str_pager;
import com.fenmedor.wallpapers.hd.function.DrawerMenu;
import com.fenmedor.wallpapers.hd.function.Utils;
import com.fenmedor.wallpapers.hd.pageAdapter.PageAdapterDownloads;

import java.util.ArrayList;
import java.util.List;

public class ActivityDownloads extends AppCompatActivity {

    private ActionBarDrawerToggle toggle;
    private DrawerLayout drawerLayout;
    private ListView lvMenu;
    private DrawerMenu mDrawer;
    private MoPubView moPubView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(R.string.menu_downloads);
        FlurryAgent.init(this, getString(R.string.flurry_analytics));
        // The result is written back into the static field on ActivityWallpaper, so whatever
        // checkDatabase returns is seen by every screen that reads that field.
        ActivityWallpaper.database = Utils.checkDatabase(getApplicationContext(), ActivityWallpaper.database);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar here only because setSupportActionBar ran on the
        // line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The anonymous subclass sets the title to this screen's name while the drawer is closed
        // and to the app name while it is open.
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @SuppressLint("NewApi")
            public void onDrawerClosed(View view) {
                setTitle(R.string.menu_downloads);
                // Activity.invalidateOptionsMenu exists only from API 11, so older devices skip
                // it; the NewApi suppression covers this guarded call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    invalidateOptionsMenu();
                }
            }

            @SuppressLint("NewApi")
            public void onDrawerOpened(View drawerView) {
                setTitle(R.string.app_name);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    invalidateOptionsMenu();
                }
            }
        };

        toggle.setDrawerIndicatorEnabled(true);
        // Without this registration the toggle never hears open or close events, so the title swap
        // above and the indicator animation would not happen.
        drawerLayout.setDrawerListener(toggle);

        lvMenu = (ListView)findViewById(R.id.MENU_LIST);
        mDrawer = new DrawerMenu();
        // The DrawerMenu is kept in a field so onResume can call checkProfile on the same instance
        // that built the list.
        mDrawer.menuCreate(lvMenu, this, drawerLayout);

        SmartTabLayout stIndicator = (SmartTabLayout)findViewById(R.id.PAGE_INDICATOR);
        ViewPager viewPager = (ViewPager)findViewById(R.id.PAGE_VIEW);
        // pageList holds a single page, so the tab strip is hidden, but it is still bound to the
        // pager below.
        stIndicator.setVisibility(View.GONE);

        List<str_pager> pageList = new ArrayList<>();
        pageList.add(new str_pager(getString(R.string.menu_wallpapers)));

        PageAdapterDownloads adapter = new PageAdapterDownloads(getSupportFragmentManager(), pageList);
        viewPager.setAdapter(adapter);
        stIndicator.setViewPager(viewPager);
        // Index 0 is the only page in pageList.
        viewPager.setCurrentItem(0);

        moPubView = (MoPubView)findViewById(R.id.adview);
        moPubView.setAdUnitId(getString(R.string.mopub_banner));
        // The banner is requested once per creation and released in onDestroy.
        moPubView.loadAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home button first; any other item falls through to the default
        // handling.
        if (toggle.onOptionsItemSelected(item))
            return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after state is restored makes the indicator match whether the drawer was left
        // open or closed.
        toggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passing the new configuration lets the toggle redraw its indicator for the new
        // orientation or screen size.
        toggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        if (getResources().getBoolean(R.bool.analytics)) {
            // The Facebook SDK is initialised here, only if it is not already running, because
            // activateApp needs it.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(getApplicationContext());
            }
            AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        }

        // This runs on every resume, not only the first, so checkProfile repeats each time the
        // screen returns to the foreground.
        mDrawer.checkProfile();
        super.onResume();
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
    protected void onDestroy() {
        if (moPubView != null) {
            // Nulling the field after destroy means a later pass through this check finds null and
            // does nothing.
            moPubView.destroy();
            moPubView = null;
        }
        super.onDestroy();
    }

}
