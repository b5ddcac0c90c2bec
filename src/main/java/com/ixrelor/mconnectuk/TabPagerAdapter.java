/*
 * Holds fragments and their tab titles in two parallel lists filled by addFragment, so pager
 * position n maps to the nth fragment and the nth title.
 */
package com.ixrelor.mconnectuk;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * addFragment is the only writer, so this list and titles always stay the same length and
     * share indices.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    // POSITION_NONE makes the pager recreate every page on a data change
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * If pages are added after the pager is attached, notifyDataSetChanged must be called. Because
     * getItemPosition returns POSITION_NONE, that call then rebuilds every page.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

}
