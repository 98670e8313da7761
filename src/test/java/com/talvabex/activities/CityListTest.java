/*
 * Checks that the city list screen loads, from the stub server, the cities for the state id in its
 * intent, and that tapping a city returns its id and name as the activity result.
 */
package com.talvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.skillMap.onlineJobs.R;
import com.talvabex.Waits;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CityListTest {
    /**
     * Stops the stub server after every test, including one that failed midway.
     */
    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void listsTheCitiesOfTheStateAndReturnsTheTappedOne() {
        StubServer.start();
        Intent intent = new Intent().putExtra("state_id", "21");
        CityList activity = Robolectric.buildActivity(CityList.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.cityLst);
        // The list fills asynchronously, so the test waits until the adapter has rows before
        // counting them.
        Waits.until(() -> list.getAdapter().getCount() > 0);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Mumbai", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        // Tapping row 0 must set a result intent that carries that city's id and name.
        shadowOf(list).performItemClick(0);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("101", result.getStringExtra("id"));
        assertEquals("Mumbai", result.getStringExtra("city"));
    }
}
