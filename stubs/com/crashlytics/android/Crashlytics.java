// Stand-in for Crashlytics (the Fabric crash-reporting kit): log() writes to the device log; no
// reports are sent. Not the real library.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        // Only logs to logcat; the real Crashlytics attaches this message to crash reports.
        Log.i(TAG, String.valueOf(message));
    }
}
