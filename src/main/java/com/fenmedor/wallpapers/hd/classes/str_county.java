package com.fenmedor.wallpapers.hd.classes;

/**
 * One country of the registration spinner: display name and two-letter code (sent to the server).
 */
public class str_county {

    private String name;
    private String code;

    public str_county(String name, String code, String iso3) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
