package com.fenmedor.wallpapers.hd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.fenmedor.wallpapers.hd.R;
import com.fenmedor.wallpapers.hd.activity.ActivityWallpaper;
import com.fenmedor.wallpapers.hd.classes.str_wallpaper;
import com.fenmedor.wallpapers.hd.function.ApiServer;

import java.util.List;

/**
 * Grid tiles of wallpapers (item_wallpaper): the thumbnail, a like button with the likes count and
 * a download button with the downloads count. A wallpaper in the local favorites or downloads
 * shows the server count plus one and the marked icon, the same rule as the viewers'
 * changeCounters. With local true (the upload picker) the tiles are device photos: the picture
 * comes from the file path and the buttons are hidden.
 */
public class AdapterWallpapers extends AdapterRows<str_wallpaper> {

    public interface InterfaceAdapter {
        void onLike(str_wallpaper wallpaper);

        void onDownload(str_wallpaper wallpaper);

        /**
         * Called on a tap on the tile, with the tile's view and position in the list.
         */
        void onOpen(View view, int position, str_wallpaper wallpaper);
    }

    private boolean local;
    private InterfaceAdapter interfaceAdapter;
    private DisplayImageOptions options;

    public AdapterWallpapers(Context context, List<str_wallpaper> list, InterfaceAdapter interfaceAdapter) {
        this(context, list, false, interfaceAdapter);
    }

    public AdapterWallpapers(Context context, List<str_wallpaper> list, boolean local, InterfaceAdapter interfaceAdapter) {
        super(context, list, R.layout.item_wallpaper);
        this.local = local;
        this.interfaceAdapter = interfaceAdapter;

        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(null)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(null)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
    }

    @Override
    protected void bind(View row, final int position, final str_wallpaper wallpaper) {
        ImageView ivImage = (ImageView) row.findViewById(R.id.ITEM_IMAGE);
        Button btnLike = (Button) row.findViewById(R.id.ITEM_LIKE);
        Button btnDownload = (Button) row.findViewById(R.id.ITEM_DOWNLOAD);

        if (local) {
            ImageLoader.getInstance().displayImage("file://" + wallpaper.getDownloadPath(), ivImage, options);
            btnLike.setVisibility(View.GONE);
            btnDownload.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().displayImage(ApiServer.wallpaper_icon + wallpaper.getThumbnail(), ivImage, options);
            btnLike.setVisibility(View.VISIBLE);
            btnDownload.setVisibility(View.VISIBLE);
            btnLike.setTypeface(robotoRegular);
            btnDownload.setTypeface(robotoRegular);

            // A local favorite shows the server count plus one and the red heart.
            if (ActivityWallpaper.database.getWallpaperFavorite(wallpaper) == null) {
                btnLike.setText(wallpaper.getLikes_count());
                btnLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_white_24dp, 0, 0, 0);
            } else {
                btnLike.setText(String.valueOf(Integer.parseInt(wallpaper.getLikes_count()) + 1));
                btnLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_white_24dp_red, 0, 0, 0);
            }

            // A local download shows the server count plus one and the downloaded icon.
            if (ActivityWallpaper.database.getWallpaperDownload(wallpaper) == null) {
                btnDownload.setText(wallpaper.getDownload_count());
                btnDownload.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_file_download_white_24dp, 0, 0, 0);
            } else {
                btnDownload.setText(String.valueOf(Integer.parseInt(wallpaper.getDownload_count()) + 1));
                btnDownload.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_adjust_white_24dp, 0, 0, 0);
            }

            btnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    interfaceAdapter.onLike(wallpaper);
                }
            });
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    interfaceAdapter.onDownload(wallpaper);
                }
            });
        }

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interfaceAdapter.onOpen(v, position, wallpaper);
            }
        });
    }
}
