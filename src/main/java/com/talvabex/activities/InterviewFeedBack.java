/*
 * Turns a notification's int "Id" into the extras JobDetailReport reads and then runs that screen
 * as it is, only adding a title and an Up button that closes it.
 */
package com.talvabex.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.skillMap.onlineJobs.R;

/**
 * Feedback on the interview for the job "Id" (int), opened from a notification: the interview
 * questionnaire of the server, asked and posted as {@link JobDetailReport} does for that job.
 */
public class InterviewFeedBack extends JobDetailReport {
    /** The server's question sets for an interview. */
    static final String INTERVIEW_FEEDBACK = "interviewFeedback";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, which reads "walkinId" and "intent_feed_back_type";
        // with no "Id" extra the job is sent as "0".
        getIntent().putExtra("walkinId", String.valueOf(getIntent().getIntExtra("Id", 0)))
                .putExtra("intent_feed_back_type", INTERVIEW_FEEDBACK);
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_interview_feedback);
            actionBar.setDisplayHomeAsUpEnabled(true);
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
}
