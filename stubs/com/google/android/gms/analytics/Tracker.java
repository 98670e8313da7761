// Stand-in for Google Analytics' Tracker: takes the fields and hits it is given and sends nothing.
// Not the real library.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void set(String key, String value) {
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void setClientId(String clientId) {
    }

    public void setAppInstallerId(String installerId) {
    }

    public void setScreenName(String screenName) {
    }

    /**
     * Drops the hit; the real Tracker sends it to Google Analytics.
     */
    public void send(Map<String, String> hit) {
    }
}
