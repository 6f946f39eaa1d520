/*
 * Robolectric tests that drive the app's screens against the test server inherited from AppHost.
 * They cover the navigation drawer's header and entries, the more-apps WebView, and the error
 * footer that lists show after a failed load. They also check that those lists reload once
 * connectivity or an "internet_status" broadcast returns, and that delayed answers reach the grid
 * adapters only through the main thread. The retry tests follow a fixed order: point the app at an
 * address where requests fail, build the screens, and wait for the error footers. Only then do
 * they point back at a working server and trigger the retry. The remaining tests call ApiServer,
 * MStreamer and the Gson model classes directly, with no screen involved.
 */
package com.fenmedor.wallpapers.hd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmedor.wallpapers.hd.activity.ActivityDownloads;
import com.fenmedor.wallpapers.hd.activity.ActivityFavorites;
import com.fenmedor.wallpapers.hd.activity.ActivityLoginEmail;
import com.fenmedor.wallpapers.hd.activity.ActivityMoreApps;
import com.fenmedor.wallpapers.hd.activity.ActivityProfileView;
import com.fenmedor.wallpapers.hd.activity.ActivityWallpaper;
import com.fenmedor.wallpapers.hd.activity.ActivityWallpaperTag;
import com.fenmedor.wallpapers.hd.classes.str_categories;
import com.fenmedor.wallpapers.hd.classes.str_category;
import com.fenmedor.wallpapers.hd.classes.str_pushwoosh;
import com.fenmedor.wallpapers.hd.classes.str_tag;
import com.fenmedor.wallpapers.hd.classes.str_version;
import com.fenmedor.wallpapers.hd.function.ApiServer;
import com.fenmedor.wallpapers.hd.function.HttpRequest;
import com.fenmedor.wallpapers.hd.function.MStreamer;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer, more apps, retry on connectivity, public calls no screen uses. */
@RunWith(RobolectricTestRunner.class)
public class NavigationAndRetryTest extends AppHost {

