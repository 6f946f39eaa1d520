/*
 * Immutable menu entry that pairs an id, title and int icon with the Class of the component it
 * stands for.
 */
package com.fenmedor.wallpapers.hd.classes;

public class str_menu {

    private int id;
    private String title;
    private int icon;
    /**
     * Declared as Class<?>, so the compiler does not check which kind of class is passed in.
     */
    private Class<?> activity;

    public str_menu(int id, String title, int icon, Class<?> activity) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.activity = activity;
    }

    public Class<?> getActivity() {
        return activity;
    }

    public int getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

}
