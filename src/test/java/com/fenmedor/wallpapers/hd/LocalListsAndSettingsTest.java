/*
 * Checks the screens that work from local state: the favorites and downloads grids built from
 * ActivityWallpaper.database, and the settings lists for the download folder, cache clearing,
 * help, about and feedback. load opens a grid screen and waits until it shows either tiles or the
 * single empty-list footer, so one helper covers both the empty case and the filled case. The
 * settings test starts each target activity itself with AppHost.build and hands its result back to
 * settings through the shadow, because Robolectric records started activities but does not launch
 * them.
 */
package com.fenmedor.wallpapers.hd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmedor.wallpapers.hd.activity.ActivityDownloads;
import com.fenmedor.wallpapers.hd.activity.ActivityFavorites;
import com.fenmedor.wallpapers.hd.activity.ActivitySettings;
import com.fenmedor.wallpapers.hd.activity.ActivityWallpaper;
import com.fenmedor.wallpapers.hd.classes.str_settings;
import com.fenmedor.wallpapers.hd.classes.str_wallpaper;
import com.fenmedor.wallpapers.hd.dialog.DialogWait;
import com.fenmedor.wallpapers.hd.function.ApiServer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favorites, downloads, settings. */
@RunWith(RobolectricTestRunner.class)
public class LocalListsAndSettingsTest extends AppHost {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Opens the screen and waits until its grid page has loaded: the tiles' ids, or null for the empty footer. */
    private List<Long> load(Class<? extends Activity> screen) {
        // setup creates, starts and resumes the screen.
        Activity a = Robolectric.buildActivity(screen).setup().get();
        ViewGroup footer = a.findViewById(R.id.MAIN_FOOTER);
        GridView grid = a.findViewById(R.id.GRID_VIEW);
        String empty = app.getString(R.string.list_empty);
        // Waits for either outcome: tiles, or exactly one footer child whose title is the
        // list_empty text. Waiting on only one of them would time out in the other case.
        AppHost.waitFor(() -> grid.getAdapter().getCount() > 0 || footer.getChildCount() == 1
                && empty.equals(((TextView) footer.getChildAt(0).findViewById(R.id.FOOTER_TITLE)).getText().toString()));
        if (grid.getAdapter().getCount() == 0) return null;
        // When tiles are present, the empty footer must not show alongside them.
        assertEquals(0, footer.getChildCount());
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) ids.add(((str_wallpaper) grid.getAdapter().getItem(i)).getId());
        return ids;
    }

    @Test
    public void favoritesScreenListsLocalFavoritesOrTheEmptyFooter() {
        // No favorites exist yet, so the screen shows the empty footer.
        assertNull(load(ActivityFavorites.class));
        ApiServer api = new ApiServer();
        ActivityWallpaper.database.addWallpaperFavorites(api.getWallpaperByID(4));
        ActivityWallpaper.database.addWallpaperFavorites(api.getWallpaperByID(7));
        // The ids are compared as sets, so the order of the tiles is not checked.
        assertEquals(new HashSet<>(Arrays.asList(4L, 7L)), new HashSet<>(load(ActivityFavorites.class)));
    }

    @Test
    public void downloadsScreenListsDownloadsPruningThoseWhoseFileIsGone() throws Exception {
        assertNull(load(ActivityDownloads.class));
        ApiServer api = new ApiServer();
        str_wallpaper kept = api.getWallpaperByID(1);
        str_wallpaper gone = api.getWallpaperByID(2);
        // Both paths are in the app's files folder, but only kept's file is created.
        kept.setDownloadPath(new File(app.getFilesDir(), "1.png").getPath());
        gone.setDownloadPath(new File(app.getFilesDir(), "2.png").getPath());
        assertTrue(new File(kept.getDownloadPath()).createNewFile());
        ActivityWallpaper.database.addWallpaperDownloads(kept);
        ActivityWallpaper.database.addWallpaperDownloads(gone);

        // Only id 1 is listed, because the row for 2 has no file.
        assertEquals(Arrays.asList(1L), load(ActivityDownloads.class));
        // The pruned row stays gone even once a file of that name is back.
        assertTrue(new File(gone.getDownloadPath()).createNewFile());
        // The row for 2 is deleted from the database and not just hidden: recreating the file does
        // not bring it back.
        assertNull(ActivityWallpaper.database.getWallpaperDownload(gone));
    }

    @Test
    public void settingsChooseFolderClearCacheOpenHelpAndAboutAndMailFeedback() throws Exception {
        Activity settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        ListView list = settings.findViewById(R.id.RINGTONES_LIST);
        ListView other = settings.findViewById(R.id.SETTINGS_OTHER_LIST);

        File walls = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Walls");
        // mkdirs returns true only if it created the folder, so Walls did not exist before this
        // step.
        assertTrue(walls.mkdirs());
        // Row 0 of RINGTONES_LIST starts the folder chooser.
        list.performItemClick(null, 0, 0);
        Intent choose = shadowOf(settings).getNextStartedActivity();
        Activity chooser = AppHost.build(choose);
        ListView folders = chooser.findViewById(R.id.FOLDER_LIST);
        for (int i = 0; i < folders.getCount(); i++) {
            // The Walls row is found by name, and clicking it moves the chooser into that folder,
            // as the path label checked below shows.
            if ("Walls".equals(folders.getItemAtPosition(i))) folders.performItemClick(null, i, 0);
        }
        assertEquals(walls.getPath(), ((TextView) chooser.findViewById(R.id.FOLDER_PATH)).getText().toString());
        chooser.findViewById(R.id.FOLDER_CHOOSE).performClick();
        // The chooser's result code is handed back to settings with the intent that started it.
        // Settings then shows the path and stores it under "w_cur_path" in the "settings"
        // preferences.
        shadowOf(settings).receiveResult(choose, shadowOf(chooser).getResultCode(), null);
        assertEquals(walls.getPath(), ((str_settings) list.getItemAtPosition(0)).getSub());
        assertEquals(walls.getPath(), app.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("w_cur_path", null));

        ImageLoader loader = ImageLoader.getInstance();
        // The loader is set up here if nothing has set it up yet, so that both caches exist.
        if (!loader.isInited()) loader.init(ImageLoaderConfiguration.createDefault(app));
        // One entry goes into each cache, so that clearing can be seen in both.
        loader.getDiskCache().save("http://cached.example/a.png", new ByteArrayInputStream(new byte[]{1, 2, 3}), null);
        loader.getMemoryCache().put("a", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        assertTrue(loader.getDiskCache().get("http://cached.example/a.png").exists());
        // Row 1 clears the caches while a DialogWait is showing. Once the dialog hides, both
        // entries are gone.
        list.performItemClick(null, 1, 0);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof DialogWait && wait.isShowing());
        AppHost.waitFor(() -> !wait.isShowing());
        assertFalse(loader.getDiskCache().get("http://cached.example/a.png").exists());
        assertNull(loader.getMemoryCache().get("a"));

        // Rows 0 and 2 of the other list each open a page whose title and WebView address are
        // checked.
        for (int[] row : new int[][]{{0, R.string.settings_other_help}, {2, R.string.settings_other_about}}) {
            other.performItemClick(null, row[0], 0);
            Intent open = shadowOf(settings).getNextStartedActivity();
            Activity page = AppHost.build(open);
            assertEquals(app.getString(row[1]), page.getTitle().toString());
            String url = shadowOf((WebView) page.findViewById(R.id.WEB_VIEW)).getLastLoadedUrl();
            assertTrue(url.endsWith(row[0] == 0 ? "/help.html" : "/about.html"));
        }

        // Row 1 sends feedback as a chooser that wraps an ACTION_SENDTO mailto intent.
        other.performItemClick(null, 1, 0);
        Intent chooserIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooserIntent.getAction());
        Intent mail = chooserIntent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getData().getSchemeSpecificPart().startsWith("support@"));
    }
}
