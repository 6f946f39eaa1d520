/*
 * Version prompt: dialog title, message, button labels, whether Cancel is shown, a target int
 * versionCode and a url. Every field is read-only and unassigned here.
 */
package com.fenmedor.wallpapers.hd.classes;

public class str_version {

    private String title;
    private String message;
    private String btnOKtext;
    private String btnCANCELtext;
    /**
     * Primitive boolean, so it stays false unless assigned, which leaves the Cancel button hidden
     * by default.
     */
    private boolean btnCANCELvisible;
    /**
     * An int version number, ready to compare numerically with another version code.
     */
    private int versionCode;
    private String url;

    public str_version() {
    }

    public String getBtnCANCELtext() {
        return btnCANCELtext;
    }

    public String getBtnOKtext() {
        return btnOKtext;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public boolean isBtnCANCELvisible() {
        return btnCANCELvisible;
    }

}
