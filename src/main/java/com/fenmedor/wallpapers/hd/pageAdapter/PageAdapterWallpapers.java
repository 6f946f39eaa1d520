/*
 * Feeds a ViewPager whose first page is a tags fragment and whose other pages are wallpaper
 * fragments created with their page index. Each page is titled from the str_pager list.
 */
package com.fenmedor.wallpapers.hd.pageAdapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenmedor.wallpapers.hd.classes.str_pager;
import com.fenmedor.wallpapers.hd.fragment.FragmentWallpaperTags;
import com.fenmedor.wallpapers.hd.fragment.FragmentWallpapers;

import java.util.List;

public class PageAdapterWallpapers extends FragmentPagerAdapter {
    private List<str_pager> items;
    private int size;

    public PageAdapterWallpapers(FragmentManager fm, @NonNull List<str_pager> items) {
        super(fm);
        this.items = items;
        // The count is fixed here, so later changes to the list do not change getCount.
        this.size = items.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Page 0 is always the tags page, so a list of n items yields one tags page and n - 1
        // wallpaper pages.
        if (position == 0)
        {
            fragment = FragmentWallpaperTags.newInstance();
        }
        else
        {
            // position % size equals position for valid positions. With 5 items, page 3 creates
            // FragmentWallpapers.newInstance(3).
            fragment = FragmentWallpapers.newInstance(position % size);
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position % size).getName();
    }

    @Override
    public int getCount() {
        return size;
    }
}
