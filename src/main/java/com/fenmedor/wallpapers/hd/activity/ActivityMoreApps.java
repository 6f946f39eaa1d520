/*
 * Shows a web page listing other apps, loaded for this package into a WebView, under a toolbar
 * whose home button opens a navigation drawer filled by DrawerMenu. The drawer toggle switches the
 * title while the drawer is open. It must be synced in onPostCreate and on configuration changes
 * so its indicator matches the drawer state. The analytics callbacks match the other activities
 * and run only when R.bool.analytics is true.
 */
package com.fenmedor.wallpapers.hd.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.fenmedor.wallpapers.hd.R;
import com.fenmedor.wallpapers.hd.function.ApiServer;
import com.fenmedor.wallpapers.hd.function.DrawerMenu;

public class ActivityMoreApps extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle toggle;

    private DrawerMenu mDrawer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_more_apps);

        FlurryAgent.init(this, getString(R.string.flurry_analytics));

        setTitle(R.string.menu_more_apps);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns the toolbar just passed to setSupportActionBar, so it is not
        // null here.
        actionBar.setDisplayHomeAsUpEnabled(true);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer shows the app name as the title and a closed one restores the screen
        // title; from API 11, invalidateOptionsMenu rebuilds the menu for the new state.
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            @SuppressLint("NewApi")
            public void onDrawerClosed(View view) {
                setTitle(R.string.menu_more_apps);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    invalidateOptionsMenu();
                }
            }

            @Override
            @SuppressLint("NewApi")
            public void onDrawerOpened(View drawerView) {
                setTitle(R.string.app_name);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    invalidateOptionsMenu();
                }
            }
        };
        toggle.setDrawerIndicatorEnabled(true);
        // Registering the toggle as the drawer listener is what makes the open and close callbacks
        // above fire.
        drawerLayout.setDrawerListener(toggle);

        ListView lvMenu = (ListView) findViewById(R.id.MENU_LIST);

        mDrawer = new DrawerMenu();
        // DrawerMenu fills the list and is given the drawer layout; the same instance is used
        // again in onResume.
        mDrawer.menuCreate(lvMenu, this, drawerLayout);

        WebView wvWeb = (WebView) findViewById(R.id.WEB_VIEW);
        // The URL is the server base URL followed by moreapps.php, with this app's package name as
        // the app query parameter.
        wvWeb.loadUrl(ApiServer.base_url + "moreapps.php?app=" + getPackageName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home button by opening or closing the drawer; any other item goes
        // to the default handling.
        if (toggle.onOptionsItemSelected(item))
            return true;

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        if (getResources().getBoolean(R.bool.analytics)) {
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(getApplicationContext());
            }
            AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        }

        // Runs on every resume, before the superclass call, so the drawer's profile check is
        // repeated each time this screen returns.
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
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after the activity state is restored makes the indicator match whether the
        // drawer is open.
        toggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new configuration on to the toggle as well, so the toggle can update the
        // indicator.
        toggle.onConfigurationChanged(newConfig);
    }
}
