/*
 * Builds a form request for one page of jobs as soon as it is constructed and adds it to the
 * shared Volley queue, so making the object is what starts the search. The reply comes back
 * through onResponse. onResponse parses the rows into JobPosting objects, adds their ids to the
 * Analytics store, and then passes the page and the echoed filters to the listener. A reply that
 * does not parse goes to showErrorState instead. Volley runs both callbacks on the main thread,
 * and the task keeps no state besides the application context and the listener.
 */
package com.talvabex.network;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.talvabex.base.BaseActivity;
import com.talvabex.models.JobPosting;
import com.talvabex.storage.Analytics;
import com.talvabex.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads one page of the job list as soon as it is made: posts the search (location ids, experience,
 * fixed job ids, query, page, the filters the server echoed last, and the saved job type) to the
 * job list URL, and reports the page, or the error as it came (Volley's errors unchanged), to its
 * listener on the main thread. The ids of the jobs shown are added to the listed-jobs store.
 */
public class JobSearchTask {
    /**
     * onJobsLoaded receives the parsed page. showErrorState receives either Volley's own error or
     * the JSONException from a reply that did not parse.
     */
    public interface JobSearchListener {
        void onJobsLoaded(List<JobPosting> jobs, int pageNumber, boolean hasMorePages, String type,
                          String expLevel, String keywordFilter, String experienceFilter, String sortBy);

        void showErrorState(Exception error);
    }

    private final Context context;
    private final JobSearchListener listener;

    /**
     * @param cityIds the ids of the cities to search in, joined with AppConstants2.SEPARATOR (or one
     *                city id)
     * @param jobIds fixed job ids to show, joined with AppConstants2.SEPARATOR, or empty
     */
    public JobSearchTask(Context context, Activity activity, JobSearchListener listener, String cityIds,
                         String experience, String jobIds, String query, int pageNumber, String keywordFilter,
                         String experienceFilter, String experienceLevel, String sortBy) {
        // At least one of context and activity must be non-null. The application context is kept
        // so that a pending request does not hold on to an Activity.
        this.context = context != null ? context.getApplicationContext() : activity.getApplicationContext();
        this.listener = listener;
        Map<String, String> params = new HashMap<>();
        put(params, "type", cityIds);
        put(params, "experience", experience);
        put(params, "jobIds", jobIds);
        put(params, "query", query);
        // pageNumber is the one param that is always sent, since its String form is never null.
        put(params, "pageNumber", String.valueOf(pageNumber));
        put(params, "keywordFilter", keywordFilter);
        put(params, "experienceFilter", experienceFilter);
        put(params, "experienceLevel", experienceLevel);
        put(params, "sortBy", sortBy);
        // The job type is read from saved settings when the task is constructed; the caller does
        // not pass it.
        put(params, "jobType", AppUtils.getJobType(this.context));
        BaseActivity.getRequestQueue(this.context).add(BaseActivity.formRequest(
                new RemoteConfigKeys(this.context).getJobListUrl(), params, this::onResponse, listener::showErrorState));
    }

    /** Volley posts no null value, so an unset param is left out. */
    private static void put(Map<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    /**
     * The reply: {"jobs":[{"id","title","company","location","experience","postedOn"}...],
     * "pageNumber", "hasMorePages", and the echoed "type", "expLevel", "keywordFilter",
     * "experienceFilter", "sortBy" (absent = null).
     */
    private void onResponse(String response) {
        List<JobPosting> jobs = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        JSONObject reply;
        try {
            reply = new JSONObject(response);
            JSONArray rows = reply.optJSONArray("jobs");
            // A reply with no "jobs" array gives an empty page rather than an error.
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                // id is required. A row without a numeric id throws, and then the whole page is
                // reported as an error and no ids are stored.
                JobPosting job = new JobPosting(row.getInt("id"), row.optString("title"), row.optString("company"),
                        row.optString("location"), row.optString("experience"), row.optString("postedOn"));
                jobs.add(job);
                ids.add(job.getId());
            }
        } catch (JSONException e) {
            listener.showErrorState(e);
            return;
        }
        // Ids are stored only after every row has parsed, and before the listener runs, so the
        // store already holds this page when the screen reacts.
        new Analytics(context).addJobIds(ids);
        // pageNumber defaults to 1 and hasMorePages to false when the reply leaves them out.
        listener.onJobsLoaded(jobs, reply.optInt("pageNumber", 1), reply.optBoolean("hasMorePages"),
                echo(reply, "type"), echo(reply, "expLevel"), echo(reply, "keywordFilter"),
                echo(reply, "experienceFilter"), echo(reply, "sortBy"));
    }

    /**
     * A missing, JSON null or empty value becomes null. So {"sortBy":""} and a reply with no
     * sortBy both give null, while {"sortBy":"date"} gives "date".
     */
    private static String echo(JSONObject reply, String key) {
        return reply.isNull(key) || TextUtils.isEmpty(reply.optString(key)) ? null : reply.optString(key);
    }
}
