package com.talvabex.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.talvabex.activities.ChangeLanguage;
import com.talvabex.activities.HomeActivity;

/**
 * Where the app goes once the user has signed in: the language choice until a language has been
 * chosen, then the home screen, which gets the job ids saved for it once.
 */
public class LoginHelper {
    /**
     * Opens the next screen and closes the calling one. The home screen starts a new task, so a
     * language changed later re-creates it in that language and Back does not lead to the login.
     */
    public void openNextScreen(Activity activity) {
        Intent intent;
        if (!AppUtils.isLanguageSelected(activity)) {
            intent = new Intent(activity, ChangeLanguage.class);
        } else {
            intent = new Intent(activity, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            String jobIds = AppUtils.getSavedJobIds(activity);
            if (!TextUtils.isEmpty(jobIds)) {
                intent.putExtra("intent_jobs_ids", jobIds);
                AppUtils.setSavedJobIds(activity, "");
            }
        }
        activity.startActivity(intent);
        activity.finish();
    }

    /** The text percent-encoded for a URI ("" for null). */
    public static String encode(String value) {
        return value == null ? "" : Uri.encode(value);
    }
}
