/*
 * Trial status holding a success flag, an int points balance and a long expiry, all read-only and
 * unassigned here.
 */
package com.fenmedor.wallpapers.hd.classes;

public class str_trial {

    private boolean response;
    private int points;
    private long expires;

    public str_trial() {
    }

    public long getExpires() {
        return expires;
    }

    public int getPoints() {
        return points;
    }

    public boolean isResponse() {
        return response;
    }

}
