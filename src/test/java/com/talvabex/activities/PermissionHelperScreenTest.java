/*
 * Drives PermissionHelperScreen through Robolectric. Each test builds the screen with a permission
 * id in the intent and checks that the message TextView shows the string for that permission. It
 * then clicks a button and reads the result the screen set before finishing. OK must return
 * RESULT_OK with a "value" extra of "yes", and cancel must return RESULT_CANCELED.
 */
package com.talvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.skillMap.onlineJobs.R;
import com.talvabex.constants.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperScreenTest {
    /**
     * setup() creates, starts and resumes the screen, so its views are laid out and clickable
     * before a test touches them. The extra's key must be the one the screen reads, or the message
     * assertion fails.
     */
    private PermissionHelperScreen open(int permission) {
        Intent intent = new Intent().putExtra("intent_run_time_permission_id", permission);
        return Robolectric.buildActivity(PermissionHelperScreen.class, intent).setup().get();
    }

    @Test
    public void explainsThePermissionAndOkReturnsYes() {
        PermissionHelperScreen activity = open(AppConstants.PERMISSION_STORAGE);
        assertEquals(activity.getString(R.string.message_storage),
                ((TextView) activity.findViewById(R.id.mTxtMessage)).getText().toString());

        // performClick runs the listener synchronously, so the finishing state and the result can
        // be read right after it.
        activity.findViewById(R.id.mBtnOk).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("yes", shadowOf(activity).getResultIntent().getStringExtra("value"));
    }

    @Test
    public void cancelReturnsCanceled() {
        PermissionHelperScreen activity = open(AppConstants.PERMISSION_CALL);
        assertEquals(activity.getString(R.string.message_call),
                ((TextView) activity.findViewById(R.id.mTxtMessage)).getText().toString());
        activity.findViewById(R.id.mBtnCancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
