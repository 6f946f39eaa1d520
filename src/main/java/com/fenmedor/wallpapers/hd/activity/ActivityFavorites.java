/*
 * Builds the favorites screen, which is laid out the same way as the downloads screen. onCreate
 * sets up the toolbar, the drawer, a ViewPager with one page supplied by PageAdapterFavorites, and
 * a MoPub banner. The drawer toggle created there is used again in onOptionsItemSelected,
 * onPostCreate and onConfigurationChanged, so those callbacks depend on onCreate having run. The
 * analytics hooks in onStart, onResume and onStop run only when the analytics boolean resource is
 * true, and each session start in onStart is matched by an end in onStop.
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
import com.fenmedor.wallpapers.hd.pageAdapter.PageAdapterFavorites;

import java.util.ArrayList;
import java.util.List;

public class ActivityFavorites extends AppCompatActivity {

    private ActionBarDrawerToggle toggle;
    private DrawerLayout drawerLayout;
    private DrawerMenu mDrawer;
    private MoPubView moPubView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(R.string.menu_favorites);
        FlurryAgent.init(this, getString(R.string.flurry_analytics));
        // Writes the returned database back into ActivityWallpaper's static field, which other
        // screens share.
        ActivityWallpaper.database = Utils.checkDatabase(getApplicationContext(), ActivityWallpaper.database);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This works only after setSupportActionBar has installed the toolbar as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // While the drawer is open the title shows the app name, and when it closes the title goes
        // back to the favorites label.
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @SuppressLint("NewApi")
            public void onDrawerClosed(View view) {
                setTitle(R.string.menu_favorites);
                // invalidateOptionsMenu is available from API 11, so devices below that keep their
                // menu as it is.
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
        // The toggle must be the drawer's listener, or its open and close callbacks and its
        // indicator would never fire.
        drawerLayout.setDrawerListener(toggle);

        ListView lvMenu = (ListView)findViewById(R.id.MENU_LIST);
        mDrawer = new DrawerMenu();
        // mDrawer keeps this instance so that onResume can call checkProfile on it.
        mDrawer.menuCreate(lvMenu, this, drawerLayout);

        SmartTabLayout stIndicator = (SmartTabLayout)findViewById(R.id.PAGE_INDICATOR);
        ViewPager viewPager = (ViewPager)findViewById(R.id.PAGE_VIEW);
        // Only one page is added below, so the tab strip is hidden even though it is still wired
        // to the pager.
        stIndicator.setVisibility(View.GONE);

        List<str_pager> pageList = new ArrayList<>();
        pageList.add(new str_pager(getString(R.string.menu_wallpapers)));

        PageAdapterFavorites adapter = new PageAdapterFavorites(getSupportFragmentManager(), pageList);
        viewPager.setAdapter(adapter);
        stIndicator.setViewPager(viewPager);
        // Selects the single favorites page at index 0.
        viewPager.setCurrentItem(0);

        moPubView = (MoPubView)findViewById(R.id.adview);
        moPubView.setAdUnitId(getString(R.string.mopub_banner));
        // The banner loads once here, and onDestroy tears it down.
        moPubView.loadAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A press on the drawer button is consumed by the toggle; every other item goes to the
        // superclass.
        if (toggle.onOptionsItemSelected(item))
            return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after restored state is applied, so the indicator reflects the drawer's actual open
        // or closed state.
        toggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle adjust its indicator after a rotation or other configuration change.
        toggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        if (getResources().getBoolean(R.bool.analytics)) {
            // The Facebook SDK is initialised only once per process and must be ready before app
            // events are activated.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(getApplicationContext());
            }
            AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        }

        // Called on every return to the foreground, so checkProfile runs again after other screens
        // close.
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
            // Destroying the view and clearing the field keeps a repeated pass from touching a
            // destroyed banner.
            moPubView.destroy();
            moPubView = null;
        }
        super.onDestroy();
    }

}
