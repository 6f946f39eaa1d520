package com.fenmedor.wallpapers.hd.classes;

import java.io.Serializable;

/**
 * Wallpaper tag parsed from JSON. Serializable so it can travel in an Intent; keep the version id
 * fixed.
 */
public class str_tag implements Serializable {

    private static final long serialVersionUID = 1L;
    private String name;

    public str_tag() {
    }

    public String getName() {
        return name;
    }
}
