/*
 * Robolectric tests for the Hindi screens: the paged regional job list in HomeActivity, the
 * keyword search that returns a pick to it, and the walk-in detail fragment with its actions.
 * Setup saves the "hi" locale, marks login complete and starts the stub server; each test decides
 * whether the user is registered. List tests wait on the adapter count and scroll so rows get
 * bound. Detail tests show RegionalJobDetailFragment with a "jobId" argument and wait until its
 * main button is shown. Intents are read after idling the main looper, and mails sent through the
 * server are read back from its inbox as JSON.
 */
package com.talvabex.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.skillMap.onlineJobs.R;
import com.talvabex.Waits;
import com.talvabex.activities.DeferredStartScreen;
import com.talvabex.activities.HomeActivity;
import com.talvabex.activities.SearchRegionalKeyword;
import com.talvabex.activities.SkillMapJobWebView;
import com.talvabex.constants.RequestCodes;
import com.talvabex.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.json.JSONArray;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** The Hindi screens: the regional job list, its keyword search and the walk-in detail. */
@RunWith(RobolectricTestRunner.class)
public class RegionalJobsTest {
    /**
     * The application context whose preferences the activities read.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by openList or openDetail; openDetail reuses it, so several walk-ins can open one after
     * another in one activity.
     */
    private HomeActivity home;

