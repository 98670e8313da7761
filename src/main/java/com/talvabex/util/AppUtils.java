package com.talvabex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved preferences: user details, chosen places and cached server replies.
 */
public class AppUtils {
    private static final String PREFS = "skillmap_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getPreference(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void saveString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getUserId(Context context) {
        return getPreference(context, "user_id");
    }

    public static void saveUserId(Context context, String userId) {
        saveString(context, "user_id", userId);
    }

    public static String getUserName(Context context) {
        return getPreference(context, "user_name");
    }

    public static String getEmail(Context context) {
        return getPreference(context, "user_email");
    }

    public static void saveUserEmail(Context context, String email) {
        saveString(context, "user_email", email);
    }

    public static String getContactNumber(Context context) {
        return getPreference(context, "user_mobile");
    }

    public static void saveUserMobile(Context context, String mobile) {
        saveString(context, "user_mobile", mobile);
    }

    public static String getReferral(Context context) {
        return getPreference(context, "referral");
    }

    /** Saves what the registration form sent: the user, its name, phone, e-mail, referral and typed e-mail. */
    public static void saveUserDetails(Context context, String userId, String name, String phone, String email,
                                       String referral, String emailEntered) {
        prefs(context).edit().putString("user_id", userId).putString("user_name", name)
                .putString("user_mobile", phone).putString("user_email", email).putString("referral", referral)
                .putString("entered_email", emailEntered).apply();
    }

    public static String getEducation(Context context) {
        return getPreference(context, "education");
    }

    public static String getSkills(Context context) {
        return getPreference(context, "skills");
    }

    public static String getSavedCountries(Context context) {
        return getPreference(context, "countries");
    }

    public static void saveCountries(Context context, String countries) {
        saveString(context, "countries", countries);
    }

    /** The saved cities: {"type": "ok", "payload": {stateId: [city, ...]}}. */
    public static String getSavedCities(Context context) {
        return getPreference(context, "cities");
    }

    public static void setLandingShown(Context context, boolean shown) {
        saveBoolean(context, "landing_shown", shown);
    }

    public static void setFlag(Context context, boolean flag) {
        saveBoolean(context, "flag", flag);
    }
}
