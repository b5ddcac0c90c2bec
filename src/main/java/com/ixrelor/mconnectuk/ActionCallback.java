/*
 * Declares a single callback that receives an item string and a tag.
 */
package com.ixrelor.mconnectuk;

public interface ActionCallback {
    void onAction(String item, String tag);
}
