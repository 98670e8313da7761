/*
 * Drives two questionnaire screens that page through question sets from the stub server and post
 * the answers back to it. show() must run first, because it sets the shared activity and questions
 * fields that question(), choose() and next() read. In the question container, child 0 is the
 * question text and the answer views follow it. next() taps the done/next button and idles the
 * main looper, so the following set is rendered before the test asserts. received() waits for the
 * screen to finish and then reads the one feedback entry that the server recorded for user 1001.
 */
package com.talvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.skillMap.onlineJobs.R;
import com.talvabex.Waits;
import com.talvabex.storage.EventLogger;
import com.talvabex.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class JobDetailReportTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by show(), and null before it.
     */
    private Activity activity;
    /**
     * Found again on every poll in show(), because the container may not exist until the server
     * answers.
     */
    private LinearLayout questions;

    @Before
    public void signIn() {
        StubServer.start();
        AppUtils.saveUserId(context, "1001");
        AppUtils.setLoginComplete(context, true);
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** Shows the screen and waits for the server's first question set. */
    private void show(Class<? extends Activity> screen, Intent intent) {
        activity = Robolectric.buildActivity(screen, intent.setClass(context, screen)).setup().get();
        // The assignment sits inside the predicate, so questions refers to the container that
        // finally has children.
        Waits.until(() -> (questions = activity.findViewById(R.id.llAll)) != null && questions.getChildCount() > 0);
    }

    private String question() {
        // Child 0 of the container is always the question text.
        return ((TextView) questions.getChildAt(0)).getText().toString();
    }

    /** Checks the option of the radio question that follows the question text at index. */
    private void choose(int index, int option) {
        ((RadioGroup) questions.getChildAt(index + 1)).getChildAt(option).performClick();
    }

    private void next() {
        activity.findViewById(R.id.btnDoneNext).performClick();
        // Idling runs the UI work posted by the click, so the next question set is in place when
        // next() returns.
        shadowOf(activity.getMainLooper()).idle();
    }

    private static String get(String path) throws Exception {
        // A plain GET to the stub server whose body is decoded as UTF-8. The try-with-resources
        // block closes the stream.
        try (InputStream in = new URL(StubServer.baseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The one feedback the server received from the user. */
    private JSONObject received() throws Exception {
        // Exactly one entry must have been recorded, so a missing or duplicate post fails here.
        Waits.until(activity::isFinishing);
        JSONArray received = new JSONArray(get("feedback/received?uid=1001"));
        assertEquals(1, received.length());
        return received.getJSONObject(0);
    }

    @Test
    public void callFeedbackAsksTheServersQuestionsChecksTheChoiceOffersSharingAndPostsTheAnswers() throws Exception {
        // A call record is logged for job 1003 before the screen opens, and the test checks at the
        // end that sending the feedback removed it.
        new EventLogger(context).logCall("9876500013", "1001", "1003");
        // The app link is read first because the share texts fill their %s with it.
        String link = AppUtils.getAppLink(context);
        show(JobDetailReport.class, new Intent().putExtra("walkinId", "1003").putExtra("intent_call_track_id", 1)
                .putExtra("intent_feed_back_type", "call_feed_back").putExtra("intent_call_phone_number", "9876500013")
                .putExtra("intent_share_wa", "Apply: %s").putExtra("intent_share_as", "")
                .putExtra("intent_share_fb", "Hiring: %s").putExtra("intent_share_ctcb", "Jobs near you: %s"));
        assertEquals("Did the employer pick up your call?", question());
        // Next without a choice shows a toast and keeps the same question.
        next();
        assertEquals("Please Select Any Option", ShadowToast.getTextOfLatestToast());
        assertEquals("Did the employer pick up your call?", question());
        choose(0, 0);
        next();

        assertEquals("Did they call you for an interview?", question());
        // Option 2 records "later" and adds a date field as child 3 of the container.
        choose(0, 2);
        EditText date = (EditText) questions.getChildAt(3);
        date.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month index 2 appears as 03 in the field's
        // month/day/year text.
        picker.updateDate(2031, 2, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("03/20/2031", date.getText().toString());
        next();

        assertEquals("Help your friends find jobs too", question());
        activity.findViewById(R.id.rlTxtCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the copy template, with the app link in place of %s, on the clipboard.
        assertEquals("Jobs near you: " + link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.findViewById(R.id.rlWhats).performClick();
        // Under Robolectric neither app is installed, so both share buttons only show their
        // toasts.
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.rlFb).performClick();
        assertEquals("Facebook is not installed", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.rlMsg).performClick();
        // The message option opens InviteFreeSms, which sends through the stub server's SMS inbox.
        Intent invite = shadowOf(activity).getNextStartedActivity();
        assertEquals(InviteFreeSms.class.getName(), invite.getComponent().getClassName());

        InviteFreeSms sms = Robolectric.buildActivity(InviteFreeSms.class, invite).setup().get();
        ((EditText) sms.findViewById(R.id.inviteNumbers)).setText("9876543210");
        sms.findViewById(R.id.inviteSend).performClick();
        Waits.until(sms::isFinishing);
        // The inbox is a JSON array of message texts, with slashes escaped.
        assertEquals("[\"Join me on this job app: http:\\/\\/invite-link.example\\/app\"]",
                get("sms/inbox?number=9876543210"));

        // Next after the sharing step posts the answers and finishes the screen.
        next();
        JSONObject feedback = received();
        assertEquals("1003", feedback.getString("walkinid"));
        assertEquals("9876500013", feedback.getString("empNumber"));
        JSONObject answers = new JSONObject(feedback.getString("feedback"));
        // The posted answers are grouped under step keys, each holding an array of one-key
        // objects.
        assertEquals("yes", answers.getJSONArray("start").getJSONObject(0).getString("call_connected"));
        assertEquals("later", answers.getJSONArray("call_yes").getJSONObject(0).getString("interview_called"));
        assertEquals("03/20/2031", answers.getJSONArray("call_yes").getJSONObject(1).getString("interview_date"));
        assertTrue(new EventLogger(context).getCallRecords(1003).isEmpty());
    }

    @Test
    public void interviewFeedBackAsksAboutTheInterviewOfTheJobAndPostsIt() throws Exception {
        // This screen takes the job id in the "Id" extra.
        show(InterviewFeedBack.class, new Intent().putExtra("Id", 1001));
        assertEquals("Did you attend the interview?", question());
        // Option 1 leads to a reason question whose text field is child 1.
        choose(0, 1);
        next();
        assertEquals("What kept you from going?", question());
        ((EditText) questions.getChildAt(1)).setText("The date clashed with an exam");
        next();

        JSONObject feedback = received();
        // Interview feedback is posted with kind "general".
        assertEquals("general", feedback.getString("kind"));
        assertEquals("1001", feedback.getString("walkinid"));
        JSONObject answers = new JSONObject(feedback.getString("feedback"));
        assertEquals("The date clashed with an exam",
                answers.getJSONArray("interview_no").getJSONObject(0).getString("interview_missed_reason"));
    }
}
