/*
 * Reads the device's manufacturer and model from Build and its ANDROID_ID from Settings.Secure;
 * the model lookup does not use the context passed in.
 */
package com.talvabex.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Facts about the device the app runs on.
 */
public class DeviceUtils {
    public static String getDeviceModel(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The device's id for analytics (Settings.Secure.ANDROID_ID). */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
