package com.talvabex.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.android.volley.VolleyError;
import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;

/**
 * Feedback on the interview "Id" (int), opened from a notification. The feedback form belongs to a
 * later step; this shows which interview it is for.
 */
public class InterviewFeedBack extends BaseActivity {

    private int interviewId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interview_feedback);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_interview_feedback);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        interviewId = getIntent().getIntExtra("Id", 0);
        TextView interviewText = findViewById(R.id.tv_interview_feedback_id);
        interviewText.setText(getString(R.string.interview_feedback_for, interviewId));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestError(VolleyError error, String tag) {

    }

    @Override
    public void onRequestSuccess(String response, String tag) {

    }

    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public void onConnectionChanged(boolean isGranted, int requestCode) {

    }
}
