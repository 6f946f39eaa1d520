package com.fenmedor.wallpapers.hd.function;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.fenmedor.wallpapers.hd.R;
import com.fenmedor.wallpapers.hd.dialog.DialogQuestion;

import java.io.IOException;

public class CustomSetAs {

    /**
     * Asks whether to set the already downloaded file at path as the device wallpaper and, on yes,
     * sets it and confirms with a toast. A failure to set it is only logged.
     */
    public static void customDialogSetAs(final String path, final Activity activity) {
        DialogQuestion dialog = new DialogQuestion(activity,
                activity.getString(R.string.set_as_title),
                activity.getString(R.string.set_as_question),
                activity.getString(R.string.set_as_ok),
                activity.getString(R.string.close),
                new DialogQuestion.DialogInterface() {
                    @Override
                    public void onDone() {
                        try {
                            WallpaperManager.getInstance(activity).setBitmap(BitmapFactory.decodeFile(path));
                            Toast.makeText(activity, R.string.set_as_done, Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            Log.e(CustomSetAs.class.getName(), "set as wallpaper failed", e);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        dialog.show();
    }
}
