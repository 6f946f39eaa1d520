/*
 * Settings row with an id, name, int icon and a subtitle. Only the subtitle can change after
 * construction, through setSub.
 */
package com.fenmedor.wallpapers.hd.classes;

public class str_settings {

    private int id;
    private String name;
    private String sub;
    private int icon;

    public str_settings(int id, String name, String sub, int icon) {
        this.id = id;
        this.name = name;
        this.sub = sub;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSub() {
        return sub;
    }

    public int getIcon() {
        return icon;
    }

    /**
     * The only setter here, so the subtitle alone can be updated after construction.
     */
    public void setSub(String sub) {
        this.sub = sub;
    }
}
