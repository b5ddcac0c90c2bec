package com.ixrelor.mconnectuk.epassbook;

import androidx.viewpager.widget.ViewPager;

/**
 * Page change listener whose callback does nothing.
 */
public class NoOpPageListener
        extends ViewPager.SimpleOnPageChangeListener {
    @Override
    public void onPageSelected(int position) { }
}
