/*
 * Checks that ProfileActivity fills its fields from data stored before it starts: user details
 * saved through AppUtils and job statuses kept by AppliedJobsCounter. All of it must be stored
 * before buildActivity, because the assertions run right after setup with no further waiting.
 */
package com.talvabex.activities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.skillMap.onlineJobs.R;
import com.talvabex.models.JobDetails;
import com.talvabex.storage.AppliedJobsCounter;
import com.talvabex.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private static String text(ProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheSavedDetails() {
        Context context = RuntimeEnvironment.getApplication();
        AppUtils.saveUserDetails(context, "u42", "Asha", "9876543210", "asha@example.com", "", "");
        // Three statuses are stored, two APPLIED_JOB and one VIEW_WEBSITE. The shown applied count
        // must be 2, so only APPLIED_JOB entries are counted.
        AppliedJobsCounter counter = new AppliedJobsCounter(context);
        counter.setStatus(1, JobDetails.APPLIED_JOB);
        counter.setStatus(2, JobDetails.APPLIED_JOB);
        counter.setStatus(3, JobDetails.VIEW_WEBSITE);

        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Asha", text(activity, R.id.tv_edit_name_actual));
        assertEquals("asha@example.com", text(activity, R.id.tv_edit_email_actual));
        assertEquals("9876543210", text(activity, R.id.tv_edit_contact_actual));
        assertEquals("2", text(activity, R.id.tv_applied_count));
        assertEquals("V1.0", text(activity, R.id.tv_version));
        assertEquals("u42", text(activity, R.id.tv_user_id));
    }
}
