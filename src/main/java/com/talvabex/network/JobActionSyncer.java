/*
 * syncStatus first writes the status to AppliedJobsCounter, which try-with-resources closes at
 * once, and then posts it; postStatus alone is shared with BookmarkTracker. The post is
 * fire-and-forget: success and failure are only logged, and the local status stays as written even
 * if the post fails.
 */
package com.talvabex.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talvabex.base.BaseActivity;
import com.talvabex.storage.AppliedJobsCounter;
import com.talvabex.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the server the action the user took on a job, and keeps it as the job's saved status.
 */
public class JobActionSyncer {
    private static final String TAG = "JobActionSyncer";

    private final Context context;

    public JobActionSyncer(Context context) {
        // Keeps the application context, so this object does not hold on to a caller's Activity.
        this.context = context.getApplicationContext();
    }

    public void syncStatus(int jobId, String status) {
        try (AppliedJobsCounter statusStore = new AppliedJobsCounter(context)) {
            statusStore.setSavedStatus(jobId, status);
        }
        postStatus(context, jobId, status);
    }

    /** Posts {"userId","jobId","status"} to the job-status URL; the reply is only logged. */
    static void postStatus(Context context, int jobId, String status) {
        JSONObject body = new JSONObject();
        try {
            body.put("userId", AppUtils.getUserId(context));
            body.put("jobId", jobId);
            body.put("status", status);
        } catch (JSONException e) {
            // Turns org.json's checked exception into an unchecked one, so the method declares no
            // throws clause.
            throw new IllegalArgumentException(e);
        }
        BaseActivity.getRequestQueue(context).add(new JsonObjectRequest(Request.Method.POST,
                new RemoteConfigKeys(context).getJobStatusUrl(), body,
                response -> Log.d(TAG, response.toString()),
                error -> Log.e(TAG, "Job " + jobId + " status " + status + " not synced: " + error)));
    }
}
