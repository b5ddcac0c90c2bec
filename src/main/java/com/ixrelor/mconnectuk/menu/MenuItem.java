/*
 * Carries the intent that openMenuItem starts. It has no fragment or listener, so a tap only
 * starts that screen and notifies a MenuListener.
 */
package com.ixrelor.mconnectuk.menu;

import android.content.Intent;

/**
 * A side-menu entry that opens another screen.
 */
public class MenuItem extends MenuView {

    public final Intent intent;

    public MenuItem(String title, int iconRes, Intent intent) {
        super(title, iconRes, null, null);
        this.intent = intent;
    }
}
