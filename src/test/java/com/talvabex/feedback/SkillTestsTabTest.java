/*
 * Robolectric tests that drive the home screen's Tests tab against StubServer. Before each test a
 * user is signed in through AppUtils. Each test then opens HomeActivity on the tab through
 * openTestsTab and reads list rows through rows and testsList. Robolectric records started
 * activities without launching them, so each test builds the next activity itself from the intent
 * the previous one recorded. The home screen's controller is kept in a field so a test can stop it
 * while a quiz runs and restart it afterwards. The server is stopped after every test, and the
 * network-error test starts it only once the error page is showing.
 */
package com.talvabex.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.skillMap.onlineJobs.R;
import com.talvabex.StubCalls;
import com.talvabex.Waits;
import com.talvabex.activities.AdaptiveQuestionAnswers;
import com.talvabex.activities.AddSkills;
import com.talvabex.activities.HomeActivity;
import com.talvabex.activities.ResultScreen;
import com.talvabex.storage.CustomTestStore;
import com.talvabex.storage.campaigns.CampaignRepository;
import com.talvabex.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The Tests tab of the home screen: its pages, the tests list, adding skills. */
@RunWith(RobolectricTestRunner.class)
public class SkillTestsTabTest {
    /**
     * The Robolectric application context; the stores written with it in a test are the ones the
     * HomeActivity built later reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can pause, stop and later restart the same home screen around the quiz and
     * result screens it opens.
     */
    private ActivityController<HomeActivity> homeScreen;

    @Before
    public void signIn() {
        // User id 1001 is also the uid that anAddedSkillWithoutACertificationMinimumIsListed sends
        // to skills/add, so both refer to the same user.
        AppUtils.setLoginComplete(context, true);
        AppUtils.markRegistered(context);
        AppUtils.saveUserId(context, "1001");
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    private HomeActivity openTestsTab() {
        // setup() runs create, start and resume before the bottom item is chosen.
        homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeScreen.get();
        ((BottomNavigationView) home.findViewById(R.id.home_nav_bottom)).setSelectedItemId(R.id.action_home_test);
        // Idling the main looper runs the work posted by the tab switch before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        // Each getNextStartedActivity call removes the intent it returns, so this loop empties the
        // queue. Afterwards checks such as the assertNull in
        // storedCompletedTestsSortLastAndDoNotReopen see only activities the test itself caused.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the home screen opened at its start (its permission request)
        }
        return home;
    }

    /**
     * Builds a fresh view for each row with getView(i, null, list), not the one on screen, and
     * reads the text of textId. A row without that id fails with a NullPointerException.
     */
    private static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static ListView testsList(Activity activity, int count) {
        // Holds until the list exists, has an adapter and has exactly count rows; a different
        // count keeps it waiting.
        Waits.until(() -> {
            ListView list = activity.findViewById(R.id.mLsvSkillInfo);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count;
        });
        // Looked up again because the list found inside the lambda cannot be returned from it.
        return activity.findViewById(R.id.mLsvSkillInfo);
    }

