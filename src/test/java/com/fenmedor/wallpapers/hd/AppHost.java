package com.fenmedor.wallpapers.hd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.GridView;

import com.fenmedor.wallpapers.hd.activity.ActivityWallpaper;
import com.fenmedor.wallpapers.hd.activity.ActivityWallpaperView;
import com.fenmedor.wallpapers.hd.function.ApiServer;
import com.fenmedor.wallpapers.hd.function.Utils;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import apiserver.WallpaperServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, shared by the tests and the start: the API server replacement, ApiServer
 * pointed at it, the main looper run until the app's background work has reported, and the
 * activities the app starts built as Android would build them. A test class extends it for the
 * server of each test.
 */
public abstract class AppHost {

    /**
     * The server replacement of the test that extends this class, started before each test and
     * stopped after it.
     */
    protected WallpaperServer server;

    @Before
    public void startHost() {
        server = startServer();
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /** Starts the API server replacement on this machine and points the app at it. */
    public static WallpaperServer startServer() {
        WallpaperServer server = WallpaperServer.start();
        pointAt(server.baseUrl());
        // Statics of an earlier test's app must not leak into this one; screens an earlier test
        // left open may still draw, so the database is this app's own from the start.
        ActivityWallpaper.database = Utils.checkDatabase(RuntimeEnvironment.getApplication(), null);
        ActivityWallpaperView.mList = null;
        return server;
    }

    /** Points ApiServer and its two image hosts at the server replacement at baseUrl. */
    public static void pointAt(String baseUrl) {
        ApiServer.base_url = baseUrl;
        ApiServer.wallpaper_icon = baseUrl + "thumbs/";
        ApiServer.wallpaper_icon_full = baseUrl + "full/";
    }

    /** Runs the main looper until condition holds (background threads report there), at most 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("the app did not get there in time");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper for a while, so background work that should change nothing can report. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Builds the activity that from started last, as Android would; fails when it started none. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) fail(from.getClass().getSimpleName() + " started no activity");
        return build(intent);
    }

    /** Builds and resumes the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static Activity build(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The device's part: the user grants the permission the activity asked for last, and the
     * answer comes back as FragmentActivity gets it.
     */
    public static void grant(Activity activity, String permission) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{permission}, asked.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Signs in with the server replacement's uploader account, as the login screen stores it. */
    public static void signInAsUploader() {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("us_profile",
                new Gson().toJson(new ApiServer().login("uploader@mail.example", "uploader1").getUser())).commit();
    }

    /**
     * For a while the main looper is not run: work in the background, done meanwhile, must leave
     * the lists that the grids read as they are.
     */
    public static void assertListsKeptWhileTheLooperWaits(GridView... grids) {
        int[] counts = new int[grids.length];
        for (int i = 0; i < grids.length; i++) counts[i] = grids[i].getAdapter().getCount();
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            for (int i = 0; i < grids.length; i++) assertEquals(counts[i], grids[i].getAdapter().getCount());
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * A slow server on this machine, for ApiServer.base_url: it notes the path of each request in
     * asked at once, and answers each with body only once letGo opens (15 s at most). The caller
     * stops it.
     */
    public static HttpServer holding(CountDownLatch letGo, String body, List<String> asked) throws IOException {
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            try {
                letGo.await(15, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        // Requests that come together are each held, not queued behind one another.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.start();
        return slow;
    }

    public static String url(HttpServer server) {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }
}
