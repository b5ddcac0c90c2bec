package com.ixrelor.mconnectuk.common;

/**
 * Receives a requested action together with its data.
 */
public interface ActionListener {
    /**
     * Called with an action name and its data string. AccountTranFilter reads that string as
     * fields separated by "@@@".
     */
    public void onActionRequested(final String p_Action, final String p_FirebasePath);
}
