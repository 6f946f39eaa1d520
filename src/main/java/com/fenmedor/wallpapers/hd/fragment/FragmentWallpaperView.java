/*
 * Shows a swipeable pager of wallpapers with buttons that act on the wallpaper on screen, and
 * hands delete, download, like and page changes to its host through WallpaperInterface.
 * newInstance stores the list, start index and callback. onCreateView builds the pager, its
 * adapter and the button listeners, and it must run before updateList or updatePosition, which use
 * the adapter and pager it creates. mList and mPosition are shared state: page selection,
 * updatePosition and updateList change them and then call changeCounters. changeCounters redraws
 * the like, download, delete and zoom buttons from the wallpaper's counts, its stored favorite and
 * download records, and its shape.
 */
package com.fenmedor.wallpapers.hd.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fenmedor.wallpapers.hd.MobogemApp;
import com.fenmedor.wallpapers.hd.R;
import com.fenmedor.wallpapers.hd.activity.ActivityWallpaper;
import com.fenmedor.wallpapers.hd.activity.ActivityWallpaperInfo;
import com.fenmedor.wallpapers.hd.classes.str_wallpaper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentWallpaperView extends Fragment {

    /**
     * Created in onCreateView over mList. updateList pushes new lists into it and the zoom button
     * asks it to zoom the current page, so both need the view to exist first.
     */
    public ImagePageFragment adapter;
    private ViewPager pager;
    private Button btn_download;
    private Button btn_like;
    private ImageButton btn_info;
    private ImageButton btn_delete;
    /**
     * Index into mList of the page whose counters the buttons show. It is set by newInstance,
     * updatePosition and each page selection.
     */
    private int mPosition;
    private List<str_wallpaper> mList;
    private Button btn_wide_tile;

    private WallpaperInterface wallpaperInterface;

    /**
     * Arguments are kept in plain fields rather than a Bundle, so they are not restored if the
     * system recreates the fragment (onCreateView then gives an empty pager). The callback must be
     * non-null because every button and page change calls it.
     */
    public static FragmentWallpaperView newInstance(int position, List<str_wallpaper> list, WallpaperInterface wallpaperInterface) {
        FragmentWallpaperView fragmentWallpaper = new FragmentWallpaperView();
        fragmentWallpaper.mPosition = position;
        fragmentWallpaper.mList = list;
        fragmentWallpaper.wallpaperInterface = wallpaperInterface;
        return fragmentWallpaper;
    }

    public void updateList(List<str_wallpaper> list) {
        mList = list;
        adapter.updateList(list);
        // Same guard as in updatePosition: an empty list, such as a tag with no wallpapers, or a
        // shorter one leaves the buttons as they are.
        if (mList.size() > mPosition) {
            str_wallpaper item = mList.get(mPosition);
            changeCounters(item);
        }
    }

    /**
     * Moves the pager to the given index. When that differs from the page shown, the page listener
     * may fire as well and report the index back to the host through onPosition.
     */
    public void updatePosition(int position) {
        mPosition = position;
        pager.setCurrentItem(mPosition);

        if (mList.size() > mPosition) {
            str_wallpaper item = mList.get(mPosition);
            changeCounters(item);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_wallpaper_view, container, false);
        // A fragment the system recreates has neither list nor callback. Its host puts a new one
        // in its place, so it only gives the pager for its restored pages to go with it.
        if (mList == null) return view;

        pager = (ViewPager) view.findViewById(R.id.pager);

        btn_download = (Button) view.findViewById(R.id.ITEM_DOWNLOAD);
        btn_like = (Button) view.findViewById(R.id.ITEM_LIKE);
        btn_info = (ImageButton) view.findViewById(R.id.ITEM_MORE_INFO);
        btn_delete = (ImageButton) view.findViewById(R.id.ITEM_MORE_DELETE);
        btn_wide_tile = (Button) view.findViewById(R.id.ITEM_WIDE_TILE);
        ImageButton btn_share = (ImageButton) view.findViewById(R.id.ITEM_SHARE);

        // The zoom button shows its arrow strings in this font, loaded from the app's assets.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FontAwesome.otf");
        btn_wide_tile.setTypeface(tf);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The host hears of the new page first, then the shared index and the buttons
                // follow the page now shown.
                wallpaperInterface.onPosition(position);
                mPosition = position;
                str_wallpaper item = mList.get(position);
                changeCounters(item);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The adapter uses this fragment's own child fragment manager, so its page fragments
        // belong to it and go when the host replaces it.
        adapter = new ImagePageFragment(getChildFragmentManager(), mList);
        pager.setAdapter(adapter);


        // Info, share, zoom, delete and download read the pager's current item at click time, so
        // they act on the page actually on screen.
        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = pager.getCurrentItem();
                str_wallpaper walpaper = mList.get(position);

                Intent mIntent = new Intent(getActivity(), ActivityWallpaperInfo.class);
                // This putExtra call compiles only if str_wallpaper is Serializable or Parcelable,
                // because those are the overloads that accept an object.
                mIntent.putExtra("wallpaper", walpaper);
                startActivity(mIntent);
            }
        });

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = pager.getCurrentItem();
                str_wallpaper mItem = mList.get(position);
                // The share text joins the wallpaper id and its title with spaces turned into
                // underscores. Id 42 titled "Blue Sky" gives a page name ending
                // "-42-Blue_Sky.htm", followed by two hashtags.
                String urlShare = "http://lumora.example/wallpaper-" + mItem.getId() + "-" + mItem.getTitle().replace(" ", "_") + ".htm \n\n #Lumora #Wallpapers";
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, urlShare);
                startActivity(Intent.createChooser(intent, getString(R.string.share)));

                // Analytics run only when the analytics boolean resource is true. The same share
                // event then goes to three trackers in turn, each under the category "Wallpaper".
                if (getResources().getBoolean(R.bool.analytics)) {
                    // Get tracker.
                    Tracker t = ((MobogemApp) getActivity().getApplication()).getTracker();
                    // Set screen name.
                    t.setScreenName(FragmentWallpaperView.class.getName());
                    // Send an event.
                    t.send(new HitBuilders.EventBuilder("Wallpaper", "Wallpaper share").build());

                    Map<String, String> articleParams = new HashMap<>();
                    articleParams.put("ScreenName", FragmentWallpaperView.class.getName());
                    articleParams.put("Action", "Wallpaper share");
                    FlurryAgent.onEvent("Wallpaper", articleParams);

                    AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), getString(R.string.facebook_app_id));
                    Bundle parameters = new Bundle();
                    parameters.putString("fb_description", "Wallpaper share");
                    logger.logEvent("Wallpaper", parameters);
                }
            }
        });

        btn_wide_tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int position = pager.getCurrentItem();
                // The adapter zooms the page first, then the button text flips. The tag records
                // which arrow is shown: 0 for arrows_h, 1 for arrows_w.
                adapter.zoomImage(position);

                // changeCounters sets the tag first, from the image's shape. A 1080x1920 portrait
                // starts at 0, and one click shows arrows_w with tag 1. A page change resets the
                // tag.
                int value = (int) btn_wide_tile.getTag();
                if (value == 1) {
                    btn_wide_tile.setText(getString(R.string.arrows_h));
                    btn_wide_tile.setTag(0);
                } else {
                    btn_wide_tile.setText(getString(R.string.arrows_w));
                    btn_wide_tile.setTag(1);
                }
            }
        });

        // Delete, download and like only report the page and wallpaper to the host. The buttons
        // change only when changeCounters next runs, for instance after updateList.
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = pager.getCurrentItem();
                str_wallpaper wallpaper = mList.get(position);
                wallpaperInterface.onDelete(position, wallpaper);
            }
        });

        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = pager.getCurrentItem();
                str_wallpaper wallpaper = mList.get(position);
                wallpaperInterface.onDownload(position, wallpaper);
            }
        });

        btn_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = pager.getCurrentItem();
                str_wallpaper wallpaper = mList.get(position);
                // mPosition follows the page shown, so it is the page looked up above.
                wallpaperInterface.onLike(mPosition, wallpaper);
            }
        });

        // Opens at the start index once the listener and adapter are in place. Index 0 is already
        // selected and is no page change, so the buttons are drawn directly below rather than left
        // to the listener.
        pager.setCurrentItem(mPosition);

        if (mList.size() > mPosition) {
            str_wallpaper item = mList.get(mPosition);
            changeCounters(item);
        }

        return view;
    }


    /**
     * Redraws every button for one wallpaper. It reads the static ActivityWallpaper.database, so
     * that field must be set before any page is shown.
     */
    @SuppressLint("NewApi")
    private void changeCounters(str_wallpaper item) {

        // A download count of "-1000" marks a wallpaper without counters
        if (item.getDownload_count().equals("-1000")) {
            btn_download.setVisibility(View.GONE);
            btn_like.setVisibility(View.GONE);
        } else {
            btn_download.setVisibility(View.VISIBLE);
            btn_like.setVisibility(View.VISIBLE);
        }

        // A favorite record for this wallpaper adds one to the shown like count and uses a
        // red-tinted heart, so a stored count of "12" reads "13". Without one, the raw count and
        // the white heart are shown.
        if (ActivityWallpaper.database.getWallpaperFavorite(item) == null) {
            btn_like.setText(item.getLikes_count());
            btn_like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_white_24dp, 0, 0, 0);
        } else {
            btn_like.setText(String.valueOf(Integer.parseInt(item.getLikes_count()) + 1));

            Drawable myIcon;
            // Lollipop added the getDrawable overload that takes a theme; older versions use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                myIcon = getResources().getDrawable(R.drawable.ic_favorite_white_24dp_red, getActivity().getTheme());
            } else {
                myIcon = getResources().getDrawable(R.drawable.ic_favorite_white_24dp_red);
            }
            PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;
            myIcon.setColorFilter(getResources().getColor(R.color.red_A700), mMode);
            btn_like.setCompoundDrawablesWithIntrinsicBounds(myIcon, null, null, null);
        }

        // A stored download likewise adds one to the shown count, so "7" reads "8". It also swaps
        // the icon and reveals the delete button, which stays hidden for wallpapers not
        // downloaded.
        if (ActivityWallpaper.database.getWallpaperDownload(item) == null) {
            btn_download.setText(item.getDownload_count());
            btn_download.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_file_download_white_24dp, 0, 0, 0);
            btn_delete.setVisibility(View.GONE);
        } else {
            btn_download.setText(String.valueOf(Integer.parseInt(item.getDownload_count()) + 1));
            btn_download.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_adjust_white_24dp, 0, 0, 0);
            btn_delete.setVisibility(View.VISIBLE);
        }

        // Portrait images, narrower than they are tall, start with arrows_h and tag 0. Square and
        // landscape images start with arrows_w and tag 1.
        if (item.getWidth() < item.getHeight()) {
            btn_wide_tile.setText(getString(R.string.arrows_h));
            btn_wide_tile.setTag(0);
        } else {
            btn_wide_tile.setText(getString(R.string.arrows_w));
            btn_wide_tile.setTag(1);
        }
    }

    /**
     * These callbacks go to the host. The position argument is the pager index.
     */
    public interface WallpaperInterface {
        void onPosition(int position);

        void onDelete(int mPosition, str_wallpaper wallpaper);

        void onDownload(int mPosition, str_wallpaper wallpaper);

        void onLike(int mPosition, str_wallpaper wallpaper);
    }
}
