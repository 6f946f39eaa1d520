package com.fenmedor.wallpapers.hd.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.polites.android.GestureImageView;
import com.fenmedor.wallpapers.hd.R;
import com.fenmedor.wallpapers.hd.classes.str_wallpaper;
import com.fenmedor.wallpapers.hd.function.ApiServer;

/**
 * One page of ImagePageFragment: the thumbnail in image_low, shown first, with the full picture
 * in image over it. A downloaded wallpaper shows its local file in both.
 */
public class ImageFragment extends Fragment {

    /**
     * Argument key of the wallpaper; kept in the arguments so it survives recreation.
     */
    private static final String ARG_WALLPAPER = "wallpaper";

    public static ImageFragment newInstance(str_wallpaper wallpaper) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_WALLPAPER, wallpaper);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);

        GestureImageView ivImageLow = (GestureImageView) view.findViewById(R.id.image_low);
        GestureImageView ivImage = (GestureImageView) view.findViewById(R.id.image);

        str_wallpaper wallpaper = (str_wallpaper) getArguments().getSerializable(ARG_WALLPAPER);

        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getActivity().getApplicationContext()));
        }

        // Both leave the view empty while loading, so the thumbnail shows through until the full
        // picture arrives.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(null)
                .showImageOnFail(null)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        if (wallpaper.getDownloadPath() != null) {
            String path = "file://" + wallpaper.getDownloadPath();
            ImageLoader.getInstance().displayImage(path, ivImageLow, options);
            ImageLoader.getInstance().displayImage(path, ivImage, options);
        } else {
            ImageLoader.getInstance().displayImage(ApiServer.wallpaper_icon + wallpaper.getThumbnail_low(), ivImageLow, options);
            ImageLoader.getInstance().displayImage(ApiServer.wallpaper_icon_full + wallpaper.getWallpaper(), ivImage, options);
        }

        return view;
    }
}
