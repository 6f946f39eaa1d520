/*
 * Drives the like, download and set-as flows through real screens and checks each result in up to
 * three places: the label on the tile or viewer, the favorites or downloads rows in
 * ActivityWallpaper.database, and the counts a fresh ApiServer reads back from the server. The
 * screen openers and readers come from TagAndViewerTest, and the running server and waiting
 * helpers come from AppHost. setUp points the app's download folder at a new temporary folder and
 * clears the recorded wallpaper, so no file or picture carries over between tests. Failure, cancel
 * and leave-the-screen cases are produced by stopping the server or by pointing ApiServer.base_url
 * at a server the test holds.
 */
package com.fenmedor.wallpapers.hd;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.fenmedor.wallpapers.hd.activity.ActivityDownloads;
import com.fenmedor.wallpapers.hd.activity.ActivityFavorites;
import com.fenmedor.wallpapers.hd.activity.ActivityProfileView;
import com.fenmedor.wallpapers.hd.activity.ActivityWallpaper;
import com.fenmedor.wallpapers.hd.activity.ActivityWallpaperTag;
import com.fenmedor.wallpapers.hd.activity.ActivityWallpaperView;
import com.fenmedor.wallpapers.hd.classes.Const;
import com.fenmedor.wallpapers.hd.classes.str_wallpaper;
import com.fenmedor.wallpapers.hd.dialog.DialogDownload;
import com.fenmedor.wallpapers.hd.dialog.DialogQuestion;
import com.fenmedor.wallpapers.hd.function.ApiServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.fenmedor.wallpapers.hd.TagAndViewerTest.featured;
import static com.fenmedor.wallpapers.hd.TagAndViewerTest.grid;
import static com.fenmedor.wallpapers.hd.TagAndViewerTest.openMain;
import static com.fenmedor.wallpapers.hd.TagAndViewerTest.openTag;
import static com.fenmedor.wallpapers.hd.TagAndViewerTest.openViewer;
import static com.fenmedor.wallpapers.hd.TagAndViewerTest.text;
import static com.fenmedor.wallpapers.hd.TagAndViewerTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Like and unlike; download and set-as. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LikeAndDownloadTest.ShadowWallpaper.class)
public class LikeAndDownloadTest extends AppHost {

    /** Robolectric's own WallpaperManager shadow can't load on SDK 35 here; this one records the set picture. */
    @Implements(WallpaperManager.class)
    public static class ShadowWallpaper {
        /**
         * The last bitmap passed to WallpaperManager.setBitmap. It is static so the test can read
         * it without reaching the manager instance the app used, and setUp sets it back to null
         * before each test.
         */
        static Bitmap set;

        /**
         * Replaces the real setBitmap and only records the picture, so set-as can be checked
         * without touching a wallpaper.
         */
        @Implementation
        protected void setBitmap(Bitmap bitmap) {
            set = bitmap;
        }
    }

    /**
     * JUnit creates this folder for each test and deletes it after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File folder;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Downloads are expected here as "<server id>.png", for example 1.png for Green Valley in
        // the grid test.
        folder = tmp.newFolder("chosen");
        // commit writes the path synchronously, so the path is already stored when the first
        // screen reads it.
        app.getSharedPreferences(Const.SETTINGS_FILE, Context.MODE_PRIVATE).edit()
                .putString(Const.WALLPAPERS_CURRENT_PATH, folder.getPath()).commit();
        ShadowWallpaper.set = null;
    }

    /**
     * Asks the server again, so the counts are what the server now holds and not the copy the
     * screen loaded.
     */
    private static str_wallpaper byId(long id) {
        return new ApiServer().getWallpaperByID(id);
    }

    /**
     * A non-null favorites row means the wallpaper counts as liked on this device.
     */
    private static boolean favorite(str_wallpaper w) {
        return ActivityWallpaper.database.getWallpaperFavorite(w) != null;
    }

