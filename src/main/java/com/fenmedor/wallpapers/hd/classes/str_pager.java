/*
 * Immutable page descriptor holding a name and, optionally, a category and a sort value.
 */
package com.fenmedor.wallpapers.hd.classes;

public class str_pager {

    private String name;
    private String sort;
    private String category;

    /**
     * The one-argument form leaves sort and category null.
     */
    public str_pager(String name) {
        this.name = name;
    }

    /**
     * The parameters run name, category, sort, so the last two are in reverse of the field order.
     */
    public str_pager(String name, String category, String sort) {
        this.name = name;
        this.sort = sort;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getSort() {
        return sort;
    }
}