    @Before
    public void hindiUser() {
        StubServer.start();
        // The locale is saved before any activity is built, so every screen renders in Hindi.
        AppUtils.saveString(context, "locale", "hi");
        AppUtils.setLoginComplete(context, true);
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    private RecyclerView openList(boolean registered) {
        // Registration is set only when asked; an unregistered user is sent to registration when
        // leaving a walk-in.
        if (registered) AppUtils.markRegistered(context);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With the Hindi locale and login complete, home opens the regional list in its container.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fl_home) instanceof RegionalJobListFragment);
        RecyclerView list = home.findViewById(R.id.walkinlist);
        // Returns only once the first page has arrived.
        Waits.until(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private View row(RecyclerView list, int position) {
        // RecyclerView binds only rows near the viewport, so the row is scrolled to first and its
        // holder waited for. Scrolling to the last loaded row also triggers loading of the next
        // page.
        list.scrollToPosition(position);
        Waits.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private RegionalJobDetailFragment detail() {
        // The cast assumes the container holds a walk-in; callers wait for that first.
        return (RegionalJobDetailFragment) home.getSupportFragmentManager().findFragmentById(R.id.fl_home);
    }

    /** Waits for the walk-in on screen to show its content and returns its main button. */
    private Button shownDetail() {
        // The conditions run in order, each guarding the next: the fragment is in place, its view
        // exists, then its main button is shown.
        Waits.until(() -> home.getSupportFragmentManager().findFragmentById(R.id.fl_home) instanceof RegionalJobDetailFragment
                && detail().getView() != null && detail().getView().findViewById(R.id.btn_interested).isShown());
        return detail().getView().findViewById(R.id.btn_interested);
    }

    private Button openDetail(String jobId) {
        // Builds home only on first use, so later calls replace the walk-in inside the same
        // activity.
        if (home == null) home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Bundle arguments = new Bundle();
        arguments.putString("jobId", jobId);
        home.showFragment(new RegionalJobDetailFragment(), arguments);
        // Idling runs the fragment transaction before the wait starts.
        shadowOf(Looper.getMainLooper()).idle();
        return shownDetail();
    }

    private String shown(int id) {
        return ((TextView) detail().getView().findViewById(id)).getText().toString();
    }

    private Intent started() {
        // Idles first so work posted by a click has started its activity before the next intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void listsTheJobsTenAtATimeAndLoadsTheNextPageAtTheBottom() {
        RecyclerView list = openList(true);
        // Pages hold ten jobs: the first page gives 10, reaching row 9 loads 20, and reaching row
        // 19 loads the last two, for 22 in all.
        assertEquals(10, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("ड्राइवर", text(first, R.id.txtJobTitle));
        assertEquals("सिटी कैब्स", text(first, R.id.txtCompany));
        assertEquals("नई दिल्ली", text(first, R.id.txtLocation));
        assertEquals("0-1 साल", text(first, R.id.txtExperience));
        assertEquals("2026-12-15", text(first, R.id.txtPostedOn));

        row(list, 9);
        Waits.until(() -> list.getAdapter().getItemCount() == 20);
        row(list, 19);
        Waits.until(() -> list.getAdapter().getItemCount() == 22);
        assertEquals("पावर फिक्स", text(row(list, 21), R.id.txtCompany));
    }

    @Test
    public void aKeywordPickedFromTheFilteredSearchReloadsTheListOfTheCity() {
        // A saved city id narrows the list to that city's 9 jobs.
        AppUtils.saveString(context, "city_id", "201");
        RecyclerView list = openList(true);
        assertEquals(9, list.getAdapter().getItemCount());
        // Started through home so its shadow records the request; the search activity is then
        // built from that recorded intent.
        home.startActivityForResult(new Intent(home, SearchRegionalKeyword.class), RequestCodes.REQUEST_KEY_SELECTION);
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        SearchRegionalKeyword search = Robolectric.buildActivity(SearchRegionalKeyword.class, started).setup().get();
        ListView keywords = search.findViewById(R.id.regionalKeywordList);
        Waits.until(() -> keywords.getAdapter() != null && keywords.getAdapter().getCount() == 8);

        ((AutoCompleteTextView) search.findViewById(R.id.searchSkill)).setText("डि");
        assertEquals(1, keywords.getAdapter().getCount());
        assertEquals("डिलीवरी", keywords.getAdapter().getItem(0).toString());
        // Picking the keyword finishes the search with RESULT_OK, its id as an int and its text,
        // and also saves the id as the string "15".
        keywords.performItemClick(null, 0, 0);

        assertTrue(search.isFinishing());
        Intent picked = shadowOf(search).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals(15, picked.getIntExtra("keyId", 0));
        assertEquals("डिलीवरी", picked.getStringExtra("keyText"));
        assertEquals("15", AppUtils.getKeywordId(context));

        // Delivering the result to home reloads the list for the keyword and the saved city,
        // leaving one job.
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, picked);
        Waits.until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("डिलीवरी बॉय", text(row(list, 0), R.id.txtJobTitle));
        assertEquals("नई दिल्ली", text(row(list, 0), R.id.txtLocation));
    }

    @Test
    public void aRowOpensItsWalkInInTheSavedLanguageWhoseButtonMailsTheEmployer() {
        RecyclerView list = openList(true);
        row(list, 1).performClick();
        Button button = shownDetail();
        // The fragment's resources use the saved language, so its labels come from the Hindi
        // strings.
        assertEquals("hi", detail().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("ड्राइवर", shown(R.id.walkindata));
        assertEquals("क्विक ड्रॉप", shown(R.id.txt_cmpny_name));
        assertEquals("1-3 years", shown(R.id.txt_exp));
        assertEquals("₹12,000 - ₹20,000 प्रति माह", shown(R.id.txt_salary));
        assertEquals("आवेदन की अंतिम तिथि - 02/02/2031", shown(R.id.txt_date));
        assertEquals("नौकरी का विवरण", shown(R.id.txtOpeningDisc));
        assertEquals("ईमेल से आवेदन करें", button.getText().toString());

        // Earlier started intents are cleared so the next read is the mail intent.
        shadowOf(home).clearNextStartedActivities();
        button.performClick();
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"hr@quickdrop.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Job Application(5002)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("ड्राइवर"));
    }

    @Test
    public void theMainButtonOpensTheWebsiteOrCallsAsTheServerSays() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        AppUtils.markRegistered(context);
        // Job 5003's main button opens the web view on its attachment URL, id 802.
        Button button = openDetail("5003");
        assertEquals(home.getString(R.string.view_website), button.getText().toString());
        shadowOf(home).clearNextStartedActivities();
        button.performClick();
        Intent website = started();
        assertEquals(SkillMapJobWebView.class.getName(), website.getComponent().getClassName());
        assertEquals(StubServer.baseUrl() + "attachments?id=802", website.getStringExtra("originalUrl"));

        // Opens a second walk-in in the same activity; its call button offers a chooser, and item
        // 1 dials the second number.
        button = openDetail("5001");
        assertEquals(home.getString(R.string.call_now), button.getText().toString());
        button.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("tel:9810000011", started().getDataString());
    }

    @Test
    public void aWalkInWithTwoAttachmentsOrNoneShowsItsContacts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        AppUtils.markRegistered(context);
        // Job 5011 has one number, so the phone link dials directly.
        openDetail("5011");
        shadowOf(home).clearNextStartedActivities();
        detail().getView().findViewById(R.id.txt_emp_phone).performClick();
        assertEquals("tel:9810000003", started().getDataString());
        // Job 5004 has no attachments and still shows its company and phone.
        openDetail("5004");
        assertEquals("ग्रीन लीफ होटल", shown(R.id.txt_cmpny_name));
        assertEquals("9810000103", shown(R.id.txt_emp_phone));
    }

    /** The mails the stub server sent to the address, as its mail box shows them. */
    private static JSONArray mailsTo(String email) throws Exception {
        // Parses the stub server's inbox for the address as a JSON array; index 0 is the first
        // mail.
        try (InputStream in = new URL(StubServer.baseUrl() + "mail/inbox?email=" + email).openStream()) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void theWalkInsActionsCallMailOpenTheAttachmentGuideAndShare() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        AppUtils.markRegistered(context);
        // The saved e-mail is the address the mail dialog offers.
        AppUtils.saveUserEmail(context, "asha@example.com");
        PackageManager packages = context.getPackageManager();
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Installing a package named com.whatsapp lets the share action target it.
        shadowOf(packages).installPackage(whatsApp);
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "com.facebook.composer.shareintent.ImplicitShareIntentHandler";
        facebook.activityInfo.applicationInfo = new ApplicationInfo();
        facebook.activityInfo.applicationInfo.packageName = "com.facebook.katana";
        // The resolver carries its own package, so the started share intent's component is in that
        // package.
        shadowOf(packages).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);
        openDetail("5003");
        shadowOf(home).clearNextStartedActivities();
        View screen = detail().getView();

        screen.findViewById(R.id.txt_emp_phone).performClick();
        assertEquals("tel:9810000102", started().getDataString());

        screen.findViewById(R.id.attachment_mail).performClick();
        AlertDialog send = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(send).getMessage().toString().contains("asha@example.com"));
        send.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A toast marks the end of sending, so the inbox is read only after it appears.
        Waits.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(mailsTo("asha@example.com").getString(0).contains("नौकरी-विवरण"));

