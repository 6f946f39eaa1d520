/*
 * Wraps the app's server calls. Each method joins base_url with a relative endpoint path and fills
 * a parameter map that always carries the device language as loc. It sends the map through
 * HttpRequest as GET or POST and parses the JSON body with a fresh Gson into the matching str_
 * type. Methods return only after parsing and keep no state between calls beyond the path fields.
 * Two of them also use the settings SharedPreferences: getMessage stores the promo message it
 * fetched, and uploadWallpaper reads the profile and password saved there.
 */
package com.fenmedor.wallpapers.hd.function;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.google.gson.Gson;
import com.fenmedor.wallpapers.hd.classes.str_http_response;
import com.fenmedor.wallpapers.hd.classes.str_message;
import com.fenmedor.wallpapers.hd.classes.str_report;
import com.fenmedor.wallpapers.hd.classes.str_response;
import com.fenmedor.wallpapers.hd.classes.str_tag;
import com.fenmedor.wallpapers.hd.classes.str_user;
import com.fenmedor.wallpapers.hd.classes.str_version;
import com.fenmedor.wallpapers.hd.classes.str_wallpaper;
import com.pushwoosh.PushManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("unused")
public class ApiServer {

    /**
     * Static and not final, so changing it redirects every endpoint for every instance; each
     * request URL is base_url plus one of the relative path fields below.
     */
    public static String base_url = "http://api.example/android/fenmedor-wallpapers/";
    public static String wallpaper_download = "wallpapers/dl.php";
    public static String wallpaper_icon = "http://thumbs.cdn.example/";
    public static String wallpaper_icon_full = "http://full.cdn.example/";
    public static final String moreApp = "moreapps.php?app=";
    public static final String about = "http://api.example/android/info/about.html";
    public static final String help = "http://api.example/android/info/help.html";
    /**
     * Shared by getVersion and getNewApp, which tell the server what they want through the get
     * parameter.
     */
    private final String dialog="dialog.php";

    private final String newapp="wallpapers/new.php";

    public static final String feedback = "support@mail.example";

    private String wallpaper_tags = "wallpapers/tags.php";
    private String wallpaper_tags_upload = "wallpapers/upload_tag_list.php";
    private String wallpaper_featured = "wallpapers/featured.php";
    private String wallpaper_popular = "wallpapers/popular.php";
    private String wallpaper_new = "wallpapers/new.php";
    private String wallpaper_tag = "wallpapers/tag.php";
    private String wallpaper_like = "wallpapers/like.php";
    private String wallpaper_unlike = "wallpapers/unlike.php";
    private String wallpaper_by_id = "wallpapers/wallpaper.php";

    private String register = "register.php";
    private String profile = "profile.php";
    private String login = "login.php";
    private String verify = "verify.php";
    private String recover = "recover.php";

    private String profile_wallpapers = "wallpapers/user_wallpapers.php";
    private String upload_wallpapers = "wallpapers/upload.php";

    private String message = "message.php";

    /**
     * Sends the device language and package name as GET parameters and maps the JSON array body to
     * str_tag items. An empty or null body makes Gson return null, and Arrays.asList then throws
     * NullPointerException.
     */
    public List<str_tag> getWallpapersTags(Context context) {
        String url = base_url + this.wallpaper_tags;

        HashMap<String, String> params = new HashMap<>();
        params.put("loc", Locale.getDefault().getLanguage());
        params.put("app", context.getPackageName());

        str_http_response http = HttpRequest.GET(url, params);

        Gson gson = new Gson();

        str_tag[] data = gson.fromJson(http.getBody(), str_tag[].class);

        // Arrays.asList is fixed-size, so copying it into a LinkedList lets callers add or remove
        // entries.
        return new LinkedList<>(Arrays.asList(data));
    }