    /**
     * The shown-dialogs list keeps every dialog ever shown, so the isShowing check skips those
     * already dismissed. Returns null when no dialog of that type is showing.
     */
    private static Dialog shown(Class<? extends Dialog> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) return dialog;
        }
        return null;
    }

    // ---- like and unlike ----

    @Test
    public void likeFromATileIsCountedByTheServerAndALikedTileUnlikes() {
        ActivityWallpaper main = openMain();
        GridView grid = featured(main);
        str_wallpaper green = (str_wallpaper) grid.getAdapter().getItem(0); // Green Valley, 42 likes

        // The like goes through the server, so the test waits for the label to change from 42 to
        // 43 before it checks the favorite and the server count.
        tile(grid, 0).findViewById(R.id.ITEM_LIKE).performClick();
        AppHost.waitFor(() -> "43".equals(text(tile(grid, 0), R.id.ITEM_LIKE)));
        assertTrue(favorite(green));
        assertEquals("43", byId(1).getLikes_count());

        // A second tap on a tile that is now liked unlikes it: the label, the server count and the
        // favorites row all go back.
        tile(grid, 0).findViewById(R.id.ITEM_LIKE).performClick();
        AppHost.waitFor(() -> "42".equals(text(tile(grid, 0), R.id.ITEM_LIKE)));
        assertFalse(favorite(green));
        assertEquals("42", byId(1).getLikes_count());
    }

    @Test
    public void likesFromTheViewerAndTheOverlayShowPlusOne() {
        // Position 1 in ActivityWallpaperView.mList has server id 4, which byId(4) below reads.
        ActivityWallpaperView view = openViewer(1); // Night Streets, 55 likes
        view.findViewById(R.id.ITEM_LIKE).performClick();
        AppHost.waitFor(() -> "56".equals(text(view.getWindow().getDecorView(), R.id.ITEM_LIKE)));
        assertTrue(favorite(ActivityWallpaperView.mList.get(1)));
        assertEquals("56", byId(4).getLikes_count());
        // The viewer sets a result whose PARAM_POSITION is the page that was liked, 1 here.
        assertEquals(1, shadowOf(view).getResultIntent().getIntExtra(ActivityWallpaperView.PARAM_POSITION, -1));

        ActivityWallpaperTag tag = openTag("Abstract"); // Lime Shapes, Pink Gradient (12 likes), Purple Waves
        // Tapping tile 1 (Pink Gradient, server id 8) opens the fragment tagged "detail" on the
        // tag screen, and its like takes 12 to 13.
        tile(grid(tag), 1).performClick();
        View detail = tag.getSupportFragmentManager().findFragmentByTag("detail").getView();
        detail.findViewById(R.id.ITEM_LIKE).performClick();
        AppHost.waitFor(() -> "13".equals(text(detail, R.id.ITEM_LIKE)));
        assertTrue(favorite((str_wallpaper) grid(tag).getAdapter().getItem(1)));
        assertEquals("13", byId(8).getLikes_count());
    }

    @Test
    public void aRefusedLikeOrTheServerDownShowsTheErrorAndLeavesFavorites() {
        // This device liked Nebula before (its favorites since cleared): the server refuses a second like.
        ActivityWallpaperView view = openViewer(4);
        str_wallpaper nebula = ActivityWallpaperView.mList.get(4);
        // The test likes Nebula (id 12) once itself with this device's context, so the server has
        // already counted this device and refuses the like the app sends next.
        assertTrue(new ApiServer().setWallpaperLike(12, true, app).isResponse());
        view.findViewById(R.id.ITEM_LIKE).performClick();
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(favorite(nebula));
        // 6 is the count after the test's own like. The refused tap adds nothing, and the viewer
        // keeps the 5 it loaded with.
        assertEquals("6", byId(12).getLikes_count());
        assertEquals("5", text(view.getWindow().getDecorView(), R.id.ITEM_LIKE));

        // A liked tile with the server down: the unlike fails, the favorite stays.
        ActivityWallpaperTag tag = openTag("City");
        str_wallpaper first = (str_wallpaper) grid(tag).getAdapter().getItem(0);
        // Adding the tile to favorites directly makes its like button act as an unlike.
        ActivityWallpaper.database.addWallpaperFavorites(first);
        ShadowToast.reset();
        // The server is stopped before the tap, so the unlike request fails and the favorite must
        // stay.
        server.stop();
        tile(grid(tag), 0).findViewById(R.id.ITEM_LIKE).performClick();
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(favorite(first));
    }

    // ---- download and set-as ----

    @Test
    public void gridDownloadAskedBeforeThePermissionGoesOnOnceGranted() {
        ActivityWallpaper main = openMain();
        GridView grid = featured(main);
        str_wallpaper green = (str_wallpaper) grid.getAdapter().getItem(0); // 130 downloads

        tile(grid, 0).findViewById(R.id.ITEM_DOWNLOAD).performClick();
        // The download waits for the storage permission, so no progress dialog may show before
        // grant is called.
        AppHost.settle(200);
        assertNull(shown(DialogDownload.class));
        grant(main, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertNotNull(shown(DialogDownload.class));

        AppHost.waitFor(() -> ActivityWallpaper.database.getWallpaperDownload(green) != null);
        // The saved file is named by the server id inside the chosen folder, and the database row
        // stores that exact path.
        File saved = new File(folder, "1.png");
        assertEquals(saved.getPath(), ActivityWallpaper.database.getWallpaperDownload(green).getDownloadPath());
        assertTrue(saved.length() > 0);
        // After the progress dialog closes, both the server count and the tile label have gone
        // from 130 to 131.
        AppHost.waitFor(() -> shown(DialogDownload.class) == null);
        assertEquals("131", byId(1).getDownload_count());
        assertEquals("131", text(tile(grid, 0), R.id.ITEM_DOWNLOAD));
    }

    @Test
    public void aDownloadedWallpaperOpensSetAsWhichSetsIt() {
        // Position 2 in the viewer list is server id 7, so the file is expected as 7.png.
        ActivityWallpaperView view = openViewer(2); // Purple Waves, 97 downloads
        View root = view.getWindow().getDecorView();
        view.findViewById(R.id.ITEM_DOWNLOAD).performClick();
        AppHost.settle(200);
        grant(view, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost.waitFor(() -> "98".equals(text(root, R.id.ITEM_DOWNLOAD)));
        assertTrue(new File(folder, "7.png").exists());
        // The delete item only becomes visible once the wallpaper is recorded as downloaded.
        assertEquals(View.VISIBLE, view.findViewById(R.id.ITEM_MORE_DELETE).getVisibility());

        // Tapping download on a wallpaper that is already downloaded asks the set-as question and
        // does not download again.
        view.findViewById(R.id.ITEM_DOWNLOAD).performClick();
        AppHost.settle(200);
        Dialog setAs = shown(DialogQuestion.class);
        assertEquals(app.getString(R.string.set_as_question), text(setAs.getWindow().getDecorView(), R.id.DIALOG_TEXT));
        setAs.findViewById(R.id.DIALOG_OK).performClick();
        // The bitmap that WallpaperManager received is expected to be 1920 pixels high.
        assertEquals(1920, ShadowWallpaper.set.getHeight());
        assertEquals(app.getString(R.string.set_as_done), ShadowToast.getTextOfLatestToast());
        assertEquals("98", byId(7).getDownload_count()); // set-as downloads nothing more
    }

    @Test
    public void aViewerDownloadOnAPageSwipedToCountsOnThatPage() {
        // The permission is granted up front, so the tap downloads straight away without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityWallpaperView view = openViewer(0);
        ((ViewPager) view.findViewById(R.id.pager)).setCurrentItem(3); // Milky Way, 305 downloads
        // The download counts on the page swiped to, page 3 (305 to 306), not on the page the
        // viewer opened at.
        view.findViewById(R.id.ITEM_DOWNLOAD).performClick();
        AppHost.waitFor(() -> ActivityWallpaper.database.getWallpaperDownload(ActivityWallpaperView.mList.get(3)) != null);
        // The extra settle gives the label and the delete item time to update after the row
        // appears.
        AppHost.settle(300);
        assertEquals("306", text(view.getWindow().getDecorView(), R.id.ITEM_DOWNLOAD));
        assertEquals(View.VISIBLE, view.findViewById(R.id.ITEM_MORE_DELETE).getVisibility());
    }

    /**
     * Taps the download of the screen's first tile, grants the storage permission it asks for, and
     * leaves the screen while the download is held on a slow connection; then lets it end.
     */
    private void downloadThenLeave(ActivityController<? extends android.app.Activity> screen, GridView grid) throws Exception {
        // The grid must have loaded before item 0 can be read.
        AppHost.waitFor(() -> grid.getAdapter().getCount() > 0);
        str_wallpaper first = (str_wallpaper) grid.getAdapter().getItem(0);
        // With a download row present, the tap would open set-as instead of starting a download,
        // as aDownloadedWallpaperOpensSetAsWhichSetsIt shows.
        ActivityWallpaper.database.removeWallpaperDownloads(first); // as the viewer's delete drops it
        CountDownLatch letGo = new CountDownLatch(1);
        // The download requests go to this server, which AppHost.holding builds around letGo.
        // Until the test counts letGo down, the download cannot end.
        HttpServer slow = AppHost.holding(letGo, "picture", new CopyOnWriteArrayList<>());
        ApiServer.base_url = AppHost.url(slow);
        try {
            // Denying first makes every screen take the ask-then-grant path, even if an earlier
            // step granted the permission.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            tile(grid, 0).findViewById(R.id.ITEM_DOWNLOAD).performClick();
            AppHost.settle(100);
            grant(screen.get(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            AppHost.waitFor(() -> shown(DialogDownload.class) != null);
            // The screen is destroyed while the progress dialog is showing and the download is
            // held. Only then is the download let go, and it must still record its row.
            screen.pause().stop().destroy();
            letGo.countDown();
            AppHost.waitFor(() -> ActivityWallpaper.database.getWallpaperDownload(first) != null);
            AppHost.settle(300);
        } finally {
            // Counting down again in finally frees the held server thread if an assertion failed.
            // A further countDown on a latch already at zero does nothing.
            letGo.countDown();
            slow.stop(0);
            // Restores the base URL of the inherited server, so the next screen in the test talks
            // to it again.
            ApiServer.base_url = server.baseUrl();
        }
    }

    @Test
    public void eachGridsDownloadGoesOnOnceGrantedAndEndsWellAfterTheScreenIsLeft() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions that reach no handler on any thread, so a crash after a screen is
        // gone fails the final assertion instead of passing unseen.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ActivityController<ActivityWallpaper> main = Robolectric.buildActivity(ActivityWallpaper.class).setup();
            downloadThenLeave(main, featured(main.get()));

            // The favorites grid needs at least one item to tap.
            ActivityWallpaper.database.addWallpaperFavorites(byId(4));
            ActivityController<ActivityFavorites> favorites = Robolectric.buildActivity(ActivityFavorites.class).setup();
            downloadThenLeave(favorites, grid(favorites.get()));

            str_wallpaper saved = byId(7);
            // The downloads screen drops rows whose file is missing, so a real file is created for
            // id 7 before its row is added.
            saved.setDownloadPath(tmp.newFile("7.png").getPath());
            ActivityWallpaper.database.addWallpaperDownloads(saved);
            ActivityController<ActivityDownloads> downloads = Robolectric.buildActivity(ActivityDownloads.class).setup();
            downloadThenLeave(downloads, grid(downloads.get()));

            // The profile grid is opened after signing in through AppHost.signInAsUploader.
            AppHost.signInAsUploader();
            ActivityController<ActivityProfileView> profile = Robolectric.buildActivity(ActivityProfileView.class).setup();
            downloadThenLeave(profile, grid(profile.get()));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing with an empty list prints any collected crashes in the failure message.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void aFailedDownloadShowsTheErrorAndRecordsNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityWallpaperTag tag = openTag("Nature");
        str_wallpaper first = (str_wallpaper) grid(tag).getAdapter().getItem(0);
        // The server is stopped after the grid has loaded, so only the download request fails.
        server.stop();
        tile(grid(tag), 0).findViewById(R.id.ITEM_DOWNLOAD).performClick();
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
        assertNull(ActivityWallpaper.database.getWallpaperDownload(first));
        // An empty folder shows that no part file was left behind.
        assertEquals(0, folder.list().length);
        AppHost.waitFor(() -> shown(DialogDownload.class) == null);
    }

    @Test
    public void aCancelledDownloadRecordsNothingAndRemovesThePartFile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityWallpaperTag tag = openTag("Space");
        str_wallpaper nebula = (str_wallpaper) grid(tag).getAdapter().getItem(0);
        tile(grid(tag), 0).performClick();
        View detail = tag.getSupportFragmentManager().findFragmentByTag("detail").getView();

        // A slow connection: 10 KB of the picture's 100 KB, then nothing until the test lets go.
        CountDownLatch letGo = new CountDownLatch(1);
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            // The server declares 102400 bytes but sends only 10240 and then waits, so the app's
            // progress is 10240 / 102400 = 10%.
            exchange.sendResponseHeaders(200, 102400);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[10240]);
            out.flush();
            try {
                // The 15-second limit ends the handler even if the test never counts letGo down.
                letGo.await(15, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            // Closing the exchange ends the response short of its declared length.
            exchange.close();
        });
        slow.start();
        ApiServer.base_url = AppHost.url(slow);
        try {
            detail.findViewById(R.id.ITEM_DOWNLOAD).performClick();
            File part = new File(folder, "12.png");
            // 12.png reaching 10240 bytes shows that the first chunk has been written to the part
            // file.
            AppHost.waitFor(() -> part.length() == 10240);
            Dialog progress = shown(DialogDownload.class);
            AppHost.waitFor(() -> "10%".equals(text(progress.getWindow().getDecorView(), R.id.DIALOG_PROGRESS_PERCENT)));

            // Cancel hides the dialog at once, before the held server is let go.
            progress.findViewById(R.id.DIALOG_CANCEL).performClick();
            assertFalse(progress.isShowing());
            letGo.countDown();
            // After the release, the part file must be deleted, no row recorded and no error toast
            // shown.
            AppHost.waitFor(() -> !part.exists());
            AppHost.settle(300);
            assertNull(ActivityWallpaper.database.getWallpaperDownload(nebula));
            assertNull(ShadowToast.getLatestToast());
        } finally {
            letGo.countDown();
            slow.stop(0);
        }
    }
}