    @Test
    public void testsTabListsTheUsersTestsByPriorityAndSwitchesPages() {
        StubServer.start();
        HomeActivity home = openTestsTab();
        // Four rows are expected, with the campaign row first; its progress column shows
        // "Campaign" rather than a count.
        ListView tests = testsList(home, 4);
        assertEquals(Arrays.asList("Retail hiring week", "Spoken English", "Java", "English Grammar"),
                rows(tests, R.id.txtTestName));
        assertEquals(Arrays.asList("Campaign", "3 of 6 questions solved", "4 of 4 questions solved",
                "0 of 2 questions solved"), rows(tests, R.id.txtTestProgress));
        // Only Java, at row 2, is checked for a rank.
        assertEquals("Rank 1", rows(tests, R.id.txtTestRank).get(2));

        // A quiz taken from the tab; "Take more tests" on its result opens the results page of the home screen stopped behind.
        tests.performItemClick(tests.getAdapter().getView(3, null, tests), 3, 0);
        // Row 3 is English Grammar, shown as "0 of 2 questions solved", so the quiz built from the
        // recorded intent has two questions.
        AdaptiveQuestionAnswers quiz = Robolectric.buildActivity(AdaptiveQuestionAnswers.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Stops the home screen and saves its state while the quiz is in front.
        homeScreen.pause().stop().saveInstanceState(new Bundle());
        Waits.until(() -> ((RadioGroup) quiz.findViewById(R.id.questionOptions)).getChildCount() > 0);
        // Answers both questions by checking the first option and pressing next each time; the
        // options are looked up again on every pass because the group is filled anew for each
        // question.
        for (int i = 0; i < 2; i++) {
            ((RadioButton) ((RadioGroup) quiz.findViewById(R.id.questionOptions)).getChildAt(0)).setChecked(true);
            quiz.findViewById(R.id.questionNext).performClick();
        }
        // After the last answer the quiz finishes and records the start of ResultScreen.
        Waits.until(quiz::isFinishing);
        ResultScreen result = Robolectric.buildActivity(ResultScreen.class, shadowOf(quiz).getNextStartedActivity()).setup().get();
        result.findViewById(R.id.mBtnTakeMoreTest).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Restarting the home screen is what shows the results page. Tab position 1 must be
        // selected, with two report rows: Java and English Grammar.
        homeScreen.start().resume();
        TabLayout tabs = home.findViewById(R.id.tl_test_tab);
        assertEquals(1, tabs.getSelectedTabPosition());
        Waits.until(() -> {
            ListView report = home.findViewById(R.id.reportCardList);
            return report != null && report.getAdapter() != null && report.getAdapter().getCount() == 2;
        });
        ListView report = home.findViewById(R.id.reportCardList);
        assertEquals(Arrays.asList("Java", "English Grammar"), rows(report, android.R.id.text1));

        // Going back to tab 0 must load the four-row tests list again.
        tabs.getTabAt(0).view.performClick();
        assertEquals("Spoken English", rows(testsList(home, 4), R.id.txtTestName).get(1));
    }

    @Test
    public void addSkillsFiltersPicksAndPostsThenTheTestsTabReloads() {
        StubServer.start();
        HomeActivity home = openTestsTab();
        testsList(home, 4);
        View addButton = home.findViewById(R.id.btnAddSkillFloating);
        assertEquals(View.VISIBLE, addButton.getVisibility());
        addButton.performClick();
        // The request is recorded so its intent can be handed back with the result at the end of
        // the test.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        AddSkills addSkills = Robolectric.buildActivity(AddSkills.class, request.intent).setup().get();
        ListView skills = addSkills.findViewById(R.id.mLstSkill);
        // Eight skills are loaded before filtering. The text "java" then leaves Java and
        // JavaScript, so the filter ignores case.
        Waits.until(() -> skills.getAdapter().getCount() == 8);
        ((EditText) addSkills.findViewById(R.id.searchSkill)).setText("java");
        assertEquals(Arrays.asList("Java", "JavaScript"), rows(skills, R.id.txtSkillName));
        // Picks row 1, JavaScript. The mark column then shows "✓ Added" on Java, which is already
        // in the user's tests, and "✓" on the picked skill.
        skills.performItemClick(skills.getAdapter().getView(1, null, skills), 1, 3);
        assertEquals(Arrays.asList("\u2713 Added", "\u2713"), rows(skills, R.id.txtSkillMark));
        addSkills.findViewById(R.id.mBtnDone).performClick();
        Waits.until(addSkills::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(addSkills).getResultCode());

        // Robolectric does not deliver results by itself, so AddSkills' result intent is passed to
        // the home screen here. The reload must add JavaScript as a fifth, last row.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(addSkills).getResultIntent());
        assertEquals(Arrays.asList("Retail hiring week", "Spoken English", "Java", "English Grammar", "JavaScript"),
                rows(testsList(home, 5), R.id.txtTestName));
    }

    @Test
    public void anAddedSkillWithoutACertificationMinimumIsListed() {
        StubServer.start();
        // The skill is added on the server before the tab opens, so the first load already has
        // five rows with Quantitative Aptitude last.
        StubCalls.call("skills/add", "uid=1001&skill_id=8");
        HomeActivity home = openTestsTab();
        assertEquals("Quantitative Aptitude", rows(testsList(home, 5), R.id.txtTestName).get(4));
    }

    @Test
    public void aNetworkErrorShowsItsMessageAndATapRetries() {
        // No server is running yet, so the first load fails and shows the noInternetIssue text.
        HomeActivity home = openTestsTab();
        Waits.until(() -> home.findViewById(R.id.rlErrorCase).getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.noInternetIssue),
                ((TextView) home.findViewById(R.id.networkIssueText)).getText().toString());

        StubServer.start();
        // With the server now started, a tap on the error layout retries the load. Once the four
        // rows arrive, the error layout must be hidden.
        home.findViewById(R.id.rlErrorCase).performClick();
        testsList(home, 4);
        assertEquals(View.GONE, home.findViewById(R.id.rlErrorCase).getVisibility());
    }

    @Test
    public void storedCompletedTestsSortLastAndDoNotReopen() {
        StubServer.start();
        CampaignRepository campaigns = CampaignRepository.getInstance(context);
        // Campaign 1 is stored with test status 1; together with the compositions below, this
        // makes the campaign and Spoken English count as completed.
        campaigns.saveCampaign(1, "Retail hiring week", "R", "E", "START", "DONE", "start", "end", "");
        campaigns.setTestStatus(1, 1);
        CustomTestStore customTests = new CustomTestStore(context);
        customTests.saveSkillComposition(1, 11, 4, 4, 1);
        customTests.saveSkillComposition(1, 12, 2, 2, 0);

        HomeActivity home = openTestsTab();
        ListView tests = testsList(home, 4);
        // The completed rows move to the end. Spoken English now shows "6 of 6" instead of the "3
        // of 6" it showed without the stored data.
        assertEquals(Arrays.asList("Java", "English Grammar", "Spoken English", "Retail hiring week"),
                rows(tests, R.id.txtTestName));
        assertEquals("6 of 6 questions solved", rows(tests, R.id.txtTestProgress).get(2));

        // Tapping either completed row shows the tst_cplt_msg toast and starts no activity.
        for (int position : new int[]{2, 3}) {
            tests.performItemClick(tests.getAdapter().getView(position, null, tests), position, 0);
            assertEquals(home.getString(R.string.tst_cplt_msg), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(home).getNextStartedActivity());
        }
        // Row 0, Java, still opens the quiz, with skill category id 1 in its intent.
        tests.performItemClick(tests.getAdapter().getView(0, null, tests), 0, 0);
        Intent quiz = shadowOf(home).getNextStartedActivity();
        assertEquals(AdaptiveQuestionAnswers.class.getName(), quiz.getComponent().getClassName());
        assertEquals(1, quiz.getIntExtra("intent_skill_category_id", 0));
    }
}
