/*
 * Static helpers that each read one fact about the device and return it as a plain value. The
 * sources are the display metrics, ActivityManager, Environment and Build. They share no state and
 * can be called in any order.
 */
package com.talvabex.helpers;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

/**
 * Facts about the device that the registration sends: screen, memory, storage and processor.
 */
public class DeviceInfo {
    /** Width x height in pixels, e.g. "1080x1920". */
    public static String getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /** The screen's diagonal in inches, to one decimal. */
    public static double getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A zero or negative xdpi or ydpi falls back to densityDpi, so the division below never
        // divides by zero.
        float xdpi = metrics.xdpi > 0 ? metrics.xdpi : metrics.densityDpi;
        float ydpi = metrics.ydpi > 0 ? metrics.ydpi : metrics.densityDpi;
        double inches = Math.hypot(metrics.widthPixels / xdpi, metrics.heightPixels / ydpi);
        // For example, 1080x1920 pixels at 440 dpi is about 2.45 by 4.36 inches. The diagonal is
        // 5.007, which times 10 rounds to 50, giving 5.0.
        return Math.round(inches * 10) / 10.0;
    }

    /** The device's total memory in MB. */
    public static long getMemory(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        if (manager != null) manager.getMemoryInfo(info);
        // If no ActivityManager is returned, info keeps its default of 0 and the result is 0.
        // Integer division truncates: 3,900,000,000 bytes gives 3719 MB.
        return info.totalMem / (1024 * 1024);
    }

    /** Whether external storage (an SD card) is mounted. */
    public static boolean isSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The processor's main instruction set, e.g. "arm64-v8a". */
    public static String getCpu() {
        // SUPPORTED_ABIS lists the preferred ABI first. The os.arch property, or an empty string,
        // is used only when that list is empty.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : System.getProperty("os.arch", "");
    }
}
