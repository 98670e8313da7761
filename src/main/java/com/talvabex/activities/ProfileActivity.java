/*
 * Read-only profile screen. onCreate inflates the layout, creates the applied-jobs counter, then
 * fills every field from values stored through AppUtils, along with the installed version name and
 * the user id. Nothing is edited or sent to the server here, and the up arrow just closes the
 * screen.
 */
package com.talvabex.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.storage.AppliedJobsCounter;
import com.talvabex.util.AppUtils;

import com.android.volley.VolleyError;

public class ProfileActivity extends BaseActivity {


    /**
     * Created in onCreate before populateProfile, which reads from it; calling populateProfile
     * earlier would hit a null counter.
     */
    AppliedJobsCounter appliedCounter;

    private void populateProfile() {

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // The action bar can be absent depending on the activity theme, hence the null check
        // before setting the title and up arrow.
        if(actionBar != null){
            actionBar.setTitle("PERSONAL DETAILS");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        TextView txtEditNameActual = findViewById(R.id.tv_edit_name_actual);
        TextView txtEditEmailActual = findViewById(R.id.tv_edit_email_actual);
        TextView txtEditContactActual = findViewById(R.id.tv_edit_contact_actual);
        TextView txtEditEducationActual = findViewById(R.id.tv_edit_education_actual);
        TextView txtEditSkillsActual = findViewById(R.id.tv_edit_skills_actual);
        TextView txtAppliedCount = findViewById(R.id.tv_applied_count);

        // Concatenated with "" so setText receives a string; a bare int would be taken as a string
        // resource id.
        txtAppliedCount.setText("" + appliedCounter.getAppliedCount());

        txtEditNameActual.setText(AppUtils.getUserName(this));
        txtEditEmailActual.setText(AppUtils.getEmail(this));
        txtEditContactActual.setText(AppUtils.getContactNumber(this));
        txtEditEducationActual.setText(AppUtils.getEducation(this));
        txtEditSkillsActual.setText(AppUtils.getSkills(this));
        // Lets a long skills text scroll inside its view instead of being cut off.
        txtEditSkillsActual.setMovementMethod(new ScrollingMovementMethod());

        TextView tvVersion = findViewById(R.id.tv_version);
        TextView tvUserId = findViewById(R.id.tv_user_id);
        try {
            // Looks up this app's own package. A lookup failure is only logged, leaving the
            // version text as it is in the layout.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            tvVersion.setText("V" + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tvUserId.setText(AppUtils.getUserId(this));

    }

    @Override
    public void onRequestError(VolleyError error, String tag) {

    }

    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public void onPermissionResult(boolean isGranted, int requestCode) {

    }

    @Override
    public void onRequestSuccess(String response, String tag) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        appliedCounter = new AppliedJobsCounter(this);
        populateProfile();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home is the up arrow enabled in populateProfile. Finishing returns to the previous
        // screen, and the call still falls through to the superclass.
        if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
