/*
 * Push message model holding a title, a header, an onStart flag and an optional nested
 * str_mobogem.
 */
package com.fenmedor.wallpapers.hd.classes;

import com.google.gson.Gson;

public class str_pushwoosh {
    private String title;
    private boolean onStart;
    private String header;
    private str_mobogem userdata;

    public boolean isOnStart() {
        return onStart;
    }

    public String getHeader() {
        return header;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Prefers the nested userdata; otherwise it parses title as JSON into str_mobogem and reads
     * that object's field.
     */
    public String getMobogem() {
        String mogem;
        if (userdata != null) {
            mogem = userdata.getMobogem();
        } else {
            // Without userdata the title carries the JSON payload
            Gson gson = new Gson();
            // When title is null, Gson returns null here and the next line throws
            // NullPointerException; malformed JSON makes Gson throw JsonSyntaxException.
            str_mobogem mobogem = gson.fromJson(title, str_mobogem.class);
            mogem = mobogem.getMobogem();
        }
        return mogem;
    }
}
