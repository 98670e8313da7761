/*
 * Shared numbers and strings: request codes, permission and referrer kinds, bookmark states,
 * default ids, error states and test display priorities. The few static helpers read the
 * app_config JSON from Remote Config, wrap text as HTML, post feedback through BaseActivity's
 * shared queue and set fields on the application's analytics tracker.
 */
package com.talvabex.constants;

import android.content.Context;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvabex.SkillMapApplication;
import com.talvabex.base.BaseActivity;
import com.talvabex.network.RemoteConfigKeys;
import com.talvabex.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Request codes, permission kinds, referrer kinds and other fixed values the screens share, and a
 * few helpers on them.
 */
public class AppConstants {
    public static final String EMPTY = "";
    public static final String SEPARATOR = ",";

    /** The app's languages, by their locale code. */
    public enum Language {
        ENGLISH("en"), HINDI("hi");

        private final String code;

        Language(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        /** The language of the code; English for any other code. */
        public static Language fromCode(String code) {
            for (Language language : values()) {
                if (language.code.equalsIgnoreCase(code)) return language;
            }
            return ENGLISH;
        }
    }

    public static final int REQUEST_CODE_COUNTRY = 1001;
    public static final int REQUEST_CODE_ADD_SKILLS = 1002;
    /**
     * An alias with the same value, 1002, so a result is matched under either name.
     */
    public static final int REQUEST_ADD_SKILLS = REQUEST_CODE_ADD_SKILLS;
    public static final int REQUEST_CODE_LOCATION_SETTINGS = 1003;
    public static final int REQUEST_CODE_LOCATION_PERMISSION = 1004;
    public static final int REQUEST_CODE_PLAY_SERVICES = 1005;
    /**
     * The codes 1001 to 1006 are all different, so one onActivityResult or permission callback can
     * tell their results apart.
     */
    public static final int REQUEST_CALL_PHONE = 1006;

    /** Kinds of run-time permission that PermissionHelperScreen explains; also used as request codes. */
    public static final int PERMISSION_CALL = 101;
    public static final int PERMISSION_STORAGE = 102;
    public static final int PERMISSION_CAMERA_STORAGE = 103;
    public static final int PERMISSION_EMAIL_ACCESS = 104;
    public static final int PERMISSION_EMAIL_WRITE = 105;
    /**
     * The same value as PERMISSION_CALL, so the two names match the same results.
     */
    public static final int TAB_CALL_PERMISSION = PERMISSION_CALL;

    /** What brought the user in through the install referrer. */
    public static final int REFERRER_NONE = 0;
    public static final int REFERRER_SKILL = 1;
    public static final int REFERRER_CONTENT = 2;
    public static final int REFERRER_VIDEO = 3;
    public static final int REFERRER_TEST = 4;
    public static final int FRESHER_REFERRER = 5;

    public static final int NOT_BOOKMARKED = 0;
    public static final int BOOKMARKED = 1;
    public static final int DEFAULT_APPLY_STATUS = 0;

    /**
     * These defaults all share -1.
     */
    public static final int NO_ID = -1;
    public static final int DEFAULT_ID = -1;
    public static final int DEFAULT_CONTENT_ID = -1;
    public static final int DEFAULT_CAMPAIGN_ID = -1;
    public static final int DEFAULT_NOTIFICATION_ID = -1;
    public static final int DEFAULT_VIEW_PAGER_PAGE = 0;

    /** Error states of a list screen. */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_NO_INTERNET = 1;
    public static final int ERROR_CONNECTION = 2;

    /** Display order of the tests in a skill's list. */
    public static final int PRIORITY_CAMPAIGN = 1;
    public static final int PRIORITY_CUSTOM = 2;
    public static final int PRIORITY_PRACTICE = 3;
    public static final int PRIORITY_CUSTOM_COMPLETED = 4;
    public static final int PRIORITY_CAMPAIGN_COMPLETED = 5;

    /** StateList's "intent_city_need_to_ask": JobFilter asks for the store-and-return mode. */
    public static final String DONT_ASK_CITY = "no";

    /**
     * The same text as IntentValues.NEW_SKILLS_ADDED, so both names refer to one intent key.
     */
    public static final String SKILLS_ADDED = IntentValues.NEW_SKILLS_ADDED;

    /** Packages of the apps that the app promotes. */
    public static final String FIRST_PROMOTED_APP = "com.skillMap.apps.first";
    public static final String SECOND_PROMOTED_APP = "com.skillMap.apps.second";
    public static final String THIRD_PROMOTED_APP = "com.skillMap.apps.third";
    public static final String VIDEO_APP_PACKAGE = "com.skillMap.apps.video";
    public static final String RESUME_APP_PACKAGE = "com.skillMap.apps.resume";

    /** The app's settings, a JSON object that Remote Config gives under "app_config". */
    public static JSONObject getConfig(Context context) {
        try {
            // A value that is not a JSON object gives an empty object, so callers never get null.
            return new JSONObject(FirebaseRemoteConfig.getInstance().getString("app_config"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** The text as a page for a WebView, its line breaks kept. */
    public static String formatHtml(String text) {
        // "a\nb" gives "<html><body>a<br>b</body></html>"; null gives an empty body.
        return "<html><body>" + (text == null ? EMPTY : text.replace("\n", "<br>")) + "</body></html>";
    }

    /** Sends the user's feedback to the server. */
    public static void saveFeedback(Context context, String feedback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.getUserId(context));
        params.put("feedback", feedback);
        // The request is only sent and its outcome only logged: no screen's loading or callbacks
        // are involved.
        BaseActivity.getRequestQueue(context).add(BaseActivity.formRequest(RemoteConfigKeys.getFeedbackUrl(), params,
                response -> Log.d("AppConstants", "feedback sent"), error -> Log.w("AppConstants", "feedback not sent")));
    }

    /** Records that a page was viewed, on the analytics tracker. */
    public static void trackEvent(String title, String label, String url, Context context) {
        // The cast requires the application class to be SkillMapApplication, or it throws
        // ClassCastException.
        SkillMapApplication application = (SkillMapApplication) context.getApplicationContext();
        application.getTracker().set("&dt", title);
        application.getTracker().set("&el", label);
        application.getTracker().set("&dl", url);
    }
}
