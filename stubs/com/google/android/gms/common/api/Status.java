package com.google.android.gms.common.api;

import java.io.Serializable;

/**
 * Stand-in for Google Play services' Status, as carried in the SMS_RETRIEVED broadcast.
 */
public class Status implements Serializable {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
