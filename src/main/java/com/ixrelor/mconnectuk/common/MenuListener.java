/*
 * Callback for a row action on a menu list.
 */
package com.ixrelor.mconnectuk.common;

/**
 * Told when the user acts on a row of a menu list; data carries the row's fields joined with "@@@".
 */
public interface MenuListener {
    void onItemAction(String action, String data);
}