    /**
     * Same request and parsing as getWallpapersTags, against the tag list offered for uploads.
     */
    public List<str_tag> getWallpapersTagsUpload(Context context) {
        String url = base_url + this.wallpaper_tags_upload;

        HashMap<String, String> params = new HashMap<>();
        params.put("loc", Locale.getDefault().getLanguage());
        params.put("app", context.getPackageName());

        str_http_response http = HttpRequest.GET(url, params);

        Gson gson = new Gson();

        str_tag[] data = gson.fromJson(http.getBody(), str_tag[].class);

        return new LinkedList<>(Arrays.asList(data));
    }

    /**
     * The featured, popular and new lists share one shape: language plus package name go in, and a
     * JSON array of str_wallpaper comes out, copied into a LinkedList.
     */
    public List<str_wallpaper> getWallpapersFeatured(Context context) {
        String url = base_url + this.wallpaper_featured;

        HashMap<String, String> params = new HashMap<>();
        params.put("loc", Locale.getDefault().getLanguage());
        params.put("app", context.getPackageName());

        str_http_response http = HttpRequest.GET(url, params);

        Gson gson = new Gson();

        str_wallpaper[] data = gson.fromJson(http.getBody(), str_wallpaper[].class);

        return new LinkedList<>(Arrays.asList(data));
    }

    public List<str_wallpaper> getWallpapersPopular(Context context) {
        String url = base_url + this.wallpaper_popular;

        HashMap<String, String> params = new HashMap<>();
        params.put("loc", Locale.getDefault().getLanguage());
        params.put("app", context.getPackageName());

        str_http_response http = HttpRequest.GET(url, params);

        Gson gson = new Gson();

        str_wallpaper[] data = gson.fromJson(http.getBody(), str_wallpaper[].class);

        return new LinkedList<>(Arrays.asList(data));
    }

    public List<str_wallpaper> getWallpapersNew(Context context) {
        String url = base_url + this.wallpaper_new;

        HashMap<String, String> params = new HashMap<>();
        params.put("loc", Locale.getDefault().getLanguage());
        params.put("app", context.getPackageName());

        str_http_response http = HttpRequest.GET(url, params);

        Gson gson = new Gson();

        str_wallpaper[] data = gson.fromJson(http.getBody(), str_wallpaper[].class);

        return new LinkedList<>(Arrays.asList(data));
    }

    /**
     * The server answers with an array even for a single id. Only element zero is returned, so an
     * empty array throws ArrayIndexOutOfBoundsException. Unlike the list calls, no package name is
     * sent.
     */
    public str_wallpaper getWallpaperByID(@NonNull long id) {
        String url = base_url + this.wallpaper_by_id;

        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("loc", Locale.getDefault().getLanguage());

        str_http_response http = HttpRequest.GET(url, params);

        Gson gson = new Gson();

        str_wallpaper[] wallpaper = gson.fromJson(http.getBody(), str_wallpaper[].class);

        return wallpaper[0];
    }

    /**
     * Requests one page of a tag's wallpapers. s is the offset and n the page size, so start 40
     * with number 20 sends s=40 and n=20.
     */
    public List<str_wallpaper> getWallpapersTag(@NonNull String tag, @NonNull int start, @NonNull int number, Context context) {
        String url = base_url + this.wallpaper_tag;

        HashMap<String, String> params = new HashMap<>();
        params.put("t", tag);
        params.put("s", String.valueOf(start));
        params.put("n", String.valueOf(number));
        params.put("loc", Locale.getDefault().getLanguage());
        params.put("app", context.getPackageName());

        str_http_response http = HttpRequest.GET(url, params);

        Gson gson = new Gson();

        str_wallpaper[] data = gson.fromJson(http.getBody(), str_wallpaper[].class);

        return new LinkedList<>(Arrays.asList(data));
    }

