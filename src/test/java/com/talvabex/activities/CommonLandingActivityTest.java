/*
 * Robolectric tests for the landing screen's list of four cards. Clicking a card for a promoted
 * app that the package manager does not know opens that app's store page through a market view
 * intent. Clicking a card whose launcher activity is registered in the shadow package manager
 * starts that activity. Clicking the card at position 0 finishes the screen.
 */
package com.talvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.skillMap.onlineJobs.R;
import com.talvabex.constants.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonLandingActivityTest {
    /**
     * RecyclerView creates no view holders until it is measured and laid out. The 1000 by 2000
     * frame leaves room for all four cards, so findViewHolderForAdapterPosition returns a holder
     * rather than null for positions 0 to 3.
     */
    private static View card(CommonLandingActivity activity, int position) {
        RecyclerView cards = activity.findViewById(R.id.rv_card);
        cards.measure(0, 0);
        cards.layout(0, 0, 1000, 2000);
        return cards.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void opensTheStorePageOfAnAppThatIsNotInstalled() {
        CommonLandingActivity activity = Robolectric.buildActivity(CommonLandingActivity.class).setup().get();
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.rv_card)).getAdapter().getItemCount());
        // Nothing registers the second promoted app, so its card falls back to the store page.
        card(activity, 2).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + AppConstants.SECOND_PROMOTED_APP, store.getDataString());
    }

    @Test
    public void opensAnInstalledAppAndContinueCloses() {
        // Registering an activity with a MAIN/LAUNCHER filter makes the shadow package manager
        // report the first promoted app as installed and launchable. This must happen before the
        // activity is built.
        ComponentName launcher = new ComponentName(AppConstants.FIRST_PROMOTED_APP, AppConstants.FIRST_PROMOTED_APP + ".Main");
        shadowOf(activityPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activityPackageManager()).addIntentFilterForActivity(launcher, filter);

        CommonLandingActivity activity = Robolectric.buildActivity(CommonLandingActivity.class).setup().get();
        card(activity, 1).performClick();
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());

        // The card at position 0 closes the landing screen instead of starting anything.
        card(activity, 0).performClick();
        assertTrue(activity.isFinishing());
    }

    private static PackageManager activityPackageManager() {
        return org.robolectric.RuntimeEnvironment.getApplication().getPackageManager();
    }
}
