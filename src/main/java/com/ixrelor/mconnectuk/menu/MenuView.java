/*
 * Holds an entry's fixed content plus the style fields that addMenuItem sets later. MenuAdapter
 * reads them to draw the row, and openMenuItem picks the action by which of fragment and
 * clickListener is non-null.
 */
package com.ixrelor.mconnectuk.menu;

import android.graphics.Typeface;

import androidx.fragment.app.Fragment;

/**
 * One entry of the side menu: a title with an optional icon that shows a fragment as the content
 * or calls its click listener.
 */
public class MenuView {

    public final String title;
    public final int iconRes;
    public final Fragment fragment;
    public final MenuClickListener clickListener;
    public Typeface typeface;
    /** 0 for a heading, 1 for an entry under it (indented). */
    public int level;
    /**
     * False until addMenuItem sets it. A disabled row ignores taps.
     */
    public boolean clickable;

    public MenuView(String title, int iconRes, Fragment fragment, MenuClickListener clickListener) {
        this.title = title;
        this.iconRes = iconRes;
        this.fragment = fragment;
        this.clickListener = clickListener;
    }
}
