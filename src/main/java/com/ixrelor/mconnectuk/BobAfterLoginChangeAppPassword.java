/*
 * Replaces, in its constructor, the four values BobAfterLoginChangeMpin's form, request and
 * message read; the parent's initializers run first, so these win.
 */
package com.ixrelor.mconnectuk;

/**
 * Change of the application password after login: the same form and steps as the mPIN change, with
 * the password's operation and hash.
 */
public class BobAfterLoginChangeAppPassword extends BobAfterLoginChangeMpin {

    public BobAfterLoginChangeAppPassword() {
        operation = "changeAppPassword";
        label = "Password";
        description = "application password";
        hashKey = "HASHED_MPINPWD";
    }
}
