package com.fenmedor.wallpapers.hd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmedor.wallpapers.hd.activity.ActivitySettings;
import com.fenmedor.wallpapers.hd.activity.ActivityWallpaper;
import com.fenmedor.wallpapers.hd.activity.ActivityWallpaperView;
import com.fenmedor.wallpapers.hd.classes.str_wallpaper;
import com.fenmedor.wallpapers.hd.function.ApiServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, wallpaper links, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartAndMainScreenTest extends AppHost {

    /**
     * Must equal the server's seed promo message, since the first promo run expects it without
     * calling setMessage beforehand.
     */
    private static final String SEED_PROMO = "New wallpapers every week: pull down to refresh!";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same "settings" preferences the app writes; the tests read the promo keys from it.
     */
    private final SharedPreferences settings = app.getSharedPreferences("settings", Context.MODE_PRIVATE);

    /** Starts the splash (with link as ACTION_VIEW data, or as the launcher) and waits until it starts a screen. */
    private Activity splash(String link) {
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN)
                : new Intent(Intent.ACTION_VIEW, Uri.parse("fenmedor-wallpapers-whd://open/" + link));
        Activity splash = Robolectric.buildActivity(ActivitySplash.class, intent).setup().get();
        // peekNextStartedActivity does not remove the intent, so callers can still take it with
        // getNextStartedActivity or AppHost.next.
        AppHost.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return splash;
    }

    private static Fragment page(Activity main, int position) {
        // Pager fragments carry the tag "android:switcher:<pager id>:<position>" that
        // FragmentPagerAdapter assigns.
        return ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.PAGE_VIEW + ":" + position);
    }

    /** Waits for a wallpaper page's grid to fill and gives its ids. */
    private static List<Long> grid(Activity main, int position) {
        // The fragment exists only once the pager has created it, and its view only after that, so
        // both are awaited before the grid is read.
        AppHost.waitFor(() -> page(main, position) != null && page(main, position).getView() != null);
        GridView grid = page(main, position).getView().findViewById(R.id.GRID_VIEW);
        AppHost.waitFor(() -> grid.getAdapter().getCount() > 0);
        List<Long> ids = new ArrayList<>();
        // Adapter items are str_wallpaper, so ids come out in the grid's display order.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) ids.add(((str_wallpaper) grid.getAdapter().getItem(i)).getId());
        return ids;
    }

    private static List<Long> ids(List<str_wallpaper> list) {
        List<Long> ids = new ArrayList<>();
        for (str_wallpaper w : list) ids.add(w.getId());
        return ids;
    }

    /** The options menu as the toolbar builds it for the current page. */
    private static RoboMenu menu(Activity main) {
        RoboMenu menu = new RoboMenu(main);
        // A fresh menu is built on each call, so it reflects whichever page is current at that
        // moment.
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    /** A promo or update dialog showing now, else null. */
    private static Dialog showing() {
        Dialog d = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog that was already dismissed, so only one still
        // showing counts.
        return d != null && d.isShowing() ? d : null;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void splashStoresPromoGetsNoAdAndOpensMainScreenOnFeatured() {
        Activity splash = splash(null);
        // The splash stores the server's promo under "message_promo" and marks it visible until
        // the user dismisses it.
        AppHost.waitFor(() -> SEED_PROMO.equals(settings.getString("message_promo", null)));
        assertTrue(settings.getBoolean("message_promo_visible", false));
        // The clock stands still here: the 3 s fallback never fires, so the failed ad launched the app.
        Activity main = AppHost.next(splash);
        assertTrue(main instanceof ActivityWallpaper);
        assertTrue(splash.isFinishing());
        // Item 1 is the Featured tab.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.PAGE_VIEW)).getCurrentItem());
        // Nothing is started after the main screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void linksOpenTheirTabAndAnyOtherLinkFeatured() {
        String[] links = {"wallpapers-tags", "wallpapers-featured", "wallpapers-popular", "wallpapers-recent", "wallpaper-x", "whatever"};
        // Tabs are 0 Tags, 1 Featured, 2 Popular and 3 Recent. "wallpaper-x" and "whatever" both
        // land on Featured.
        int[] tabs = {0, 1, 2, 3, 1, 1};
        for (int i = 0; i < links.length; i++) {
            Activity splash = splash(links[i]);
            Intent started = shadowOf(splash).getNextStartedActivity();
            assertEquals(links[i], ActivityWallpaper.class.getName(), started.getComponent().getClassName());
            // The -1 default makes a missing "tab_posotion" extra fail the comparison.
            assertEquals(links[i], tabs[i], started.getIntExtra("tab_posotion", -1));
        }
        // The same extra, given straight to the main screen, selects that page.
        Activity main = AppHost.build(new Intent(app, ActivityWallpaper.class).putExtra("tab_posotion", 3));
        assertEquals(3, ((ViewPager) main.findViewById(R.id.PAGE_VIEW)).getCurrentItem());
    }

    @Test
    public void wallpaperLinkOpensMainScreenThenThatWallpaper() {
        Activity splash = splash("wallpaper-4");
        Activity viewer = AppHost.next(splash);
        assertTrue(viewer instanceof ActivityWallpaperView);
        // The static mList holds just the linked wallpaper, id 4, so the viewer's pager has one
        // page.
        assertEquals(1, ActivityWallpaperView.mList.size());
        assertEquals(4, ActivityWallpaperView.mList.get(0).getId());
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());
        // The main screen is also started, after which nothing further is started from the splash.
        assertTrue(AppHost.next(splash) instanceof ActivityWallpaper);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void wallpaperLinkWithUnknownIdStillOpensOnlyTheMainScreen() {
        Activity splash = splash("wallpaper-999");
        assertEquals(ActivityWallpaper.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // After 300 ms, still nothing beyond the main screen has been started for the unknown id
        // 999, and mList was never filled.
        AppHost.settle(300);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(ActivityWallpaperView.mList);
    }

    @Test
    public void mainScreenFillsItsFourPagesFromTheServerAndOpensSettings() {
        Activity main = AppHost.build(new Intent(app, ActivityWallpaper.class));
        ViewPager pager = main.findViewById(R.id.PAGE_VIEW);
        // The page indicator is visible on the main screen.
        assertEquals(View.VISIBLE, main.findViewById(R.id.PAGE_INDICATOR).getVisibility());
        String[] titles = {"Tags", "Featured", "Popular", "Recent"};
        for (int i = 0; i < 4; i++) assertEquals(titles[i], pager.getAdapter().getPageTitle(i).toString());

        AppHost.waitFor(() -> page(main, 0) != null && page(main, 0).getView() != null);
        ListView tags = page(main, 0).getView().findViewById(R.id.RINGTONES_LIST);
        // The seed has 4 tags; no footer means the load finished without an error.
        AppHost.waitFor(() -> tags.getAdapter().getCount() == 4);
        assertEquals(0, tags.getFooterViewsCount());
        // Featured ids from the seed data.
        assertEquals(java.util.Arrays.asList(1L, 4L, 7L, 10L, 12L), grid(main, 1));
        ApiServer api = new ApiServer();
        assertEquals(ids(api.getWallpapersPopular(app)), grid(main, 2));
        // Recent must become current before its fragment exists. Popular, as a neighbour of the
        // starting Featured page, is created without this step.
        pager.setCurrentItem(3);
        assertEquals(ids(api.getWallpapersNew(app)), grid(main, 3));
        // Guards that Popular and Recent really differ, so that each grid comparison tells the
        // pages apart.
        assertFalse(ids(api.getWallpapersNew(app)).equals(ids(api.getWallpapersPopular(app))));

        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertTrue(AppHost.next(main) instanceof ActivitySettings);
    }

    @Test
    public void refreshOnlyOnFeaturedAndPopularLoadsThePageAgain() {
        // Starting on Popular (tab 2) brings both Popular and Recent into being.
        Activity main = AppHost.build(new Intent(app, ActivityWallpaper.class).putExtra("tab_posotion", 2));
        ViewPager pager = main.findViewById(R.id.PAGE_VIEW);
        assertEquals(12, grid(main, 2).size());
        assertEquals(12, grid(main, 3).size());
        // The new wallpaper is added only after both grids are loaded.
        long added = server.addWallpaper("Fresh", "Nature", 1, 1080, 1920);

        assertNotNull(menu(main).findItem(R.id.action_settings));
        // Refresh is chosen while Popular is current, so only that page reloads; Recent keeps its
        // 12 entries despite the new wallpaper.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(main).findItem(R.id.ACTION_REFRESH));
        AppHost.waitFor(() -> grid(main, 2).contains(added));
        assertEquals(12, grid(main, 3).size());

        // Expected presence of the refresh item per page: only Featured and Popular have it.
        int[] withRefresh = {0, 1, 1, 0};
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i);
            // A short settle lets the menu follow the page change before it is rebuilt.
            AppHost.settle(50);
            assertEquals("page " + i, withRefresh[i] == 1, menu(main).findItem(R.id.ACTION_REFRESH) != null);
        }
    }

    @Test
    public void promoMessageShownOnceAndAgainOnlyWhenItChanges() {
        String[] messages = {SEED_PROMO, SEED_PROMO, "Space week!", ""};
        // A repeated message is not shown again, a changed one is, and an empty one never is.
        boolean[] shown = {true, false, true, false};
        for (int i = 0; i < messages.length; i++) {
            server.setMessage(messages[i]);
            Activity splash = splash(null);
            final String m = messages[i];
            // Each run waits until the splash has stored that run's message before checking for a
            // dialog.
            AppHost.waitFor(() -> m.equals(settings.getString("message_promo", null)));
            AppHost.settle(200);
            AppHost.next(splash);
            Dialog d = showing();
            assertEquals("run " + i, shown[i], d != null);
            if (d == null) continue;
            assertEquals(m, text(d, R.id.DIALOG_TEXT));
            // The first run dismisses with OK and later runs with Cancel; either one clears the
            // visible flag.
            d.findViewById(i == 0 ? R.id.DIALOG_OK : R.id.DIALOG_CANCEL).performClick();
            assertFalse(settings.getBoolean("message_promo_visible", true));
        }
    }

    @Test
    public void updateNoticeOnlyWhenServerVersionIsAboveInstalledAndOkOpensItsUrl() throws Exception {
        // The installed versionCode is the baseline for the server's notice.
        int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // above = 0 sends an equal version, which must show nothing; above = 1 sends a higher one,
        // which must show the dialog.
        for (int above = 0; above <= 1; above++) {
            JsonObject notice = new JsonObject();
            notice.addProperty("title", "Update available");
            notice.addProperty("message", "Get it now");
            notice.addProperty("btnOKtext", "Update");
            notice.addProperty("btnCANCELtext", "Later");
            notice.addProperty("btnCANCELvisible", false);
            notice.addProperty("versionCode", installed + above);
            notice.addProperty("url", "market://details?id=new");
            server.setNotice("update", notice);
            Activity main = AppHost.build(new Intent(app, ActivityWallpaper.class));
            if (above == 0) {
                // 1500 ms gives the check time to run, and still no dialog may appear.
                AppHost.settle(1500);
                assertNull(showing());
                continue;
            }
            AppHost.waitFor(() -> showing() != null);
            Dialog d = showing();
            assertEquals("Update available", text(d, R.id.DIALOG_TITLE));
            assertEquals("Get it now", text(d, R.id.DIALOG_TEXT));
            // "btnCANCELvisible" false hides the cancel button entirely (GONE).
            assertEquals(View.GONE, d.findViewById(R.id.DIALOG_CANCEL).getVisibility());
            d.findViewById(R.id.DIALOG_OK).performClick();
            Intent open = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("market://details?id=new", open.getDataString());
        }
    }
}
