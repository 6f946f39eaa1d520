package com.fenmedor.wallpapers.hd.classes;

/**
 * One country of the registration spinner: display name, two-letter code (sent to the server) and
 * three-letter ISO code.
 */
public class str_county {

    private String name;
    private String code;
    private String iso3;

    public str_county(String name, String code, String iso3) {
        this.name = name;
        this.code = code;
        this.iso3 = iso3;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
