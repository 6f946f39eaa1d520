/*
 * Shows a small non-cancelable waiting dialog from the dialog_wait layout, 200 dp wide, and sets
 * only its title font. It never closes itself, so whoever shows it must call dismiss.
 */
package com.fenmedor.wallpapers.hd.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.widget.TextView;

import com.fenmedor.wallpapers.hd.R;

public class DialogWait extends AlertDialog {

    public DialogWait(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wait);
        setCancelable(false);

        //update dialog size
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getContext().getResources().getDisplayMetrics());
        getWindow().setLayout(width, ActionBar.LayoutParams.WRAP_CONTENT);

        //init view
        TextView tvTitle = findViewById(R.id.DIALOG_TITLE);

        //init font
        Typeface tfRobotoRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        tvTitle.setTypeface(tfRobotoRegular);
    }
}
