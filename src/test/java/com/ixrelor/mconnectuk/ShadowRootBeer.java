/*
 * Replaces RootBeer's root check under Robolectric with a check of the emulated build's tags.
 */
package com.ixrelor.mconnectuk;

import android.os.Build;

import com.scottyab.rootbeer.RootBeer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * RootBeer on the host: its search for a su binary finds the host's own (on the JVM's PATH), which
 * says nothing of the emulated phone; so the phone's build is checked (a test-keys build is rooted).
 */
@Implements(RootBeer.class)
public class ShadowRootBeer {

    @Implementation
    protected boolean isRooted() {
        // A null tags string counts as not rooted.
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }
}
