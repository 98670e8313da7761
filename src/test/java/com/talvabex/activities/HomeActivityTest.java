package com.talvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.skillMap.onlineJobs.R;
import com.talvabex.Waits;
import com.talvabex.feedback.JobListFragment;
import com.talvabex.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void opensOnTheJobsTabWithTheServersJobsForTheSavedSearch() {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        AppUtils.setLoginComplete(context, true);
        AppUtils.markRegistered(context);
        AppUtils.saveSearchQuery(context, "customer support");

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BottomNavigationView navigation = activity.findViewById(R.id.home_nav_bottom);
        assertEquals(View.VISIBLE, navigation.getVisibility());
        assertEquals(5, navigation.getMenu().size());
        assertEquals(R.id.action_home_jobs, navigation.getSelectedItemId());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_home) instanceof JobListFragment);

        ListView jobs = activity.findViewById(R.id.walkinlist);
        Waits.until(() -> jobs.getAdapter() != null && jobs.getAdapter().getCount() > 0);
        View row = jobs.getAdapter().getView(0, null, jobs);
        assertEquals("Customer Support Executive", ((TextView) row.findViewById(R.id.txtJobTitle)).getText().toString());
    }
}
