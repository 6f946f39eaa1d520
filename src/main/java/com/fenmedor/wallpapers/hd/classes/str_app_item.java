/*
 * Holds an app entry's title, icon, launch Intent and info text as four public mutable fields,
 * with no logic.
 */
package com.fenmedor.wallpapers.hd.classes;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class str_app_item {
    public CharSequence title;
    public Drawable icon;
    public Intent appIntent;
    public CharSequence info;
}
