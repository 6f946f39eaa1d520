/*
 * Stores favorite and downloaded wallpapers in a local SQLite file with two tables that share
 * nearly all their columns. createDataBase must run before the other methods. It probes the file
 * by path; when the file is missing, it lets the helper create it and then builds both tables by
 * hand in cr_db, because onCreate is empty. The add, remove and get methods then use the helper's
 * own connection, mapping each str_wallpaper to a row keyed by its id stored as text. Reads of
 * downloads also delete rows whose saved file no longer exists on disk.
 */
package com.fenmedor.wallpapers.hd.function;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenmedor.wallpapers.hd.classes.str_wallpaper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Database extends SQLiteOpenHelper {

    /**
     * File name under DB_PATH, passed both to the helper's constructor and to the direct
     * openDatabase calls so that both reach the same file.
     */
    private static String DB_NAME = "mobogem.sqlite";
    /**
     * Schema version written by cr_db; createDataBase runs cr_db again when the stored version is
     * lower than this.
     */
    private static int DB_VERSION = 1;
    /**
     * Connection opened directly by path, separate from the one the helper manages; openDataBase
     * and cr_db replace it, and close shuts it before the helper's own.
     */
    private SQLiteDatabase sqLiteDatabase;

    /**
     * Set in the constructor to the app's data directory plus databases/, the folder where
     * SQLiteOpenHelper keeps its files by default.
     */
    private String DB_PATH;

    /**
     * The download table holds the same columns as the favorites table, plus W_DOWNLOAD_TIME and
     * W_DOWNLOAD_PATH.
     */
    private final String DATA_BASE_FAVORITE_WALLPAPERS = "db_fav_wallpapers";
    private final String DATA_BASE_DOWNLOAD_WALLPAPERS = "db_dwnld_wallpapers";
    /**
     * N_ID is the autoincrement row key. W_ID holds the wallpaper's own id as text; all lookups
     * and deletes match on it, and no uniqueness is enforced on it.
     */
    private final String N_ID = "N_ID";
    private final String W_ID = "W_ID";
    private final String W_TITLE = "w_title";
    private final String W_USER_NAME = "w_username";
    private final String W_USER_ID = "w_user_id";

    private final String W_WALLPAPER = "w_wallpaper";
    private final String W_THUMBNAIL = "w_thumbnail";
    private final String W_THUMBNAIL_LOW = "w_thumbnail_low";

    private final String W_DOWNLOAD_COUNT = "w_download_count";
    private final String W_LIKE_COUNT = "w_likes_count";
    private final String W_ORIGINAL_SRC = "w_original_src";

    private final String W_WIDTH = "w_width";
    private final String W_HEIGHT = "w_height";
    private final String W_DATE_ADDED = "w_date_added";
    /**
     * Epoch seconds when the row was inserted; orders favorites newest first.
     */
    private final String W_LIKE_ADDED = "w_like_added";
    private final String W_TAGS = "w_tags";

    /**
     * Epoch seconds of the insert, used to order download rows; W_DOWNLOAD_PATH is the local file
     * whose existence every read checks.
     */
    private final String W_DOWNLOAD_TIME = "w_download_time";
    private final String W_DOWNLOAD_PATH = "w_download_path";

    public Database(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
    }

    /**
     * Does nothing, so a file the helper creates starts with no tables; cr_db builds them
     * afterwards.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Does nothing; createDataBase handles versions by comparing getVersion with DB_VERSION.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns true when cr_db ran. An existing file is opened read-only just to read its stored
     * version. A missing file, or one whose version is below DB_VERSION, goes to cr_db. Example:
     * on a fresh install no file exists, so checkDataBase returns false, cr_db builds the tables
     * and the method returns true.
     */
    public boolean createDataBase() {
        boolean dbExist = checkDataBase();
        boolean dbCreate = false;
        if (dbExist) {
            openDataBase();
            int version = sqLiteDatabase.getVersion();
            if (version < DB_VERSION) {
                dbCreate = true;
                cr_db();
            }
        } else {
            dbCreate = true;
            cr_db();
        }
        return dbCreate;
    }

    /**
     * getReadableDatabase comes first so the helper creates the file on disk; only then can
     * openWriteDataBase open it by path. The CREATE TABLE statements have no IF NOT EXISTS, so
     * they expect these tables to be absent, and execSQL throws otherwise. The final close shuts
     * both connections, and the helper reopens its own on the next add or get.
     */
    private void cr_db() {
        this.getReadableDatabase();
        openWriteDataBase();


        String CREATE_TABLE_FAVORITE_WALLPAPERS = "CREATE TABLE " + DATA_BASE_FAVORITE_WALLPAPERS + " ( " + N_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + W_ID + " TEXT, " +
                W_TITLE + " TEXT, " + W_USER_NAME + " TEXT, " + W_USER_ID + " TEXT, " +
                W_WALLPAPER + " TEXT, " + W_THUMBNAIL + " TEXT, " + W_THUMBNAIL_LOW + " TEXT, " +
                W_DOWNLOAD_COUNT + " TEXT, " + W_LIKE_COUNT + " TEXT, " + W_ORIGINAL_SRC + " TEXT, " +
                W_WIDTH + " INTEGER, " + W_HEIGHT + " INTEGER, " + W_DATE_ADDED + " TEXT, " +
                W_LIKE_ADDED + " INTEGER, " +
                W_TAGS + " TEXT )";

        String CREATE_TABLE_DOWNLOAD_WALLPAPERS = "CREATE TABLE " + DATA_BASE_DOWNLOAD_WALLPAPERS + " ( " + N_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + W_ID + " TEXT, " +
                W_TITLE + " TEXT, " + W_USER_NAME + " TEXT, " + W_USER_ID + " TEXT, " +
                W_WALLPAPER + " TEXT, " + W_THUMBNAIL + " TEXT, " + W_THUMBNAIL_LOW + " TEXT, " +
                W_DOWNLOAD_COUNT + " TEXT, " + W_LIKE_COUNT + " TEXT, " + W_ORIGINAL_SRC + " TEXT, " +
                W_WIDTH + " INTEGER, " + W_HEIGHT + " INTEGER, " + W_DATE_ADDED + " TEXT, " +
                W_LIKE_ADDED + " INTEGER, " +
                W_DOWNLOAD_TIME + " INTEGER, " + W_DOWNLOAD_PATH + " TEXT, " +
                W_TAGS + " TEXT )";


        sqLiteDatabase.execSQL(CREATE_TABLE_FAVORITE_WALLPAPERS);
        sqLiteDatabase.execSQL(CREATE_TABLE_DOWNLOAD_WALLPAPERS);

        Locale locale = new Locale("en_US.UTF-8");
        sqLiteDatabase.setLocale(locale);
        // This stored version is what createDataBase reads back on later runs.
        sqLiteDatabase.setVersion(DB_VERSION);
        this.close();

    }

    /**
     * Any failure to open the file read-only counts as absence. The probe connection is closed at
     * once so it is not left open.
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;

        try {
            checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            // database doesn't exist yet.
        }

        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB != null;
    }

    /**
     * Keeps the read-only handle in sqLiteDatabase; createDataBase uses it only to read
     * getVersion.
     */
    public void openDataBase() {
        sqLiteDatabase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
    }

    private void openWriteDataBase() {
        sqLiteDatabase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Shuts the directly opened connection first, then the helper's own through super.close.
     */
    @Override
    public synchronized void close() {
        if (sqLiteDatabase != null) {
            sqLiteDatabase.close();
        }
        super.close();
    }

    /**
     * Inserts a new row on every call without checking for an existing W_ID, so adding the same
     * wallpaper twice leaves two rows. Ids are stored as decimal strings, which the readers parse
     * back into longs.
     */
    public void addWallpaperFavorites(str_wallpaper wallpaper) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(W_ID, String.valueOf(wallpaper.getId()));
        values.put(W_TITLE, wallpaper.getTitle());
        values.put(W_USER_NAME, wallpaper.getUsername());
        values.put(W_USER_ID, String.valueOf(wallpaper.getUser_id()));
        values.put(W_WALLPAPER, wallpaper.getWallpaper());
        values.put(W_THUMBNAIL, wallpaper.getThumbnail());
        values.put(W_THUMBNAIL_LOW, wallpaper.getThumbnail_low());
        values.put(W_DOWNLOAD_COUNT, wallpaper.getDownload_count());
        values.put(W_LIKE_COUNT, wallpaper.getLikes_count());
        values.put(W_ORIGINAL_SRC, wallpaper.getOriginal_src());
        values.put(W_WIDTH, wallpaper.getWidth());
        values.put(W_HEIGHT, wallpaper.getHeight());
        values.put(W_DATE_ADDED, wallpaper.getDate_added());
        values.put(W_TAGS, wallpaper.getTags());
        // Seconds since the epoch, cast to int: for example 12,345,678 ms gives 12,345. This value
        // drives the newest-first order in getWallpaperFavorites.
        values.put(W_LIKE_ADDED, (int) (System.currentTimeMillis() / 1000L));
        db.insert(DATA_BASE_FAVORITE_WALLPAPERS, null, values);
    }

    /**
     * Deletes every row whose W_ID matches, so duplicates are removed together; returns false when
     * no row matched.
     */
    public boolean removeWallpaperFavorites(str_wallpaper wallpaper) {
        SQLiteDatabase db = this.getWritableDatabase();
        int removeRows = db.delete(DATA_BASE_FAVORITE_WALLPAPERS, W_ID + " = ?", new String[]{String.valueOf(wallpaper.getId())});
        return removeRows != 0;
    }

    /**
     * Returns all favorites newest first by W_LIKE_ADDED, or an empty list when the table is
     * empty. The cursor is closed at the end; the helper's connection stays open for reuse.
     */
    public List<str_wallpaper> getWallpaperFavorites() {
        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT * FROM " + DATA_BASE_FAVORITE_WALLPAPERS + " ORDER BY " + W_LIKE_ADDED + " DESC";
        Cursor resp = db.rawQuery(query, null);
        List<str_wallpaper> result = new ArrayList<str_wallpaper>();

        if (resp.moveToFirst()) {
            do {
                // W_ID and W_USER_ID are read as text and parsed, so a null or non-numeric value
                // makes Long.parseLong throw. Rows written by the add methods hold String.valueOf
                // of the wallpaper's ids.
                long w_id = Long.parseLong(resp.getString(resp.getColumnIndex(W_ID)));
                String w_title = resp.getString(resp.getColumnIndex(W_TITLE));
                String w_username = resp.getString(resp.getColumnIndex(W_USER_NAME));
                long w_user_id = Long.parseLong(resp.getString(resp.getColumnIndex(W_USER_ID)));
                String w_wallpaper = resp.getString(resp.getColumnIndex(W_WALLPAPER));
                String w_thumbnail = resp.getString(resp.getColumnIndex(W_THUMBNAIL));
                String w_thumbnail_low = resp.getString(resp.getColumnIndex(W_THUMBNAIL_LOW));
                String w_download_count = resp.getString(resp.getColumnIndex(W_DOWNLOAD_COUNT));
                String w_likes_count = resp.getString(resp.getColumnIndex(W_LIKE_COUNT));
                String w_original_src = resp.getString(resp.getColumnIndex(W_ORIGINAL_SRC));
                int w_width = resp.getInt(resp.getColumnIndex(W_WIDTH));
                int w_height = resp.getInt(resp.getColumnIndex(W_HEIGHT));
                String w_date_added = resp.getString(resp.getColumnIndex(W_DATE_ADDED));
                String w_tags = resp.getString(resp.getColumnIndex(W_TAGS));


                // Uses the constructor without a download path; W_LIKE_ADDED is not carried into
                // the object.
                result.add(new str_wallpaper(w_id, w_title, w_username, w_user_id, w_wallpaper,
                        w_thumbnail, w_thumbnail_low, w_download_count, w_likes_count, w_original_src,
                        w_width, w_height, w_date_added, w_tags));
            } while (resp.moveToNext());
        }
        resp.close();
        return result;
    }

    /**
     * Matches on the given wallpaper's id only. Ascending order means that, with duplicates, the
     * earliest added row is returned; returns null when no row matches.
     */
    public str_wallpaper getWallpaperFavorite(str_wallpaper wallpaper) {
        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT * FROM " + DATA_BASE_FAVORITE_WALLPAPERS + " WHERE " + W_ID + " = ? ORDER BY " + W_LIKE_ADDED + " ASC";
        Cursor resp = db.rawQuery(query, new String[]{String.valueOf(wallpaper.getId())});
        str_wallpaper result = null;

        if (resp.moveToFirst()) {
            long w_id = Long.parseLong(resp.getString(resp.getColumnIndex(W_ID)));
            String w_title = resp.getString(resp.getColumnIndex(W_TITLE));
            String w_username = resp.getString(resp.getColumnIndex(W_USER_NAME));
            long w_user_id = Long.parseLong(resp.getString(resp.getColumnIndex(W_USER_ID)));
            String w_wallpaper = resp.getString(resp.getColumnIndex(W_WALLPAPER));
            String w_thumbnail = resp.getString(resp.getColumnIndex(W_THUMBNAIL));
            String w_thumbnail_low = resp.getString(resp.getColumnIndex(W_THUMBNAIL_LOW));
            String w_download_count = resp.getString(resp.getColumnIndex(W_DOWNLOAD_COUNT));
            String w_likes_count = resp.getString(resp.getColumnIndex(W_LIKE_COUNT));
            String w_original_src = resp.getString(resp.getColumnIndex(W_ORIGINAL_SRC));
            int w_width = resp.getInt(resp.getColumnIndex(W_WIDTH));
            int w_height = resp.getInt(resp.getColumnIndex(W_HEIGHT));
            String w_date_added = resp.getString(resp.getColumnIndex(W_DATE_ADDED));
            String w_tags = resp.getString(resp.getColumnIndex(W_TAGS));

            result = new str_wallpaper(w_id, w_title, w_username, w_user_id, w_wallpaper,
                    w_thumbnail, w_thumbnail_low, w_download_count, w_likes_count, w_original_src,
                    w_width, w_height, w_date_added, w_tags);
        }
        resp.close();
        return result;
    }

    /**
     * Writes the favorites columns plus download time and path. The two timestamps come from
     * separate clock reads, so they can differ by one second at a boundary.
     */
    public void addWallpaperDownloads(str_wallpaper wallpaper) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(W_ID, String.valueOf(wallpaper.getId()));
        values.put(W_TITLE, wallpaper.getTitle());
        values.put(W_USER_NAME, wallpaper.getUsername());
        values.put(W_USER_ID, String.valueOf(wallpaper.getUser_id()));
        values.put(W_WALLPAPER, wallpaper.getWallpaper());
        values.put(W_THUMBNAIL, wallpaper.getThumbnail());
        values.put(W_THUMBNAIL_LOW, wallpaper.getThumbnail_low());
        values.put(W_DOWNLOAD_COUNT, wallpaper.getDownload_count());
        values.put(W_LIKE_COUNT, wallpaper.getLikes_count());
        values.put(W_ORIGINAL_SRC, wallpaper.getOriginal_src());
        values.put(W_WIDTH, wallpaper.getWidth());
        values.put(W_HEIGHT, wallpaper.getHeight());
        values.put(W_DATE_ADDED, wallpaper.getDate_added());
        values.put(W_TAGS, wallpaper.getTags());
        values.put(W_LIKE_ADDED, (int) (System.currentTimeMillis() / 1000L));
        values.put(W_DOWNLOAD_TIME, (int) (System.currentTimeMillis() / 1000L));
        // A null path here would make later reads throw, since new File(null) throws
        // NullPointerException.
        values.put(W_DOWNLOAD_PATH, wallpaper.getDownloadPath());
        db.insert(DATA_BASE_DOWNLOAD_WALLPAPERS, null, values);
    }

    /**
     * Deletes all rows sharing the wallpaper's id. The two download readers also call it to drop
     * rows whose file is gone.
     */
    public boolean removeWallpaperDownloads(str_wallpaper wallpaper) {
        SQLiteDatabase db = this.getWritableDatabase();
        int removeRows = db.delete(DATA_BASE_DOWNLOAD_WALLPAPERS, W_ID + " = ?", new String[]{String.valueOf(wallpaper.getId())});
        return removeRows != 0;
    }

    /**
     * Returns downloads newest first. Rows whose file is missing are deleted while the cursor is
     * still being walked and are left out of the list, so reading also prunes the table.
     */
    public List<str_wallpaper> getWallpaperDownloads() {
        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT * FROM " + DATA_BASE_DOWNLOAD_WALLPAPERS + " ORDER BY " + W_DOWNLOAD_TIME + " DESC";
        Cursor resp = db.rawQuery(query, null);
        List<str_wallpaper> result = new ArrayList<str_wallpaper>();

        if (resp.moveToFirst()) {
            do {
                long w_id = Long.parseLong(resp.getString(resp.getColumnIndex(W_ID)));
                String w_title = resp.getString(resp.getColumnIndex(W_TITLE));
                String w_username = resp.getString(resp.getColumnIndex(W_USER_NAME));
                long w_user_id = Long.parseLong(resp.getString(resp.getColumnIndex(W_USER_ID)));
                String w_wallpaper = resp.getString(resp.getColumnIndex(W_WALLPAPER));
                String w_thumbnail = resp.getString(resp.getColumnIndex(W_THUMBNAIL));
                String w_thumbnail_low = resp.getString(resp.getColumnIndex(W_THUMBNAIL_LOW));
                String w_download_count = resp.getString(resp.getColumnIndex(W_DOWNLOAD_COUNT));
                String w_likes_count = resp.getString(resp.getColumnIndex(W_LIKE_COUNT));
                String w_original_src = resp.getString(resp.getColumnIndex(W_ORIGINAL_SRC));
                int w_width = resp.getInt(resp.getColumnIndex(W_WIDTH));
                int w_height = resp.getInt(resp.getColumnIndex(W_HEIGHT));
                String w_date_added = resp.getString(resp.getColumnIndex(W_DATE_ADDED));
                String w_tags = resp.getString(resp.getColumnIndex(W_TAGS));
                String w_download_path = resp.getString(resp.getColumnIndex(W_DOWNLOAD_PATH));


                str_wallpaper wallpaper = new str_wallpaper(w_id, w_title, w_username, w_user_id, w_wallpaper,
                        w_thumbnail, w_thumbnail_low, w_download_count, w_likes_count, w_original_src,
                        w_width, w_height, w_date_added, w_tags, w_download_path);

                // Deletion goes by W_ID, so every row with this id is removed, not just the
                // current one.
                if (new File(w_download_path).exists()) {
                    result.add(wallpaper);
                } else {
                    removeWallpaperDownloads(wallpaper);
                }
            } while (resp.moveToNext());
        }
        resp.close();
        return result;
    }

    /**
     * Returns the most recent download row for the id. Returns null when there is no row, or when
     * the row's file no longer exists; in that case the id's rows are deleted first.
     */
    public str_wallpaper getWallpaperDownload(str_wallpaper wallpaper) {
        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT * FROM " + DATA_BASE_DOWNLOAD_WALLPAPERS + " WHERE " + W_ID + " = ? ORDER BY " + W_DOWNLOAD_TIME + " DESC";
        Cursor resp = db.rawQuery(query, new String[]{String.valueOf(wallpaper.getId())});
        str_wallpaper result = null;

        if (resp.moveToFirst()) {
            long w_id = Long.parseLong(resp.getString(resp.getColumnIndex(W_ID)));
            String w_title = resp.getString(resp.getColumnIndex(W_TITLE));
            String w_username = resp.getString(resp.getColumnIndex(W_USER_NAME));
            long w_user_id = Long.parseLong(resp.getString(resp.getColumnIndex(W_USER_ID)));
            String w_wallpaper = resp.getString(resp.getColumnIndex(W_WALLPAPER));
            String w_thumbnail = resp.getString(resp.getColumnIndex(W_THUMBNAIL));
            String w_thumbnail_low = resp.getString(resp.getColumnIndex(W_THUMBNAIL_LOW));
            String w_download_count = resp.getString(resp.getColumnIndex(W_DOWNLOAD_COUNT));
            String w_likes_count = resp.getString(resp.getColumnIndex(W_LIKE_COUNT));
            String w_original_src = resp.getString(resp.getColumnIndex(W_ORIGINAL_SRC));
            int w_width = resp.getInt(resp.getColumnIndex(W_WIDTH));
            int w_height = resp.getInt(resp.getColumnIndex(W_HEIGHT));
            String w_date_added = resp.getString(resp.getColumnIndex(W_DATE_ADDED));
            String w_tags = resp.getString(resp.getColumnIndex(W_TAGS));
            String w_download_path = resp.getString(resp.getColumnIndex(W_DOWNLOAD_PATH));


            result = new str_wallpaper(w_id, w_title, w_username, w_user_id, w_wallpaper,
                    w_thumbnail, w_thumbnail_low, w_download_count, w_likes_count, w_original_src,
                    w_width, w_height, w_date_added, w_tags, w_download_path);

            if (!new File(w_download_path).exists()) {
                removeWallpaperDownloads(result);
                // The cursor is closed here because this early return skips the close at the end.
                resp.close();
                return null;
            }
        }
        resp.close();
        return result;
    }
}
