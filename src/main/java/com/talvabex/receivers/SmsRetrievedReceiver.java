/*
 * Forwards the SMS Retriever's message as a local broadcast. A local broadcast stays inside the
 * app's process, so the OTP text is never sent as a system-wide broadcast.
 */
package com.talvabex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;

/**
 * Receives the SMS Retriever's broadcast and passes the text on inside the app as the local
 * broadcast "otp" with the extra "message", which MobileAuth listens for. A broadcast without a
 * text (the retriever timed out) is dropped.
 */
public class SmsRetrievedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) return;
        Bundle extras = intent.getExtras();
        // A broadcast with no extras is treated the same as one with no message.
        String message = extras == null ? null : extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
        if (message == null) return;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("otp").putExtra("message", message));
    }
}