    /**
     * Application context shared by every test; the preferences and broadcasts below go through
     * it.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The drawer list must hold exactly one header, so adapter position 0 is the header. Each call
     * builds the header view anew from the adapter, which lets a second call after resume show the
     * current sign-in state.
     */
    private static View header(ListView menu) {
        assertEquals(1, menu.getHeaderViewsCount());
        return menu.getAdapter().getView(0, null, menu);
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each call reports the
     * next screen this activity started, not the same one twice.
     */
    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndSignedOutHeaderOpensLogin() {
        Activity main = AppHost.build(new Intent(app, ActivityWallpaper.class));
        ListView menu = main.findViewById(R.id.MENU_LIST);
        // With no "us_profile" stored, the header is in its signed-out form and holds the login
        // button.
        header(menu).findViewById(R.id.MENU_LOGIN).performClick();
        assertEquals(ActivityLoginEmail.class.getName(), started(main));

        // Drawer entries start at adapter position 1 because the header takes position 0, so
        // screens[i] is expected at position i + 1; for example, position 4 opens
        // ActivityMoreApps.
        Class<?>[] screens = {ActivityWallpaper.class, ActivityFavorites.class, ActivityDownloads.class, ActivityMoreApps.class};
        for (int i = 0; i < screens.length; i++) {
            int position = i + 1;
            menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
            Activity screen = AppHost.next(main);
            assertEquals(screens[i], screen.getClass());
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void signedInHeaderShowsTheUserAndOpensTheProfileUntilSignedOut() {
        // The server's login result for the seed uploader is stored as JSON under "us_profile" in
        // the "settings" preferences, which is what the header reads as signed in.
        String user = new Gson().toJson(new ApiServer().login("uploader@mail.example", "uploader1").getUser());
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("us_profile", user).commit();
        ActivityController<ActivityWallpaper> controller = Robolectric.buildActivity(ActivityWallpaper.class).setup();
        ListView menu = controller.get().findViewById(R.id.MENU_LIST);
        View header = header(menu);
        assertEquals("fenmedor", ((TextView) header.findViewById(R.id.MENU_NAME)).getText().toString());
        // When signed in, the header has no login button at all, not merely a hidden one.
        assertNull(header.findViewById(R.id.MENU_LOGIN));
        header.findViewById(R.id.MENU_PROFILE).performClick();
        assertEquals(ActivityProfileView.class.getName(), started(controller.get()));

        // The profile is removed while the activity is paused. The later check therefore proves
        // the header is rebuilt from preferences on resume, not only at creation.
        controller.pause();
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().remove("us_profile").commit();
        controller.resume();
        assertTrue(header(menu).findViewById(R.id.MENU_LOGIN) != null);
    }

    @Test
    public void moreAppsShowsTheServersPageInAWebView() {
        Activity more = Robolectric.buildActivity(ActivityMoreApps.class).setup().get();
        assertEquals("More apps", more.getTitle().toString());
        String url = shadowOf((WebView) more.findViewById(R.id.WEB_VIEW)).getLastLoadedUrl();
        // The loaded URL is the server base plus "moreapps.php" with the app's package name as the
        // "app" parameter.
        assertEquals(server.baseUrl() + "moreapps.php?app=" + app.getPackageName(), url);
        // Fetching the same URL directly confirms the server answers it with the expected page
        // text.
        assertTrue(HttpRequest.GET(url, new HashMap<>()).getBody().contains("HD Clock Widget"));
    }

    /** Whether the list's only footer is the connection error footer. */
    private static boolean listError(ListView list) {
        // With exactly one footer, the footer sits at the adapter's last position (count - 1);
        // that view is checked for the error title.
        return list.getFooterViewsCount() == 1 && errorShown(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list));
    }

    /** Whether a footer area shows the connection error footer. */
    private static boolean errorShown(View footerArea) {
        TextView title = footerArea.findViewById(R.id.FOOTER_TITLE);
        // A null title means the area holds no footer of this kind, for example an empty
        // MAIN_FOOTER after a successful load.
        return title != null && title.getText().toString().equals(footerArea.getContext().getString(R.string.error_internet));
    }

    /** The device's part: its connectivity changes, then the system's broadcast. */
    private void connectivity(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no connection; connected mode installs a Wi-Fi
        // NetworkInfo in the CONNECTED state.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // The state is set before the broadcast so that any receiver reading the active network
        // sees the new value.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void listsThatFailedShowTheErrorFooterAndLoadWhenConnectivityReturns() {
        // The tag is fetched from the working server before the app is pointed at the failing
        // address.
        Object tag = new ApiServer().getWallpapersTags(app).get(0);
        AppHost.pointAt("http://127.0.0.1:1/");
        Activity main = AppHost.build(new Intent(app, ActivityWallpaper.class));
        Activity tagScreen = AppHost.build(new Intent(app, ActivityWallpaperTag.class).putExtra("tag", (java.io.Serializable) tag));
        // At least three fragments must exist before the Tags page (position 0) and the Featured
        // page (position 1) can be looked up. The "android:switcher:<pager id>:<position>" form is
        // the tag FragmentPagerAdapter gives its fragments.
        AppHost.waitFor(() -> ((FragmentActivity) main).getSupportFragmentManager().getFragments().size() >= 3);
        View tagsPage = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.PAGE_VIEW + ":0").getView();
        View featuredPage = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.PAGE_VIEW + ":1").getView();
        ListView tags = tagsPage.findViewById(R.id.RINGTONES_LIST);
        GridView featured = featuredPage.findViewById(R.id.GRID_VIEW);
        GridView tagGrid = tagScreen.findViewById(R.id.GRID_VIEW);
        // The Tags list shows its error as a list footer, while the grid screens show it inside a
        // separate MAIN_FOOTER view; both kinds are awaited.
        AppHost.waitFor(() -> listError(tags) && errorShown(featuredPage.findViewById(R.id.MAIN_FOOTER))
                && errorShown(tagScreen.findViewById(R.id.MAIN_FOOTER)));

        // The URL is already valid again, but a "disconnected" broadcast must not start a load.
        // After 500 ms the Featured grid is still empty and still shows the error.
        AppHost.pointAt(server.baseUrl());
        connectivity(false);
        AppHost.settle(500);
        assertEquals(0, featured.getAdapter().getCount());
        assertTrue(errorShown(featuredPage.findViewById(R.id.MAIN_FOOTER)));

        connectivity(true);
        // The expected counts come from the seed data: 4 tags, 5 featured wallpapers, and 3
        // wallpapers in the first tag.
        AppHost.waitFor(() -> tags.getAdapter().getCount() == 4 && featured.getAdapter().getCount() == 5
                && tagGrid.getAdapter().getCount() == 3);
        // A successful reload removes the footer from the Tags list entirely.
        assertEquals(0, tags.getFooterViewsCount());
        assertFalse(errorShown(featuredPage.findViewById(R.id.MAIN_FOOTER)));
        assertFalse(errorShown(tagScreen.findViewById(R.id.MAIN_FOOTER)));
    }

