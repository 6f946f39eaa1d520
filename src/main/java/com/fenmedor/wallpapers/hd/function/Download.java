package com.fenmedor.wallpapers.hd.function;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.fenmedor.wallpapers.hd.R;
import com.fenmedor.wallpapers.hd.classes.Const;
import com.fenmedor.wallpapers.hd.classes.str_wallpaper;
import com.fenmedor.wallpapers.hd.dialog.DialogDownload;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Saves one wallpaper's full picture into the wallpapers folder. downloadWallpaper blocks, so it
 * runs on a worker thread; cancelDownload is called from the UI thread while it runs.
 */
public class Download {

    private Context context;
    /**
     * Set by cancelDownload on the UI thread and read by the download loop on the worker thread.
     */
    private volatile boolean cancelled = false;

    public Download(Context context) {
        this.context = context;
    }

    /**
     * A folder named after the app under the public Pictures folder, used when no folder was
     * chosen in the settings.
     */
    public String getStoragePathDefaultWallpapers() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + context.getString(R.string.app_name);
    }

    /**
     * Stops a running download after its current chunk; downloadWallpaper then removes the
     * partial file.
     */
    public void cancelDownload() {
        cancelled = true;
    }

    /**
     * Fetches the picture through the server's download script (which counts the download) into
     * the folder saved under Const.WALLPAPERS_CURRENT_PATH, or the default one, as
     * "id.extension" (the extension of the wallpaper's file name, ".jpg" when it has none).
     * Returns the wallpaper with its download path set; null on a failure; after cancelDownload
     * the wallpaper with a null download path. The dialog is closed in every case.
     */
    public str_wallpaper downloadWallpaper(str_wallpaper wallpaper, Context context, DialogDownload dialog) {
        SharedPreferences sp = context.getSharedPreferences(Const.SETTINGS_FILE, Context.MODE_PRIVATE);
        File folder = new File(sp.getString(Const.WALLPAPERS_CURRENT_PATH, getStoragePathDefaultWallpapers()));
        if (!folder.exists()) folder.mkdirs();
        File file = new File(folder, getFileName(wallpaper));

        boolean failed = false;
        HttpURLConnection connection = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            connection = HttpRequest.open(ApiServer.base_url + ApiServer.wallpaper_download + "?id=" + wallpaper.getId());
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + connection.getURL());
            }

            // -1 when the server sends no length.
            int total = connection.getContentLength();
            input = connection.getInputStream();
            output = new FileOutputStream(file);

            byte[] buffer = new byte[8192];
            int done = 0;
            int count;
            while (!cancelled && (count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
                done += count;
                dialog.updateProgress(done, total);
            }
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
        } finally {
            close(input);
            close(output);
            if (connection != null) connection.disconnect();
        }

        // The cancel button has already dismissed the dialog; closing again does nothing.
        dialog.downloadComplete();

        if (cancelled) {
            file.delete();
            wallpaper.setDownloadPath(null);
            return wallpaper;
        }
        if (failed) {
            file.delete();
            return null;
        }
        wallpaper.setDownloadPath(file.getAbsolutePath());
        return wallpaper;
    }

    /**
     * The wallpaper id plus the extension of its file name, e.g. 42 and "sunset.png" give
     * "42.png".
     */
    private String getFileName(str_wallpaper wallpaper) {
        String name = wallpaper.getWallpaper();
        String extension = ".jpg";
        if (name != null) {
            int slash = name.lastIndexOf('/');
            int dot = name.lastIndexOf('.');
            if (dot > slash) extension = name.substring(dot);
        }
        return wallpaper.getId() + extension;
    }

    private void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
