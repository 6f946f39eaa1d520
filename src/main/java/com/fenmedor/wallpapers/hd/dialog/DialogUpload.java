/*
 * Shows upload progress in a non-cancelable dialog that reuses the download layout, sets its own
 * title and hides the Cancel label. The dialog never closes itself. Callers show it, push
 * str_progress snapshots through updateProgress from any thread, and dismiss it themselves.
 */
package com.fenmedor.wallpapers.hd.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenmedor.wallpapers.hd.R;
import com.fenmedor.wallpapers.hd.classes.str_progress;

public class DialogUpload extends AlertDialog {

    private TextView tvProgressKB, tvProgressPercent;
    private ProgressBar pbProgress;

    public DialogUpload(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download);
        setCancelable(false);

        //init view
        TextView tvTitle = findViewById(R.id.DIALOG_TITLE);
        TextView tvCancel = findViewById(R.id.DIALOG_CANCEL);
        tvProgressKB = findViewById(R.id.DIALOG_PROGRESS_KB);
        tvProgressPercent = findViewById(R.id.DIALOG_PROGRESS_PERCENT);
        pbProgress = findViewById(R.id.DIALOG_PROGRESS);

        //init font
        final Typeface tfRobotoRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        final Typeface tfRobotoLight = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Light.ttf");
        tvTitle.setTypeface(tfRobotoRegular);
        tvCancel.setTypeface(tfRobotoRegular);
        tvProgressKB.setTypeface(tfRobotoLight);
        tvProgressPercent.setTypeface(tfRobotoLight);

        //update view
        tvTitle.setText(getContext().getString(R.string.profile_upload));
        tvProgressKB.setText(R.string.dialog_waitings);
        tvProgressPercent.setText("0%");
        pbProgress.setProgress(0);

        //hide cancel button
        tvCancel.setVisibility(View.GONE);
    }

    /**
     * Needs onCreate to have run. The work is posted to the UI thread, so progress is read when
     * the runnable runs, not when this method is called.
     */
    public void updateProgress(final str_progress progress) {
        tvProgressKB.post(new Runnable() {
            @Override
            public void run() {
                tvProgressKB.setText(getContext().getString(R.string.progress, progress.getProgress() / 1024, progress.getTotal() / 1024));
                // Rounds to two decimals: a percent of 42.567 becomes round(4256.7) = 4257, then
                // 4257.0/100 = 42.57, shown as 42.57%.
                tvProgressPercent.setText((double) Math.round(progress.getPercent() * 100) / 100 + "%");
                // The bar gets the whole-number percent, so 42.567 sets it to 43.
                pbProgress.setProgress(Math.round(progress.getPercent()));
            }
        });
    }
}
