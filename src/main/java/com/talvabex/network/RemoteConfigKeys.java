package com.talvabex.network;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The server's URLs, all built on the one base address that Remote Config gives (key
 * {@link #BASE_URL}, defaults in res/xml/remote_config_defaults.xml).
 */
public class RemoteConfigKeys {
    public static final String BASE_URL = "base_url";

    private final Context context;

    public RemoteConfigKeys(Context context) {
        this.context = context;
    }

    private static String url(String path) {
        return FirebaseRemoteConfig.getInstance().getString(BASE_URL) + path;
    }

    /** Country locale; param countryId. */
    public static String getLocaleUrl() {
        return url("locale");
    }

    /** Sends an SMS; JSON body contactNumbers, smsContent, smsType, sender, campaign. */
    public static String getSendSmsUrl() {
        return url("sms/send");
    }

    public String getCountriesUrl() {
        return url("countries");
    }

    /** Cities of a state; param state_id. */
    public String getCitiesUrl() {
        return url("cities");
    }

    // Home screen (HomeActivity, WebServiceHelper, ApiRequest.fetch)

    /** A city's name and its state's; param city_id. */
    public static String getCityDetailsUrl() {
        return url("city");
    }

    /** The user's saved details; JSON body id. */
    public static String getUserDetailsUrl() {
        return url("user/details");
    }
}
