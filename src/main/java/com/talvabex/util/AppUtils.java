/*
 * Wraps one private SharedPreferences file with typed getters and setters for user details,
 * sign-in state, places, search filters and screen flags. It also holds two dialogs, a toast and
 * the app's store link. Every read goes through prefs. Missing keys default to "" for strings,
 * false for booleans and 0 for numbers, except the city and state ids, which default to "0".
 * Writes use apply, so later reads see the new value at once while the disk write finishes in the
 * background. Many methods are aliases that read or write the same key as another method.
 */
package com.talvabex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.skillMap.onlineJobs.R;

import org.json.JSONException;
import org.json.JSONObject;
import android.content.SharedPreferences;

/**
 * The app's saved preferences: user details, chosen places and cached server replies.
 */
public class AppUtils {
    /**
     * The single preferences file that every method shares; changing the name would leave all
     * saved values behind in the old file.
     */
    private static final String PREFS = "skillmap_prefs";

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file to this app. The platform returns the same SharedPreferences
        // object for the same name, so every caller sees edits made through any method here.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getPreference(Context context, String key) {
        // A missing key gives "", so callers cannot tell a value never saved from one saved as
        // empty.
        return prefs(context).getString(key, "");
    }

    public static void saveString(Context context, String key, String value) {
        // apply changes memory at once and writes to disk asynchronously, so the method returns
        // before the write ends.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getSavedString(Context context, String key) {
        // An alias of getPreference, with the same "" default.
        return getPreference(context, key);
    }

    public static boolean getBoolean(Context context, String key) {
        // false for a missing key; every flag in this class is read through here.
        return prefs(context).getBoolean(key, false);
    }

    public static int getIntPref(Context context, String key) {
        // 0 for a missing key, so the counters start from 0.
        return prefs(context).getInt(key, 0);
    }

    public static void setIntPref(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    private static long getLong(Context context, String key) {
        // Private; only the rating time and the states time are read as longs.
        return prefs(context).getLong(key, 0);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    // The user

    public static String getUserId(Context context) {
        return getPreference(context, "user_id");
    }

    public static void saveUserId(Context context, String userId) {
        saveString(context, "user_id", userId);
    }

    /** The user id that the server gave at registration. */
    public static void saveUid(Context context, String uid) {
        // Stored under "uid", a key separate from the "user_id" that getUserId reads.
        saveString(context, "uid", uid);
    }

    public static String getUserName(Context context) {
        return getPreference(context, "user_name");
    }

    public static String getEmail(Context context) {
        return getPreference(context, "user_email");
    }

    /**
     * An alias of getEmail, as are getAccountEmail and getDefaultEmail: all of them read
     * "user_email".
     */
    public static String getUserEmail(Context context) {
        return getEmail(context);
    }

    public static String getAccountEmail(Context context) {
        return getEmail(context);
    }

    public static String getDefaultEmail(Context context) {
        return getEmail(context);
    }

    public static void saveUserEmail(Context context, String email) {
        saveString(context, "user_email", email);
    }

    /** The e-mail the user typed at registration. */
    public static String getEnteredEmail(Context context) {
        // A key separate from "user_email". The two are written independently, and saveUserDetails
        // sets both.
        return getPreference(context, "entered_email");
    }

    public static void setEnteredEmail(Context context, String email) {
        saveString(context, "entered_email", email);
    }

    public static String getContactNumber(Context context) {
        return getPreference(context, "user_mobile");
    }

    /**
     * getPhone and getPhoneNumber both read "user_mobile" through getContactNumber.
     */
    public static String getPhone(Context context) {
        return getContactNumber(context);
    }

    public static String getPhoneNumber(Context context) {
        return getContactNumber(context);
    }

    public static void saveUserMobile(Context context, String mobile) {
        saveString(context, "user_mobile", mobile);
    }

    /** "1" when a signed-in user is to verify a mobile number (Remote Config "mobile_verify_status"). */
    public static String getMobileVerifyStatus(Context context) {
        // context is not used; the value comes from the Remote Config singleton's active values
        // and is "" when the key has none.
        return FirebaseRemoteConfig.getInstance().getString("mobile_verify_status");
    }

    public static String getReferral(Context context) {
        return getPreference(context, "referral");
    }

    public static String getPasskey(Context context) {
        return getPreference(context, "passkey");
    }

    public static void savePasskey(Context context, String passkey) {
        saveString(context, "passkey", passkey);
    }

    /** Saves what the registration form sent: the user, its name, phone, e-mail, referral and typed e-mail. */
    public static void saveUserDetails(Context context, String userId, String name, String phone, String email,
                                       String referral, String emailEntered) {
        // One editor with one apply, so all six keys change together. The keys are the same ones
        // the single getters read.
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

    public static void setResumeUploaded(Context context, boolean uploaded) {
        saveBoolean(context, "resume_uploaded", uploaded);
    }

    // Sign-in and registration

    public static boolean isLoggedIn(Context context) {
        return getBoolean(context, "login_complete");
    }

    public static void setLoginComplete(Context context, Boolean complete) {
        // complete is unboxed for saveBoolean, so it must not be null.
        saveBoolean(context, "login_complete", complete);
    }

    public static boolean isUserRegistered(Context context) {
        return getBoolean(context, "registered");
    }

    public static void markRegistered(Context context) {
        // Only ever writes true; no method here sets the flag back to false.
        saveBoolean(context, "registered", true);
    }

    public static boolean isComingPostRegistration(Context context) {
        return getBoolean(context, "coming_post_registration");
    }

    public static void setComingPostRegistration(Context context, boolean coming) {
        saveBoolean(context, "coming_post_registration", coming);
    }

    /** Ids of the jobs the user chose before registering, joined by AppConstants2.ID_SEPARATOR. */
    public static String getJobIds(Context context) {
        return getPreference(context, "job_ids");
    }

    public static String getSavedJobIds(Context context) {
        return getJobIds(context);
    }

    public static void setJobIds(Context context, String jobIds) {
        saveString(context, "job_ids", jobIds);
    }

    public static void setSavedJobIds(Context context, String jobIds) {
        // An alias of setJobIds; both write "job_ids" as one string.
        setJobIds(context, jobIds);
    }

    // Country, language and places

    public static String getCountryId(Context context) {
        return getPreference(context, "country_id");
    }

    public static void saveCountryId(Context context, String countryId) {
        saveString(context, "country_id", countryId);
    }

    public static String getCountryName(Context context) {
        return getPreference(context, "country_name");
    }

    public static void saveCountryName(Context context, String countryName) {
        saveString(context, "country_name", countryName);
    }

    /** Saves the locale of the server's country-locale reply ({"locale": ...}), unless the user picked a language. */
    public static void saveLocaleResponse(Context context, String response) {
        // A language the user picked wins: once language_selected is true, the server's locale is
        // ignored.
        if (getBoolean(context, "language_selected")) return;
        try {
            // For {"locale": "fr"} this saves "fr". optString gives "" when "locale" is absent, so
            // a reply of {} saves an empty locale. A reply that is not JSON throws, and the saved
            // locale stays as it was.
            setLanguage(context, new JSONObject(response).optString("locale"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setLanguage(Context context, String language) {
        // Saved under "locale". language_selected is a separate flag, so this call alone does not
        // stop a later saveLocaleResponse from overwriting the value.
        saveString(context, "locale", language);
    }

    public static void setLanguageSelected(Context context, Boolean selected) {
        saveBoolean(context, "language_selected", selected);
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

    /** The user's saved places, in the same form as the saved cities. */
    public static String getUserData(Context context) {
        return getPreference(context, "user_data");
    }

    public static void saveUserData(Context context, String userData) {
        saveString(context, "user_data", userData);
    }

    public static String getCachedStates(Context context) {
        return getPreference(context, "states");
    }

    /** When the states were saved, in milliseconds. */
    public static long getCachedStatesTime(Context context) {
        // 0 when no time is stored.
        return getLong(context, "states_time");
    }

    public static String getCityId(Context context) {
        // Defaults to "0", not "", so "0" stands for no chosen city. getSavedCityId,
        // getDefaultCityId and getRecommendedCityId all return this same value.
        return prefs(context).getString("city_id", "0");
    }

    public static String getSavedCityId(Context context) {
        return getCityId(context);
    }

    public static String getDefaultCityId(Context context) {
        return getCityId(context);
    }

    public static String getRecommendedCityId(Context context) {
        return getCityId(context);
    }

    public static String getCityName(Context context) {
        return getPreference(context, "city_name");
    }

    public static String getSavedCityName(Context context) {
        return getCityName(context);
    }

    public static String getDefaultCityName(Context context) {
        return getCityName(context);
    }

    public static void setCityName(Context context, String cityName) {
        saveString(context, "city_name", cityName);
    }

    public static String getStateId(Context context) {
        // The same "0" default as the city id.
        return prefs(context).getString("state_id", "0");
    }

    public static String getStateName(Context context) {
        return getPreference(context, "state_name");
    }

    public static void setStateName(Context context, String stateName) {
        saveString(context, "state_name", stateName);
    }

    public static boolean isCityMigrationDone(Context context) {
        return getBoolean(context, "city_migration_done");
    }

    /**
     * Only ever writes true; nothing in this class clears the flag.
     */
    public static void setCityMigrationDone(Context context) {
        saveBoolean(context, "city_migration_done", true);
    }

    public static String getSavedLocation(Context context) {
        return getPreference(context, "saved_location");
    }

    public static void setSavedLocation(Context context, String location) {
        saveString(context, "saved_location", location);
    }

    /** Forgets the saved location text, so that it is made again from the chosen city and state. */
    public static void clearSavedLocation(Context context) {
        // Writing "" matches the missing-key default, so getSavedLocation afterwards reads as if
        // nothing had been saved.
        setSavedLocation(context, "");
    }

    public static String getCurrentLocation(Context context) {
        return getPreference(context, "current_location");
    }

    public static boolean isSyncSkipped(Context context) {
        return getBoolean(context, "sync_skipped");
    }

    public static void setSyncSkipped(Context context, boolean skipped) {
        saveBoolean(context, "sync_skipped", skipped);
    }

    // Search and filters

    public static String getSearchQuery(Context context) {
        return getPreference(context, "search_query");
    }

    public static void saveSearchQuery(Context context, String query) {
        saveString(context, "search_query", query);
    }

    public static String getSearchSuggestions(Context context) {
        return getPreference(context, "search_suggestions");
    }

    public static void saveSearchSuggestions(Context context, String suggestions) {
        saveString(context, "search_suggestions", suggestions);
    }

    public static String getExperience(Context context) {
        return getPreference(context, "experience");
    }

    public static void saveExperience(Context context, String experience) {
        saveString(context, "experience", experience);
    }

    /**
     * An alias of saveExperience; both write "experience".
     */
    public static void setExperience(Context context, String experience) {
        saveExperience(context, experience);
    }

    public static String getJobType(Context context) {
        return getPreference(context, "job_type");
    }

    public static void saveJobType(Context context, String jobType) {
        saveString(context, "job_type", jobType);
    }

    public static String getKeywordId(Context context) {
        return getPreference(context, "keyword_id");
    }

    public static void saveKeywordId(Context context, String keywordId) {
        saveString(context, "keyword_id", keywordId);
    }

    public static void saveKeyword(Context context, String keyword) {
        saveString(context, "keyword", keyword);
    }

    // Screens, tutorials and reminders

    public static void setLandingShown(Context context, boolean shown) {
        saveBoolean(context, "landing_shown", shown);
    }

    public static void setFlag(Context context, boolean flag) {
        saveBoolean(context, "flag", flag);
    }

    public static boolean shouldShowTutorial(Context context) {
        // The stored flag is negated, so this is true until setTutorialShown(true) is saved.
        return !getBoolean(context, "tutorial_shown");
    }

    public static void setTutorialShown(Context context, boolean shown) {
        saveBoolean(context, "tutorial_shown", shown);
    }

    public static boolean isSearchTutorialShown(Context context) {
        return getBoolean(context, "search_tutorial_shown");
    }

    public static void setSearchTutorialShown(Context context, boolean shown) {
        saveBoolean(context, "search_tutorial_shown", shown);
    }

    public static void saveScreenName(Context context, String screenName) {
        saveString(context, "chat_screen_name", screenName);
    }

    public static void setChatBotScreenName(Context context, String screenName) {
        // An alias of saveScreenName, stored under "chat_screen_name".
        saveScreenName(context, screenName);
    }

    public static int getLaunchCount(Context context) {
        return getIntPref(context, "launch_count");
    }

    public static void updateLaunchCount(Context context) {
        // Reads, adds one and writes back; with no stored count, the first call stores 1.
        setIntPref(context, "launch_count", getLaunchCount(context) + 1);
    }

    public static long getLastRatingTime(Context context) {
        return getLong(context, "rating_time");
    }

    public static int getRatingCount(Context context) {
        return getIntPref(context, "rating_count");
    }

    /** Notes that the rating reminder came due now, and counts it. */
    public static void saveRatingTime(Context context) {
        // One apply writes both values. The count read first is incremented, for example 2 becomes
        // 3, and the time is the current wall clock in milliseconds.
        prefs(context).edit().putLong("rating_time", System.currentTimeMillis())
                .putInt("rating_count", getRatingCount(context) + 1).apply();
    }

    /** Asks the user to rate the app on its store page. */
    public static void showRatingDialog(final Activity activity) {
        // The positive button opens the store link from getAppLink with ACTION_VIEW. The negative
        // button has no listener and only closes the dialog. Nothing is saved here.
        new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.rate_app_message))
                .setPositiveButton(R.string.rate_now, (dialog, which) -> activity.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(getAppLink(activity)))))
                .setNegativeButton(R.string.rate_later, null).show();
    }

    public static void showNetworkError(Context context) {
        // A short toast needs only a Context, while the dialogs need an Activity to show in.
        Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show();
    }

    /** Offers the device's network settings. */
    public static void showNetworkDialog(final Activity activity) {
        // The positive button opens the system wireless settings screen; cancel only closes the
        // dialog.
        new AlertDialog.Builder(activity).setMessage(R.string.no_internet)
                .setPositiveButton(R.string.network_settings, (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_WIRELESS_SETTINGS)))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** The app's store page. */
    public static String getAppLink(Context context) {
        // Built from the running package name, so it always matches the package id of the
        // installed build.
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    /** The link that sends others to the app, to apply through it. */
    public static String getApplyLink(Context context) {
        // Returns exactly the store link; there is no separate URL for applying.
        return getAppLink(context);
    }

    // The user's profile and current location

    public static void saveUserName(Context context, String name) {
        saveString(context, "user_name", name);
    }

    public static void saveEducation(Context context, String education) {
        saveString(context, "education", education);
    }

    public static void saveSkills(Context context, String skills) {
        saveString(context, "skills", skills);
    }

    public static void setCurrentLocation(Context context, String location) {
        // Written under "current_location", a key separate from the "saved_location" that
        // setSavedLocation writes.
        saveString(context, "current_location", location);
    }
}
