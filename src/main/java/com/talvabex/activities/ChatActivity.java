package com.talvabex.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.android.volley.VolleyError;
import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;

/**
 * The chat screen, about the job "job_data_id" (int) when one is given, and greeting the user on the
 * first visit after registration ("isComingPostReg"). The conversation belongs to a later step; this
 * shows what the chat is opened for.
 */
public class ChatActivity extends BaseActivity {

    private static final int NO_JOB = 0;

    private int jobId;
    private boolean isComingPostRegistration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_chat);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        jobId = getIntent().getIntExtra("job_data_id", NO_JOB);
        isComingPostRegistration = getIntent().getBooleanExtra("isComingPostReg", false);

        TextView subjectText = findViewById(R.id.tv_chat_subject);
        if (jobId != NO_JOB) {
            subjectText.setText(getString(R.string.chat_about_job, jobId));
        } else if (isComingPostRegistration) {
            subjectText.setText(R.string.chat_welcome);
        } else {
            subjectText.setText(R.string.chat_general);
        }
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
