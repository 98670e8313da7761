/*
 * The constructor does all the work. It calls onRequestStarted synchronously, then looks up the
 * job id in the preferences that GetDataInBackgroundService fills. A readable stored reply is
 * delivered on a later main-looper turn, so the constructor returns before showJobDetails runs;
 * otherwise the id is posted to the job-details URL. Both paths end in deliver, which parses the
 * response object and seeds a default status.
 */
package com.talvabex.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talvabex.GetDataInBackgroundService;
import com.talvabex.base.BaseActivity;
import com.talvabex.models.JobDetails;
import com.talvabex.storage.AppliedJobsCounter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one job's details; it starts as soon as it is made. Details that GetDataInBackgroundService
 * stored come from that store, others from the server. The listener hears
 * onRequestStarted, then showJobDetails (null when the reply holds no job) or showError (Volley's
 * errors as they are). A job the user has not acted on gets the status its action starts from.
 */
public class JobAdsLoader {

    public interface TaskListener {
        void onRequestStarted();

        void showJobDetails(JobDetails details);

        void showError(Exception error);
    }

    public JobAdsLoader(Context context, final TaskListener listener, String jobId) {
        // Only the application context is captured by the lambdas below, so pending work does not
        // hold on to an Activity.
        final Context appContext = context.getApplicationContext();
        JSONObject body = new JSONObject();
        try {
            body.put("id", jobId);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        listener.onRequestStarted();
        SharedPreferences store = appContext.getSharedPreferences(
                GetDataInBackgroundService.PREFERENCES_JOB_DETAILS, Context.MODE_PRIVATE);
        // The job id string is the preference key, so the store holds at most one reply per job.
        String stored = store.getString(jobId, null);
        if (stored != null) {
            try {
                final JSONObject reply = new JSONObject(stored);
                // Posting rather than calling deliver directly makes showJobDetails always come
                // after the constructor returns, as it does for a network reply.
                new Handler(Looper.getMainLooper()).post(() -> deliver(appContext, listener, reply));
                return;
            } catch (JSONException e) {
                // not readable: asked from the server below
            }
        }
        BaseActivity.getRequestQueue(appContext).add(new JsonObjectRequest(Request.Method.POST,
                new RemoteConfigKeys(appContext).getJobDetailsUrl(), body,
                response -> deliver(appContext, listener, response),
                listener::showError));
    }

    private static void deliver(Context appContext, TaskListener listener, JSONObject response) {
        JSONObject job = response.optJSONObject("response");
        if (job == null) {
            listener.showJobDetails(null);
            return;
        }
        JobDetails details = JobDetails.fromJson(job);
        try (AppliedJobsCounter statusStore = new AppliedJobsCounter(appContext)) {
            // Only a job with no saved status is seeded, so a status already set, e.g.
            // applied_job, is never replaced by the server's default.
            if (statusStore.getStatus(details.getId()) == null) {
                statusStore.setStatus(details.getId(), details.getActionStatus());
            }
        }
        // Called after the status is stored, so a listener that reads AppliedJobsCounter already
        // sees the default.
        listener.showJobDetails(details);
    }
}
