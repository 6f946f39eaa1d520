/*
 * Immutable category record that holds an id, a name and a string active flag, set once in the
 * constructor and read through getters.
 */
package com.fenmedor.wallpapers.hd.classes;

import java.io.Serializable;

public class str_category implements Serializable {

    /**
     * A fixed version id keeps older serialized category objects readable for as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private String category_name;
    private int cat_id;
    /**
     * The active flag is kept as a String, not a boolean, so callers compare its text.
     */
    private String active;

    public str_category(int cat_id, String category_name, String active) {
        this.cat_id = cat_id;
        this.category_name = category_name;
        this.active = active;
    }

    public String getCategory_name() {
        return category_name;
    }

    public int getCat_id() {
        return cat_id;
    }

    public String getActive() {
        return active;
    }

}
