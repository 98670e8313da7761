/*
 * Checks how the tutorial overlays close. The first search tutorial's cross opens the second page
 * and finishes. The second page and the swipe tutorial finish when a touch reaches their main
 * layout.
 */
package com.talvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.skillMap.onlineJobs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialsTest {
    /**
     * Builds a single ACTION_DOWN at 10,10, with the current uptime as both the down time and the
     * event time. A down alone is enough for these screens to finish.
     */
    private static MotionEvent tap() {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
    }

    @Test
    public void searchTutorialLeadsToItsSecondPageAndEachCloses() {
        SearchTutorialFirst first = Robolectric.buildActivity(SearchTutorialFirst.class).setup().get();
        first.findViewById(R.id.cross1).performClick();
        assertEquals(SearchTutorialSecond.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        SearchTutorialSecond second = Robolectric.buildActivity(SearchTutorialSecond.class).setup().get();
        // dispatchTouchEvent delivers the event as a real touch would, so a touch listener on the
        // layout receives it.
        second.findViewById(R.id.llMain).dispatchTouchEvent(tap());
        assertTrue(second.isFinishing());
    }

    @Test
    public void swipeTutorialClosesOnATap() {
        SwipeTutorial swipe = Robolectric.buildActivity(SwipeTutorial.class).setup().get();
        swipe.findViewById(R.id.llMain).dispatchTouchEvent(tap());
        assertTrue(swipe.isFinishing());
    }
}
