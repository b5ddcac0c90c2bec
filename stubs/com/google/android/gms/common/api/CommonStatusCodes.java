package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' CommonStatusCodes: the codes the app reads.
 */
public class CommonStatusCodes {
    public static final int SUCCESS = 0;
}
