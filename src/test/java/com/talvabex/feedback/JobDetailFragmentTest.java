/*
 * Robolectric tests that run the job detail screen inside HomeActivity against a local stub server
 * and check the fields it fills, the sections it toggles and the intent each action starts. Before
 * each test, a registered, signed-in user is written to the app's preferences. Most tests then
 * start the stub server and launch HomeActivity the way a notification does, waiting until the
 * company name shows server data. Helpers click a view and idle the main looper so posted work
 * finishes before an assertion. Started intents are read from the activity's shadow in order, and
 * effects on the server side are checked by polling the stub server over HTTP.
 */
package com.talvabex.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.skillMap.onlineJobs.R;
import com.talvabex.Waits;
import com.talvabex.activities.AdaptiveQuestionAnswers;
import com.talvabex.activities.DeferredStartScreen;
import com.talvabex.activities.HomeActivity;
import com.talvabex.activities.JobDetailReport;
import com.talvabex.activities.SkillMapJobWebView;
import com.talvabex.constants.AppConstants;
import com.talvabex.models.JobDetails;
import com.talvabex.storage.AppliedJobsCounter;
import com.talvabex.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class JobDetailFragmentTest {
    /**
     * The application context: preferences written through it are the ones the launched activity
     * reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can drive the lifecycle after launch, as the call test does with pause and
     * resume; each launch replaces it.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;

    /**
     * Runs after every test, including the one that never starts the server.
     */
    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** A registered user, as registration leaves it: the account e-mail and the one typed. */
    @Before
    public void signIn() {
        AppUtils.saveUserDetails(context, "1001", "Asha Verma", "9812345678", "asha.verma@example.com", "",
                "asha.typed@example.com");
        // Login completion and registration are both set, so the apply button acts directly; the
        // unregistered test later overwrites the registration flag.
        AppUtils.setLoginComplete(context, true);
        AppUtils.markRegistered(context);
    }

    /** Opens the job's details as a notification does, and waits for the server's job. */
    private void open(String jobId) {
        // The server is started here and not in the setup, so the no-connection test can launch
        // without it.
        StubServer.start();
        launch(jobId);
        // The view may not be inflated yet, so null is checked first. Empty text and the literal
        // "Company" are both rejected, so the wait ends only once the server's job has replaced
        // what the view showed before the response.
        Waits.until(() -> activity.findViewById(R.id.txt_cmpny_name) != null
                && text(R.id.txt_cmpny_name).length() > 0 && !text(R.id.txt_cmpny_name).equals("Company"));
    }

    private void launch(String jobId) {
        // The open-screen flag plus the "Id" extra is the notification-style request that makes
        // HomeActivity open the job detail for that id.
        Intent intent = new Intent(context, HomeActivity.class)
                .putExtra("intent_action_to_open_screen", true).putExtra("Id", jobId);
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Clicks often post work such as dialogs or fragment transactions; idling the looper runs
        // it before the caller asserts.
        shadowOf(activity.getMainLooper()).idle();
    }

    private static void press(int button) {
        // Presses a button of the newest alert dialog, then idles the looper of that dialog's
        // context so its handler's work completes.
        alert().getButton(button).performClick();
        shadowOf(alert().getContext().getMainLooper()).idle();
    }

    private Intent next() {
        // Each call removes the oldest started intent not yet read, so tests must read intents in
        // the order they were started; it returns null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String get(String path) {
        // Reads the whole response as UTF-8; any I/O failure becomes an AssertionError so the test
        // fails at that point.
        try (InputStream in = new URL(StubServer.baseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the server to hold the status of the user's job. */
    private static void awaitServerStatus(String jobId, String status) {
        // Matches the exact JSON pair of job id and status, so any other stored status for the job
        // never satisfies the wait. Polling is needed because the status reaches the server
        // asynchronously.
        Waits.until(() -> get("jobs/status?userId=1001").contains("\"" + jobId + "\":\"" + status + "\""));
    }

    private static AlertDialog alert() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void showsTheJobAndTogglesItsSections() {
        open("1001");
        assertEquals("Customer Support Executive", text(R.id.walkindata));
        assertEquals("Brightline Services", text(R.id.txt_cmpny_name));
        assertEquals("0 - 2 Years", text(R.id.txt_exp));
        assertEquals("14 Mar 2031", text(R.id.interDateTxt));
        assertEquals("4th Floor, Lakeview Towers, Outer Ring Road, Bengaluru", text(R.id.txt_intw_address));
        assertEquals("Anita Rao: ", text(R.id.txt_emp_contact_person));
        assertEquals("9876500001", text(R.id.txt_emp_phone));
        assertEquals("hr@brightline.example", text(R.id.txt_emp_email));
        assertEquals("Job description", text(R.id.attachments).trim());
        ViewGroup skills = activity.findViewById(R.id.tagsLayoutRelatedSkills);
        // Child 1 of the skills layout is the first tag checked; its first child holds the tag's
        // text.
        assertEquals("English Grammar", ((TextView) ((ViewGroup) skills.getChildAt(1)).getChildAt(0)).getText());

        // Each pair is a header to click and the section it shows or hides. Every section starts
        // visible, one click hides it and a second click shows it again.
        int[][] toggles = {{R.id.txt_comp_more, R.id.lin_comp_details}, {R.id.attachment_more, R.id.lin_attachments},
                {R.id.txtOpeningDetailsMore, R.id.llWholeOpeningDetailsMore},
                {R.id.txt_interview_addMore, R.id.lin_interview_address}};
        for (int[] toggle : toggles) {
            View section = activity.findViewById(toggle[1]);
            assertEquals(View.VISIBLE, section.getVisibility());
            click(toggle[0]);
            assertEquals(View.GONE, section.getVisibility());
            click(toggle[0]);
            assertEquals(View.VISIBLE, section.getVisibility());
        }
        click(R.id.txt_comp_hide);
        // The hide control hides itself once used.
        assertEquals(View.GONE, activity.findViewById(R.id.txt_comp_hide).getVisibility());
        click(R.id.txt_comp_more);
        click(R.id.txt_comp_more);
        // isShown also requires every ancestor to be visible, which is stricter than the
        // getVisibility checks above.
        assertTrue(activity.findViewById(R.id.lin_comp_details).isShown());
    }

    @Test
    public void aJobWithoutACompanyProfileStillShowsItsIndustry() {
        open("1003");
        assertEquals("Logistics", text(R.id.industrydata));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.industrydata).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cmp_pro_txt).getVisibility());
    }

    @Test
    public void aJobWithTwoAttachmentsFillsItsSkillsAndEachLinkOpensItsAttachment() {
        open("1004");
        ViewGroup skills = activity.findViewById(R.id.tagsLayoutRelatedSkills);
        assertEquals("MS Excel", ((TextView) ((ViewGroup) skills.getChildAt(1)).getChildAt(0)).getText());
        TextView attachments = activity.findViewById(R.id.attachments);
        Spanned links = (Spanned) attachments.getText();
        // Span 1 is the second attachment link; its intent carries that attachment's title and its
        // id as a string.
        links.getSpans(0, links.length(), ClickableSpan.class)[1].onClick(attachments);
        Intent page = next();
        assertEquals("Application form", page.getStringExtra("header_title"));
        assertEquals("53", page.getStringExtra("attachmentId"));
    }

    @Test
    public void aJobOpenedWithOnlyItsJobIdArgumentStaysOnScreen() {
        StubServer.start();
        // Launched without the notification extras, so the job comes only from the fragment
        // argument, whose key here is "job_id".
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Bundle arguments = new Bundle();
        arguments.putString("job_id", "1002");
        activity.showFragment(new JobDetailFragment(), arguments);
        Waits.until(() -> activity.findViewById(R.id.txt_cmpny_name) != null
                && text(R.id.txt_cmpny_name).equals("Quarkline Software"));
        // After loading, the home container must still hold the detail fragment and not have been
        // replaced.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_home) instanceof JobDetailFragment);
    }

    @Test
    public void withoutTheServerTheScreenSaysThereIsNoConnection() {
        // No server was started, so the job request fails: the screen shows the network notice and
        // hides both the details and the main button.
        launch("1001");
        View issue = activity.findViewById(R.id.llnetworkIssueText);
        Waits.until(() -> issue.getVisibility() == View.VISIBLE);
        assertEquals("No internet connection", text(R.id.networkIssueText));
        assertEquals(View.GONE, activity.findViewById(R.id.detail_scroll).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_interested).getVisibility());
    }

    @Test
    public void applyWithEmailStoresAndSyncsTheStatusAndOpensTheMailComposer() {
        open("1008");
        assertEquals("Apply with e-mail", text(R.id.btn_interested));
        click(R.id.btn_interested);

        Intent mail = next();
        assertEquals("Job Application(1008)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[]{"studio@inkpot.example", "hr@inkpot.example"},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The status is stored locally by the time the click returns, so it is asserted at once;
        // the server copy is polled below.
        assertEquals(JobDetails.SEND_EMAIL, new AppliedJobsCounter(context).getSavedStatus(1008));
        awaitServerStatus("1008", JobDetails.SEND_EMAIL);
    }

    @Test
    public void theButtonFollowsTheStoredStatus() {
        open("1005");
        assertEquals("Set alert", text(R.id.btn_interested));
        // Each tap flips the label and sends the new status to the server.
        click(R.id.btn_interested);
        assertEquals("Remove alert", text(R.id.btn_interested));
        awaitServerStatus("1005", JobDetails.SET_ALERT);
        click(R.id.btn_interested);
        assertEquals("Set alert", text(R.id.btn_interested));
        awaitServerStatus("1005", JobDetails.REMOVE_ALERT);

        // An alert on a job whose interview is over: the user attended it; a tap completes it.
        new AppliedJobsCounter(context).setStatus(1006, JobDetails.REMOVE_ALERT);
        open("1006");
        assertEquals("Attended", text(R.id.btn_interested));
        click(R.id.btn_interested);
        assertEquals(View.GONE, activity.findViewById(R.id.btn_interested).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detailAttendedImg).getVisibility());
        awaitServerStatus("1006", JobDetails.COMPLETED_JOB);

        // A website job opens the employer's site and is not offered again.
        open("1004");
        click(R.id.btn_interested);
        // A website job passes the employer URL under "url_optimized" and records VIEW_WEBSITE as
        // the job's status.
        assertEquals("http://ledgerwise.example/jobs/accounts-assistant", next().getStringExtra("url_optimized"));
        assertEquals(JobDetails.VIEW_WEBSITE, new AppliedJobsCounter(context).getStatus(1004));
    }

    @Test
    public void aSignedInUserWhoIsNotRegisteredIsSentToRegistration() {
        // Runs after the setup, so the "registered" key now reads false while the user stays
        // signed in.
        AppUtils.saveBoolean(context, "registered", false);
        open("1001");
        click(R.id.btn_interested);
        Intent registration = next();
        assertEquals(DeferredStartScreen.class.getName(), registration.getComponent().getClassName());
        assertEquals("1001", registration.getStringExtra("walkInIdSelected"));
        // The detail screen finishes itself after sending the user to registration.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theWhatsAppChannelLooksUpTheAccountAndTheLinkAndMessengerOpensTheJobPage() {
        AppUtils.saveUserDetails(context, "1003", "Ravi", "", "", "", ""); // a user without an e-mail
        open("1001");
        click(R.id.btn_interested);
        // APPLIED_JOB is recorded on the tap itself, before any channel is chosen from the list.
        assertEquals(JobDetails.APPLIED_JOB, new AppliedJobsCounter(context).getStatus(1001));
        // Item 0 of the channel list is the one that looks up the account and opens a VIEW link.
        shadowOf(alert()).clickOnItem(0);
        Intent[] started = new Intent[1];
        // Other intents may be started before the VIEW one, so this pulls intents until a VIEW
        // intent appears, discarding the rest. The one-element array lets the lambda keep the
        // match.
        Waits.until(() -> (started[0] = next()) != null && Intent.ACTION_VIEW.equals(started[0].getAction()));
        Intent whatsApp = started[0];
        assertTrue(whatsApp.getDataString(), whatsApp.getDataString()
                .contains("I would like to apply for the post of Customer Support Executive (job 1001)."));
        // The chat screen name is stored as "wa" followed by six digits.
        assertTrue(AppUtils.getPreference(context, "chat_screen_name").matches("wa\\d{6}"));

        // After applying, the button offers the next step; choosing item 1 from its list opens the
        // job's page on the stub server.
        assertEquals("Complete the quiz", text(R.id.btn_interested));
        click(R.id.btn_interested);
        shadowOf(alert()).clickOnItem(1);
        assertEquals(StubServer.baseUrl() + "jobs/1001", next().getDataString());
    }

    @Test
    public void theAttachmentsAreMailedToTheAddressTheDialogNamesOrAnotherValidOne() {
        open("1001");
        click(R.id.attachment_mail);
        // The confirmation names the account e-mail saved at setup and not the typed one.
        assertEquals("Send the job's documents to asha.verma@example.com?",
                shadowOf(alert()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        Waits.until(() -> get("mail/inbox?email=asha.verma@example.com")
                .startsWith("[\"Documents for Customer Support Executive at Brightline Services\\nJob description: "));

        click(R.id.attachment_mail);
        // Declining the confirmation opens the dialog for another address.
        press(DialogInterface.BUTTON_NEGATIVE);
        Dialog change = ShadowDialog.getLatestDialog();
        EditText address = change.findViewById(R.id.txtMail);
        // An empty field is refused with an error and the dialog stays open.
        change.findViewById(R.id.btnSend).performClick();
        assertEquals("Please Enter Something", address.getError().toString());
        // An address with no dot after the at sign is refused as invalid.
        address.setText("asha@mail");
        change.findViewById(R.id.btnSend).performClick();
        assertEquals("Please Enter valid mail", address.getError().toString());
        address.setText("asha.new@example.com");
        change.findViewById(R.id.btnSend).performClick();
        // A valid address closes the dialog and the mail is sent to that address.
        assertTrue(!change.isShowing());
        Waits.until(() -> get("mail/inbox?email=asha.new@example.com").contains("Job description: "));
    }

    @Test
    public void attachmentLinksAndTheEmployerWebsiteOpenTheWebViewWithTheirTitle() {
        open("1001");
        TextView attachments = activity.findViewById(R.id.attachments);
        Spanned links = (Spanned) attachments.getText();
        links.getSpans(0, links.length(), ClickableSpan.class)[0].onClick(attachments);
        Intent page = next();
        // Building the web view activity from the started intent shows that it titles the page and
        // loads the attachment URL with id 51.
        SkillMapJobWebView web = Robolectric.buildActivity(SkillMapJobWebView.class, page).setup().get();
        assertEquals("Job description", ((TextView) web.findViewById(R.id.webTitle)).getText().toString());
        assertEquals(StubServer.baseUrl() + "attachments?id=51",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webContent)).getLastLoadedUrl());

        click(R.id.txt_emp_website);
        Intent website = next();
        assertEquals("http://brightline.example/careers", website.getStringExtra("url_optimized"));
        assertEquals("Employer Website", website.getStringExtra("header_title"));
    }

    @Test
    public void withoutTheCallPermissionCallExplainsItAndItsOkAsksAndroidForIt() {
        open("1009");
        click(R.id.btn_interested);
        // Without CALL_PHONE, the call button starts an explainer for result, tagged with the call
        // permission id.
        Intent explainer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AppConstants.PERMISSION_CALL, explainer.getIntExtra("intent_run_time_permission_id", 0));
        // Returning RESULT_OK with "value" set to "yes" makes the screen ask Android for
        // CALL_PHONE.
        shadowOf(activity).receiveResult(explainer, Activity.RESULT_OK, new Intent().putExtra("value", "yes"));
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Once the permission is granted, the same button dials the job's number.
        click(R.id.btn_interested);
        assertEquals("tel:9876500009", next().getDataString());
    }

    @Test
    public void aCallDialsOneNumberOrOffersTheChoiceAndIsRecordedForFeedback() {
        // Granted up front, so calls skip the explainer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        open("1003");
        assertEquals("Call now", text(R.id.btn_interested));
        // Job 1003 has several numbers, so tapping the phone offers a chooser; item 1 dials the
        // second number.
        click(R.id.txt_emp_phone);
        assertEquals("Pick a number", shadowOf(alert()).getTitle().toString());
        shadowOf(alert()).clickOnItem(1);
        assertEquals("tel:9876500013", next().getDataString());

        // Pausing and resuming mimics coming back from the dialer; on resume the screen starts the
        // call feedback report with the dialed number.
        controller.pause().resume();
        Intent report = next();
        assertEquals(JobDetailReport.class.getName(), report.getComponent().getClassName());
        assertEquals("call_feed_back", report.getStringExtra("intent_feed_back_type"));
        assertEquals("9876500013", report.getStringExtra("intent_call_phone_number"));

        open("1009");
        // Job 1009 has a single number, so the tap dials at once without a chooser.
        click(R.id.txt_emp_phone);
        assertEquals("tel:9876500009", next().getDataString());
    }

    @Test
    public void directionsOpenTheMapAndTheJobLinkIsSharedOrCopied() {
        open("1001");
        click(R.id.interview_address_section);
        press(DialogInterface.BUTTON_POSITIVE);
        // The address is percent-encoded into a geo query.
        assertEquals("geo:0,0?q=4th%20Floor%2C%20Lakeview%20Towers%2C%20Outer%20Ring%20Road%2C%20Bengaluru",
                next().getDataString());

        click(R.id.txt_whatsapp);
        // Until a package named com.whatsapp is installed, sharing there only shows a toast.
        assertEquals("WhatsApp is not installed.", ShadowToast.getTextOfLatestToast());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(context.getPackageManager()).installPackage(whatsApp);
        click(R.id.txt_whatsapp);
        // The started intent is a chooser; the wrapped intent is pinned to the messenger package
        // and ends with the job's link.
        Intent shared = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", shared.getPackage());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith(StubServer.baseUrl() + "jobs/1001"));

        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.name = "com.facebook.composer.ShareHandler";
        facebook.activityInfo.applicationInfo = context.getApplicationInfo();
        // Registers an activity that handles plain-text sends, so the share-to-Facebook action
        // finds a target and puts the sharer URL into the text.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);
        click(R.id.txt_fb);
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=http://share.example/1001",
                next().getStringExtra(Intent.EXTRA_TEXT));

        // Copying puts the job link on the clipboard and confirms it with a toast.
        click(R.id.txt_copy);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(StubServer.baseUrl() + "jobs/1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRelatedSkillOpensTheQuizOfItsCategory() {
        open("1001");
        ((ViewGroup) activity.findViewById(R.id.tagsLayoutRelatedSkills)).getChildAt(1).performClick();
        Intent quiz = next();
        // Tapping the first skill tag opens the quiz with its category id, 2. Building that
        // activity and waiting for the question shows the quiz loads from the server.
        assertEquals(2, quiz.getIntExtra("intent_skill_category_id", 0));
        AdaptiveQuestionAnswers questions = Robolectric.buildActivity(AdaptiveQuestionAnswers.class, quiz).setup().get();
        TextView question = questions.findViewById(R.id.questionText);
        Waits.until(() -> question.getText().length() > 0);
        assertEquals("English Grammar", ((TextView) questions.findViewById(R.id.questionTitle)).getText().toString());
        assertEquals("She ___ to school every day.", question.getText().toString());
    }
}