        TextView attachments = screen.findViewById(R.id.attachments);
        assertEquals("नौकरी-विवरण", attachments.getText().toString().trim());
        ((Spanned) attachments.getText()).getSpans(0, attachments.length(), ClickableSpan.class)[0].onClick(attachments);
        Intent viewer = started();
        SkillMapJobWebView webView = Robolectric.buildActivity(SkillMapJobWebView.class, viewer).setup().get();
        assertEquals(StubServer.baseUrl() + "attachments?id=802",
                shadowOf((WebView) webView.findViewById(R.id.webContent)).getLastLoadedUrl());

        screen.findViewById(R.id.interview_address_section).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The expected geo URI is built by encoding the address the screen shows.
        assertEquals("geo:0,0?q=" + Uri.encode(shown(R.id.txt_intw_address)), started().getDataString());

        screen.findViewById(R.id.txt_whatsapp).performClick();
        Intent toWhatsApp = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", toWhatsApp.getPackage());
        assertTrue(toWhatsApp.getStringExtra(Intent.EXTRA_TEXT).contains(StubServer.baseUrl() + "jobs/5003"));
        screen.findViewById(R.id.txt_fb).performClick();
        assertEquals("com.facebook.katana", started().getComponent().getPackageName());
        screen.findViewById(R.id.txt_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("jobs/5003"));
    }

    @Test
    public void theChangeEmailDialogRefusesAnEmptyOrInvalidAddressAndMailsToAValidOne() throws Exception {
        AppUtils.markRegistered(context);
        openDetail("5002");
        detail().getView().findViewById(R.id.attachment_mail).performClick();
        // Declining opens the change-address dialog, which appears only after the looper is idled.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog change = ShadowDialog.getLatestDialog();
        EditText mail = change.findViewById(R.id.txtMail);
        Button send = change.findViewById(R.id.btnSend);

        send.performClick();
        // An empty field and an address with no dot in its domain are both refused, and the dialog
        // stays open.
        assertEquals(home.getString(R.string.empty_email), mail.getError().toString());
        mail.setText("asha@example");
        send.performClick();
        assertEquals(home.getString(R.string.enter_valid_email), mail.getError().toString());
        assertTrue(change.isShowing());

        mail.setText("asha.new@example.com");
        send.performClick();
        assertFalse(change.isShowing());
        // A valid address is saved as the entered e-mail, the dialog closes and the mail goes to
        // it.
        assertEquals("asha.new@example.com", AppUtils.getEnteredEmail(context));
        Waits.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(mailsTo("asha.new@example.com").getString(0).contains("क्विक ड्रॉप"));
    }

    @Test
    public void afterANetworkTimeoutTheRetryBringsTheWalkInBack() throws Exception {
        AppUtils.markRegistered(context);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The server started in setup is stopped so its port can be taken below.
        StubServer.stop();
        // A server that takes the connection and never answers: the request times out.
        try (ServerSocket silent = new ServerSocket(new URL(StubServer.baseUrl()).getPort())) {
            Bundle arguments = new Bundle();
            arguments.putString("jobId", "5002");
            home.showFragment(new RegionalJobDetailFragment(), arguments);
            // This wait lasts as long as the request timeout, until the refresh notice is shown.
            Waits.until(() -> home.findViewById(R.id.llRefresh) != null && home.findViewById(R.id.llRefresh).isShown());
        }
        assertFalse(home.findViewById(R.id.detail_scroll).isShown());
        StubServer.start();
        // The refresh control requests the walk-in again, now from the restarted server.
        home.findViewById(R.id.txtRefresh).performClick();
        shownDetail();
        assertTrue(home.findViewById(R.id.detail_scroll).isShown());
        assertFalse(home.findViewById(R.id.llRefresh).isShown());
        assertEquals("क्विक ड्रॉप", shown(R.id.txt_cmpny_name));
    }

    @Test
    public void backFromAWalkInOfAnUnregisteredUserOpensTheRegistration() {
        RecyclerView list = openList(false);
        row(list, 1).performClick();
        Waits.until(() -> home.getSupportFragmentManager().findFragmentById(R.id.fl_home) instanceof RegionalJobDetailFragment);
        // For an unregistered user, back from a walk-in starts registration with the walk-in id of
        // the row opened, 5002, and finishes home.
        home.onBackPressed();
        Intent registration = shadowOf(home).getNextStartedActivity();
        assertEquals(DeferredStartScreen.class.getName(), registration.getComponent().getClassName());
        assertEquals("yes", registration.getStringExtra("registerUser"));
        assertEquals("5002", registration.getStringExtra("walkInIdSelected"));
        assertTrue(home.isFinishing());
    }
}
