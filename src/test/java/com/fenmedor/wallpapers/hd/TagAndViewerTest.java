/*
 * Robolectric tests for the tag screen, its "detail" overlay with a ViewPager, the full-screen
 * ActivityWallpaperView, and the info screen, all reached by tapping as a user does. Native
 * graphics mode makes pictures decode into real bitmaps, so the info screen's image size can be
 * checked. The package-level static helpers open screens and find tiles. Downloads are faked by
 * writing records, pointing at real temporary files, into ActivityWallpaper.database. Tests check
 * the like and download counters, sharing, the info link, zoom and deleting a download record, and
 * paging in steps of 20.
 */
package com.fenmedor.wallpapers.hd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmedor.wallpapers.hd.activity.ActivityWallpaper;
import com.fenmedor.wallpapers.hd.activity.ActivityWallpaperInfo;
import com.fenmedor.wallpapers.hd.activity.ActivityWallpaperTag;
import com.fenmedor.wallpapers.hd.activity.ActivityWallpaperView;
import com.fenmedor.wallpapers.hd.classes.str_tag;
import com.fenmedor.wallpapers.hd.classes.str_wallpaper;
import com.fenmedor.wallpapers.hd.fragment.ImagePageFragment;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tag screen, the full-screen viewer and overlay, the info screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TagAndViewerTest extends AppHost {

    /**
     * The folder gives each test real files; a download record must name a file that exists.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // ---- the host's screens, as the app joins them (shared with LikeAndDownloadTest) ----

    /** The intent with which the Tags page opens the tag screen. */
    static Intent tagIntent(String name) {
        return new Intent(RuntimeEnvironment.getApplication(), ActivityWallpaperTag.class)
                .putExtra(ActivityWallpaperTag.PARAM_TAG, new Gson().fromJson("{name:'" + name + "'}", str_tag.class));
    }

    /** The tag screen as the Tags page opens it, with its first page loaded. */
    static ActivityWallpaperTag openTag(String name) {
        ActivityWallpaperTag tag = (ActivityWallpaperTag) AppHost.build(tagIntent(name));
        // Returns only once the first page has reached the grid.
        AppHost.waitFor(() -> grid(tag).getCount() > 0);
        return tag;
    }

    static GridView grid(Activity activity) {
        return activity.findViewById(R.id.GRID_VIEW);
    }

    /** The main screen, on its Featured page, loaded. */
    static ActivityWallpaper openMain() {
        ActivityWallpaper main = Robolectric.buildActivity(ActivityWallpaper.class).setup().get();
        AppHost.waitFor(() -> featured(main).getCount() > 0);
        return main;
    }

    static GridView featured(ActivityWallpaper main) {
        // Position 1 of the main pager is Featured.
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.PAGE_VIEW + ":1");
        return page.getView().findViewById(R.id.GRID_VIEW);
    }

    /** Brings a tile into view (as scrolling does) and returns it. */
    static View tile(GridView grid, int position) {
        grid.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // The child index counts from the first visible position. For example, with position 23
        // and a first visible position of 20, the tile is child 3.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    /** The viewer opened from the Featured tile at position (featured: ids 1, 4, 7, 10, 12). */
    static ActivityWallpaperView openViewer(int position) {
        ActivityWallpaper main = openMain();
        tile(featured(main), position).performClick();
        return (ActivityWallpaperView) AppHost.next(main);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The user's finger drags the grid up by dy pixels, rests, and lifts (no fling). */
    private static void drag(GridView grid, int dy) {
        long t = SystemClock.uptimeMillis();
        // Starting 5 px above the bottom and moving up scrolls the grid towards its later tiles.
        float x = grid.getWidth() / 2f, y = grid.getHeight() - 5;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 20 ms apart, each go a tenth of dy further. The lift comes 1000 ms after
            // the down, long after the last move, so no fling velocity remains.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - dy * i / 10f, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A download record of w whose file exists, as a finished download leaves it. */
    private void recordDownload(str_wallpaper w) throws Exception {
        // A Gson round trip makes a separate copy, so setting the download path does not alter the
        // wallpaper object the grid holds.
        str_wallpaper saved = new Gson().fromJson(new Gson().toJson(w), str_wallpaper.class);
        saved.setDownloadPath(tmp.newFile(w.getId() + ".png").getPath());
        ActivityWallpaper.database.addWallpaperDownloads(saved);
    }

    // ---- tag screen ----

    @Test
    public void tagScreenLoadsTwentyAtATimeAndATileOpensTheOverlayThatBackCloses() {
        // The 22 new wallpapers plus the seed's 3 Nature wallpapers make 25, loaded as a page of
        // 20 and then a page of 5.
        for (int i = 0; i < 22; i++) server.addWallpaper("Leaf " + i, "Nature", 1, 1080, 1920);
        ActivityWallpaperTag tag = openTag("Nature");
        GridView grid = grid(tag);
        assertEquals(20, grid.getCount());

        // Three drags bring the grid near its end, which makes it ask for the next page.
        for (int i = 0; i < 3; i++) drag(grid, 350);
        AppHost.waitFor(() -> grid.getCount() == 25);

        tile(grid, 23).performClick();
        View overlay = tag.findViewById(R.id.DETAIL_VIEW);
        View detail = tag.getSupportFragmentManager().findFragmentByTag("detail").getView();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertFalse(tag.getSupportActionBar().isShowing());
        assertEquals(View.GONE, detail.findViewById(R.id.toolbar).getVisibility());
        // The overlay's pager opens on the tapped position, 23.
        assertEquals(23, ((ViewPager) detail.findViewById(R.id.pager)).getCurrentItem());
        // Newest first: 23 is the seed's second-newest Nature wallpaper, Autumn Forest (17 likes, 64 downloads).
        assertEquals("17", text(detail, R.id.ITEM_LIKE));
        assertEquals("64", text(detail, R.id.ITEM_DOWNLOAD));

        // The first back only closes the overlay and brings the action bar back; the second one
        // finishes the screen.
        tag.onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(tag.getSupportActionBar().isShowing());
        assertFalse(tag.isFinishing());
        tag.onBackPressed();
        assertTrue(tag.isFinishing());
    }

    @Test
    public void pagingWaitsForTheThresholdAndStopsAfterAShortPage() {
        for (int i = 0; i < 22; i++) server.addWallpaper("Leaf " + i, "Nature", 1, 1080, 1920);
        ActivityWallpaperTag tag = openTag("Nature");
        GridView grid = grid(tag);

        // The grid: a scroll that leaves more than 10 tiles below asks nothing.
        drag(grid, 200);
        // The drag really left more than 10 of the 20 tiles below the visible area, so no request
        // should follow.
        assertTrue(grid.getFirstVisiblePosition() + grid.getChildCount() < 10);
        AppHost.settle(500);
        assertEquals(20, grid.getCount());

        // The overlay pager: page 10 of 20 is not past the threshold, page 11 is.
        tile(grid, 0).performClick();
        ViewPager pager = tag.getSupportFragmentManager().findFragmentByTag("detail").getView().findViewById(R.id.pager);
        pager.setCurrentItem(10);
        AppHost.settle(500);
        assertEquals(20, grid.getCount());
        pager.setCurrentItem(11);
        AppHost.waitFor(() -> grid.getCount() == 25);
        // An empty footer after the load means neither a loading nor an error view remains.
        assertEquals(0, ((LinearLayout) tag.findViewById(R.id.MAIN_FOOTER)).getChildCount());

        // 5 of 20 was the last page: no more requests (with the server gone, one would show the error).
        tag.onBackPressed();
        // With the server stopped, any further request would fail and show its error.
        server.stop();
        for (int i = 0; i < 4; i++) drag(grid, 350);
        pager.setCurrentItem(24);
        AppHost.settle(500);
        // No toast, and the count stays 25, so no request was made.
        assertNull(ShadowToast.getLatestToast());
        assertEquals(25, grid.getCount());
    }

    @Test
    public void aTagWithoutWallpapersShowsAnEmptyGrid() {
        ActivityWallpaperTag none = (ActivityWallpaperTag) AppHost.build(tagIntent("Nothing"));
        ViewGroup footer = none.findViewById(R.id.MAIN_FOOTER);
        // The footer empties once the load ends, and the grid is left with no items.
        AppHost.waitFor(() -> footer.getChildCount() == 0);
        assertEquals(0, grid(none).getAdapter().getCount());
    }

    // ---- full-screen viewer and overlay ----

    @Test
    public void viewerSwipesWithItsCountersSharesOpensInfoZoomsAndDeletesTheDownloadRecord() throws Exception {
        ActivityWallpaperView view = openViewer(0);
        View root = view.getWindow().getDecorView();
        ViewPager pager = view.findViewById(R.id.pager);
        // Featured position 0 opens the viewer on its first page.
        assertEquals(0, pager.getCurrentItem());
        assertEquals("42", text(root, R.id.ITEM_LIKE));

        pager.setCurrentItem(1); // Night Streets: 55 likes, 210 downloads
        assertEquals("55", text(root, R.id.ITEM_LIKE));
        assertEquals("210", text(root, R.id.ITEM_DOWNLOAD));
        // After the swipe, the activity's result carries the current position, 1.
        assertEquals(1, shadowOf(view).getResultIntent().getIntExtra(ActivityWallpaperView.PARAM_POSITION, -1));

        view.findViewById(R.id.ITEM_SHARE).performClick();
        Intent share = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text links a page named from the id and the title, with spaces turned into
        // underscores.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/wallpaper-4-Night_Streets.htm"));
        view.findViewById(R.id.ITEM_MORE_INFO).performClick();
        Intent info = shadowOf(view).getNextStartedActivity();
        assertEquals(ActivityWallpaperInfo.class.getName(), info.getComponent().getClassName());
        assertEquals(4, ((str_wallpaper) info.getSerializableExtra(ActivityWallpaperInfo.PARAM_WALLPAPER)).getId());

        assertZoomToggles(root, view.adapter, 1);

        // A downloaded wallpaper counts its download (+1) and offers delete, which drops the record.
        recordDownload(ActivityWallpaperView.mList.get(2));
        pager.setCurrentItem(2); // Purple Waves: 97 downloads
        assertEquals("98", text(root, R.id.ITEM_DOWNLOAD));
        view.findViewById(R.id.ITEM_MORE_DELETE).performClick();
        assertNull(ActivityWallpaper.database.getWallpaperDownload(ActivityWallpaperView.mList.get(2)));
        assertEquals("97", text(root, R.id.ITEM_DOWNLOAD));
        assertEquals(View.GONE, view.findViewById(R.id.ITEM_MORE_DELETE).getVisibility());
    }

    @Test
    public void overlaySwipesWithItsCountersSharesOpensInfoZoomsAndDeletesTheDownloadRecord() throws Exception {
        ActivityWallpaperTag tag = openTag("Space"); // newest first: Nebula, Red Planet (landscape), Milky Way
        GridView grid = grid(tag);
        // The third Space wallpaper gets a download record before the overlay opens.
        recordDownload((str_wallpaper) grid.getAdapter().getItem(2));
        tile(grid, 0).performClick();
        // Running the looper lets the overlay's fragment create its view before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View detail = tag.getSupportFragmentManager().findFragmentByTag("detail").getView();
        ViewPager pager = detail.findViewById(R.id.pager);
        ImagePageFragment pages = (ImagePageFragment) pager.getAdapter();

        assertZoomToggles(detail, pages, 0);
        pager.setCurrentItem(1); // landscape: starts wide, whatever the last page was
        assertEquals("21", text(detail, R.id.ITEM_LIKE));
        assertEquals("75", text(detail, R.id.ITEM_DOWNLOAD));
        assertEquals(tag.getString(R.string.arrows_w), text(detail, R.id.ITEM_WIDE_TILE));

        detail.findViewById(R.id.ITEM_SHARE).performClick();
        Intent share = shadowOf(tag).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/wallpaper-11-Red_Planet.htm"));
        detail.findViewById(R.id.ITEM_MORE_INFO).performClick();
        assertEquals(11, ((str_wallpaper) shadowOf(tag).getNextStartedActivity()
                .getSerializableExtra(ActivityWallpaperInfo.PARAM_WALLPAPER)).getId());

        pager.setCurrentItem(2); // Milky Way, downloaded: 305 + 1
        assertEquals("306", text(detail, R.id.ITEM_DOWNLOAD));
        detail.findViewById(R.id.ITEM_MORE_DELETE).performClick();
        assertNull(ActivityWallpaper.database.getWallpaperDownload((str_wallpaper) grid.getAdapter().getItem(2)));
        assertEquals("305", text(detail, R.id.ITEM_DOWNLOAD));
        assertEquals(View.GONE, detail.findViewById(R.id.ITEM_MORE_DELETE).getVisibility());
    }

    @Test
    public void viewerAndOverlayRecreatedAsOnRotationStillShowAndZoomTheirPages() {
        ActivityWallpaper main = openMain();
        tile(featured(main), 1).performClick();
        ActivityController<ActivityWallpaperView> viewer = Robolectric.buildActivity(ActivityWallpaperView.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // recreate runs the same teardown and rebuild as a rotation.
        viewer.recreate();
        assertZoomToggles(viewer.get().getWindow().getDecorView(), viewer.get().adapter, 1);

        ActivityController<ActivityWallpaperTag> tag = Robolectric.buildActivity(ActivityWallpaperTag.class, tagIntent("Space")).setup();
        AppHost.waitFor(() -> grid(tag.get()).getCount() == 3);
        tile(grid(tag.get()), 0).performClick();
        // After recreation the grid reloads, and the tile is tapped again to reopen the overlay.
        tag.recreate();
        AppHost.waitFor(() -> grid(tag.get()).getCount() == 3);
        tile(grid(tag.get()), 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View detail = tag.get().getSupportFragmentManager().findFragmentByTag("detail").getView();
        ViewPager pager = detail.findViewById(R.id.pager);
        ImagePageFragment pages = (ImagePageFragment) pager.getAdapter();
        // The first page's view must be a child of the current pager, not of a pager from before
        // recreation.
        assertSame(pager, pages.getItem(0).getView().getParent());
        assertZoomToggles(detail, pages, 0);
    }

    /** The zoom button on a portrait page: wide and back, the picture's zoom flag with it. */
    private static void assertZoomToggles(View root, ImagePageFragment pages, int position) {
        // All zoom checks run on the page at position within the given adapter.
        View zoom = root.findViewById(R.id.ITEM_WIDE_TILE);
        View image = pages.getItem(position).getView().findViewById(R.id.image);
        String narrow = root.getContext().getString(R.string.arrows_h);
        assertEquals(narrow, text(root, R.id.ITEM_WIDE_TILE));
        zoom.performClick();
        assertEquals(root.getContext().getString(R.string.arrows_w), text(root, R.id.ITEM_WIDE_TILE));
        // Zooming marks the picture's view with the tag "changet", and zooming back clears it to
        // null.
        assertEquals("changet", image.getTag());
        zoom.performClick();
        assertEquals(narrow, text(root, R.id.ITEM_WIDE_TILE));
        assertNull(image.getTag());
    }

    // ---- info screen ----

    @Test
    public void infoScreenShowsTheWallpapersDetailsAndPicture() {
        // By the id list given for openViewer, Featured position 3 is id 10.
        ActivityWallpaperView view = openViewer(3); // Milky Way
        view.findViewById(R.id.ITEM_MORE_INFO).performClick();
        ActivityWallpaperInfo info = (ActivityWallpaperInfo) AppHost.next(view);

        assertEquals("Milky Way", text(info.getWindow().getDecorView(), R.id.DEAIL_TITLE));
        assertEquals("2024-03-03 23:59:59", text(info.getWindow().getDecorView(), R.id.DEAIL_DATE));
        assertEquals("Uploaded by: fenmedor", text(info.getWindow().getDecorView(), R.id.DEAIL_USERNAME));
        assertEquals("Likes: 64", text(info.getWindow().getDecorView(), R.id.DETAIL_LIKE));
        assertEquals("Downloads: 305", text(info.getWindow().getDecorView(), R.id.DETAIL_DOWNLOAD));
        assertEquals("Tags: Space", text(info.getWindow().getDecorView(), R.id.DEAIL_TAGS));
        ImageView image = info.findViewById(R.id.DETAIL_IMAGE);
        AppHost.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        // The bitmap comes out a quarter of the picture's 1920 px height, 480 px.
        assertEquals(1920 / 4, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
    }
}
