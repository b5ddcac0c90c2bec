package com.google.android.gms.auth.api.phone;

import android.content.Context;

/**
 * Stand-in for Google Play services' SMS Retriever API: its names for the SMS_RETRIEVED broadcast
 * and its extras, and a client whose start succeeds. No Play services run on this host, so the
 * broadcast comes from whoever delivers the SMS (a test hands the bank's OTP message to it).
 */
public final class SmsRetriever {

    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";

    private SmsRetriever() {
    }

    /**
     * The context goes unused here; Play services' own client uses it to reach Play services.
     */
    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient();
    }
}
