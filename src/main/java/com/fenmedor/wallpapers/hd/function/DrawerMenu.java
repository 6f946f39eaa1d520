/*
 * Builds the navigation drawer's list: four fixed entries that open activities, plus one header
 * that is either a login link or the signed-in user's name. menuCreate must run first to wire up
 * views, fonts and click handlers. checkProfile then chooses the header from saved settings and
 * can be called again whenever the login state changes. Every navigation closes the drawer shortly
 * after the click.
 */
package com.fenmedor.wallpapers.hd.function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenmedor.wallpapers.hd.R;
import com.fenmedor.wallpapers.hd.activity.ActivityDownloads;
import com.fenmedor.wallpapers.hd.activity.ActivityFavorites;
import com.fenmedor.wallpapers.hd.activity.ActivityLoginEmail;
import com.fenmedor.wallpapers.hd.activity.ActivityMoreApps;
import com.fenmedor.wallpapers.hd.activity.ActivityProfileView;
import com.fenmedor.wallpapers.hd.activity.ActivityWallpaper;
import com.fenmedor.wallpapers.hd.adapter.AdapterMenu;
import com.fenmedor.wallpapers.hd.classes.str_menu;
import com.fenmedor.wallpapers.hd.classes.str_user;

import java.util.ArrayList;
import java.util.List;

public class DrawerMenu {

    /**
     * Entry ids. ID_PROFILE has no list entry, and ID_MORE_APPS sits at list index 3, so an
     * entry's list index is not always its id.
     */
    public static final int ID_WALLPAPER = 0;
    public static final int ID_FAVORITES = 1;
    public static final int ID_DOWNLOADS = 2;
    public static final int ID_PROFILE = 3;
    public static final int ID_MORE_APPS = 4;

    private Activity activity;
    private AdapterMenu adapterMenu;
    private View profile, login;
    private ListView lvMenu;
    private TextView tvName;

    public void menuCreate(final ListView lvMenu, final Activity activity, final DrawerLayout drawerLayout) {
        this.activity = activity;
        this.lvMenu = lvMenu;
        login = activity.getLayoutInflater().inflate(R.layout.menu_profile_login, lvMenu, false);
        profile = activity.getLayoutInflater().inflate(R.layout.menu_profile, lvMenu, false);

        LinearLayout llOpenProfile = (LinearLayout) profile.findViewById(R.id.MENU_PROFILE);
        tvName = (TextView) profile.findViewById(R.id.MENU_NAME);
        TextView tvOpen = (TextView) profile.findViewById(R.id.MENU_OPEN);
        TextView tvLogin = (TextView) login.findViewById(R.id.MENU_LOGIN);

        Typeface robotoRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        tvName.setTypeface(robotoRegular);
        tvOpen.setTypeface(robotoRegular);
        tvLogin.setTypeface(robotoRegular);

        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, ActivityLoginEmail.class));
                closeDrawer(v, drawerLayout);
            }
        });

        llOpenProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, ActivityProfileView.class));
                closeDrawer(v, drawerLayout);
            }
        });

        final List<str_menu> menu = new ArrayList<str_menu>();
        menu.add(new str_menu(ID_WALLPAPER, activity.getString(R.string.menu_wallpapers), R.drawable.ic_crop_original_white_24dp, ActivityWallpaper.class));
        menu.add(new str_menu(ID_FAVORITES, activity.getString(R.string.menu_favorites), R.drawable.ic_favorite_white_24dp, ActivityFavorites.class));
        menu.add(new str_menu(ID_DOWNLOADS, activity.getString(R.string.menu_downloads), R.drawable.ic_file_download_white_24dp, ActivityDownloads.class));
        menu.add(new str_menu(ID_MORE_APPS, activity.getString(R.string.menu_more_apps), R.drawable.ic_apps_white_24dp, ActivityMoreApps.class));


        final FrameLayout flDrawer = (FrameLayout) activity.findViewById(R.id.lv_navigation_drawer);
        // An empty listener still makes the frame clickable, so taps on empty drawer space stop
        // there instead of reaching the views behind it.
        flDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        adapterMenu = new AdapterMenu(activity, menu);
        // Headers are added before setAdapter so that ListView wraps the adapter in a header-aware
        // one; older Android versions reject addHeaderView after setAdapter. They are removed at
        // once, which leaves checkProfile free to add the right header later.
        lvMenu.addHeaderView(profile);
        lvMenu.addHeaderView(login);
        lvMenu.setAdapter(adapterMenu);
        lvMenu.removeHeaderView(profile);
        lvMenu.removeHeaderView(login);
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item positions include headers, so the header count is subtracted: with one
                // header, position 3 gives index 2, the downloads entry. Headers are added as
                // non-selectable, and their own views handle their taps.
                int pos = position - lvMenu.getHeaderViewsCount();
                if (menu.get(pos).getActivity() == null) {
                    Toast.makeText(activity, "I'am working ^_^", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(activity, menu.get(pos).getActivity());
                    // If the target activity is already in the task, the activities above it are
                    // finished and that instance receives the intent instead of a new one being
                    // created.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    String transitionName = activity.getString(R.string.transition_menu);
                    // Animates the drawer frame into the new screen as a shared element under the
                    // transition_menu name.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, flDrawer, transitionName);
                    ActivityCompat.startActivity(activity, intent, options.toBundle());
                    closeDrawer(view, drawerLayout);
                }
            }
        });
    }

    /**
     * Requires menuCreate to have run first. Both headers are removed before one is added, so
     * repeated calls never stack them. When settings hold a us_profile JSON string, Gson parses it
     * into str_user and the profile header shows the username; otherwise the login header is
     * shown.
     */
    public void checkProfile() {
        lvMenu.removeHeaderView(profile);
        lvMenu.removeHeaderView(login);
        SharedPreferences preferences = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String profile = preferences.getString("us_profile", null);
        if (profile != null) {
            Gson gson = new Gson();
            str_user user = gson.fromJson(profile, str_user.class);
            lvMenu.addHeaderView(this.profile, null, false);
            tvName.setText(user.getUsername());
        } else {
            lvMenu.addHeaderView(login, null, false);
        }
    }

    /**
     * Closes all drawers 400 ms after the click, posted on the clicked view's message queue; any
     * exception from closing is printed rather than thrown.
     */
    private void closeDrawer(View v, final DrawerLayout drawerLayout) {
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    drawerLayout.closeDrawers();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 400);
    }
}
