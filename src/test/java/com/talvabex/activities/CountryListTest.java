/*
 * Robolectric tests for the country picker: it loads countries from the stub server into a
 * ListView and filters them through the SearchView in its window. On a row click it returns the
 * chosen id and name as its result and adds the country to the saved countries. With the server
 * stopped, it shows a copy saved earlier through AppUtils or, when none is saved, a network
 * message in place of the list. Each test starts the stub server first and stops it afterwards, so
 * tests that need it down stop it themselves.
 */
package com.talvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import org.robolectric.RuntimeEnvironment;

import com.skillMap.onlineJobs.R;
import com.talvabex.Waits;
import com.talvabex.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CountryListTest {
    @Before
    public void startServer() {
        StubServer.start();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /**
     * Asks the adapter to build the row view afresh and casts it to a TextView, so this works only
     * while each row layout is a single TextView.
     */
    private static String rowText(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    /**
     * Depth-first search of the view tree for the first SearchView, since the search field has no
     * id in this layout; returns null when the tree holds none.
     */
    private static SearchView findSearchView(View view) {
        if (view instanceof SearchView) return (SearchView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = findSearchView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void loadsFiltersAndReturnsTheTappedCountry() {
        ActivityController<CountryList> controller = Robolectric.buildActivity(CountryList.class).setup();
        CountryList activity = controller.get();
        ListView list = activity.findViewById(R.id.cityLst);
        // The countries arrive asynchronously, so the test waits for more than one row before
        // searching.
        Waits.until(() -> list.getAdapter().getCount() > 1);

        SearchView search = findSearchView(activity.getWindow().getDecorView());
        // The false flag sets the query without submitting it; typing "ind" must leave exactly
        // India and Indonesia.
        search.setQuery("ind", false);
        Waits.until(() -> list.getAdapter().getCount() == 2);
        assertEquals("India", rowText(list, 0));
        assertEquals("Indonesia", rowText(list, 1));

        // Position 1 refers to the filtered list, where it is Indonesia, so the result must carry
        // id "62" rather than the id of row 1 in the full list.
        shadowOf(list).performItemClick(1);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("62", result.getStringExtra("country_id"));
        assertEquals("Indonesia", result.getStringExtra("country_name"));
        assertTrue(AppUtils.getSavedCountries(activity).contains("Indonesia"));
    }

    @Test
    public void showsTheSavedCopyWithoutTheServer() {
        // The server is stopped before the activity is built, so the single row can only come from
        // the saved JSON, and it is checked without waiting.
        StubServer.stop();
        AppUtils.saveCountries(RuntimeEnvironment.getApplication(), "[{\"id\":\"1\",\"name\":\"India\"}]");
        CountryList activity = Robolectric.buildActivity(CountryList.class).setup().get();
        ListView list = activity.findViewById(R.id.cityLst);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("India", rowText(list, 0));
    }

    @Test
    public void showsTheNetworkMessageWhenTheServerIsDown() {
        // With no saved copy and no server, the load fails and the list is hidden behind the
        // network message.
        StubServer.stop();
        CountryList activity = Robolectric.buildActivity(CountryList.class).setup().get();
        TextView networkIssue = activity.findViewById(R.id.networkIssueText);
        Waits.until(() -> networkIssue.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.cityLst).getVisibility());
    }
}
