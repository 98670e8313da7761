/*
 * Checks that UserExperience lists every entry of the walkin_exp array. When a row is picked, it
 * must return RESULT_OK with that entry's text in the "exp" extra.
 */
package com.talvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.skillMap.onlineJobs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserExperienceTest {
    @Test
    public void returnsThePickedLevel() {
        UserExperience activity = Robolectric.buildActivity(UserExperience.class).setup().get();
        ListView list = activity.findViewById(R.id.explist);
        String[] levels = activity.getResources().getStringArray(R.array.walkin_exp);
        assertEquals(levels.length, list.getAdapter().getCount());

        // Picks the third row. The returned text must be levels[2], so list positions map one to
        // one onto the array entries.
        shadowOf(list).performItemClick(2);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(levels[2], shadowOf(activity).getResultIntent().getStringExtra("exp"));
    }
}
