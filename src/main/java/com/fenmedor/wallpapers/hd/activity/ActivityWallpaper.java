/*
 * The main screen: toolbar, navigation drawer, a tab strip over four pages (Tags, Featured,
 * Popular, Recent) supplied by PageAdapterWallpapers, and a MoPub banner. It opens on the page
 * given by the "tab_posotion" extra (ActivitySplash's spelling), else Featured. On creation it
 * shows the promo message that ActivitySplash stored in settings, once per message, and asks the
 * server in the background for an update notice. The toolbar's options menu opens the settings.
 * The analytics calls in onStart, onResume and onStop run only when the analytics boolean
 * resource is true.
 */
package com.fenmedor.wallpapers.hd.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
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
import com.fenmedor.wallpapers.hd.classes.Const;
import com.fenmedor.wallpapers.hd.classes.str_pager;
import com.fenmedor.wallpapers.hd.classes.str_version;
import com.fenmedor.wallpapers.hd.dialog.DialogQuestion;
import com.fenmedor.wallpapers.hd.function.ApiServer;
import com.fenmedor.wallpapers.hd.function.Database;
import com.fenmedor.wallpapers.hd.function.DrawerMenu;
import com.fenmedor.wallpapers.hd.function.Utils;
import com.fenmedor.wallpapers.hd.pageAdapter.PageAdapterWallpapers;

import java.util.ArrayList;
import java.util.List;

public class ActivityWallpaper extends AppCompatActivity {

    /**
     * Local favorites and downloads, shared by every screen; each screen sets it through
     * Utils.checkDatabase before use.
     */
    public static Database database;

    private ActionBarDrawerToggle toggle;
    private DrawerLayout drawerLayout;
    private DrawerMenu mDrawer;
    private MoPubView moPubView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(R.string.app_name);
        FlurryAgent.init(this, getString(R.string.flurry_analytics));
        database = Utils.checkDatabase(getApplicationContext(), database);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @SuppressLint("NewApi")
            public void onDrawerClosed(View view) {
                setTitle(R.string.app_name);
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
        drawerLayout.setDrawerListener(toggle);

        ListView lvMenu = (ListView) findViewById(R.id.MENU_LIST);
        mDrawer = new DrawerMenu();
        mDrawer.menuCreate(lvMenu, this, drawerLayout);

        SmartTabLayout stIndicator = (SmartTabLayout) findViewById(R.id.PAGE_INDICATOR);
        ViewPager viewPager = (ViewPager) findViewById(R.id.PAGE_VIEW);
        stIndicator.setVisibility(View.VISIBLE);

        // Page 0 is the tag list; pages 1 to 3 match FragmentWallpapers' TYPE_FEATURED,
        // TYPE_POPULAR and TYPE_NEW, because PageAdapterWallpapers passes the index as the type.
        List<str_pager> pageList = new ArrayList<>();
        pageList.add(new str_pager(getString(R.string.tab_tags)));
        pageList.add(new str_pager(getString(R.string.tab_featured)));
        pageList.add(new str_pager(getString(R.string.tab_popular)));
        pageList.add(new str_pager(getString(R.string.tab_recent)));

        PageAdapterWallpapers adapter = new PageAdapterWallpapers(getSupportFragmentManager(), pageList);
        viewPager.setAdapter(adapter);
        stIndicator.setViewPager(viewPager);
        // "tab_posotion" is ActivitySplash's spelling; without it the screen opens on Featured.
        viewPager.setCurrentItem(getIntent().getIntExtra("tab_posotion", 1));

        moPubView = (MoPubView) findViewById(R.id.adview);
        moPubView.setAdUnitId(getString(R.string.mopub_banner));
        moPubView.loadAd();

        showPromoMessage();
        checkVersion();
    }

    /**
     * Shows the message ActivitySplash stored while its visible flag is true; closing the dialog
     * either way clears the flag, so each new message is shown once.
     */
    private void showPromoMessage() {
        final SharedPreferences sp = getSharedPreferences(Const.SETTINGS_FILE, Context.MODE_PRIVATE);
        String message = sp.getString(Const.MESSAGE_PROMO, "");

        if (sp.getBoolean(Const.MESSAGE_PROMO_VISIBLE, false)) {
            DialogQuestion dialog = new DialogQuestion(this, getString(R.string.app_name), message,
                    getString(R.string.ok), getString(R.string.close), new DialogQuestion.DialogInterface() {
                @Override
                public void onDone() {
                    sp.edit().putBoolean(Const.MESSAGE_PROMO_VISIBLE, false).apply();
                }

                @Override
                public void onCancel() {
                    sp.edit().putBoolean(Const.MESSAGE_PROMO_VISIBLE, false).apply();
                }
            });
            dialog.show();
        }
    }

    /**
     * Asks the server for the update notice and shows it when its versionCode is above the
     * installed one; OK opens the notice's url.
     */
    @SuppressLint("NewApi")
    private void checkVersion() {
        AsyncTask<Void, Void, str_version> task = new AsyncTask<Void, Void, str_version>() {
            @Override
            protected str_version doInBackground(Void... params) {
                try {
                    ApiServer server = new ApiServer();
                    str_version version = server.getVersion(getApplicationContext());
                    int installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    // Only a newer build is returned; null means nothing to show.
                    if (version != null && version.getVersionCode() > installed)
                        return version;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(final str_version result) {
                super.onPostExecute(result);
                if (result == null || isFinishing())
                    return;

                DialogQuestion dialog = new DialogQuestion(ActivityWallpaper.this, result.getTitle(), result.getMessage(),
                        result.getBtnOKtext(), result.getBtnCANCELtext(), result.isBtnCANCELvisible(), new DialogQuestion.DialogInterface() {
                    @Override
                    public void onDone() {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.getUrl())));
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.show();
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home button first.
        if (toggle.onOptionsItemSelected(item))
            return true;

        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, ActivitySettings.class));
            return true;
        }
        // Anything else (the pages' refresh item) goes on to the fragments.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        toggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        toggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        if (getResources().getBoolean(R.bool.analytics)) {
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(getApplicationContext());
            }
            AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        }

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
            moPubView.destroy();
            moPubView = null;
        }
        super.onDestroy();
    }

}
