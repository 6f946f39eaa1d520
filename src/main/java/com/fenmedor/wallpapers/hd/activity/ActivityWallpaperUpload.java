/*
 * Lets the user upload a wallpaper file already on the device, passed in as a str_wallpaper, with
 * a typed title and a tag picked from a spinner. onCreate shows a preview from the local download
 * path, wires the upload button, then starts getTags. getTags loads the tag list from the server
 * in the background behind a wait dialog and fills the spinner. Pressing upload runs upload, which
 * sends the file through ApiServer while a progress dialog tracks it, then maps the result code to
 * a message. On success the activity returns RESULT_OK to its caller and closes.
 */
package com.fenmedor.wallpapers.hd.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenmedor.wallpapers.hd.R;
import com.fenmedor.wallpapers.hd.adapter.AdapterSpinnerTags;
import com.fenmedor.wallpapers.hd.classes.str_progress;
import com.fenmedor.wallpapers.hd.classes.str_response;
import com.fenmedor.wallpapers.hd.classes.str_tag;
import com.fenmedor.wallpapers.hd.classes.str_wallpaper;
import com.fenmedor.wallpapers.hd.dialog.DialogQuestion;
import com.fenmedor.wallpapers.hd.dialog.DialogUpload;
import com.fenmedor.wallpapers.hd.dialog.DialogWait;
import com.fenmedor.wallpapers.hd.function.ApiServer;
import com.fenmedor.wallpapers.hd.function.Utils;

import java.util.List;

public class ActivityWallpaperUpload extends AppCompatActivity {

    /**
     * Key callers must use for the Serializable str_wallpaper extra; the object must carry the
     * download path of the local file to send.
     */
    public static final String PARAM_WALLPAPER = "path";

    /**
     * Created fresh by each upload run; progress updates and the final dismiss go to whichever
     * dialog the latest run stored here.
     */
    private DialogUpload dialogUpload;
    private DialogWait dialogWait;
    private AdapterSpinnerTags adapterSpinnerTags;

