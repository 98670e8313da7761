/*
 * Each method adds a Volley JsonObjectRequest to the queue from BaseActivity.getRequestQueue and
 * returns at once, giving nothing back to the caller. sendRequest posts any body and only logs the
 * outcome, optionally behind a progress dialog that both callbacks dismiss. refreshUserData posts
 * the saved user id to the user-details URL. saveUserData then writes each field the reply
 * contains into AppUtils storage, so fields the server leaves out keep their saved values.
 */
package com.talvabex.helpers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.network.RemoteConfigKeys;
import com.talvabex.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server calls whose replies no screen waits for: reports such as a notification or a job being
 * opened, and the refresh of the user's saved details.
 */
public class WebServiceHelper {

    private static final String TAG = WebServiceHelper.class.getSimpleName();
    /**
     * The successOrErrorCode a reply must carry to be saved; any other code is ignored.
     */
    private static final int SUCCESS_CODE = 101;

    /**
     * Used for the request queue, string resources, AppUtils storage and the dialog; the dialog is
     * shown only when this is an Activity.
     */
    private final Context context;

    public WebServiceHelper(Context context) {
        this.context = context;
    }

    /**
     * Posts the body as JSON; the reply is only logged. With showProgress (and an activity), a
     * "please wait" dialog shows until the reply or the error comes.
     */
    public void sendRequest(final String url, JSONObject body, boolean showProgress) {
        // A non-Activity context skips the dialog even when showProgress is true. The last
        // argument, true, makes the dialog indeterminate.
        final ProgressDialog progressDialog = showProgress && context instanceof Activity
                ? ProgressDialog.show(context, null, context.getString(R.string.please_wait), true) : null;
        BaseActivity.getRequestQueue(context).add(new JsonObjectRequest(Request.Method.POST, url, body,
                response -> {
                    dismiss(progressDialog);
                    Log.d(TAG, url + " answered " + response);
                },
                error -> {
                    dismiss(progressDialog);
                    Log.e(TAG, url + " failed: " + error);
                }));
    }

    /**
     * Asks the server for the user's details (JSON {"id"}) and saves those it gives: name, email,
     * phone, education and skills.
     */
    public void refreshUserData() {
        String userId = AppUtils.getUserId(context);
        // With no saved id there is no user to refresh, so no request is sent.
        if (TextUtils.isEmpty(userId)) return;
        JSONObject body = new JSONObject();
        try {
            body.put("id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        BaseActivity.getRequestQueue(context).add(new JsonObjectRequest(Request.Method.POST,
                RemoteConfigKeys.getUserDetailsUrl(), body, this::saveUserData,
                error -> Log.e(TAG, "User details failed: " + error)));
    }

    private void saveUserData(JSONObject reply) {
        JSONObject user = reply.optJSONObject("response");
        // A missing or non-numeric code reads as 0, and a missing or non-object response reads as
        // null; either one stops the save.
        if (reply.optInt("successOrErrorCode") != SUCCESS_CODE || user == null) return;
        // The has checks keep absent fields from being overwritten with the empty string that
        // optString returns for them.
        if (user.has("name")) AppUtils.saveUserName(context, user.optString("name"));
        if (user.has("email")) AppUtils.saveUserEmail(context, user.optString("email"));
        if (user.has("phone")) AppUtils.saveUserMobile(context, user.optString("phone"));
        if (user.has("education")) AppUtils.saveEducation(context, user.optString("education"));
        if (user.has("skills")) AppUtils.saveSkills(context, user.optString("skills"));
    }

    private static void dismiss(ProgressDialog progressDialog) {
        // Null means no dialog was shown; the isShowing check makes a second dismiss do nothing.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }
}
