/*
 * Exercises the job filter screen and the keyword picker, starting from a home screen built after
 * login, registration and user id "u-41" are saved. Robolectric does not run screens started for a
 * result, so follow() builds the target from the recorded intent, and answer() hands the finished
 * screen's result code and intent back through receiveResult. Tests chain follow, interaction and
 * answer to walk each round trip in order. rows() waits for a list to load, tap() clicks the first
 * row containing a given text, and chips() reads the texts of a tag view.
 */
package com.talvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.skillMap.onlineJobs.R;
import com.talvabex.Waits;
import com.talvabex.models.TagModel;
import com.talvabex.ui.Tag;
import com.talvabex.util.AppUtils;
import com.talvabex.widget.TagCloudLinkView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The job list's filter screen with its pickers, and the keyword picker of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class JobFilterTest {
    /**
     * Rebuilt before every test.
     */
    private HomeActivity home;

    @Before
    public void openHome() {
        StubServer.start();
        // All three settings are saved before the home screen is built.
        AppUtils.setLoginComplete(RuntimeEnvironment.getApplication(), true);
        AppUtils.markRegistered(RuntimeEnvironment.getApplication());
        AppUtils.saveUserId(RuntimeEnvironment.getApplication(), "u-41");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** Starts the screen the activity asked for, as the system would (skipping permission requests). */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Idling first makes sure any start posted by the click has been recorded.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        while (intent.getComponent() == null) intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished screen's result back to the one that started it. */
    private static void answer(Activity to, Activity finished) {
        ShadowLooper.idleMainLooper();
        // receiveResult matches by the finished screen's own intent, which is the intent follow()
        // built it from.
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static ListView rows(Activity activity, int list, int count) {
        ListView view = activity.findViewById(list);
        // Waits for more than count rows, so 0 means at least one row and 21 means at least 22.
        Waits.until(() -> view.getAdapter() != null && view.getAdapter().getCount() > count);
        return view;
    }

    private static void tap(ListView list, String text) {
        int i = 0;
        while (!list.getAdapter().getItem(i).toString().contains(text)) i++;
        shadowOf(list).performItemClick(i);
    }

    /**
     * Positive in the state dialog leads on to a city list where Pune is picked, while negative
     * keeps the whole state. The city result goes back to the state list before the state list's
     * result goes to the filter.
     */
    private static void pickState(JobFilter filter, String state, int button) {
        filter.findViewById(R.id.layoutCities).performClick();
        StateList states = follow(filter, StateList.class);
        tap(rows(states, R.id.cityLst, 0), state);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        if (button == DialogInterface.BUTTON_POSITIVE) {
            MultiCitySelection cities = follow(states, MultiCitySelection.class);
            tap(rows(cities, R.id.multiCityList, 0), "Pune");
            cities.findViewById(R.id.btnMultiCityDone).performClick();
            answer(states, cities);
        }
        answer(filter, states);
    }

    private static List<String> chips(TagCloudLinkView view) {
        List<String> texts = new ArrayList<>();
        // Texts are returned in the tag view's order.
        for (Tag tag : view.getTags()) texts.add(tag.getText());
        return texts;
    }

    @Test
    public void filterEditsCitiesExperienceKeywordsAndTypeAndTheListReloadsWithThem() {
        // The job list is loaded first so that its later reload can be observed.
        ListView jobs = rows(home, R.id.walkinlist, 0);
        home.findViewById(R.id.btnFilterFloating).performClick();
        JobFilter filter = follow(home, JobFilter.class);
        pickState(filter, "Maharashtra", DialogInterface.BUTTON_POSITIVE);
        pickState(filter, "Delhi", DialogInterface.BUTTON_NEGATIVE);
        // Choosing a city gives its name (Pune), while taking the whole state gives the state's
        // name (Delhi).
        assertEquals(List.of("Pune", "Delhi"), chips(filter.findViewById(R.id.cityLayout)));

        filter.findViewById(R.id.layoutExp).performClick();
        UserExperience experience = follow(filter, UserExperience.class);
        tap(experience.findViewById(R.id.explist), "1-3 Years");
        answer(filter, experience);
        assertEquals("1-3 Years", ((TextView) filter.findViewById(R.id.txt_sel_exp)).getText().toString());

        filter.findViewById(R.id.layoutQuery).performClick();
        JobSearch search = follow(filter, JobSearch.class);
        TagCloudLinkView suggestions = search.findViewById(R.id.tagsLayout);
        Waits.until(() -> suggestions.getChildCount() > 0);
        // The tag's index in getTags() is used as the child index, which assumes both follow the
        // same order.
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
        // With the filter applied, the home list reloads down to the single job with id 1003.
        Waits.until(() -> jobs.getAdapter().getCount() == 1);
        assertEquals(1003, jobs.getAdapter().getItemId(0));
    }

    private static SearchView searchView(View view) {
        // Depth-first search of the view tree for the first SearchView, returning null if there is
        // none.
        if (view instanceof SearchView) return (SearchView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = searchView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static void type(TagSearch screen, String text) {
        ShadowLooper.idleMainLooper();
        // submit=false changes only the query text, and the search runs from the text change.
        searchView(screen.getWindow().getDecorView()).setQuery(text, false);
        // Advancing the clock one second runs any work the query change posted with a delay.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static boolean checked(ListView list, int position) {
        // Builds a fresh row view for the position and reads its checked state, so rows must be
        // CheckedTextViews.
        return ((CheckedTextView) list.getAdapter().getView(position, null, list)).isChecked();
    }

    @Test
    public void anEmptyReplyToTheEmptySearchEmptiesTheShownKeywords() throws IOException {
        home.findViewById(R.id.rl_home_job_keyword).performClick();
        TagSearch screen = follow(home, TagSearch.class);
        ListView list = rows(screen, R.id.mLstTags, 21);
        type(screen, "acc");
        Waits.until(() -> list.getCount() == 1);
        // The server's keywords are gone by the time the search is cleared.
        Path noKeywords = Files.createTempDirectory("keywords");
        Files.writeString(noKeywords.resolve("keywords.json"), "[]");
        System.setProperty("stub.data", noKeywords.toString());
        try {
            type(screen, "");
            Waits.until(() -> list.getCount() == 0);
        } finally {
            // Cleared in finally so that later tests get the default data even if the wait fails.
            System.clearProperty("stub.data");
        }
        // The list stays visible even when it has no keywords.
        assertTrue(list.isShown());
    }

    @Test
    public void keywordsPickUpToTenAddOneThroughTheServerAndHomeOffersThePicksAgain() {
        home.findViewById(R.id.rl_home_job_keyword).performClick();
        TagSearch screen = follow(home, TagSearch.class);
        assertEquals("SELECT KEYWORDS", screen.getSupportActionBar().getTitle());
        ListView list = rows(screen, R.id.mLstTags, 21);
        type(screen, "develop");
        Waits.until(() -> list.getAdapter().getCount() == 3);
        assertEquals("Android Developer", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        type(screen, "");
        // Clearing the search brings back all 22 keywords.
        Waits.until(() -> list.getAdapter().getCount() == 22);
        // Tapping 11 rows makes the 11th exceed the limit, so it stays unchecked and a toast
        // appears.
        for (int i = 0; i < 11; i++) shadowOf(list).performItemClick(i);
        assertEquals("You can't select more than 10", ShadowToast.getTextOfLatestToast());
        assertTrue(checked(list, 9) && !checked(list, 10));
        // Unticking row 0 leaves nine picks, which leaves room for one more.
        shadowOf(list).performItemClick(0);
        assertTrue(!checked(list, 0));

        type(screen, "Welder");
        // A word with no match shows a user-defined row with that word.
        Waits.until(() -> screen.findViewById(R.id.mTxtTagsUser).isShown());
        assertEquals("Welder", ((TextView) screen.findViewById(R.id.mTxtTagsUser)).getText().toString());
        screen.findViewById(R.id.rlUserDefined).performClick();
        Waits.until(screen::isFinishing);
        // Tapping that row adds the word through the server, which gives it id 23, and finishes
        // with the ten picks in the result.
        List<TagModel> picks = (List<TagModel>) shadowOf(screen).getResultIntent().getSerializableExtra("intent_after_selected_tags");
        assertEquals(10, picks.size());
        assertTrue(picks.stream().anyMatch(tag -> tag.getName().equals("Welder") && tag.getId() == 23));

        answer(home, screen);
        home.findViewById(R.id.rl_home_job_keyword).performClick();
        ListView again = rows(follow(home, TagSearch.class), R.id.mLstTags, 22);
        // Reopened, the list has 23 rows, with the added keyword at row 22. The earlier picks come
        // back checked, while row 0 stays unchecked.
        assertTrue(checked(again, 22) && checked(again, 1) && !checked(again, 0));
    }
}
