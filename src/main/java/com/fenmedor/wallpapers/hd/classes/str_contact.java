/*
 * Immutable contact snapshot with an id, display name, custom ringtone, contact statistics, a
 * starred flag and an optional photo Bitmap, all fixed by the constructor.
 */
package com.fenmedor.wallpapers.hd.classes;

import android.graphics.Bitmap;

public class str_contact {

    private int id;
    private String custom_ringtone;
    private String display_name;
    /**
     * The last-contacted time, the starred flag and the contact count are all stored as Strings,
     * so any arithmetic or comparison needs parsing first.
     */
    private String last_time_contacted;
    private String starred;
    private String times_contacted;
    /**
     * Holds a live Bitmap reference, which keeps the image in memory for as long as this object is
     * reachable.
     */
    private Bitmap image;

    /**
     * The argument order differs from the field order in one place: last_time_contacted comes
     * before starred, and times_contacted comes after it.
     */
    public str_contact(int id, String custom_ringtone, String display_name, String last_time_contacted, String starred, String times_contacted, Bitmap image) {
        this.id = id;
        this.custom_ringtone = custom_ringtone;
        this.display_name = display_name;
        this.last_time_contacted = last_time_contacted;
        this.starred = starred;
        this.times_contacted = times_contacted;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public String getCustom_ringtone() {
        return custom_ringtone;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getLast_time_contacted() {
        return last_time_contacted;
    }

    public String getStarred() {
        return starred;
    }

    public String getTimes_contacted() {
        return times_contacted;
    }
}
