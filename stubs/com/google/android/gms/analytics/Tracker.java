// Stand-in for Google Analytics' Tracker: keeps the fields it is given (by their hit parameter names)
// and sends nothing. Not the real library.
package com.google.android.gms.analytics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Tracker {

    private final Map<String, String> fields = new ConcurrentHashMap<>();
    private volatile boolean exceptionReporting;

    Tracker() {
    }

    public void set(String key, String value) {
        if (value == null) fields.remove(key);
        else fields.put(key, value);
    }

    public String get(String key) {
        return fields.get(key);
    }

    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public void setClientId(String clientId) {
        set("&cid", clientId);
    }

    public void setAppInstallerId(String installerId) {
        set("&aiid", installerId);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    /** Keeps the hit's fields as the tracker's last hit (nothing is sent). */
    public void send(Map<String, String> hit) {
        lastHit = new ConcurrentHashMap<>(hit);
    }

    /** The fields of the last hit given to send, or an empty map. */
    public Map<String, String> getLastHit() {
        return lastHit;
    }

    private volatile Map<String, String> lastHit = new ConcurrentHashMap<>();
}
