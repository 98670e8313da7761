/*
 * Picks the screen that follows sign-in or a language choice from the login state, starts it and
 * finishes the caller; also offers a URI encoder that accepts null.
 */
package com.talvabex.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.talvabex.activities.DeferredStartScreen;
import com.talvabex.activities.HomeActivity;

/**
 * Where the app goes once the user has signed in, or has chosen a language: the home screen, which
 * gets the job ids saved for it once; a user who is not logged in goes to the registration screen.
 */
public class LoginHelper {
    /** Opens the next screen and closes the calling one. */
    public void openNextScreen(Activity activity) {
        Intent intent;
        if (!AppUtils.isLoggedIn(activity)) {
            intent = new Intent(activity, DeferredStartScreen.class);
            intent.putExtra("intent_job_detail_open", Boolean.TRUE);
        } else {
            intent = new Intent(activity, HomeActivity.class);
            String jobIds = AppUtils.getSavedJobIds(activity);
            // The saved job ids reach home only once, because they are cleared as soon as they are
            // put on the intent, so a later call sends none.
            if (!TextUtils.isEmpty(jobIds)) {
                intent.putExtra("intent_jobs_ids", jobIds);
                AppUtils.setSavedJobIds(activity, "");
            }
        }
        activity.startActivity(intent);
        // Finishing the caller takes it off the back stack, so Back does not return to it.
        activity.finish();
    }

    /** The text percent-encoded for a URI ("" for null). */
    public static String encode(String value) {
        return value == null ? "" : Uri.encode(value);
    }
}
