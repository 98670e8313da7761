/*
 * Runs the language screen under Robolectric: a logged-in user picks a language radio button and
 * presses continue. The tests then check the saved locale, the started service and the next
 * screen.
 */
package com.talvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.skillMap.onlineJobs.R;
import com.talvabex.services.ServiceClassSendDataInBackgroundForStats;
import com.talvabex.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChangeLanguageTest {
    private static ChangeLanguage choose(int radio) {
        // Login is marked complete before the screen is built; the first test expects home to be
        // the next screen.
        AppUtils.setLoginComplete(RuntimeEnvironment.getApplication(), true);
        ChangeLanguage activity = Robolectric.buildActivity(ChangeLanguage.class).setup().get();
        activity.findViewById(radio).performClick();
        activity.findViewById(R.id.language_btn_continue).performClick();
        return activity;
    }

    @Test
    public void hindiIsSavedStartsTheStatsServiceAndOpensTheNextScreenInHindi() {
        ChangeLanguage activity = choose(R.id.rb_hindi);
        assertEquals("hi", AppUtils.getPreference(activity, "locale"));
        // Choosing Hindi must start the stats service, which Robolectric records instead of
        // running.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ServiceClassSendDataInBackgroundForStats.class.getName(), service.getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The activity's base context must carry the chosen language as its first locale.
        assertEquals("hi", activity.getBaseContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void englishStartsNoService() {
        ChangeLanguage activity = choose(R.id.rb_english);
        assertEquals("en", AppUtils.getPreference(activity, "locale"));
        // Choosing English records no started service at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
