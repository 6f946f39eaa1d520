/*
 * Shows a non-cancelable progress dialog for a download, with a KB counter, a percent label and a
 * progress bar. The caller shows the dialog, attaches the running Download with setDownload, then
 * calls updateProgress and finally downloadComplete. Both of those may be called from any thread,
 * because they post their work to the UI thread through a label. The Cancel label stops the
 * attached download, if there is one, and closes the dialog.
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
import com.fenmedor.wallpapers.hd.function.Download;

public class DialogDownload extends AlertDialog {

    private TextView tvProgressKB, tvProgressPercent;
    private ProgressBar pbProgress;
    private Download download;

    public DialogDownload(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download);
        // Back presses and outside touches do not close it, so Cancel and downloadComplete are the
        // only ways out.
        setCancelable(false);

        //init view
        TextView tvTitle = (TextView) findViewById(R.id.DIALOG_TITLE);
        TextView tvCancel = (TextView) findViewById(R.id.DIALOG_CANCEL);
        tvProgressKB = (TextView) findViewById(R.id.DIALOG_PROGRESS_KB);
        tvProgressPercent = (TextView) findViewById(R.id.DIALOG_PROGRESS_PERCENT);
        pbProgress = (ProgressBar) findViewById(R.id.DIALOG_PROGRESS);

        //init font
        final Typeface tfRobotoRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        final Typeface tfRobotoLight = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Light.ttf");
        tvTitle.setTypeface(tfRobotoRegular);
        tvCancel.setTypeface(tfRobotoRegular);
        tvProgressKB.setTypeface(tfRobotoLight);
        tvProgressPercent.setTypeface(tfRobotoLight);

        //update view
        tvProgressKB.setText(R.string.dialog_waitings);
        tvProgressPercent.setText("0%");
        pbProgress.setProgress(0);

        //cancel listener
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If setDownload was never called, only the dialog closes and the download keeps
                // running.
                if (download != null) download.cancelDownload();
                dismiss();
            }
        });
    }

    public void setDownload(Download download) {
        this.download = download;
    }

    /**
     * The views are assigned in onCreate, so this must only be called after the dialog has been
     * shown; done and size are byte counts.
     */
    public void updateProgress(final int done, final int size) {

        tvProgressKB.post(new Runnable() {
            @Override
            public void run() {
                // Example: done 512000 and size 1024000 give 100.0/1024000*512000 = 50, shown as
                // 50%, and, through integer division, as 500 and 1000 KB.
                int progressPercent = (int) ((100.0 / size) * done);
                tvProgressKB.setText(getContext().getString(R.string.progress, done / 1024, size / 1024));
                tvProgressPercent.setText(progressPercent + "%");
                pbProgress.setProgress(progressPercent);
            }
        });
    }

    public void downloadComplete() {
        tvProgressKB.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }
}
