/*
 * Wraps an array of str_category that nothing in this class assigns, and exposes it either as the
 * raw array or as an editable list.
 */
package com.fenmedor.wallpapers.hd.classes;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class str_categories {

    private str_category[] categories;

    public str_categories() {
    }

    public str_category[] getCategories() {
        return categories;
    }

    /**
     * Copies into a new LinkedList so callers can add or remove items; throws NullPointerException
     * when categories is null.
     */
    public List<str_category> getCategoriesList() {
        return new LinkedList<>(Arrays.asList(categories));
    }


}
