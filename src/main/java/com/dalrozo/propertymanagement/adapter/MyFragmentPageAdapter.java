/*
 * Serves a fixed list of page fragments and their titles, both looked up by position.
 */
package com.dalrozo.propertymanagement.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager, one fragment each, with the titles TabLayout shows for them.
 */
public class MyFragmentPageAdapter extends FragmentPagerAdapter {
    /**
     * fragments and titles are parallel lists: titles needs an entry for every fragment index, or
     * getPageTitle fails for that page.
     */
    private final List<? extends Fragment> fragments;
    private final List<String> titles;

    public MyFragmentPageAdapter(FragmentManager fm, List<? extends Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from fragments alone.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
