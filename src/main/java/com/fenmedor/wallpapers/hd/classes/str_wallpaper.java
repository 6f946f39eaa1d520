/*
 * Wallpaper record holding ids, uploader, image locations, counts, size, date, tags and a local
 * download path. Two constructors fill all of this except active and featured, and the second also
 * sets the download path. Only download_path and download_count can change later, through setters.
 * All fields are Strings or primitives, so Java serialization of the class works without extra
 * handling.
 */
package com.fenmedor.wallpapers.hd.classes;

import java.io.Serializable;

public class str_wallpaper implements Serializable {
    /**
     * A fixed version id keeps serialized wallpapers readable until the fields change
     * incompatibly.
     */
    private static final long serialVersionUID = 1L;
    private long id;
    private String title;
    private String username;
    private long user_id;
    private String wallpaper;
    private String thumbnail_low;
    private String thumbnail;
    /**
     * The download and like counts are Strings, so any increment must parse the value and write it
     * back, for example through setDownload_count.
     */
    private String download_count;
    private String likes_count;
    /**
     * Pixel size held as primitive ints, stored exactly as passed in.
     */
    private int width;
    private int height;
    private String original_src;
    private String date_added;
    private String tags;
    /**
     * No constructor or setter here assigns active or featured, so objects built by these
     * constructors return null from their getters.
     */
    private String active;
    private String featured;

    /**
     * The argument order differs from the field order: thumbnail comes before thumbnail_low, and
     * original_src follows likes_count ahead of width and height. The download path stays null.
     */
    public str_wallpaper(long id, String title, String username, long user_id, String wallpaper, String thumbnail, String thumbnail_low, String download_count, String likes_count, String original_src, int width, int height, String date_added, String tags) {
        this.id = id;
        this.title = title;
        this.username = username;
        this.user_id = user_id;
        this.wallpaper = wallpaper;
        this.thumbnail = thumbnail;
        this.thumbnail_low = thumbnail_low;
        this.download_count = download_count;
        this.likes_count = likes_count;
        this.original_src = original_src;
        this.width = width;
        this.height = height;
        this.date_added = date_added;
        this.tags = tags;
    }

    /**
     * Same as the first constructor, with download_path set as the fifteenth argument.
     */
    public str_wallpaper(long id, String title, String username, long user_id, String wallpaper, String thumbnail, String thumbnail_low, String download_count, String likes_count, String original_src, int width, int height, String date_added, String tags, String download_path) {
        this.id = id;
        this.title = title;
        this.username = username;
        this.user_id = user_id;
        this.wallpaper = wallpaper;
        this.thumbnail = thumbnail;
        this.thumbnail_low = thumbnail_low;
        this.download_count = download_count;
        this.likes_count = likes_count;
        this.original_src = original_src;
        this.width = width;
        this.height = height;
        this.date_added = date_added;
        this.tags = tags;
        this.download_path = download_path;
    }

    /**
     * Declared after the constructors; it has no initializer, so its position does not affect
     * construction.
     */
    private String download_path;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUsername() {
        return username;
    }

    public long getUser_id() {
        return user_id;
    }

    public String getWallpaper() {
        return wallpaper;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getThumbnail_low() {
        return thumbnail_low;
    }

    public String getDownload_count() {
        return download_count;
    }

    public String getActive() {
        return active;
    }

    public String getDate_added() {
        return date_added;
    }

    public String getFeatured() {
        return featured;
    }

    public int getHeight() {
        return height;
    }

    public String getLikes_count() {
        return likes_count;
    }

    public String getOriginal_src() {
        return original_src;
    }

    public String getTags() {
        return tags;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Returns null unless the second constructor or setDownloadPath supplied a value.
     */
    public String getDownloadPath() {
        return download_path;
    }

    public void setDownloadPath(String download_path) {
        this.download_path = download_path;
    }

    /**
     * Overwrites the count string as given; it does no parsing or validation.
     */
    public void setDownload_count(String download_count) {
        this.download_count = download_count;
    }


}