    /**
     * Written by getTags on a background thread and handed to the spinner adapter only afterwards,
     * on the main thread, in onPostExecute.
     */
    private List<str_tag> listTags;
    private str_wallpaper wallpaper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_upload);

        FlurryAgent.init(this, getString(R.string.flurry_analytics));

        wallpaper = (str_wallpaper) getIntent().getSerializableExtra(PARAM_WALLPAPER);

        if (wallpaper == null) {
            finish();
        } else {
            ActivityWallpaper.database = Utils.checkDatabase(getApplicationContext(), ActivityWallpaper.database);

            setTitle(getString(R.string.profile_upload));

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            Typeface font_regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

            ImageView ivImage = (ImageView) findViewById(R.id.WALLPAPER_UPLOAD_IMAGE);
            final TextView tvTitle = (TextView) findViewById(R.id.WALLPAPER_UPLOAD_TITLE);
            final Spinner sTags = (Spinner) findViewById(R.id.WALLPAPER_UPLOAD_TAGS);
            Button btnUpload = (Button) findViewById(R.id.WALLPAPER_UPLOAD);

            tvTitle.setTypeface(font_regular);

            // The adapter is built with listTags as it stands before any tags have loaded; getTags
            // later replaces its contents through updateList.
            adapterSpinnerTags = new AdapterSpinnerTags(this, listTags);
            sTags.setAdapter(adapterSpinnerTags);

            if (!ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
            }

            DisplayImageOptions options_Local = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_file_download_white_24dp)
                    .showImageForEmptyUri(R.drawable.ic_launcher)
                    .showImageOnFail(R.drawable.ic_launcher)
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .resetViewBeforeLoading(true)
                    .build();

            // Previews the local file through a file URI built from the download path; every
            // listener callback is empty, so a failed load only shows the fail drawable set in the
            // options.
            ImageLoader.getInstance().displayImage("file://" + wallpaper.getDownloadPath(), ivImage, options_Local, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });

            btnUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the title is checked, and only for being empty; the category is
                    // whatever the spinner has selected at the moment of the click.
                    String title = tvTitle.getText().toString();
                    str_tag category = (str_tag) sTags.getSelectedItem();

                    if (title.isEmpty()) {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_title), Toast.LENGTH_SHORT).show();
                    } else {
                        // The raw download path is sent, not the file URI used for the preview.
                        upload(title, category, wallpaper.getDownloadPath());
                    }
                }
            });

            // Runs last, so the spinner and its adapter already exist when the tag list arrives.
            getTags();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // All third-party analytics here sit behind one boolean resource; the Facebook SDK must be
        // initialised before activateApp, so it is initialised here unless an earlier screen
        // already did it.
        if (getResources().getBoolean(R.bool.analytics)) {
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(getApplicationContext());
            }

            AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Session reports are paired: onStart opens the Google Analytics and Flurry sessions, and
        // onStop closes them under the same flag.
        if (getResources().getBoolean(R.bool.analytics)) {
            GoogleAnalytics.getInstance(getBaseContext()).reportActivityStart(this);

            FlurryAgent.onStartSession(getApplicationContext(), getString(R.string.flurry_analytics));
            FlurryAgent.onPageView();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (getResources().getBoolean(R.bool.analytics)) {
            GoogleAnalytics.getInstance(getBaseContext()).reportActivityStop(this);

            FlurryAgent.onEndSession(getApplicationContext());
        }
        super.onStop();
    }

    /**
     * Fetches the tags allowed for upload off the main thread and shows them in the spinner. The
     * background step returns 0 on success and -1 for any exception during the request. From
     * Honeycomb on, the task runs on the thread-pool executor so it does not queue behind other
     * AsyncTasks on the serial one.
     */
    @SuppressLint("NewApi")
    private void getTags() {
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                dialogWait = new DialogWait(ActivityWallpaperUpload.this);
                dialogWait.show();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    ApiServer api = new ApiServer();
                    listTags = api.getWallpapersTagsUpload(getApplicationContext());
                    return 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
            }

            @Override
            protected void onPostExecute(Integer returnCode) {
                super.onPostExecute(returnCode);

                // Skips all UI work when the activity is already closing, so no dialog or toast is
                // shown on a finished screen.
                if (!isFinishing()) {
                    if (dialogWait != null && dialogWait.isShowing())
                        dialogWait.dismiss();

                    switch (returnCode) {
                        case 0:
                            adapterSpinnerTags.updateList(listTags);
                            break;
                        case -1:
                            Toast.makeText(getApplicationContext(), getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
                            // The user can retry, which calls getTags again and so shows a new
                            // wait dialog, or close, which finishes the screen.
                            DialogQuestion dialogQuestion = new DialogQuestion(ActivityWallpaperUpload.this, getString(R.string.error), getString(R.string.error_internet),
                                    getString(R.string.try_again), getString(R.string.close), new DialogQuestion.DialogInterface() {
                                @Override
                                public void onDone() {
                                    getTags();
                                }

                                @Override
                                public void onCancel() {
                                    finish();
                                }
                            });
                            dialogQuestion.show();
                            break;
                    }
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Sends the file at path with the title and the selected tag's name on a background thread.
     * The code is 0 when the server response is positive, otherwise the server's own code, and -1
     * on any exception. Codes 1 to 4 get specific messages; everything else, including -1, is
     * reported as a connection error.
     */
    @SuppressLint("NewApi")
    private void upload(final String title, final str_tag tag, final String path) {
        AsyncTask<Integer, str_progress, Integer> task = new AsyncTask<Integer, str_progress, Integer>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                dialogUpload = new DialogUpload(ActivityWallpaperUpload.this);
                dialogUpload.show();
            }

            @Override
            protected Integer doInBackground(Integer... params) {
                try {
                    ApiServer api = new ApiServer();
                    str_response result = api.uploadWallpaper(title, tag.getName(), path, getApplicationContext(), new ApiServer.UploadProgress() {
                        @Override
                        public void onProgress(float percent, long progress, long max) {
                            // Runs on the upload worker; publishProgress moves each snapshot of
                            // percent, amount sent and total to the main thread, where
                            // onProgressUpdate hands it to the dialog.
                            publishProgress(new str_progress(percent, progress, max));
                        }
                    });
                    return result.isResponse() ? 0 : result.getCode();
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
            }

            @Override
            protected void onProgressUpdate(str_progress... values) {
                // Each publishProgress call passes exactly one snapshot, so only the first element
                // is read.
                dialogUpload.updateProgress(values[0]);
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Integer returnCode) {
                super.onPostExecute(returnCode);

                if (!isFinishing()) {
                    switch (returnCode) {
                        case 0:
                            Toast.makeText(getApplicationContext(), getString(R.string.complete_upload), Toast.LENGTH_SHORT).show();
                            // RESULT_OK tells a screen that started this one for a result that the
                            // upload succeeded, before the activity closes.
                            setResult(Activity.RESULT_OK);
                            finish();
                            break;
                        case 1:
                            Toast.makeText(getApplicationContext(), getString(R.string.error_upload_no_file), Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            Toast.makeText(getApplicationContext(), getString(R.string.error_upload_file_size), Toast.LENGTH_SHORT).show();
                            break;
                        case 3:
                            Toast.makeText(getApplicationContext(), getString(R.string.error_upload_auth), Toast.LENGTH_SHORT).show();
                            break;
                        case 4:
                            Toast.makeText(getApplicationContext(), getString(R.string.error_upload_failed), Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(getApplicationContext(), getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
                            break;
                    }

                    // The dialog is dismissed after the message for every code, so after a failed
                    // upload the user stays on the form and can press upload again.
                    if (dialogUpload != null && dialogUpload.isShowing())
                        dialogUpload.dismiss();
                }
            }
        };
        // Same executor choice as in getTags, so the upload does not wait behind other AsyncTasks
        // on the serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }
}
