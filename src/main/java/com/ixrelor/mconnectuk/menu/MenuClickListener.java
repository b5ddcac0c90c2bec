/*
 * The action that an entry made by createActionItem or createTextItem runs when it is tapped.
 */
package com.ixrelor.mconnectuk.menu;

/**
 * What a side-menu entry does when it is tapped.
 */
public interface MenuClickListener {
    void onMenuClick(MenuView menuView);
}
