package com.talvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.skillMap.onlineJobs.R;
import com.talvabex.Waits;
import com.talvabex.util.AppUtils;
import com.talvabex.widget.TagCloudLinkView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class JobFilterTest {
    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** Starts the screen the activity asked for, as the system would (skipping permission requests). */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        while (intent.getComponent() == null) intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished screen's result back to the one that started it. */
    private static void answer(Activity to, Activity finished) {
        ShadowLooper.idleMainLooper();
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    private static ListView rows(Activity activity, int list) {
        ListView view = activity.findViewById(list);
        Waits.until(() -> view.getAdapter() != null && view.getAdapter().getCount() > 0);
        return view;
    }

    private static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().contains(text)) return i;
        }
        throw new AssertionError("no row " + text);
    }

    private static void pickState(JobFilter filter, String state, int button) {
        filter.findViewById(R.id.layoutCities).performClick();
        StateList states = follow(filter, StateList.class);
        ListView list = rows(states, R.id.cityLst);
        shadowOf(list).performItemClick(position(list, state));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        if (button == DialogInterface.BUTTON_POSITIVE) {
            MultiCitySelection cities = follow(states, MultiCitySelection.class);
            ListView cityList = rows(cities, R.id.multiCityList);
            shadowOf(cityList).performItemClick(position(cityList, "Pune"));
            cities.findViewById(R.id.btnMultiCityDone).performClick();
            answer(states, cities);
        }
        answer(filter, states);
    }

    private static List<String> chips(TagCloudLinkView view) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < view.getTags().size(); i++) texts.add(view.getTags().get(i).getText());
        return texts;
    }

    @Test
    public void filterEditsCitiesExperienceKeywordsAndTypeAndTheListReloadsWithThem() {
        StubServer.start();
        AppUtils.setLoginComplete(RuntimeEnvironment.getApplication(), true);
        AppUtils.markRegistered(RuntimeEnvironment.getApplication());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView jobs = rows(home, R.id.walkinlist);
        home.findViewById(R.id.btnFilterFloating).performClick();
        JobFilter filter = follow(home, JobFilter.class);

        pickState(filter, "Maharashtra", DialogInterface.BUTTON_POSITIVE);
        pickState(filter, "Delhi", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("Pune", "Delhi"), chips(filter.findViewById(R.id.cityLayout)));

        filter.findViewById(R.id.layoutExp).performClick();
        UserExperience experience = follow(filter, UserExperience.class);
        ListView levels = experience.findViewById(R.id.explist);
        shadowOf(levels).performItemClick(position(levels, "1-3 Years"));
        answer(filter, experience);
        assertEquals("1-3 Years", ((TextView) filter.findViewById(R.id.txt_sel_exp)).getText().toString());

        filter.findViewById(R.id.layoutQuery).performClick();
        JobSearch search = follow(filter, JobSearch.class);
        TagCloudLinkView suggestions = search.findViewById(R.id.tagsLayout);
        Waits.until(() -> suggestions.getChildCount() > 0);
        suggestions.getChildAt(chips(suggestions).indexOf("delivery")).performClick();
        suggestions.getChildAt(chips(suggestions).indexOf("java")).performClick();
        search.findViewById(R.id.btnContinueFloating).performClick();
        answer(filter, search);
        assertEquals(2, chips(filter.findViewById(R.id.tagsLayout)).size());

        ((Spinner) filter.findViewById(R.id.spinnerJobType)).setSelection(1);
        ShadowLooper.idleMainLooper();
        filter.findViewById(R.id.fab_addfilter).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        answer(home, filter);
        Waits.until(() -> jobs.getAdapter().getCount() == 1);
        assertEquals(1003, jobs.getAdapter().getItemId(0));
    }
}
