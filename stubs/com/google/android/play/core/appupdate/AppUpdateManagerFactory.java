// Stand-in for Play Core's in-app update factory (com.google.android.play.core.appupdate): the
// manager it creates never finds an update, as on a device without the Play Store. Not the real library.
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {

    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        // The context goes unused, unlike in the real factory.
        return new NoUpdateManager();
    }
}
