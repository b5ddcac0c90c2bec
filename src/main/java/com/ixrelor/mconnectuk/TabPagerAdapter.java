package com.ixrelor.mconnectuk;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends o {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public int d() {
        return fragments.size();
    }

    // -2 makes the pager recreate every page on a data change
    @Override
    public int e(Object object) {
        return -2;
    }

    @Override
    public CharSequence f(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment s(int position) {
        return fragments.get(position);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

}
