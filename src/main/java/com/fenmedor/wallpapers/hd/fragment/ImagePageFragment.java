/*
 * Serves one wallpaper page per entry of items to a view pager, creating each ImageFragment only
 * when first needed and keeping it in imageFragments so zoomImage can reach that page's views
 * later. The constructor and updateList pad the cache with nulls up to the item count. getItem
 * fills a slot, and so does instantiateItem when the fragment manager hands back an existing
 * fragment. zoomImage then flips a tag on the page's two GestureImageView instances and recentres
 * their zoom.
 */
package com.fenmedor.wallpapers.hd.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.fenmedor.wallpapers.hd.R;
import com.fenmedor.wallpapers.hd.classes.str_wallpaper;
import com.polites.android.GestureImageView;

import java.util.ArrayList;
import java.util.List;

public class ImagePageFragment extends FragmentPagerAdapter {

    public List<ImageFragment> imageFragments = new ArrayList<>();
    public List<str_wallpaper> items;
    public int size;

    public ImagePageFragment(FragmentManager fm, List<str_wallpaper> items) {
        super(fm);

        this.items = items;
        this.size = items.size();

        // Null placeholders let getItem and instantiateItem call set(position) without the index
        // running past the end of the list.
        for (int i = 0; i < size; i++) imageFragments.add(null);

    }

    public void updateList(List<str_wallpaper> items) {
        this.items = items;
        this.size = items.size();

        int lastImageFagment = imageFragments.size();
        // Only pads new positions. Fragments already cached stay, and the list never shrinks, so a
        // shorter items list keeps its old entries beyond size.
        for (int i = lastImageFagment; i < size; i++) imageFragments.add(null);

        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {

        int count = imageFragments.size();
        ImageFragment imageFragment;

        // A null slot means the page was never built. The else branch adds at position, which an
        // ArrayList accepts only when position equals count.
        if (count > position) {
            imageFragment = imageFragments.get(position);

            if (imageFragment == null) {
                imageFragment = ImageFragment.newInstance(items.get(position));
                imageFragments.set(position, imageFragment);
            }

        } else {
            imageFragment = ImageFragment.newInstance(items.get(position));
            imageFragments.add(position, imageFragment);
        }

        return imageFragment;
    }

    /**
     * A page the fragment manager restored, after the activity was recreated, comes back here
     * without getItem; it is cached too, so zoomImage finds the page that is shown.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        imageFragments.set(position, (ImageFragment) fragment);
        return fragment;
    }

    public void zoomImage(int position) {
        ImageFragment fr = (ImageFragment) getItem(position);
        View v = fr.getView();

        GestureImageView img = (GestureImageView) v.findViewById(R.id.image);
        GestureImageView img_low = (GestureImageView) v.findViewById(R.id.image_low);

        if (img.getTag() == null) {
            img.setTag("changet");
        } else {
            img.setTag(null);
        }

        img.setCenterZoom(true);

        if (img_low.getTag() == null) {
            img_low.setTag("changet");
        } else {
            img_low.setTag(null);
        }

        img_low.setCenterZoom(true);
    }

    @Override
    public int getCount() {
        return this.size;
    }

}
