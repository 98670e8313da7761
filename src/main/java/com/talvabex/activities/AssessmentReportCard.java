/*
 * Hosts ReportCardFragment under an action bar titled with progress so far and an up arrow.
 * onCreate passes the launching intent's extras unchanged to the fragment as its arguments and
 * places the fragment in assessment_report_layout. The floating add button and the up arrow both
 * just close the screen.
 */
package com.talvabex.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.feedback.ReportCardFragment;

import com.android.volley.VolleyError;

/**
 * Used for showing the assessment report card
 * Performance so far
 */
public class AssessmentReportCard extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_assessment_report_card);

        setupToolbar();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            final String categoryId = bundle.getString("categoryId");
        }

        Fragment f = new ReportCardFragment();

        final FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        // The whole extras bundle, which may be null, becomes the fragment's arguments, so the
        // fragment reads categoryId and any other extras itself.
        f.setArguments(bundle);
        // replace, under the tag "report", puts this fragment in the container in place of any
        // fragment already there.
        fm.replace(R.id.assessment_report_layout, f, "report");
        fm.commit();

    }

    private void setupToolbar() {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Performance so far");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        RelativeLayout mLayout = findViewById(R.id.assessment_report_layout);

        ImageButton btnAddSkillFloating = findViewById(R.id.assessment_report_btnAddSkillFloating);
        btnAddSkillFloating.setOnClickListener(this);
    }

    @Override
    public void onRequestError(VolleyError error, String tag) {
    }

    @Override
    public void onRequestSuccess(String response, String tag) {

    }

    @Override
    public void onPermissionResult(boolean isGranted, int requestCode) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.assessment_report_btnAddSkillFloating) {
            finish();
        }
    }

    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so any menu item counts as handled, but only home closes
        // the screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}
