/*
 * Drives HomeActivity's Feed and Profile tabs against the StubServer, which runs for every test
 * after sign-in and registration are marked done and user 1001 is stored. Helpers open the Profile
 * tab through the bottom navigation, and they click views and then idle the main looper so that
 * fragment transactions and posted work settle. Feed rows are read by building them from the
 * adapter. Tests follow a click to the next started intent or fragment. The resume tests pick a
 * file through the picker activity and hand its result back to the home screen before uploading.
 */
package com.talvabex.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.skillMap.onlineJobs.R;
import com.talvabex.StubCalls;
import com.talvabex.Waits;
import com.talvabex.activities.ChangeLanguage;
import com.talvabex.activities.HomeActivity;
import com.talvabex.activities.MessageScreenAfterAndBeforeTest;
import com.talvabex.activities.ProfileActivity;
import com.talvabex.activities.SkillMapWebContent;
import com.talvabex.util.AppUtils;
import com.vincent.filepicker.activity.NormalFilePickActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import stubserver.StubServer;

/** The home screen's Feed and Profile tabs, signed in as user 1001 of the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    /**
     * Kept beside the activity so that a test can pause, stop and destroy the screen while an
     * upload is running.
     */
    private ActivityController<HomeActivity> homeScreen;
    private HomeActivity home;

    @Before
    public void signIn() {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // Login, registration and user id are all set before any screen is built, so HomeActivity
        // starts as a signed-in, registered user.
        AppUtils.setLoginComplete(context, true);
        AppUtils.markRegistered(context);
        AppUtils.saveUserId(context, "1001");
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    private void openProfile() {
        homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeScreen.get();
        ((BottomNavigationView) home.findViewById(R.id.home_nav_bottom)).setSelectedItemId(R.id.action_home_profile);
        idle();
    }

    private void idle() {
        // Runs everything queued on the main looper, such as fragment commits and posted
        // callbacks.
        shadowOf(home.getMainLooper()).idle();
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private String nextScreen() {
        // Removes the intent from the shadow's queue, so consecutive calls check consecutive
        // starts.
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row for the position instead of reading a laid-out child, so rows outside
        // the visible area can be checked too.
        return list.getAdapter().getView(position, null, list);
    }

    private static String title(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_feed_title)).getText().toString();
    }

    private static boolean isNew(ListView list, int position) {
        return row(list, position).findViewById(R.id.tv_feed_new).getVisibility() == View.VISIBLE;
    }

    private static void clickRow(ListView list, int position) {
        // Passes the position as the id as well, so the listener gets the same number from either
        // argument.
        list.performItemClick(row(list, position), position, position);
    }

    @Test
    public void feedOpensOnThePageItsArgumentsGiveListsTheUsersItemsAndOpensTheirContentTestOrJob() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("intent_action_to_open_screen", Boolean.TRUE)
                .putExtra("intent_screen_name_to_open_from_main", "my_skill");
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        FeedTestFragment pages = (FeedTestFragment) home.getSupportFragmentManager().findFragmentById(R.id.fl_home);
        ViewPager pager = home.findViewById(R.id.vp_feed_test);
        // The extras naming my_skill open the pager on page 1, whose child SkillInfoFragment must
        // be the resumed one.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(pages.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SkillInfoFragment && f.isResumed()));
        // Moving to page 0 shows the feed list, which then loads from the server.
        pager.setCurrentItem(0);
        idle();

        ListView feed = home.findViewById(R.id.lv_feed);
        Waits.until(() -> feed.getAdapter().getCount() == 4);
        assertEquals("Java: classes and objects", title(feed, 0));
        assertEquals("Accounts Assistant, Ledgerwise Advisors", title(feed, 2));
        // Row 1 carries the new marker before it is opened.
        assertTrue(isNew(feed, 1));

        clickRow(feed, 0);
        Intent content = shadowOf(home).getNextStartedActivity();
        assertEquals(SkillMapWebContent.class.getName(), content.getComponent().getClassName());
        // Opening a content row passes its content id and the feed item's notificationId.
        assertEquals(11, content.getIntExtra("intent_sub_skill_content_id", 0));
        assertEquals(501, content.getIntExtra("notificationId", 0));
        clickRow(feed, 1);
        Intent test = shadowOf(home).getNextStartedActivity();
        assertEquals(MessageScreenAfterAndBeforeTest.class.getName(), test.getComponent().getClassName());
        assertEquals(1, test.getIntExtra("intent_test_id", 0));

        // The opened test is read on the server too: reloaded, the feed says so.
        pages.refreshCurrentFragment();
        // After the refresh, the row must lose its new marker. The count check makes sure the
        // reloaded list is in place before the marker is read.
        Waits.until(() -> feed.getAdapter().getCount() == 4 && !isNew(feed, 1));

        clickRow(feed, 2);
        idle();
        // A job row starts no activity. Instead it replaces the home fragment with
        // JobDetailFragment, whose "Id" argument is the job's id.
        JobDetailFragment job = (JobDetailFragment) home.getSupportFragmentManager().findFragmentById(R.id.fl_home);
        assertEquals("1004", job.getArguments().getString("Id"));
    }

    @Test
    public void theJobsTabShowsItsFilterButtonOnceJobsArrive() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // isShown needs the button and all its parents to be visible, so the wait ends only once
        // the jobs tab actually displays it.
        Waits.until(() -> home.findViewById(R.id.btnFilterFloating).isShown());
    }

    @Test
    public void profileRowsOpenTheirScreensAndTheOtherAppsStorePages() {
        openProfile();
        click(R.id.tv_profile_personal);
        assertEquals(ProfileActivity.class.getName(), nextScreen());
        click(R.id.fawr_language);
        assertEquals(ChangeLanguage.class.getName(), nextScreen());
        click(R.id.ib_video);
        // The video row starts an intent whose data is the other app's store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.skillMap.apps.video",
                shadowOf(home).getNextStartedActivity().getDataString());
        click(R.id.tv_profile_feedback);
        // Feedback replaces the home fragment instead of starting a screen.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fl_home) instanceof FeedbackFragment);
    }

    @Test
    public void referralSharesToTheAppsThatAreThereAndSaysWhichAreMissing() {
        openProfile();
        click(R.id.tv_profile_refer);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The referral code shown in the dialog must be "a" for this user.
        assertEquals("a", ((TextView) dialog.findViewById(R.id.referCode)).getText().toString());
        dialog.findViewById(R.id.lin_fb).performClick();
        // While no app handles a plain-text send, each share row only shows its not-available
        // toast.
        assertEquals(home.getString(R.string.fb_not_available), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.lin_whatsapp).performClick();
        assertEquals(home.getString(R.string.whatsapp_not_installed), ShadowToast.getTextOfLatestToast());

        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.name = "com.facebook.composer.shareintent.ImplicitShareIntentHandler";
        facebook.activityInfo.applicationInfo = new ApplicationInfo();
        facebook.activityInfo.applicationInfo.packageName = "com.facebook.katana";
        // Registers an activity for ACTION_SEND with text/plain, so the package manager's query
        // finds it and the share intent targets that package.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);
        dialog.findViewById(R.id.lin_fb).performClick();
        Intent toFacebook = shadowOf(home).getNextStartedActivity();
        assertEquals("com.facebook.katana", toFacebook.getComponent().getPackageName());
        // The shared text ends with the referral link built for this share target.
        assertTrue(toFacebook.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://referral.example/a/u/a/6"));

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Installing the package lets the second row find it. The row then starts an intent that
        // wraps the share intent in EXTRA_INTENT, and that inner intent targets the installed
        // package.
        shadowOf(home.getPackageManager()).installPackage(whatsApp);
        dialog.findViewById(R.id.lin_whatsapp).performClick();
        Intent toWhatsApp = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", toWhatsApp.getPackage());
        // The two links differ in their path, so each target's link is built separately.
        assertTrue(toWhatsApp.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://referral.example/a/u/a/a/3"));
    }

    private void pickResume() throws IOException {
        // The default content is 31 bytes long, which is the size the upload test expects the
        // server to store.
        pickResume("%PDF-1.4 Asha Verma, accountant");
    }

    /** Puts a resume and a text file on the storage, and picks the resume, the one file the picker lists. */
    private void pickResume(String content) throws IOException {
        openProfile();
        File storage = Environment.getExternalStorageDirectory();
        // mkdirs makes sure the storage directory exists before the two files are written into it.
        storage.mkdirs();
        Files.write(new File(storage, "cv.pdf").toPath(), content.getBytes());
        Files.write(new File(storage, "notes.txt").toPath(), "not a resume".getBytes());
        click(R.id.btn_resume_upload);
        // The upload button starts the picker for a result. Its intent is passed to the picker
        // activity, so the picker runs with the same options.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        NormalFilePickActivity picker = Robolectric.buildActivity(NormalFilePickActivity.class, pick).setup().get();
        ListView files = picker.findViewById(android.R.id.list);
        // Only cv.pdf is listed, so the picker leaves out the text file.
        assertEquals(1, files.getAdapter().getCount());
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        picker.findViewById(android.R.id.button1).performClick();
        // Hands the picker's result intent back to home as the result of the pick request, as if
        // the picker had returned.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The button then shows the picked name with a removal mark, and the upload action becomes
        // visible.
        assertEquals("cv.pdf  X", text(R.id.btn_resume_upload));
        assertEquals(View.VISIBLE, home.fabAction.getVisibility());
    }

    @Test
    public void aPickedResumeIsUploadedAndTheServerStoresIt() throws IOException {
        pickResume();
        home.fabAction.performClick();
        Waits.until(() -> text(R.id.tv_upload_resume).equals("YOUR RESUME HAS BEEN UPLOADED SUCCESSFULLY!"));
        assertEquals(View.GONE, home.fabAction.getVisibility());
        assertTrue(AppUtils.getBoolean(home, "resume_uploaded"));
        // Asks the StubServer what it stored. Escaped slashes in the JSON are turned back into
        // plain ones before matching.
        String stored = StubCalls.call("resume/uploads", null).replace("\\/", "/");
        // A size of 31 matches the byte length of the default content.
        assertTrue(stored.contains("{\"path\":\"resume-uploads/android/cv.pdf\",\"size\":31}"));
    }

    @Test
    public void aFailedUploadShowsItsMessage() throws IOException {
        pickResume();
        // Stopping the server after the pick makes the upload request itself fail.
        StubServer.stop();
        home.fabAction.performClick();
        Waits.until(() -> text(R.id.tv_upload_resume).equals("UNABLE TO UPLOAD RESUME! PLEASE TRY AGAIN."));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error occurred "));
    }

    @Test
    public void anUploadTheServerRefusesShowsItsMessageAndClosesTheWait() throws IOException {
        // The server answers an empty file with HTTP 400. The wait dialog must then be closed, and
        // the toast must show the status.
        pickResume("");
        home.fabAction.performClick();
        Waits.until(() -> text(R.id.tv_upload_resume).equals("UNABLE TO UPLOAD RESUME! PLEASE TRY AGAIN."));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Error occurred HTTP 400", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUploadThatEndsAfterTheProfileIsLeftStillReports() throws IOException {
        pickResume();
        TextView status = home.findViewById(R.id.tv_upload_resume);
        StubServer.stop();
        home.fabAction.performClick();
        // Destroying the screen while the upload runs checks that the result still reaches the
        // status view taken from the screen beforehand.
        homeScreen.pause().stop().destroy();
        Waits.until(() -> status.getText().toString().equals("UNABLE TO UPLOAD RESUME! PLEASE TRY AGAIN."));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error occurred "));

        StubServer.start();
        // Second round: a fresh home screen, a running server and the same early destroy must
        // still record resume_uploaded.
        pickResume();
        home.fabAction.performClick();
        homeScreen.pause().stop().destroy();
        Waits.until(() -> AppUtils.getBoolean(home, "resume_uploaded"));
    }

    @Test
    public void profileFeedbackRefusesAnEmptyTextSendsTheTextAndReturnsToTheProfile() {
        openProfile();
        click(R.id.tv_profile_feedback);
        // A star rating is picked first, so the only thing refused is the empty text.
        click(R.id.mBtn_1_4_star);
        click(R.id.mBtnSend);
        assertEquals("Please type your feedback", ShadowToast.getTextOfLatestToast());
        ((EditText) home.findViewById(R.id.mEditFeedback)).setText("Please add more jobs in Mysuru");
        click(R.id.mBtnSend);
        // Sending the feedback swaps ProfileFragment back into the home container.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fl_home) instanceof ProfileFragment);
        assertTrue(home.findViewById(R.id.tv_profile_feedback).isShown());
        // The server records the text, which is read back through StubCalls.
        Waits.until(() -> StubCalls.call("feedback/received?uid=1001", null).contains("Please add more jobs in Mysuru"));
    }
}
