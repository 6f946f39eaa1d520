/*
 * Shows a settings screen with a navigation drawer and two lists: one for the wallpapers download
 * folder and clearing the image cache, one for help, feedback and about. The folder path is read
 * from the "settings" preferences under "w_cur_path", falling back to Download's default path.
 * Tapping that row opens ActivitySettingsChooseFolder with the key and the default, and
 * onActivityResult rereads the preference and refreshes the row. Clearing the cache runs
 * ImageLoader's disk and memory clears on a background AsyncTask behind a wait dialog. The drawer
 * toggle is created in onCreate, before onPostCreate, onOptionsItemSelected and
 * onConfigurationChanged use it.
 */
package com.fenmedor.wallpapers.hd.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.fenmedor.wallpapers.hd.R;
import com.fenmedor.wallpapers.hd.adapter.AdapterSettings;
import com.fenmedor.wallpapers.hd.classes.str_settings;
import com.fenmedor.wallpapers.hd.dialog.DialogWait;
import com.fenmedor.wallpapers.hd.function.Download;
import com.fenmedor.wallpapers.hd.function.DrawerMenu;
import com.fenmedor.wallpapers.hd.function.Utils;

import java.util.ArrayList;
import java.util.List;

public class ActivitySettings extends AppCompatActivity {

    // Переменные константы
    // Меню
    private final int SETTINGS_RINGTONES_FOLTER = 0;
    /**
     * Ids stored in the rows of the first list; its click handler switches on the row's id, not on
     * its position.
     */
    private final int SETTINGS_WALLPAPERS_FOLTER = 1;
    private final int SETTINGS_CLEAR_CHACHE = 2;

    /**
     * Ids for the second list. They overlap the first list's values, which works because each
     * listener looks ids up only in its own list.
     */
    private final int OTHER_HELP = 0;
    private final int OTHER_FEEDBACK = 1;
    private final int OTHER_ABOUT = 2;

    /**
     * Request code for the folder chooser, matched in onActivityResult to tell its result apart
     * from others.
     */
    private final int WALLPAPERS_FOLTER = 1002;

    // Объявляем объекты
    private DrawerLayout drawerLayout;
    /**
     * Created in onCreate and used again in onResume, which always runs after onCreate, so it is
     * never null there.
     */
    private DrawerMenu mDrawer;
    private ActionBarDrawerToggle toggle;

    private DialogWait dialogWait;

    private AdapterSettings adapterSettings;
    /**
     * Kept as a field so onActivityResult can change a row's subtitle and hand the same list back
     * to the adapter.
     */
    private List<str_settings> settings;

    // Функция создания
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout Settings
        setContentView(R.layout.activity_settings);

        setTitle(R.string.menu_settings);

        FlurryAgent.init(this, getString(R.string.flurry_analytics));

        // Check database
        ActivityWallpaper.database = Utils.checkDatabase(getApplicationContext(), ActivityWallpaper.database);

        // Get Appbar object
        @SuppressWarnings("ConstantConditions")
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Valid only because setSupportActionBar was called on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Drawer Layout
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Объект Drawer Menu
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {

            // Drawer closed
            @SuppressLint("NewApi")
            public void onDrawerClosed(View drawerView) {
                // invalidateOptionsMenu on Activity exists only from API 11, hence the version
                // guard in both drawer callbacks.
                setTitle(R.string.menu_settings);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) invalidateOptionsMenu();
            }

