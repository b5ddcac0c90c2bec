/*
 * BaseActivity calls these only when the menu screen itself implements this interface.
 */
package com.ixrelor.mconnectuk.menu;

/**
 * Told by the side menu when an entry's screen is opened, and when the menu's screen is back in
 * front after it.
 */
public interface MenuListener {
    void onItemOpened(MenuItem menuItem);

    void onItemClosed(MenuItem menuItem);
}
