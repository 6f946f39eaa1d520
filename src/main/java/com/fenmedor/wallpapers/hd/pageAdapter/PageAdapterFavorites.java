/*
 * Supplies a ViewPager with one favorites fragment per page, with each page titled from the
 * str_pager list.
 */
package com.fenmedor.wallpapers.hd.pageAdapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenmedor.wallpapers.hd.classes.str_pager;
import com.fenmedor.wallpapers.hd.fragment.FragmentWallpapersFavorites;

import java.util.List;

public class PageAdapterFavorites extends FragmentPagerAdapter {
    private List<str_pager> items;
    private int size;

    public PageAdapterFavorites(FragmentManager fm, @NonNull List<str_pager> items) {
        super(fm);
        this.items = items;
        // The count is fixed here, so later changes to the list do not change getCount.
        this.size = items.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The position is ignored, so every page holds the same kind of fragment and only the
        // titles differ.
        return FragmentWallpapersFavorites.newInstance();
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
