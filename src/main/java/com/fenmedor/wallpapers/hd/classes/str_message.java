package com.fenmedor.wallpapers.hd.classes;

/**
 * Promo message parsed from JSON; an empty message means there is nothing to show.
 */
public class str_message {

    private String message;

    public str_message() {
    }

    public String getMessage() {
        return message;
    }
}
