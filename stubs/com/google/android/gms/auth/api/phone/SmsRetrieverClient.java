package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Play services' SmsRetrieverClient: starting the retriever always succeeds.
 */
public class SmsRetrieverClient {

    public Task<Void> startSmsRetriever() {
        return Task.forResult(null);
    }
}
