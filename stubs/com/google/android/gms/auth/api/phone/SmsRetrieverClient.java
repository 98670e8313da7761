// Stand-in for Play services' SmsRetrieverClient: starting the retriever succeeds, but nothing on this
// device delivers SMS_RETRIEVED broadcasts by itself. Not the real library.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class SmsRetrieverClient {

    SmsRetrieverClient() {
    }

    public Task<Void> startSmsRetriever() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        // Starts nothing; the real retriever waits up to five minutes for the SMS.
        source.setResult(null);
        return source.getTask();
    }
}
