/*
 * Robolectric tests for the home screen. They cover its five-item bottom navigation, the fragments
 * it swaps into fl_home and launch extras from notifications. They also cover deep links, the
 * paged job list with its empty and error states, the job search screen, bookmarks, background
 * detail fetching and back navigation. Every test starts the stub server and marks the user as
 * logged in and registered before the activity is built, because HomeActivity reads that state
 * during setup. Fragment transactions and server replies land asynchronously, so the helpers idle
 * the main looper or use Waits.until before reading views; listOf is the usual wait for a given
 * row count.
 */
package com.talvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.skillMap.onlineJobs.R;
import com.talvabex.GetDataInBackgroundService;
import com.talvabex.StubCalls;
import com.talvabex.Waits;
import com.talvabex.base.BaseActivity;
import com.talvabex.feedback.FeedFragment;
import com.talvabex.feedback.FeedTestFragment;
import com.talvabex.feedback.JobDetailFragment;
import com.talvabex.feedback.JobListFragment;
import com.talvabex.feedback.ProfileFragment;
import com.talvabex.feedback.ReportCardFragment;
import com.talvabex.feedback.SavedJobsFragment;
import com.talvabex.feedback.TestTabFragment;
import com.talvabex.util.AppUtils;
import com.talvabex.widget.TagCloudLinkView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The application context shared with the activities, so preferences written through it are
     * the ones they read.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        StubServer.start();
        AppUtils.setLoginComplete(context, true);
        AppUtils.markRegistered(context);
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /**
     * Builds the activity with the given launch intent and takes it through create, start and
     * resume.
     */
    private static HomeActivity open(Intent intent) {
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /**
     * Fragment commits are posted, so the looper is idled before asking which fragment occupies
     * fl_home.
     */
    private static Fragment shown(HomeActivity activity) {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_home);
    }

    /**
     * Waits until the list view exists, has an adapter and holds exactly this many rows. An exact
     * count also proves that no extra page was appended.
     */
    private static ListView listOf(HomeActivity activity, int rows) {
        Waits.until(() -> activity.findViewById(R.id.walkinlist) != null
                && ((ListView) activity.findViewById(R.id.walkinlist)).getAdapter() != null
                && ((ListView) activity.findViewById(R.id.walkinlist)).getAdapter().getCount() == rows);
        return activity.findViewById(R.id.walkinlist);
    }

    /**
     * Builds the row view afresh from the adapter, so it reads the bound data even for a row that
     * is off screen.
     */
    private static String rowTitle(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.txtJobTitle)).getText().toString();
    }

    /** The screen the activity started last (a permission request has no component). */
    private static String started(Activity activity) {
        // Idling first records starts that were posted to the main looper; componentless intents
        // such as permission requests are skipped.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent.getComponent() == null) intent = shadowOf(activity).getNextStartedActivity();
        // The regex drops everything up to the last dot, so com.talvabex.activities.ChatActivity
        // becomes ChatActivity.
        return intent.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void opensOnTheJobsTabWithTheServersJobsForTheSavedSearch() {
        // The saved search is read during setup; "customer support" matches one job on the server.
        AppUtils.saveSearchQuery(context, "customer support");
        HomeActivity activity = open(new Intent());
        BottomNavigationView navigation = activity.findViewById(R.id.home_nav_bottom);
        assertEquals(View.VISIBLE, navigation.getVisibility());
        // There are five items: feed, tests, profile, jobs and chat. Chat opens an activity rather
        // than a tab.
        assertEquals(5, navigation.getMenu().size());
        assertEquals(R.id.action_home_jobs, navigation.getSelectedItemId());
        assertTrue(shown(activity) instanceof JobListFragment);
        assertEquals("Customer Support Executive", rowTitle(listOf(activity, 1), 0));
    }

    @Test
    public void bottomNavigationSwapsTheTabAndItsTitle() {
        HomeActivity activity = open(new Intent());
        BottomNavigationView navigation = activity.findViewById(R.id.home_nav_bottom);
        // The three arrays are parallel: each item is clicked in turn and must show the fragment
        // and title at the same index. Jobs comes last, so the default tab is left and then
        // reselected.
        int[] items = {R.id.action_home_feed, R.id.action_home_test, R.id.action_home_profile, R.id.action_home_jobs};
        Class<?>[] tabs = {FeedFragment.class, TestTabFragment.class, ProfileFragment.class, JobListFragment.class};
        String[] titles = {"Feed", "Tests", "Profile", "Jobs"};
        for (int i = 0; i < items.length; i++) {
            navigation.findViewById(items[i]).performClick();
            assertTrue(tabs[i].isInstance(shown(activity)));
            assertEquals(titles[i], String.valueOf(activity.getSupportActionBar().getTitle()));
        }
        navigation.findViewById(R.id.action_home_chat).performClick();
        assertEquals("ChatActivity", started(activity));
    }

    /**
     * The boolean marks a launch that asks for a screen, and the string names the screen to open.
     */
    private static Intent notification(String screen) {
        return new Intent().putExtra("intent_action_to_open_screen", true)
                .putExtra("intent_screen_name_to_open_from_main", screen);
    }

    @Test
    public void launchExtrasOpenTheNamedScreenAndReportTheNotification() {
        // open_suggested_jobs with two ids lists only those jobs. notificationId 77 is reported to
        // the server as opened and appears there as the list [77].
        HomeActivity activity = open(notification("open_suggested_jobs")
                .putExtra("intent_jobs_ids", "1004,1002").putExtra("notificationId", 77));
        assertEquals("Accounts Assistant", rowTitle(listOf(activity, 2), 0));
        Waits.until(() -> StubCalls.call("notifications/opened", null).equals("[77]"));

        // An empty screen name with an Id opens a fragment carrying that Id.
        assertEquals("1003", shown(open(notification("").putExtra("Id", "1003"))).getArguments().getString("Id"));
        Fragment skills = shown(open(notification("my_skill")));
        // my_skill opens FeedTestFragment on pager page 1, and notification_screen passes its
        // notificationId on.
        assertEquals(1, ((FeedTestFragment) skills).getArguments().getInt("intent_view_pager_page_no"));
        Fragment notifications = shown(open(notification("notification_screen").putExtra("notificationId", 5)));
        assertEquals(5, ((FeedTestFragment) notifications).getArguments().getInt("notificationId"));
        // Test and feedback screens are activities, so they are checked by what was started rather
        // than by the fragment.
        assertEquals("MessageScreenAfterAndBeforeTest", started(open(notification("intent_open_test").putExtra("intent_test_id", "1"))));
        assertEquals("InterviewFeedBack", started(open(notification("intent_open_interview_feedback").putExtra("Id", "9"))));
    }

    /**
     * Launches with a view intent whose data is the given path under the site that the deep links
     * use.
     */
    private static HomeActivity link(String path) {
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://jobs.example.com/" + path)));
    }

    @Test
    public void deepLinksOpenTheirScreens() {
        // Each pair is a path and the simple name of the activity it must start; the path doubles
        // as the assertion message. In the a/ paths the part after the last hyphen selects the
        // screen and the number before it is the id, while a bare number opens the chat.
        String[][] links = {{"l?l=https://jobs.example.com/page", "SkillMapJobWebView"},
                {"l?cid=2", "SkillMapJobWebView"}, {"l?vid=v1", "SkillVideos"}, {"a/sales-3-skill", "AdaptiveQuestionAnswers"},
                {"a/typing-1-test", "MessageScreenAfterAndBeforeTest"}, {"a/hiring-1-t", "CampaignMessageScreenAfterAndBeforeTest"},
                {"a/top-3-lb", "UsersRating"}, {"a/1002", "ChatActivity"}};
        for (String[] link : links) assertEquals(link[0], link[1], started(link(link[0])));

        // A slug that ends in a plain number opens the job detail with that number as Id.
        assertEquals("1002", shown(link("a/java-developer-1002")).getArguments().getString("Id"));
        assertTrue(shown(link("a/skills-4-rc")) instanceof ReportCardFragment);
        // The city link runs the saved search "java" in Mumbai, which the server answers with two
        // jobs, and it stores the city name.
        AppUtils.saveSearchQuery(context, "java");
        HomeActivity city = link("a/mumbai-101-c");
        // The test waits for a JobListFragment that has arguments, not merely the first list
        // shown, before counting rows.
        Waits.until(() -> shown(city) instanceof JobListFragment && shown(city).getArguments() != null);
        assertEquals("Delivery Associate", rowTitle(listOf(city, 2), 0));
        assertEquals("Mumbai", AppUtils.getCityName(city));
    }

    @Test
    public void deepLinksWithoutAnIdOrWithOneThatIsNoNumberOpenTheJobList() {
        // Paths with no id, or whose id part is a word, fall back to the plain job list and its
        // first page of ten.
        for (String path : new String[]{"a", "e", "a/java-test", "a/java-t", "a/java-skill", "l?cid=java"}) {
            HomeActivity activity = link(path);
            assertTrue(path, shown(activity) instanceof JobListFragment);
            listOf(activity, 10);
        }
    }

    /** Scrolls the list to its last row; it reports the scroll at rest, as a user's scroll does. */
    private static void scrollToEnd(ListView list) {
        // Smooth scrolling animates, so three seconds of looper time let it finish and the list
        // report the scroll as idle.
        list.smoothScrollToPosition(list.getCount() - 1);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    @Test
    public void jobListLoadsTheNextPageAtTheBottomAndARowOpensItsDetail() {
        HomeActivity activity = open(new Intent());
        ListView jobs = listOf(activity, 10);
        scrollToEnd(jobs);
        // The second page adds two rows, 12 in all, so row 11 is the last one.
        listOf(activity, 12);
        assertEquals("Primary School Teacher", rowTitle(jobs, 11));
        shadowOf(jobs).performItemClick(11);
        assertTrue(shown(activity) instanceof JobDetailFragment);
        assertEquals("1012", shown(activity).getArguments().getString("Id"));
    }

    /**
     * Waits for the empty section, checks its text against the given string resource, checks that
     * the given action is visible, and returns that action for a click.
     */
    private static View emptyMessage(HomeActivity activity, int message, int action) {
        Waits.until(() -> activity.findViewById(R.id.noJobAvailableSection).isShown());
        assertEquals(activity.getString(message), ((TextView) activity.findViewById(R.id.noJobAvailableText)).getText().toString());
        assertTrue(activity.findViewById(action).isShown());
        return activity.findViewById(action);
    }

    @Test
    public void anEmptyFirstPageShowsTheMessageThatFitsAndItsAction() {
        // An empty first page has three causes here: a query with no matches, an experience filter
        // with no matches, and suggested ids that no longer exist. Each shows its own message and
        // button, and the last two buttons reset the filter and reload ten jobs.
        AppUtils.saveSearchQuery(context, "astronaut");
        emptyMessage(open(new Intent()), R.string.noQueryResults, R.id.changeFilter);

        AppUtils.saveSearchQuery(context, "");
        AppUtils.saveExperience(context, "10+ Years");
        HomeActivity experienced = open(new Intent());
        emptyMessage(experienced, R.string.noWalkinsFound, R.id.allExpSearch).performClick();
        listOf(experienced, 10);
        // The button widened the experience filter, and that choice is saved.
        assertEquals("Any Experience", AppUtils.getExperience(context));

        HomeActivity expired = open(notification("open_suggested_jobs").putExtra("intent_jobs_ids", "9998,9999"));
        emptyMessage(expired, R.string.jobs_expired, R.id.resetQuery).performClick();
        listOf(expired, 10);
    }

    @Test
    public void aNetworkErrorShowsItsMessageAndRetryLoadsTheFailedPage() {
        // The server is down before the first page, so the network message and the refresh link
        // appear instead of the list.
        StubServer.stop();
        HomeActivity activity = open(new Intent());
        Waits.until(() -> activity.findViewById(R.id.networkIssueText).isShown());
        assertTrue(activity.findViewById(R.id.txtRefresh).isShown());
        StubServer.start();
        activity.findViewById(R.id.txtRefresh).performClick();
        ListView jobs = listOf(activity, 10);
        assertTrue(!activity.findViewById(R.id.networkIssueText).isShown());

        StubServer.stop();
        // Stopping the server again makes only the second page fail. The list keeps its ten rows
        // and gains a footer at position 10, and clicking that footer retries the page.
        scrollToEnd(jobs);
        Waits.until(() -> jobs.getFooterViewsCount() == 1);
        StubServer.start();
        jobs.getAdapter().getView(10, null, jobs).performClick();
        listOf(activity, 12);
        // The retried page fills rows 10 and 11.
        assertEquals("Warehouse Supervisor", rowTitle(jobs, 10));
    }

    @Test
    public void searchOpensJobSearchAfterItsTutorialAndItsQueryReloadsTheList() {
        AppUtils.saveSearchQuery(context, "java");
        HomeActivity activity = open(new Intent());
        listOf(activity, 1);
        // The floating button starts JobSearch for a result; the test builds that screen from the
        // same intent and later hands its result back.
        activity.findViewById(R.id.fab_home).performClick();
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        JobSearch screen = Robolectric.buildActivity(JobSearch.class, search).setup().get();
        // On its first visit JobSearch starts its tutorial.
        assertEquals("SearchTutorialFirst", started(screen));
        TagCloudLinkView chips = screen.findViewById(R.id.tagsLayout);
        Waits.until(() -> chips.getChildCount() > 1);
        // Chip 0 is the current query and starts selected; the others start unselected, and the
        // delivery chip is selected by a click.
        assertTrue(chips.getTags().get(0).getText().equals("java") && chips.getTags().get(0).isSelected());
        for (int i = 1; i < chips.getTags().size(); i++) {
            assertTrue(!chips.getTags().get(i).isSelected());
            if (chips.getTags().get(i).getText().equals("delivery")) chips.getChildAt(i).performClick();
        }
        screen.findViewById(R.id.btnContinueFloating).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        // The selected chips are joined with commas in order.
        assertEquals("java,delivery", result.getStringExtra("query"));

        // The joined query reloads the list with two jobs, Delivery Associate second.
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, result);
        assertEquals("Delivery Associate", rowTitle(listOf(activity, 2), 1));
        // A second JobSearch must not start the tutorial again, so none of its started intents may
        // mention it.
        JobSearch again = Robolectric.buildActivity(JobSearch.class, search).setup().get();
        for (Intent next; (next = shadowOf(again).getNextStartedActivity()) != null; ) {
            assertTrue(!next.toString().contains("Tutorial"));
        }
    }

    @Test
    public void typingQuicklyInJobSearchSendsOneSearchForTheLastText() {
        // Counts queued and finished requests on the shared Volley queue; the array lets the
        // lambda update the counts.
        int[] searches = {0, 0};
        BaseActivity.getRequestQueue(context).addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) searches[0]++;
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) searches[1]++;
        });
        JobSearch screen = Robolectric.buildActivity(JobSearch.class).setup().get();
        // Lets the requests JobSearch makes on opening go out before the count is taken.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int before = searches[0];
        // Three edits in the same instant; after a second of looper time only one new request may
        // have been queued.
        for (String typed : new String[]{"d", "de", "del"}) ((TextView) screen.findViewById(R.id.searchText)).setText(typed);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(before + 1, searches[0]);
        Waits.until(() -> searches[1] == searches[0]);
    }

    /** Taps the action bar's item as a user does (its click listener, then the screen's handler). */
    private static void tapAction(View view, int itemId) {
        // Walks the whole view tree and clicks every ActionMenuItemView whose menu item has this
        // id.
        if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == itemId) {
            view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            tapAction(((ViewGroup) view).getChildAt(i), itemId);
        }
    }

    @Test
    public void aBookmarkIsStoredAndSentAndTheSavedJobsOpenTheirDetail() {
        // The server keeps bookmarks under this user id, which the status query below uses.
        AppUtils.saveUserId(context, "u-41");
        HomeActivity activity = open(new Intent());
        // Row 1 is job 1002, Java Developer.
        shadowOf(listOf(activity, 10)).performItemClick(1);
        assertTrue(shown(activity) instanceof JobDetailFragment);
        // Saving from a detail shows a toast, reports the bookmark to the server and then shows
        // SavedJobsFragment.
        tapAction(activity.getWindow().getDecorView(), R.id.action_home_saved);
        assertEquals("Job saved", ShadowToast.getTextOfLatestToast());
        Waits.until(() -> StubCalls.call("jobs/status?userId=u-41", null).contains("\"bookmarks\":[\"1002\"]"));
        assertTrue(shown(activity) instanceof SavedJobsFragment);
        ListView saved = listOf(activity, 1);
        assertEquals("Java Developer", rowTitle(saved, 0));
        shadowOf(saved).performItemClick(0);
        assertEquals("1002", shown(activity).getArguments().getString("Id"));
    }

    @Test
    public void detailsFetchedInTheBackgroundOpenFromTheStore() {
        HomeActivity activity = open(new Intent());
        ListView jobs = listOf(activity, 10);
        // The activity starts several services; the loop skips to the one asked to fetch details.
        // Robolectric records started services without running them, so the test runs this one
        // itself.
        Intent fetch = shadowOf(activity).getNextStartedService();
        while (!fetch.hasExtra("intent_start_service_for_details")) fetch = shadowOf(activity).getNextStartedService();
        Robolectric.buildService(GetDataInBackgroundService.class, fetch).create().startCommand(0, 1);
        // Each of the ten listed jobs ends up as an entry in the job_details preferences.
        Waits.until(() -> context.getSharedPreferences("job_details", Context.MODE_PRIVATE).getAll().size() == 10);

        // With the server stopped, the detail for row 3 can come only from that store.
        StubServer.stop();
        shadowOf(jobs).performItemClick(3);
        Waits.until(() -> activity.findViewById(R.id.walkindata) != null
                && ((TextView) activity.findViewById(R.id.walkindata)).getText().toString().equals("Accounts Assistant"));
    }

    @Test
    public void backFromADetailReturnsToTheListWhereSavedOpensTheSavedJobsAndBackLeaves() {
        HomeActivity activity = open(new Intent());
        shadowOf(listOf(activity, 10)).performItemClick(0);
        assertTrue(shown(activity) instanceof JobDetailFragment);
        // Back from a detail returns to the list, which still holds its ten rows.
        activity.onBackPressed();
        assertEquals("Customer Support Executive", rowTitle(listOf(activity, 10), 0));
        tapAction(activity.getWindow().getDecorView(), R.id.action_home_saved);
        assertTrue(shown(activity) instanceof SavedJobsFragment);

        BottomNavigationView navigation = activity.findViewById(R.id.home_nav_bottom);
        navigation.findViewById(R.id.action_home_profile).performClick();
        // The saved menu item is hidden on the profile tab and shown again on the jobs tab.
        assertTrue(shown(activity) instanceof ProfileFragment && !activity.savedMenuItem.isVisible());
        navigation.findViewById(R.id.action_home_jobs).performClick();
        assertTrue(shown(activity) instanceof JobListFragment && activity.savedMenuItem.isVisible());
        // Back on the jobs tab, with no detail open, finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
