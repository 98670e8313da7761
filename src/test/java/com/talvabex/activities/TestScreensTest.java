/*
 * Runs the test and assessment screens end to end under Robolectric against the StubServer. User
 * 1001 is signed in before each test, and the server is stopped after each. Helpers open a screen
 * with the intent another screen started (checking that it names that screen), read texts and list
 * rows, and answer questions one at a time. Each test chains screens by feeding the next started
 * intent into open. Most data arrives from the network later, so tests use Waits.until for a view
 * to change before asserting. Some tests start the server late or not at all to reach the error
 * paths.
 */
package com.talvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.skillMap.onlineJobs.R;
import com.talvabex.Waits;
import com.talvabex.network.RemoteConfigKeys;
import com.talvabex.storage.CustomTestStore;
import com.talvabex.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Tests and assessments: campaigns, instructions, questions, results, report cards, leaderboard. */
@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {
    /**
     * The application context, used to seed and read stored user and test data outside any screen.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        // Stores the user id before each test so that the screens run as user 1001.
        AppUtils.saveUserId(context, "1001");
    }

    @After
    public void stopServer() {
        // Stopping after each test keeps one test's server from answering the next test's
        // requests. This matters for the retry test, which expects its first load to fail.
        StubServer.stop();
    }

    /** The texts of the rows' view, header and footer left out. */
    private static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        // The adapter of a ListView with headers or footers counts them too, so positions run from
        // the header count up to the count minus the footers. For example, one header, five items
        // and one footer give a count of 7 and positions 1 to 5.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            // getView with a null convertView builds a fresh row on each call, so the text comes
            // from a newly bound view rather than a laid-out child.
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screen started with the intent (which, when it names a screen, must name this one). */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Intents built by the test have no component and skip the check. Intents that another
        // screen started must name the class being opened.
        if (intent.getComponent() != null) assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** What the screen started, which must be the given screen. */
    private static Intent started(Activity activity, Class<?> screen) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call sees the
        // next start. A null here, meaning nothing was started, ends the test at getComponent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static CampaignMessageScreenAfterAndBeforeTest openCampaign(int campaignId) {
        return open(CampaignMessageScreenAfterAndBeforeTest.class, new Intent().putExtra("intent_campaign_id", campaignId));
    }

    private static String campaignMessage(Activity campaign) {
        // The message is a WebView filled by loadDataWithBaseURL, so its HTML is read from the
        // shadow's record of that call rather than from a text view.
        return shadowOf((WebView) campaign.findViewById(R.id.txtMessage)).getLastLoadDataWithBaseURL().data;
    }

    /** Answers the questions shown one at a time with the options (by index); what the screen opens then. */
    private static Intent answer(QuestionAnswerTest screen, int firstNumber, int total, int... options) {
        // Questions load over the network, so the helper waits until the first question text is
        // filled before answering.
        Waits.until(() -> !text(screen, R.id.questionText).isEmpty());
        RadioGroup group = screen.findViewById(R.id.questionOptions);
        for (int i = 0; i < options.length; i++) {
            // The progress line must count from firstNumber. For example, firstNumber 4 and total
            // 6 expect "Question 4 of 6", then 5 of 6, then 6 of 6.
            assertEquals("Question " + (firstNumber + i) + " of " + total, text(screen, R.id.questionProgress));
            // Every question used here must offer exactly three options, so option indexes run
            // from 0 to 2.
            assertEquals(3, group.getChildCount());
            String question = text(screen, R.id.questionText);
            ((RadioButton) group.getChildAt(options[i])).setChecked(true);
            screen.findViewById(R.id.questionNext).performClick();
            // After every answer but the last, the question text must change, which shows that
            // Next moved on to another question.
            if (i + 1 < options.length) assertTrue(!question.equals(text(screen, R.id.questionText)));
        }
        // After the last answer the screen finishes, possibly after a network call. The intent it
        // started is returned so that the caller can open the next screen.
        Waits.until(screen::isFinishing);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void campaignTestShowsItsInstructionsThenOneQuestionAtATimeThenTheResult() {
        StubServer.start();
        CampaignMessageScreenAfterAndBeforeTest campaign = openCampaign(1);
        // The action label reads START only once the campaign has loaded from the server, so the
        // click waits for it.
        Waits.until(() -> text(campaign, R.id.buttonAction).equals("START"));
        campaign.findViewById(R.id.buttonAction).performClick();

        TestInstructionScreen instructions = open(TestInstructionScreen.class, shadowOf(campaign).getNextStartedActivity());
        assertEquals("Read each question and pick one answer. You cannot go back to a question.",
                text(instructions, R.id.mTxtInstruction));
        instructions.findViewById(R.id.mContinue).performClick();

        QuestionAnswerTest questions = open(QuestionAnswerTest.class, shadowOf(instructions).getNextStartedActivity());
        assertEquals("Sales", text(questions, R.id.questionTitle));
        // Five questions numbered from 1 are answered with options 0, 1, 2, 0, 0. The result must
        // count 4 of 5 right, which is 80.0%.
        Intent result = answer(questions, 1, 5, 0, 1, 2, 0, 0);
        ResultScreen resultScreen = open(ResultScreen.class, result);
        assertEquals("Excellent! 4 of 5 answers right (80.0%)", text(resultScreen, R.id.mTxtAnswer));
        ImageView picture = resultScreen.findViewById(R.id.mImgPersonality);
        // Volley's ImageLoader hands out the picture after a short delay of the looper's clock.
        Waits.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return picture.getDrawable() != null;
        });
        // Reads the pixel at 32,32 of the loaded bitmap. This shows that the image served for the
        // result URL was decoded, not just that some drawable was set.
        assertEquals(0xff2e7d32, ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(32, 32));

        // Opened again after the test, the same campaign shows its finished message, and its
        // button only closes the screen.
        CampaignMessageScreenAfterAndBeforeTest finished = openCampaign(1);
        assertTrue(campaignMessage(finished).contains("You have finished the campaign. Employers will call you."));
        finished.findViewById(R.id.buttonAction).performClick();
        assertTrue(finished.isFinishing());
    }

    @Test
    public void campaignRetriesAfterANetworkErrorThenStartOpensItsTest() {
        // The server is not started yet, so the first load fails and the error layout becomes
        // visible.
        CampaignMessageScreenAfterAndBeforeTest campaign = openCampaign(2);
        Waits.until(() -> campaign.findViewById(R.id.mRlError).getVisibility() == View.VISIBLE);
        assertEquals(campaign.getString(R.string.noInternetIssue), text(campaign, R.id.mTxtErrorMsg));

        StubServer.start();
        // Clicking the error layout retries the load, which now reaches the server.
        campaign.findViewById(R.id.mRlError).performClick();
        Waits.until(() -> text(campaign, R.id.buttonAction).equals("START"));
        assertTrue(campaignMessage(campaign).contains("डिलीवरी जॉब्स: 100% free. Take the quiz #1 to apply."));
        campaign.findViewById(R.id.buttonAction).performClick();
        Intent test = started(campaign, QuestionAnswerTest.class);
        // The START intent carries the campaign's test id, 4, and the campaign id, 2.
        assertEquals(4, test.getIntExtra("intent_test_id", 0));
        assertEquals(2, test.getIntExtra("intent_campaign_id", 0));

        // Reopened after START, the campaign shows a different message, so starting it changes
        // what the campaign shows next time.
        CampaignMessageScreenAfterAndBeforeTest started = openCampaign(2);
        assertTrue(campaignMessage(started).contains("3 quick questions for delivery jobs."));
    }

    @Test
    public void downloadOpensTheRemoteConfigLinkAndEndsTheVideoCampaign() {
        StubServer.start();
        CampaignMessageScreenAfterAndBeforeTest campaign = openCampaign(3);
        Waits.until(() -> text(campaign, R.id.buttonAction).equals("DOWNLOAD"));
        assertTrue(campaignMessage(campaign).contains("Record a one-minute video resume with the video resume app."));
        campaign.findViewById(R.id.buttonAction).performClick();
        Intent link = shadowOf(campaign).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The expected link is read from FirebaseRemoteConfig the same way the screen reads it, so
        // the check holds for whatever value the config gives in this run.
        assertEquals(FirebaseRemoteConfig.getInstance().getString(RemoteConfigKeys.VIDEO_RESUME_DOWNLOAD_LINK),
                link.getDataString());
        // Download both opens the link and finishes the campaign screen.
        assertTrue(campaign.isFinishing());
    }

    @Test
    public void customTestStartsFromItsMessageAndEndsOnItsEndMessage() {
        StubServer.start();
        // With previous-screen data set to false, the start screen loads its message from the
        // server, so the test waits for the button label.
        MessageScreenAfterAndBeforeTest start = open(MessageScreenAfterAndBeforeTest.class, new Intent()
                .putExtra("intent_test_id", 1).putExtra("intent_previous_screen_gave_data_for_messages", false)
                .putExtra("intent_is_start_screen", true));
        Waits.until(() -> text(start, R.id.buttonAction).equals("START"));
        assertEquals("Answer 6 questions on spoken English to apply for this job.", text(start, R.id.txtMessage));
        start.findViewById(R.id.buttonAction).performClick();

        AdaptiveNormalQuestionTestAnswer questions = open(AdaptiveNormalQuestionTestAnswer.class, started(start,
                AdaptiveNormalQuestionTestAnswer.class));
        // Answering picks up at question 4 of 6. After the third answer, the question screen opens
        // the end message screen, which is opened here from that intent.
        MessageScreenAfterAndBeforeTest end = open(MessageScreenAfterAndBeforeTest.class, answer(questions, 4, 6, 1, 2, 0));
        assertEquals("Thank you, you will receive a call if shortlisted.", text(end, R.id.txtMessage));
        // Completing the test marks test id 1 as STATUS_COMPLETED in CustomTestStore.
        assertEquals(CustomTestStore.STATUS_COMPLETED, new CustomTestStore(context).getStatus(1));
        end.findViewById(R.id.buttonAction).performClick();
        assertTrue(end.isFinishing());
    }

    private static MessageScreenAfterAndBeforeTest message(int testId, boolean start, String button) {
        // With previous-screen data set to true, the screen takes its button labels from the
        // intent, so these tests run with no server started.
        return open(MessageScreenAfterAndBeforeTest.class, new Intent().putExtra("intent_test_id", testId)
                .putExtra("intent_previous_screen_gave_data_for_messages", true).putExtra("intent_is_start_screen", start)
                .putExtra("intent_start_button", button).putExtra("intent_end_button", button));
    }

    @Test
    public void aCustomButtonLabelStartsTheTestOnTheStartScreenAndClosesTheEndScreen() {
        MessageScreenAfterAndBeforeTest start = message(1, true, "Begin the test");
        start.findViewById(R.id.buttonAction).performClick();
        // A custom label on the start screen still starts AdaptiveNormalQuestionTestAnswer.
        started(start, AdaptiveNormalQuestionTestAnswer.class);
        MessageScreenAfterAndBeforeTest end = message(1, false, "Back to jobs");
        end.findViewById(R.id.buttonAction).performClick();
        assertTrue(end.isFinishing());
    }

    @Test
    public void keptDetailsWithoutTheProgressOfTheTestStillShowItsStartMessage() {
        CustomTestStore store = new CustomTestStore(context);
        // Details are stored without any progress, once with is_question_fixed 0 and once with 1.
        // Both must still show their start_msg and a START button, with no server running.
        store.saveTestDetails(5, "{\"test_type\":\"CUSTOM_TEST\",\"is_question_fixed\":0,\"start_msg\":\"Drawn per skill\"}");
        store.saveTestDetails(6, "{\"test_type\":\"CUSTOM_TEST\",\"is_question_fixed\":1,\"start_msg\":\"Fixed questions\"}");
        for (int testId : new int[]{5, 6}) {
            MessageScreenAfterAndBeforeTest start = open(MessageScreenAfterAndBeforeTest.class, new Intent()
                    .putExtra("intent_test_id", testId).putExtra("intent_previous_screen_gave_data_for_messages", false)
                    .putExtra("intent_is_start_screen", true));
            assertEquals(testId == 5 ? "Drawn per skill" : "Fixed questions", text(start, R.id.txtMessage));
            assertEquals("START", text(start, R.id.buttonAction));
        }
    }

    @Test
    public void skillQuizAsksItsCategorysQuestionsAndShowsTheResult() {
        StubServer.start();
        AdaptiveQuestionAnswers quiz = open(AdaptiveQuestionAnswers.class, new Intent().putExtra("intent_skill_category_id", 2));
        // The title switches to the category name once the category's questions have loaded.
        Waits.until(() -> text(quiz, R.id.questionTitle).equals("English Grammar"));
        // Two questions are answered with options 1 then 0. One right answer gives 50.0%.
        ResultScreen result = open(ResultScreen.class, answer(quiz, 1, 2, 1, 0));
        assertEquals("Good work! 1 of 2 answers right (50.0%)", text(result, R.id.mTxtAnswer));
    }

    @Test
    public void questionScreenWantsAnAnswerAndClosesWhenNothingIsLeft() {
        StubServer.start();
        AdaptiveQuestionAnswers quiz = open(AdaptiveQuestionAnswers.class, new Intent().putExtra("intent_skill_category_id", 3));
        Waits.until(() -> !text(quiz, R.id.questionText).isEmpty());
        // Pressing Next with no option picked shows a toast and stays on question 1 of 2.
        quiz.findViewById(R.id.questionNext).performClick();
        assertEquals(quiz.getString(R.string.question_pick_an_answer), ShadowToast.getTextOfLatestToast());
        assertEquals("Question 1 of 2", text(quiz, R.id.questionProgress));

        // For category 1 the screen ends on its all-done text and turns Next into a close button
        // that finishes the screen.
        AdaptiveQuestionAnswers answered = open(AdaptiveQuestionAnswers.class, new Intent().putExtra("intent_skill_category_id", 1));
        Waits.until(() -> text(answered, R.id.questionProgress).equals(answered.getString(R.string.question_all_done)));
        assertEquals(answered.getString(R.string.close), text(answered, R.id.questionNext));
        answered.findViewById(R.id.questionNext).performClick();
        assertTrue(answered.isFinishing());
    }

    @Test
    public void reportCardListsTheCategoriesAndADetailShowsItsSkills() {
        StubServer.start();
        AssessmentReportCard reportCard = open(AssessmentReportCard.class, new Intent());
        ListView categories = reportCard.findViewById(R.id.reportCardList);
        // Waits until the adapter is set and holds exactly one category row.
        Waits.until(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Java"), rows(categories, android.R.id.text1));
        assertEquals(Arrays.asList("75.0%  Above average"), rows(categories, android.R.id.text2));
        // Clicking the only row opens the detail screen for that category.
        categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);

        AssessmentDetail detail = open(AssessmentDetail.class, shadowOf(reportCard).getNextStartedActivity());
        assertEquals("Java", text(detail, R.id.mTxtSkillName));
        assertEquals("75.0%", text(detail, R.id.mTxtPercentage));
        assertEquals(detail.getString(R.string.above_line_cheat), text(detail, R.id.changeRankIcon));
        ListView skills = detail.findViewById(R.id.mListView);
        assertEquals(Arrays.asList("Java basics", "Object-oriented Java"), rows(skills, R.id.assessmentItemName));
        assertEquals(Arrays.asList("100.0%", "50.0%"), rows(skills, R.id.assessmentItemPercentage));

        detail.findViewById(R.id.btnAddSkillFloating).performClick();
        // The floating button opens the quiz for the category shown in the detail, here id 1.
        assertEquals(1, started(detail, AdaptiveQuestionAnswers.class).getIntExtra("intent_skill_category_id", 0));
    }

    @Test
    public void leaderboardRanksTheUsersByTheirScoreInTheCategory() {
        StubServer.start();
        UsersRating rating = open(UsersRating.class, new Intent().putExtra("intent_skill_category_id", 1));
        ListView users = rating.findViewById(R.id.lv_users_rating);
        // The rows are read as soon as the adapter exists.
        Waits.until(() -> users.getAdapter() != null);
        assertEquals("Java", text(rating, R.id.tv_users_rating_category));
        // Users are listed in rank order with their position as a prefix. The second line gives
        // right answers out of those answered.
        assertEquals(Arrays.asList("1. Asha Verma", "2. Ravi Kumar"), rows(users, android.R.id.text1));
        assertEquals(Arrays.asList("3 right of 4 answered", "1 right of 4 answered"), rows(users, android.R.id.text2));
    }

    @Test
    public void fresherShowJobsOpensHomeWithTheStoredJobIds() {
        // The fresher screen's button hands the stored job ids to HomeActivity and then empties
        // the stored list.
        AppUtils.setJobIds(context, "12,15");
        FresherJobAssessment fresher = open(FresherJobAssessment.class, new Intent());
        fresher.findViewById(R.id.fresher_show_jobs_button).performClick();
        assertEquals("12,15", started(fresher, HomeActivity.class).getStringExtra("intent_jobs_ids"));
        assertEquals("", AppUtils.getJobIds(context));
        assertTrue(fresher.isFinishing());
    }
}
