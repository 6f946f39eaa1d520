/*
 * Drives the wallpaper upload flow under Robolectric with native graphics. The first test seeds a
 * media store with photos, opens the picker from the profile header, uploads the picked photo
 * through the upload screen and expects it back in the profile grid. The second points the app at
 * a local HTTP server that answers upload.php with each failure code in turn and checks the toast
 * for each. Photos reach the app only through the MediaStoreRows provider, so photo() must run
 * after that provider is registered. Results are passed back by hand: each finished screen's
 * result code is handed to the screen that started it with receiveResult.
 */
package com.fenmedor.wallpapers.hd;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.fenmedor.wallpapers.hd.activity.ActivityProfileView;
import com.fenmedor.wallpapers.hd.activity.ActivityWallpaperUpload;
import com.fenmedor.wallpapers.hd.classes.str_wallpaper;
import com.fenmedor.wallpapers.hd.function.ApiServer;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo picker, the upload screen and its result codes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest extends AppHost {

    /**
     * The application context both tests use for preferences, string resources and the content
     * resolver.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The device's media store: image rows in SQLite, answering the app's query as Android's does. */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * The database is static, so every provider instance in the JVM shares it and it outlives
         * a single test.
         */
        static final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // Dropping the table first means each registration starts with no rows; without it a
            // second onCreate would fail on CREATE TABLE for a table that already exists.
            db.execSQL("DROP TABLE IF EXISTS images");
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, width INTEGER, height INTEGER,"
                    + " date_added INTEGER, description TEXT, title TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The uri is ignored, so every query hits the images table. The app's projection,
            // selection and sort order go straight to SQLite, so any column the app names must
            // exist in the table above.
            return db.query("images", columns, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // db.insert returns the new row id (-1 on failure), which is appended to the given
            // uri; the first photo gives EXTERNAL_CONTENT_URI/1.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // delete and update change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A photo on the device: its file (when color is not 0) and its media store row. */
    private String photo(String folder, int width, int height, int color, long date) throws Exception {
        // The file is named by its date, so two photos with one date in one folder share a path.
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/" + folder + "/" + date + ".png");
        // With color 0 no file is written, but the row still points at the path. The first test
        // still expects the landscape photo, which has no file, in the picker's list.
        if (color != 0) {
            file.getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("width", width);
        row.put("height", height);
        row.put("date_added", date);
        row.put("title", "photo " + date);
        // This insert reaches MediaStoreRows only after setupContentProvider has registered it
        // under the authority "media", which EXTERNAL_CONTENT_URI uses.
        app.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file.getPath();
    }

    /**
     * Gives each adapter item's download path (to compare with photo paths) or its title. Every
     * item must be a str_wallpaper, or the cast throws.
     */
    private static List<String> listed(GridView grid, boolean paths) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            str_wallpaper w = (str_wallpaper) grid.getAdapter().getItem(i);
            list.add(paths ? w.getDownloadPath() : w.getTitle());
        }
        return list;
    }

    private static boolean showsPhoto(ImageView view, int color) {
        Drawable d = view.getDrawable();
        if (!(d instanceof BitmapDrawable)) return false;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // True only for a 9:16 portrait bitmap whose centre pixel has exactly this colour. For a
        // 1080x1920 bitmap, 1920*9 = 17280 = 1080*16; a 1920x1080 bitmap fails the check.
        return b.getHeight() * 9 == b.getWidth() * 16 && b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == color;
    }

    @Test
    public void pickedPhotoIsPreviewedUploadedAndListedOnTheProfile() throws Exception {
        // Registered before any photo() call, so the inserts below land in its table.
        Robolectric.setupContentProvider(MediaStoreRows.class, "media");
        // Dates 400 down to 100. Only the two Camera photos, 1080x1920 and 1920x1080, are expected
        // in the picker, newest first; the square one and the Screenshots one are expected to be
        // left out.
        String portrait = photo("Camera", 1080, 1920, Color.RED, 400);
        String landscape = photo("Camera", 1920, 1080, 0, 300);
        photo("Camera", 1080, 1080, 0, 200);
        photo("Screenshots", 1080, 1920, 0, 100);

        ApiServer api = new ApiServer();
        // Stores the user returned by a real login, with the password beside it, under the keys
        // this test gives the app.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("us_profile", new Gson().toJson(api.login("uploader@mail.example", "uploader1").getUser()))
                .putString("us_password", "uploader1").commit();

        Activity profile = Robolectric.buildActivity(ActivityProfileView.class).setup().get();
        ((ViewGroup) profile.findViewById(R.id.MAIN_HEADER)).getChildAt(0).performClick();
        // The intent that started the picker is kept so the picker's result can be delivered back
        // to the profile under it.
        Intent pick = shadowOf(profile).getNextStartedActivity();
        Activity picker = AppHost.build(pick);
        // The picker asks for the device's photos; the user grants it, and the first page loads.
        AppHost.grant(picker, Manifest.permission.READ_EXTERNAL_STORAGE);
        GridView photos = picker.findViewById(R.id.GRID_VIEW);
        // Checked before the wait below, while the first page is still loading.
        AppHost.assertListsKeptWhileTheLooperWaits(photos);
        AppHost.waitFor(() -> photos.getAdapter().getCount() > 0);
        // Exact contents and order: the newer portrait (date 400) first, then the landscape (date
        // 300).
        assertEquals(Arrays.asList(portrait, landscape), listed(photos, true));

        // getView with no view to reuse builds a fresh row for the first item, the red portrait.
        // Clicking that row is expected to start the upload screen.
        photos.getAdapter().getView(0, null, photos).performClick();
        Intent open = shadowOf(picker).getNextStartedActivity();
        Activity upload = AppHost.build(open);
        ImageView preview = upload.findViewById(R.id.WALLPAPER_UPLOAD_IMAGE);
        Spinner tags = upload.findViewById(R.id.WALLPAPER_UPLOAD_TAGS);
        // Both the tag list and the decoded preview may arrive after the screen opens, so the test
        // waits for both: four tags and a red portrait preview.
        AppHost.waitFor(() -> tags.getCount() == 4 && showsPhoto(preview, Color.RED));

        // Index 3 is the tag the profile later reports as "Space".
        tags.setSelection(3);
        ((EditText) upload.findViewById(R.id.WALLPAPER_UPLOAD_TITLE)).setText("Red sky");
        upload.findViewById(R.id.WALLPAPER_UPLOAD).performClick();
        // The dialog is fetched right after the click, so it must already be showing by then.
        ProgressBar progress = ShadowDialog.getLatestDialog().findViewById(R.id.DIALOG_PROGRESS);
        // Success means the upload screen finishes and its progress bar reached 100.
        AppHost.waitFor(() -> upload.isFinishing() && progress.getProgress() == 100);
        assertEquals(app.getString(R.string.complete_upload), ShadowToast.getTextOfLatestToast());

        // The upload screen's result code goes to the picker, which should then finish; the
        // picker's own code then goes to the profile.
        shadowOf(picker).receiveResult(open, shadowOf(upload).getResultCode(), null);
        assertTrue(picker.isFinishing());
        shadowOf(profile).receiveResult(pick, shadowOf(picker).getResultCode(), null);
        GridView mine = profile.findViewById(R.id.GRID_VIEW);
        AppHost.waitFor(() -> listed(mine, false).contains("Red sky"));
        // Item 0 is taken to be the new upload, dated now and so ahead of older wallpapers.
        assertEquals("Space", ((str_wallpaper) mine.getAdapter().getItem(0)).getTags());
    }

    @Test
    public void eachUploadCodeShowsItsMessage() throws Exception {
        // A one-element array, so the handler lambda reads the value the loop below changes; a
        // plain local would have to be effectively final.
        int[] code = {0};
        // Port 0 asks for any free port; backlog 0 leaves the system default.
        HttpServer answers = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        answers.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            // upload.php gets a failure with the current code. Every other path, such as the tag
            // list, gets the single tag "Nature", which is why the spinner is waited on for
            // exactly one entry.
            byte[] body = (exchange.getRequestURI().getPath().endsWith("upload.php")
                    ? "{\"response\":false,\"code\":" + code[0] + "}" : "[{\"name\":\"Nature\"}]").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        answers.start();
        AppHost.pointAt(AppHost.url(answers));
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("us_profile", "{\"id\":1,\"username\":\"fenmedor\"}").putString("us_password", "uploader1").commit();
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The last argument is the path of the 20x20 picture. This server never looks at the
        // picture, so only the code decides the answer.
        str_wallpaper photo = new str_wallpaper(1, "", "", -1000, "", "", "", "-1000", "-1000", "", 20, 20, "", "", file.getPath());
        Activity upload = AppHost.build(new Intent(app, ActivityWallpaperUpload.class).putExtra("path", photo));
        Spinner tags = upload.findViewById(R.id.WALLPAPER_UPLOAD_TAGS);
        AppHost.waitFor(() -> tags.getCount() == 1);
        ((EditText) upload.findViewById(R.id.WALLPAPER_UPLOAD_TITLE)).setText("Title");
        // messages[i] pairs with code i + 1: 1 no file, 2 file size, 3 auth, 4 failed.
        int[] messages = {R.string.error_upload_no_file, R.string.error_upload_file_size, R.string.error_upload_auth, R.string.error_upload_failed};
        try {
            // code[0] is set before each click, so each request the server answers sees the
            // current code.
            for (code[0] = 1; code[0] <= 4; code[0]++) {
                String message = app.getString(messages[code[0] - 1]);
                upload.findViewById(R.id.WALLPAPER_UPLOAD).performClick();
                AppHost.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
                // A failed upload leaves the screen open, so the same screen is clicked again with
                // the next code.
                assertFalse(upload.isFinishing());
            }
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            answers.stop(0);
        }
    }
}