            // Drawer opened
            @SuppressLint("NewApi")
            public void onDrawerOpened(View drawerView) {
                setTitle(R.string.app_name);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) invalidateOptionsMenu();
            }
        };

        // Enable the Up button
        toggle.setDrawerIndicatorEnabled(true);

        // Set event
        drawerLayout.setDrawerListener(toggle);

        // Get list Menu
        ListView lvMenu = (ListView) findViewById(R.id.MENU_LIST);

        // Set Menu
        mDrawer = new DrawerMenu();
        // The drawer menu gets the DrawerLayout as well as its list, alongside the toggle
        // registered above.
        mDrawer.menuCreate(lvMenu, this, drawerLayout);


        // Download object
        final Download download = new Download(getApplicationContext());

        // Get preference
        final SharedPreferences sp = getSharedPreferences("settings", Context.MODE_PRIVATE);

        // Default Path
        String wallpapersCurrentDirectory = sp.getString("w_cur_path", download.getStoragePathDefaultWallpapers());

        // Implements array
        settings = new ArrayList<>();
        // The wallpapers row shows the current path as its subtitle; the other rows pass null for
        // no subtitle.
        settings.add(new str_settings(SETTINGS_WALLPAPERS_FOLTER, getString(R.string.settings_wallpapers_folder), wallpapersCurrentDirectory, R.drawable.ic_folder_white_24dp));
        settings.add(new str_settings(SETTINGS_CLEAR_CHACHE, getString(R.string.settings_clear_image_cache), null, R.drawable.ic_settings_backup_restore_white_24dp));

        final List<str_settings> listOther = new ArrayList<>();
        listOther.add(new str_settings(OTHER_HELP, getString(R.string.settings_other_help), null, R.drawable.ic_help_white_24dp));
        listOther.add(new str_settings(OTHER_FEEDBACK, getString(R.string.settings_other_feedback), null, R.drawable.ic_email_white_24dp));
        listOther.add(new str_settings(OTHER_ABOUT, getString(R.string.settings_other_about), null, R.drawable.ic_android_white_24dp));

        // Get list object
        ListView lvList = (ListView) findViewById(R.id.RINGTONES_LIST);
        ListView lvOhter = (ListView) findViewById(R.id.SETTINGS_OTHER_LIST);

        // Get TextView Other
        TextView tvOther = (TextView) findViewById(R.id.SETTINGS_OTHER);

        // Set Typeface
        Typeface robotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        tvOther.setTypeface(robotoRegular);

        // On click
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the settings list, so the list order here must match the order
                // the adapter displays.
                switch (settings.get(position).getId()) {
                    case SETTINGS_CLEAR_CHACHE:
                        // Clear Cache
                        clearCache();
                        break;
                    case SETTINGS_WALLPAPERS_FOLTER:
                        // Choose wallpapers directory
                        Intent wallpapersFolder = new Intent(getApplicationContext(), ActivitySettingsChooseFolder.class);
                        // Tells the chooser which preference key holds the path; onCreate and
                        // onActivityResult read the same "w_cur_path" key with the same default.
                        wallpapersFolder.putExtra("KEY_PATH", "w_cur_path");
                        wallpapersFolder.putExtra("DEFAULT_PATH", download.getStoragePathDefaultWallpapers());
                        startActivityForResult(wallpapersFolder, WALLPAPERS_FOLTER);
                        break;
                }
            }
        });

        lvOhter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (listOther.get(position).getId()) {
                    case OTHER_HELP:
                        // Help and About both open ActivityWebView, differing only in the title
                        // and url extras.
                        Intent intentHelp = new Intent(getApplicationContext(), ActivityWebView.class);
                        intentHelp.putExtra("title", getString(R.string.settings_other_help));
                        intentHelp.putExtra("url", "http://wallpapers-site.example/android/help.html");
                        startActivity(intentHelp);
                        break;
                    case OTHER_FEEDBACK:
                        Intent send = new Intent(Intent.ACTION_SENDTO);
                        // ACTION_SENDTO with a mailto URI offers only apps that handle email. The
                        // subject is the feedback label plus the app name, and it and the
                        // one-space body are URI-encoded, so spaces become %20.
                        String uriText = "mailto:" + "support@wallpapers-site.example" +
                                "?subject=" + Uri.encode(getString(R.string.settings_other_feedback) + " " + getString(R.string.app_name)) +
                                "&body=" + Uri.encode(" ");
                        Uri uri = Uri.parse(uriText);

                        send.setData(uri);
                        startActivity(Intent.createChooser(send, getString(R.string.settings_other_feedback)));
                        break;
                    case OTHER_ABOUT:
                        Intent intentAbout = new Intent(getApplicationContext(), ActivityWebView.class);
                        intentAbout.putExtra("title", getString(R.string.settings_other_about));
                        intentAbout.putExtra("url", "http://wallpapers-site.example/android/about.html");
                        startActivity(intentAbout);
                        break;
                }
            }
        });


        // Add Custom adapter
        adapterSettings = new AdapterSettings(this, settings);
        // Both lists use the same adapter class; only adapterSettings is kept in a field, because
        // only the first list changes after creation.
        AdapterSettings adapterOther = new AdapterSettings(this, listOther);

        // Set Adapter
        lvList.setAdapter(adapterSettings);
        lvOhter.setAdapter(adapterOther);

        // Set Listview height
        Utils.setListViewHeightBasedOnChildren(lvList);
        Utils.setListViewHeightBasedOnChildren(lvOhter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case WALLPAPERS_FOLTER:
                // A cancelled chooser leaves the row as it was. On success the path is reread from
                // preferences, not from the returned intent, with the same default as onCreate.
                if (resultCode == RESULT_OK) {
                    // Download object
                    Download download = new Download(getApplicationContext());

                    // Get preference
                    SharedPreferences sp = getSharedPreferences("settings", Context.MODE_PRIVATE);

                    // Default Path
                    String wallpapersCurrentDirectory = sp.getString("w_cur_path", download.getStoragePathDefaultWallpapers());

                    // The wallpapers folder item is the first entry of the list
                    settings.get(0).setSub(wallpapersCurrentDirectory);

                    adapterSettings.updateList(settings);
                }
                break;
        }

        // Called after handling so other request codes still reach the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The toggle's indicator is synced here, after any restored drawer state is applied.
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        toggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can adjust its indicator on rotation or other configuration
        // changes.
        toggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        // Same analytics gating as onStart and onStop: without the flag no SDK is initialised or
        // notified.
        if (getResources().getBoolean(R.bool.analytics)) {
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(getApplicationContext());
            }
            AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        }

        // Check profile
        mDrawer.checkProfile();

        // The drawer profile check above runs on every resume, not only at creation, so returning
        // to this screen refreshes it.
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

    /**
     * Disk clearing touches storage, so it runs in doInBackground while the wait dialog blocks the
     * screen.
     */
    @SuppressLint("NewApi")
    private void clearCache() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Show Wait dialog
                dialogWait = new DialogWait(ActivitySettings.this);
                dialogWait.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Clear ImageLoader Cache
                if (!ImageLoader.getInstance().isInited()) {
                    // ImageLoader must be initialised before its clear calls; if nothing set it up
                    // yet, a default configuration is used so clearing still works.
                    ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
                }
                ImageLoader.getInstance().clearDiskCache();
                ImageLoader.getInstance().clearMemoryCache();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // Skips the UI when the activity is finishing; the field is nulled so a later call
                // starts from a fresh dialog.
                if (!isFinishing() && dialogWait != null) {
                    // Закрываем окно ожидания
                    dialogWait.dismiss();
                    dialogWait = null;
                }
            }
        };

        // Для Android v3.0 и старше
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Выполняем запрос в отдельном потоке
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Same executor choice as elsewhere: the thread pool on API 11 and later, plain
            // execute on older platforms.
            task.execute();
        }
    }
}
