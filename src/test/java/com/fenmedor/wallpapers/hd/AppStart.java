package com.fenmedor.wallpapers.hd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import apiserver.WallpaperServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would, for the README's start command (the plain test run leaves
 * it out): the API server replacement (or -Dapi.url), the launcher activity with -Dlink as its
 * ACTION_VIEW data, the main looper run and each started activity built until the app settles;
 * then a PNG of each screen reached goes to target/screens/ and its class and title are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String api = System.getProperty("api.url", "");
        WallpaperServer server = null;
        if (api.isEmpty()) {
            server = AppHost.startServer();
        } else {
            AppHost.pointAt(api.endsWith("/") ? api : api + "/");
        }

        String link = System.getProperty("link", "");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Intent intent = link.isEmpty() ? launch : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);

        List<ActivityController<? extends Activity>> screens = new ArrayList<>();
        screens.add(controller(intent));
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 3000) {
            AppHost.settle(50);
            for (ActivityController<? extends Activity> from : new ArrayList<>(screens)) {
                // Robolectric hands back the latest start first; Android builds them in order.
                List<Intent> started = new ArrayList<>();
                for (Intent next; (next = shadowOf(from.get()).getNextStartedActivity()) != null; )
                    if (next.getComponent() != null) started.add(0, next);
                for (Intent next : started) {
                    screens.add(controller(next));
                    quietSince = System.currentTimeMillis();
                }
            }
        }

        File dir = new File("target/screens");
        dir.mkdirs();
        int n = 0;
        for (ActivityController<? extends Activity> screen : screens) {
            Activity activity = screen.get();
            String name = String.format("%02d-%s", ++n, activity.getClass().getSimpleName());
            write(activity.getWindow().getDecorView(), new File(dir, name + ".png"));
            System.out.println(name + ": \"" + activity.getTitle() + "\"" + (activity.isFinishing() ? " (finished)" : ""));
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            String name = String.format("%02d-dialog", ++n);
            write(dialog.getWindow().getDecorView(), new File(dir, name + ".png"));
            System.out.println(name + ": a dialog over the last screen");
        }
        System.out.println("screenshots in " + dir.getAbsolutePath());
        if (server != null) server.stop();
    }

    /** Builds, starts and resumes the activity an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> controller(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static void write(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
