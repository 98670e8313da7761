/*
 * Queues one POST per job id carried by the start intent and stops the service once every queued
 * request has answered or failed. onStartCommand records the start id and splits the ids,
 * fetchDetails counts each request it queues in pending, and both reply paths call done, which
 * uncounts it and tries stopWhenIdle. pending and lastStartId are shared by all starts, so a later
 * start keeps the service alive until its own requests end too.
 */
package com.talvabex;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talvabex.base.BaseActivity;
import com.talvabex.constants.AppConstants2;
import com.talvabex.network.RemoteConfigKeys;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

/**
 * Work the app does in the background, sending nothing back to its caller. With
 * "intent_start_service_for_details" (job ids joined with AppConstants2.SEPARATOR) it fetches the
 * details of those jobs and keeps each reply in the "job_details" preferences under the job id,
 * so that they are at hand offline. The app-indexing requests ("intent_app_indexing_for_multiple_jobs",
 * "intent_app_indexing_leaderboard_report_card") have no indexing service to go to, so they end at once.
 */
public class GetDataInBackgroundService extends Service {
    public static final String PREFERENCES_JOB_DETAILS = "job_details";

    /** Requests still running, over all starts. */
    private int pending;
    /**
     * Id of the newest start; stopSelf(int) with it stops only if no later start has come since.
     */
    private int lastStartId;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Recorded before any request is queued, so a reply that ends after a newer start stops
        // with that newer id.
        lastStartId = startId;
        String jobIds = intent == null ? null : intent.getStringExtra("intent_start_service_for_details");
        if (!TextUtils.isEmpty(jobIds)) {
            // split takes a regex, so the separator is quoted to be matched literally; two
            // separators in a row give an empty piece, which is skipped.
            for (String jobId : jobIds.split(Pattern.quote(AppConstants2.SEPARATOR))) {
                if (!jobId.trim().isEmpty()) {
                    fetchDetails(jobId.trim());
                }
            }
        }
        // When no request was queued, as for the app-indexing extras, pending is 0 and the service
        // stops here.
        stopWhenIdle();
        return START_NOT_STICKY;
    }

    private void fetchDetails(final String jobId) {
        JSONObject body = new JSONObject();
        try {
            body.put("id", jobId);
        } catch (JSONException e) {
            return;
        }
        // Counted only once the body is built, so each request that is added is uncounted exactly
        // once by done.
        pending++;
        final SharedPreferences store = getSharedPreferences(PREFERENCES_JOB_DETAILS, Context.MODE_PRIVATE);
        BaseActivity.getRequestQueue(this).add(new JsonObjectRequest(Request.Method.POST,
                new RemoteConfigKeys(this).getJobDetailsUrl(), body,
                response -> {
                    // Overwrites any earlier reply kept for the same job id; apply writes in the
                    // background.
                    store.edit().putString(jobId, response.toString()).apply();
                    done();
                },
                error -> done()));
    }

    private void done() {
        pending--;
        stopWhenIdle();
    }

    private void stopWhenIdle() {
        if (pending == 0) {
            stopSelf(lastStartId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
