/*
 * Holds one string field that nothing here assigns; only its getter is exposed.
 */
package com.fenmedor.wallpapers.hd.classes;

public class str_mobogem {

    private String mobogem;

    public str_mobogem() {
    }

    public String getMobogem() {
        return mobogem;
    }

}
