package com.ixrelor.mconnectuk;

import c.j.a.d_2;
import c.j.a.i_2;
import c.j.a.o;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends o {

    private final List<d_2> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(i_2 fm) {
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
    public d_2 s(int position) {
        return fragments.get(position);
    }

    public void addFragment(d_2 fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

}
