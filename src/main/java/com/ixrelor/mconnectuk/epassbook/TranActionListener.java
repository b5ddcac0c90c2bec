/*
 * Declares one callback, onAction, that receives two strings: a message and an action.
 */
package com.ixrelor.mconnectuk.epassbook;

public interface TranActionListener {
    void onAction(String message,String action);
}
