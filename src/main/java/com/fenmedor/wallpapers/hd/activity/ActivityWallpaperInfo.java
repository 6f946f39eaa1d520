/*
 * Shows the details of one wallpaper passed in through the launching intent: its title, date,
 * uploader, like and download counts, tags and a thumbnail image. onCreate does all the work in
 * one pass. It sets up analytics and the database held in a static field on ActivityWallpaper,
 * then installs the toolbar with an up arrow. It then fills the views and hands the image to the
 * shared ImageLoader. The up arrow closes the screen in onOptionsItemSelected.
 */
package com.fenmedor.wallpapers.hd.activity;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.fenmedor.wallpapers.hd.R;
import com.fenmedor.wallpapers.hd.classes.str_wallpaper;
import com.fenmedor.wallpapers.hd.function.ApiServer;
import com.fenmedor.wallpapers.hd.function.Utils;

public class ActivityWallpaperInfo extends AppCompatActivity {

    /**
     * Intent extra key under which callers must put a Serializable str_wallpaper; without it the
     * activity closes at once.
     */
    public static final String PARAM_WALLPAPER = "wallpaper";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_info);

        FlurryAgent.init(this, getString(R.string.flurry_analytics));

        // The result is stored back into the static field shared with ActivityWallpaper, so other
        // screens use the same object that Utils.checkDatabase returns.
        ActivityWallpaper.database = Utils.checkDatabase(getApplicationContext(), ActivityWallpaper.database);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        str_wallpaper wallpaper = (str_wallpaper) getIntent().getSerializableExtra(PARAM_WALLPAPER);

        // Closes without showing anything when the extra is absent; the views are only touched in
        // the else branch.
        if (wallpaper == null) {
            finish();
        } else {
            Typeface font_light = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
            Typeface font_regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
            Typeface font_thin = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");

            ImageView ivImage = (ImageView) findViewById(R.id.DETAIL_IMAGE);
            TextView tvTitle = (TextView) findViewById(R.id.DEAIL_TITLE);
            TextView tvDate = (TextView) findViewById(R.id.DEAIL_DATE);
            TextView tvUser = (TextView) findViewById(R.id.DEAIL_USERNAME);
            TextView tvTags = (TextView) findViewById(R.id.DEAIL_TAGS);
            TextView tvLike = (TextView) findViewById(R.id.DETAIL_LIKE);
            TextView tvDownload = (TextView) findViewById(R.id.DETAIL_DOWNLOAD);

            tvDate.setTypeface(font_thin);
            tvTitle.setTypeface(font_regular);
            tvTags.setTypeface(font_light);
            tvUser.setTypeface(font_light);
            tvLike.setTypeface(font_light);
            tvDownload.setTypeface(font_light);

            tvTitle.setText(wallpaper.getTitle());
            tvDate.setText(wallpaper.getDate_added());
            // Each counter line is the localized label, a space, then the raw value, so a like
            // count of 12 reads as the label followed by " 12".
            tvUser.setText(getString(R.string.wallpaper_username) + " " +
                    wallpaper.getUsername());
            tvLike.setText(getString(R.string.wallpaper_like) + " " +
                    wallpaper.getLikes_count());
            tvDownload.setText(getString(R.string.wallpaper_download) + " " +
                    wallpaper.getDownload_count());
            tvTags.setText(getString(R.string.wallpaper_tags) + " " +
                    wallpaper.getTags());

            // Leaves the view blank while loading and on failure, shows the launcher icon for an
            // empty address, caches on disk, and decodes as RGB_565, which takes two bytes per
            // pixel instead of four.
            DisplayImageOptions options_Big = new DisplayImageOptions.Builder()
                    .showImageOnLoading(null)
                    .showImageForEmptyUri(R.drawable.ic_launcher)
                    .showImageOnFail(null)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .resetViewBeforeLoading(true)
                    .build();

            // The address is the server's icon base path joined directly to the thumbnail name,
            // with no separator added here.
            String image_path = ApiServer.wallpaper_icon + wallpaper.getThumbnail();

            // The loader is a process-wide singleton; it is set up with defaults here only if no
            // other screen has done so, since displayImage needs an initialised loader.
            if (!ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
            }

            ImageLoader.getInstance().displayImage(image_path, ivImage, options_Big);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled; every other item goes straight to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
