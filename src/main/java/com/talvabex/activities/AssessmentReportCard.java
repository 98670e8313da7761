package com.talvabex.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.o;

import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.feedback.ReportCardFragment;

import d.a.a.u;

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

        // This is null when the intent carries no extras.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            final String categoryId = bundle.getString("categoryId");
        }

        Fragment f = new ReportCardFragment();

        final o fm = l().a();
        f.m(bundle);
        fm.b(R.id.assessment_report_layout, f, "report");
        fm.a();

    }

    private void setupToolbar() {
        androidx.appcompat.app.a_2 actionBar = q();
        if (actionBar != null) {
            actionBar.b("Performance so far");
            actionBar.d(true);
        }

        RelativeLayout mLayout = findViewById(R.id.assessment_report_layout);

        ImageButton btnAddSkillFloating = findViewById(R.id.assessment_report_btnAddSkillFloating);
        btnAddSkillFloating.setOnClickListener(this);
    }

    @Override
    public void onError(u error, String tag) {
    }

    @Override
    public void onResponse(String response, String tag) {

    }

    @Override
    public void onStatus(boolean error, int code) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The floating add button only closes this screen.
        if (id == R.id.assessment_report_btnAddSkillFloating) {
            finish();
        }
    }

    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button closes the screen.
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, so none falls through to default handling.
        return true;
    }
}