    @Test
    public void aRetriedPageReachesTheGridsOnlyOnTheMainThread() throws Exception {
        // Signing in gives the profile screen a grid of the uploader's wallpapers, so two screens
        // wait on retries.
        AppHost.signInAsUploader();
        str_tag tag = new ApiServer().getWallpapersTags(app).get(0);
        // The page is captured from the working server now and served later by the holding server;
        // both grids expect its 3 wallpapers.
        String page = new Gson().toJson(new ApiServer().getWallpapersTag(tag.getName(), 0, 20, app)); // 3 wallpapers
        AppHost.pointAt("http://127.0.0.1:1/");
        Activity tagScreen = AppHost.build(new Intent(app, ActivityWallpaperTag.class).putExtra("tag", tag));
        Activity profile = AppHost.build(new Intent(app, ActivityProfileView.class));
        AppHost.waitFor(() -> errorShown(tagScreen.findViewById(R.id.MAIN_FOOTER)) && errorShown(profile.findViewById(R.id.MAIN_FOOTER)));

        CountDownLatch letGo = new CountDownLatch(1);
        List<String> asked = new CopyOnWriteArrayList<>();
        // The holding server receives the latch, the page and the list that records requests; the
        // test counts the latch down to let the answers go.
        HttpServer slow = AppHost.holding(letGo, page, asked);
        try {
            AppHost.pointAt(AppHost.url(slow));
            // This retry is triggered by the app's own "internet_status" broadcast with command
            // CONNECT, not by a system connectivity broadcast.
            app.sendBroadcast(new Intent("internet_status").putExtra("command", "CONNECT"));
            // Two recorded requests mean both the tag screen and the profile screen have sent
            // their retry.
            AppHost.waitFor(() -> asked.size() >= 2);

            // The answers arrive in the background; the lists the grids read change only on the main thread.
            GridView tagGrid = tagScreen.findViewById(R.id.GRID_VIEW);
            GridView profileGrid = profile.findViewById(R.id.GRID_VIEW);
            letGo.countDown();
            // Right after the answers are released, both grids must still hold their old lists
            // until the main looper runs.
            AppHost.assertListsKeptWhileTheLooperWaits(tagGrid, profileGrid);
            AppHost.waitFor(() -> tagGrid.getAdapter().getCount() == 3 && profileGrid.getAdapter().getCount() == 3);
        } finally {
            // Counting down again is harmless if the latch is already at zero. It ensures a
            // failure before the release cannot leave the server's threads blocked, and stop(0)
            // then shuts the server down without waiting.
            letGo.countDown();
            slow.stop(0);
        }
    }

    @Test
    public void newAppNoticeIsTheServersNewappDialog() {
        // All three expected values are the server's seed "newapp" notice.
        str_version notice = new ApiServer().getNewApp(app);
        assertEquals("Try our new app", notice.getTitle());
        assertEquals("Install", notice.getBtnOKtext());
        assertEquals("market://details?id=com.example.clockwidget", notice.getUrl());
    }

    @Test
    public void streamerPlaysAUrlReportingProgressUntilPausedThenCompletes() throws Exception {
        String url = server.baseUrl() + "sound.mp3";
        // Registers the URL with the media shadow as 1000 ms long with no preparation delay, so
        // play() can start at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<int[]> progress = new ArrayList<>();
        // A one-element array lets the anonymous listener set the flag, because captured locals
        // must be effectively final.
        boolean[] complete = {false};
        MStreamer streamer = new MStreamer(app, new MStreamer.MStreamerInterface() {
            @Override
            public void onProgress(int time, int sec) {
                progress.add(new int[]{time, sec});
            }

            @Override
            public void onComplete() {
                complete[0] = true;
            }
        });
        streamer.StartLoad(url);
        streamer.play();
        assertTrue(streamer.isPlaying());
        // Advancing the main looper clock by 600 ms runs the progress updates posted during that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // 200 ms units: 1000 ms long, reported at 0, 200, 400 and 600 ms.
        assertEquals(5, progress.get(0)[0]);
        // Worked numbers: the first report's time is 1000 / 200 = 5 units, and the last report, at
        // 600 ms, gives 600 / 200 = 3.
        assertEquals(3, progress.get(progress.size() - 1)[1]);

        streamer.pause();
        // The report count at the moment of pausing, used to show that at most one more report
        // follows.
        int reports = progress.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The update already due still reports once, then the loop stops.
        assertEquals(reports + 1, progress.size());
        assertFalse(complete[0]);

        // About 400 ms of the 1000 ms track remain, so a further 1000 ms of looper time reaches
        // the end and fires onComplete.
        streamer.play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(complete[0]);
        streamer.reliase();
        // After reliase, isNull reports that the player is gone.
        assertTrue(streamer.isNull());
    }

    @Test
    public void pushPayloadGivesItsMobogemLinkAndCategoriesListIsAMutableCopy() {
        Gson gson = new Gson();
        // The mobogem link is read from the "userdata" object when one is present.
        assertEquals("wallpaper-4", gson.fromJson("{\"title\":\"New\",\"userdata\":{\"mobogem\":\"wallpaper-4\"}}", str_pushwoosh.class).getMobogem());
        // Without userdata, the link is read from JSON embedded as a string in the title.
        assertEquals("wallpapers-recent", gson.fromJson("{\"title\":\"{\\\"mobogem\\\":\\\"wallpapers-recent\\\"}\"}", str_pushwoosh.class).getMobogem());

        str_categories categories = gson.fromJson("{\"categories\":[{\"cat_id\":1,\"category_name\":\"Nature\",\"active\":\"1\"},"
                + "{\"cat_id\":2,\"category_name\":\"City\",\"active\":\"1\"}]}", str_categories.class);
        List<str_category> list = categories.getCategoriesList();
        assertEquals("City", list.get(1).getCategory_name());
        // Removing from the returned list leaves the parsed array at its 2 entries, so
        // getCategoriesList hands out a separate list.
        list.remove(0);
        assertEquals(2, categories.getCategories().length);
    }
}
