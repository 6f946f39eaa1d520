/*
 * Supplies a ViewPager with one profile fragment per page, with each page titled from the
 * str_pager list it was built with.
 */
package com.fenmedor.wallpapers.hd.pageAdapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenmedor.wallpapers.hd.classes.str_pager;
import com.fenmedor.wallpapers.hd.fragment.FragmentWallpapersProfile;

import java.util.List;

public class PageAdapterProfile extends FragmentPagerAdapter {

    private List<str_pager> items;
    private int size;

    public PageAdapterProfile(FragmentManager fm, @NonNull List<str_pager> items) {
        super(fm);
        this.items = items;
        // The count is fixed here, so later changes to the list do not change getCount.
        this.size = items.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Both branches create the same fragment, so the position has no effect on a page's
        // content.
        switch (position) {
            case 0:
                fragment = FragmentWallpapersProfile.newInstance();
                break;
            default:
                fragment = FragmentWallpapersProfile.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions run from 0 to size - 1, so the modulo leaves them unchanged.
        return items.get(position % size).getName();
    }

    @Override
    public int getCount() {
        return size;
    }
}
