/*
 * Sets up app-wide services when the process starts: crash reporting, an analytics tracker,
 * Firebase Remote Config with its defaults, and the saved display locale. The tracker is a static
 * that is built once and then shared by every caller. onCreate calls getTracker early, so the
 * tracker exists before any screen asks for it.
 */
package com.talvabex;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.skillMap.onlineJobs.R;
import com.talvabex.helpers.LocaleHelper;
import com.talvabex.util.AppUtils;
import com.talvabex.util.DeviceUtils;

import io.fabric.sdk.android.Fabric;

public class SkillMapApplication extends Application {

    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    /**
     * Synchronized so that two first callers cannot both build a tracker; every later call returns
     * the cached static. The client id and the "&uid" field both take the AppUtils user id.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            if (analytics == null) {
                analytics = GoogleAnalytics.getInstance(this);
            }
            tracker = analytics.newTracker(R.xml.tracker_config);
            tracker.enableExceptionReporting(true);
            tracker.setClientId(AppUtils.getUserId(SkillMapApplication.this));
            // The installer id field carries the device model string, not an installer package
            // name.
            tracker.setAppInstallerId(DeviceUtils.getDeviceModel(SkillMapApplication.this));
            tracker.set("&uid", AppUtils.getUserId(SkillMapApplication.this));

        }

        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Resets the AppUtils flag to false on every process start.
        AppUtils.setFlag(this, false);
        Fabric.with(this,
                new Crashlytics());
        getTracker();

        FirebaseApp.initializeApp(this);
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder();
        remoteConfigSettings.setDeveloperModeEnabled(false);
        firebaseRemoteConfig.setConfigSettings(remoteConfigSettings.build());

        // Values read before any fetch come from this XML resource.
        firebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        // Applies the locale saved under the "locale" preference to the base context's resources.
        LocaleHelper.setLocale(getBaseContext().getResources(), AppUtils.getPreference(this, "locale"));
    }
}
