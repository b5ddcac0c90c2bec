package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Play services' SmsRetrieverClient: starting the retriever always succeeds.
 */
public class SmsRetrieverClient {

    public Task<Void> startSmsRetriever() {
        // Listens for no SMS, unlike Play services, which waits for a matching one.
        return Tasks.forResult(null);
    }
}
