/*
 * Shows a fresher screen with a total-jobs line and two buttons, where only the show-jobs button
 * acts. openJobs forwards any stored job ids to HomeActivity and clears them, and sets
 * ReferrerCatcher.referrerType to the fresher value before starting it and finishing. The
 * BaseActivity callbacks are empty.
 */
package com.talvabex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.constants.AppConstants;
import com.talvabex.constants.AppConstants2;
import com.talvabex.receivers.ReferrerCatcher;
import com.talvabex.util.AppUtils;

import com.android.volley.VolleyError;

public class FresherJobAssessment extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fresher_job_assesment);
        initViews();
    }

    private void initViews() {
        Button showJobsButton, assessmentButton;
        TextView totalJobsText;
        showJobsButton = (Button) findViewById(R.id.fresher_show_jobs_button);
        assessmentButton = (Button) findViewById(R.id.fresher_assesment_button);
        totalJobsText = (TextView) findViewById(R.id.fresher_assesment_total_jobs);

        // The total shown is the fixed string "1000" inserted into the format resource, not a
        // count computed here.
        totalJobsText.setText(String.format(getResources().getString(R.string.fresher_job_total_job_for_selected_roles), "1000"));
        showJobsButton.setOnClickListener(this);
        assessmentButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The assessment button has a listener but this case does nothing.
            case R.id.fresher_assesment_button:
                break;
            case R.id.fresher_show_jobs_button:
                openJobs();
                break;
        }
    }

    private void openJobs() {
        String jobIds = AppUtils.getJobIds(getApplicationContext());
        Intent intent = new Intent(FresherJobAssessment.this, HomeActivity.class);
        // Job ids are attached only when present and are then cleared so they go to HomeActivity
        // once.
        if (!AppConstants2.isNullOrEmpty(jobIds)) {
            intent.putExtra("intent_jobs_ids", jobIds);
            AppUtils.setJobIds(getApplicationContext(), AppConstants2.EMPTY_VALUE);
        }

        // Static field set before startActivity, so it is already in place when HomeActivity
        // starts.
        ReferrerCatcher.referrerType = AppConstants.FRESHER_REFERRER;
        startActivity(intent);
        finish();
    }

    @Override
    public void onRequestSuccess(String response, String tag) {

    }

    @Override
    public void onRequestError(VolleyError error, String tag) {

    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public void onPermissionResult(boolean isGranted, int requestCode) {

    }


}
