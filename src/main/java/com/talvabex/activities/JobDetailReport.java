/*
 * onCreate reads the job and feedback type, and on first creation requests the question sets with
 * requestQuestions. A usable reply goes to showQuestions, which hands them to a new fragment; any
 * other reply closes the screen, and a request error shows a message that retries when tapped.
 */
package com.talvabex.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.feedback.FeedbackReportFragment;
import com.talvabex.network.RemoteConfigKeys;
import com.talvabex.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The feedback form about a job the user called or applied to: it asks the server for the
 * question sets of the feedback type ("intent_feed_back_type") and shows them in a
 * {@link FeedbackReportFragment}, which gets this screen's extras plus the questions as
 * "intent_feed_back_data", and posts the answers with {@link #walkinId}.
 */
public class JobDetailReport extends BaseActivity {
    /**
     * Public field holding the "walkinId" extra, which is also sent in the questions request.
     */
    public String walkinId;
    private String feedbackType;
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_detail_report);
        walkinId = getIntent().getStringExtra("walkinId");
        feedbackType = getIntent().getStringExtra("intent_feed_back_type");
        errorText = findViewById(R.id.jobDetailReportError);
        // The error message doubles as the retry button; requestQuestions hides it again.
        errorText.setOnClickListener(view -> requestQuestions());
        // After a recreation the fragment manager restores the fragment already shown, so the
        // questions are not asked for again.
        if (savedInstanceState == null) {
            requestQuestions();
        }
    }

    private void requestQuestions() {
        errorText.setVisibility(View.GONE);
        // The URL template takes the feedback type, the walkin id and the user id, in that order.
        sendRequest(String.format(RemoteConfigKeys.getFeedbackQuestionsUrl(), feedbackType, walkinId,
                AppUtils.getUserId(this)));
    }

    private void showQuestions(String questions) {
        // The fragment gets a copy of the extras, so adding the questions leaves the intent's own
        // extras untouched.
        Bundle arguments = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        arguments.putString("intent_feed_back_data", questions);
        FeedbackReportFragment fragment = new FeedbackReportFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.jobDetailReportContainer, fragment).commit();
    }

    @Override
    public void onRequestSuccess(String response, String tag) {
        try {
            JSONObject reply = new JSONObject(response);
            JSONObject questions = reply.optJSONObject("questions");
            // Usable only with type "OK" and a "questions" object that has a "start" key.
            if (reply.optString("type").equalsIgnoreCase("OK") && questions != null && questions.has("start")) {
                showQuestions(questions.toString());
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No form for this job: nothing to ask.
        finish();
    }

    @Override
    public void onRequestError(VolleyError error, String tag) {
        // A timeout reads as a slow connection; every other error as no internet.
        errorText.setText(error instanceof TimeoutError ? R.string.connection_slow : R.string.noInternetIssue);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public void onPermissionResult(boolean isGranted, int requestCode) {

    }
}