    public str_report setWallpaperLike(@NonNull long id, @NonNull boolean like, @NonNull Context context) {
        String url = base_url;

        // The flag picks the endpoint rather than a parameter, and both requests carry the same
        // fields.
        if (like) {
            url += this.wallpaper_like;
        } else {
            url += this.wallpaper_unlike;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        // The value is the device's ANDROID_ID, although the key is ip.
        params.put("ip", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("loc", Locale.getDefault().getLanguage());

        str_http_response http = HttpRequest.GET(url, params);

        Gson gson = new Gson();

        return gson.fromJson(http.getBody(), str_report.class);
    }

    /**
     * Looks up an account by email with a GET and returns the parsed str_response as the server
     * sent it.
     */
    public str_response isProfile(@NonNull String email) {
        String url = base_url + this.profile;

        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("loc", Locale.getDefault().getLanguage());

        str_http_response http = HttpRequest.GET(url, params);

        Gson gson = new Gson();

        return gson.fromJson(http.getBody(), str_response.class);
    }

    /**
     * Fetches the promo message, saves it to the settings preferences, and returns it whatever the
     * result of the comparison.
     */
    public str_message getMessage(Context context) {
        String url = base_url + this.message;

        HashMap<String, String> params = new HashMap<>();
        params.put("loc", Locale.getDefault().getLanguage());
        params.put("app", context.getPackageName());

        str_http_response http = HttpRequest.GET(url, params);

        Gson gson = new Gson();

        str_message data = gson.fromJson(http.getBody(), str_message.class);

        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String last_message = prefs.getString("message_promo", "");

        // Writes only when the text has changed, so fetching the same message again leaves
        // message_promo_visible as it was. For example, stored A and fetched B stores B with
        // visible true, while fetched empty text stores it with visible false. A null message in
        // the response throws here.
        if (last_message == null || !data.getMessage().equals(last_message)) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString("message_promo", data.getMessage());
            ed.putBoolean("message_promo_visible", !data.getMessage().equals(""));
            // commit writes synchronously on the calling thread, so the stored values are in place
            // before data is returned.
            ed.commit();
        }

        return data;
    }

    /**
     * Posts the email and the Base64 form of the password; the response body is parsed as
     * str_response.
     */
    public str_response login(@NonNull String email, @NonNull String password) {
        String url = base_url + this.login;

        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        // getBytes uses the platform default charset. Base64.DEFAULT wraps long output and ends it
        // with a newline, so the server receives those line breaks inside the value.
        params.put("pass", Base64.encodeToString(password.getBytes(), Base64.DEFAULT));
        params.put("loc", Locale.getDefault().getLanguage());

        str_http_response http = HttpRequest.POST(url, params);

        Gson gson = new Gson();

        return gson.fromJson(http.getBody(), str_response.class);
    }

    public str_response verify(@NonNull String email) {
        String url = base_url + this.verify;

        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("loc", Locale.getDefault().getLanguage());

        str_http_response http = HttpRequest.POST(url, params);

        Gson gson = new Gson();

        return gson.fromJson(http.getBody(), str_response.class);
    }

    /**
     * Registers an account with a POST. Required fields are always sent, while age, gender,
     * country and phone are added only when non-null, so a missing value is left out of the
     * request rather than sent empty.
     */
    public str_response register(@NonNull String email, @NonNull String name, @NonNull String password, String age, String gender, String country, String phone, @NonNull Context context) {
        String url = base_url + this.register;

        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("username", name);
        params.put("password", Base64.encodeToString(password.getBytes(), Base64.DEFAULT));
        params.put("device", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("loc", Locale.getDefault().getLanguage());

        if (age != null) params.put("age", age);

        if (gender != null) params.put("gender", gender);

        if (country != null) params.put("country", country);

        if (phone != null) params.put("phone", phone);

        // Includes the push token from PushManager; language repeats the value already sent as
        // loc.
        params.put("token", PushManager.getPushToken(context.getApplicationContext()));
        params.put("language", Locale.getDefault().getLanguage());

        str_http_response http = HttpRequest.POST(url, params);

        Gson gson = new Gson();

        return gson.fromJson(http.getBody(), str_response.class);
    }

    public str_response recovery(@NonNull String email) {
        String url = base_url + this.recover;

        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("loc", Locale.getDefault().getLanguage());

        str_http_response http = HttpRequest.POST(url, params);

        Gson gson = new Gson();

        return gson.fromJson(http.getBody(), str_response.class);
    }

    /**
     * Same paging as getWallpapersTag, with the user's id in place of the tag.
     */
    public List<str_wallpaper> getProfileWallpapers(long userid, int start, int number, Context context) {
        String url = base_url + this.profile_wallpapers;

        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(userid));
        params.put("s", String.valueOf(start));
        params.put("n", String.valueOf(number));
        params.put("loc", Locale.getDefault().getLanguage());
        params.put("app", context.getPackageName());

        str_http_response http = HttpRequest.GET(url, params);

        Gson gson = new Gson();

        str_wallpaper[] data = gson.fromJson(http.getBody(), str_wallpaper[].class);

        return new LinkedList<>(Arrays.asList(data));

    }

    /**
     * Uploads the decoded image at path under the image field, together with title, tags, its
     * pixel size and credentials read from the settings preferences. It needs a stored us_profile
     * JSON and us_password; without them, or when the file cannot be decoded, a
     * NullPointerException is thrown. Exceptions from HttpRequest.POST pass through to the caller.
     */
    public str_response uploadWallpaper(String title, String tags, String path, Context context, UploadProgress uploadProgress) throws Exception {
        String url = base_url + this.upload_wallpapers;

        // The whole file is decoded at full size, both to read width and height and to hand the
        // bitmap to the upload.
        Bitmap bm = BitmapFactory.decodeFile(path);
        int width = bm.getWidth();
        int height = bm.getHeight();

        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String profile_us = prefs.getString("us_profile", null);
        String pwd_us = prefs.getString("us_password", null);

        Gson gson = new Gson();

        // The stored profile is parsed as str_user; its id and Base64-encoded username identify
        // the uploader.
        str_user user = gson.fromJson(profile_us, str_user.class);

        HashMap<String, String> params = new HashMap<>();

        params.put("tags", tags);
        params.put("title", title);

        params.put("userid", String.valueOf(user.getId()));
        params.put("username", Base64.encodeToString(user.getUsername().getBytes(), Base64.DEFAULT));
        params.put("password", Base64.encodeToString(pwd_us.getBytes(), Base64.DEFAULT));

        params.put("width", String.valueOf(width));
        params.put("height", String.valueOf(height));

        params.put("loc", Locale.getDefault().getLanguage());
        params.put("app", context.getPackageName());

        // Progress callbacks from the request are forwarded unchanged to uploadProgress, on
        // whatever thread HttpRequest calls them.
        String response = HttpRequest.POST(url, params, "image", bm, context, new HttpRequest.Progress() {
            @Override
            public void onProgress(float percent, long count, long total) {
                uploadProgress.onProgress(percent, count, total);
            }
        });

        // Recycled only after POST returns, since the request still reads the bitmap; if POST
        // throws, this line is skipped.
        bm.recycle();

        // This POST overload returns the body as a String, so it is parsed directly.
        return gson.fromJson(response, str_response.class);
    }

    /**
     * Asks the dialog endpoint for update information with get=update and parses the reply as
     * str_version.
     */
    public str_version getVersion(Context context) {
        String url = base_url + this.dialog;

        HashMap<String, String> params = new HashMap<>();
        params.put("get", "update");
        params.put("loc", Locale.getDefault().getLanguage());
        params.put("app", context.getPackageName());

        str_http_response http = HttpRequest.GET(url, params);

        Gson gson = new Gson();

        return gson.fromJson(http.getBody(), str_version.class);
    }

    /**
     * Same endpoint and result type as getVersion, with get=newapp.
     */
    public str_version getNewApp(Context context) {
        String url = base_url + this.dialog;

        HashMap<String, String> params = new HashMap<>();
        params.put("get", "newapp");
        params.put("loc", Locale.getDefault().getLanguage());
        params.put("app", context.getPackageName());

        str_http_response http = HttpRequest.GET(url, params);

        Gson gson = new Gson();

        return gson.fromJson(http.getBody(), str_version.class);
    }

    /**
     * Receives upload progress as a percentage plus the sent count and total, as relayed by
     * uploadWallpaper.
     */
    public interface UploadProgress {
        void onProgress(float percentage, long size, long total);
    }
}
