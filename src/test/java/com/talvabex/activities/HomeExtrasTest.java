/*
 * Drives content pages, feedback, chat, skill videos and the stats service against a local stub
 * server, with Robolectric building each screen. Each test starts the server and saves user id
 * "1001" before any screen is built, and the server is stopped again after the test. The helpers
 * build a screen from an intent's extras, read TextViews by id and read the HTML last loaded into
 * the web view. Network replies arrive asynchronously, so each test polls with Waits.until before
 * asserting on views, toasts, started intents or the state the server recorded.
 */
package com.talvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.RequestQueue;
import com.skillMap.onlineJobs.R;
import com.talvabex.StubCalls;
import com.talvabex.Waits;
import com.talvabex.base.BaseActivity;
import com.talvabex.services.ServiceClassSendDataInBackgroundForStats;
import com.talvabex.storage.SkillContentStore;
import com.talvabex.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

/** Content pages, app feedback, the chat, the skill videos and the stats service, signed in as user 1001 of the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HomeExtrasTest {
    /**
     * Runs before every test, so each test gets a server that it started itself.
     */
    @Before
    public void signIn() {
        StubServer.start();
        AppUtils.saveUserId(RuntimeEnvironment.getApplication(), "1001");
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** The screen, started with the extras of the intent. */
    private static <T extends Activity> T open(Class<T> screen, Intent extras) {
        // setClass changes the caller's intent and returns it, so an intent passed twice keeps the
        // same target. setup() takes the screen through creation to resumed, so views and requests
        // started on create exist when this returns.
        return Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static String text(Activity screen, int id) {
        // Searching from the decor view finds views anywhere in the window, including the title
        // bar.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        // Throws a ClassCastException if the id names a view that is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static ListView messages(ChatActivity chat) {
        return chat.findViewById(R.id.lv_chat_messages);
    }

    private static String shownHtml(SkillMapWebContent screen) {
        // Until the web view has loaded data the shadow returns null, and the empty string then
        // lets a Waits.until predicate keep polling instead of throwing.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
        return page == null ? "" : page.data;
    }

    @Test
    public void contentListsTheCategoryAndARowShowsItsPageFromTheServerThenFromTheStore() {
        Context context = RuntimeEnvironment.getApplication();
        ContentList list = open(ContentList.class, new Intent().putExtra("intent_sub_skill_category_id", 1));
        ListView rows = list.findViewById(R.id.mLstContent);
        // The list fills only when the server answers for category 1, so the test waits for both
        // rows.
        Waits.until(() -> rows.getAdapter().getCount() == 2);
        assertEquals("Java: collections", text(rows.getAdapter().getView(1, null, rows), R.id.txtContentTitle));

        // Row id 12 passed with the click is the key under which the page is later read from
        // SkillContentStore.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 12);
        // Robolectric only records the started intent, so the test builds the content screen from
        // it itself.
        Intent page = shadowOf(list).getNextStartedActivity();
        SkillMapWebContent screen = open(SkillMapWebContent.class, page);
        assertEquals("Java: collections", text(screen, R.id.titleBar));
        Waits.until(() -> shownHtml(screen).contains("<h2>Collections</h2>"));
        // Once shown, the page's HTML is stored under its content id "12".
        assertTrue(new SkillContentStore(context).getContent("12").contains("<h2>Collections</h2>"));

        // With the server gone, the page opens again from the store.
        StubServer.stop();
        assertTrue(shownHtml(open(SkillMapWebContent.class, page)).contains("<h2>Collections</h2>"));
    }

    @Test
    public void aCategoryWithoutPagesShowsAnEmptyList() {
        boolean[] answered = {false};
        // An empty list looks the same before and after the reply, so the test waits for the
        // queue's finish event rather than a row count. The listener is added before the screen is
        // built so the event cannot be missed.
        BaseActivity.getRequestQueue(RuntimeEnvironment.getApplication()).addRequestEventListener((request, event) -> {
            // A one-element array is used because the lambda can only capture effectively final
            // locals.
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) answered[0] = true;
        });
        ContentList list = open(ContentList.class, new Intent().putExtra("intent_sub_skill_category_id", 9));
        Waits.until(() -> answered[0]);
        assertEquals(0, ((ListView) list.findViewById(R.id.mLstContent)).getCount());
    }

    @Test
    public void contentFromANotificationReportsItAndBackReturnsToTheNotifications() {
        // The HTML travels inside the intent, and the page must show exactly that text.
        Intent notification = new Intent().putExtra("intent_sub_skill_content_id", 11)
                .putExtra("intent_sub_skill_content", "<p>Sent with the notification</p>")
                .putExtra("intent_action_to_open_screen", Boolean.TRUE)
                .putExtra("notificationId", 501);
        SkillMapWebContent screen = open(SkillMapWebContent.class, notification);
        assertEquals("<p>Sent with the notification</p>", shownHtml(screen));
        // No item of a fresh server's feed is opened until this one is reported.
        Waits.until(() -> StubCalls.call("feed", "uid=1001").contains("\"opened\":true"));

        // Back from a notification starts HomeActivity with the screen name extra instead of only
        // finishing.
        screen.findViewById(R.id.backBtn).performClick();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("notification_screen", home.getStringExtra("intent_screen_name_to_open_from_main"));
    }

    @Test
    public void feedbackOfFiveStarsOpensTheShareScreenOfOneToFourAsksForATextAndSendsIt() {
        // Two separate screens are built because each path starts from an untouched feedback
        // screen.
        FeedbackScreen five = Robolectric.buildActivity(FeedbackScreen.class).setup().get();
        five.findViewById(R.id.mBtn_5_star).performClick();
        assertEquals(FeedbackShareScreen.class.getName(), shadowOf(five).getNextStartedActivity().getComponent().getClassName());

        FeedbackScreen screen = Robolectric.buildActivity(FeedbackScreen.class).setup().get();
        screen.findViewById(R.id.mBtn_1_4_star).performClick();
        assertEquals(screen.getString(R.string.msg_if_one_to_four_star), text(screen, R.id.mTxtScreenMessage));
        ((EditText) screen.findViewById(R.id.mEditFeedback)).setText("The job alerts come too late");
        screen.findViewById(R.id.mBtnSend).performClick();
        // The screen finishes right after Send, while the text reaches the server asynchronously
        // and is only polled for afterwards.
        assertTrue(screen.isFinishing());
        Waits.until(() -> StubCalls.call("feedback/received?uid=1001", null).contains("The job alerts come too late"));
    }

    @Test
    public void chatShowsTheJobsThreadAndSendsWhatTheUserTypes() {
        ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("job_data_id", 1004));
        // The thread for job 1004 starts with one message from the server.
        Waits.until(() -> messages(chat).getCount() == 1);
        assertEquals("Accounts Assistant", text(chat, R.id.tv_chat_subject));
        assertTrue(messages(chat).getItemAtPosition(0).toString().startsWith("Ledgerwise Advisors: You are asking about Accounts Assistant"));

        ((EditText) chat.findViewById(R.id.et_chat_message)).setText("Is Tally needed for this job?");
        chat.findViewById(R.id.btn_chat_send).performClick();
        Waits.until(() -> messages(chat).getCount() == 2);
        // A sent message is listed as the sender's name, a colon and the typed text.
        assertEquals("Asha: Is Tally needed for this job?", messages(chat).getItemAtPosition(1));
        // The input field is cleared after sending.
        assertEquals("", text(chat, R.id.et_chat_message));

        // The server kept the thread: opened again, it shows both messages.
        ChatActivity again = open(ChatActivity.class, new Intent().putExtra("job_data_id", 1004));
        Waits.until(() -> messages(again).getCount() == 2);
    }

    @Test
    public void aChatForAnUnknownJobFails() {
        // Job id 999 has no thread, so a chat_error toast is expected and the list stays empty.
        ChatActivity unknown = open(ChatActivity.class, new Intent().putExtra("job_data_id", 999));
        Waits.until(() -> unknown.getString(R.string.chat_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, messages(unknown).getCount());
    }

    @Test
    public void videosShowTheTitleAndPlayTheVideoTheServerGivesAndSayWhenThereIsNone() {
        SkillVideos screen = open(SkillVideos.class, new Intent().putExtra("intent_video_id", "v21"));
        Waits.until(() -> text(screen, R.id.tv_skill_video_title).equals("Speak about yourself in an interview"));
        VideoView player = screen.findViewById(R.id.vv_skill_video);
        // The player gets exactly the video URI that the server returned for id "v21".
        assertEquals("https://videos.example/about-yourself.mp4", shadowOf(player).getVideoURIString());

        SkillVideos missing = open(SkillVideos.class, new Intent().putExtra("intent_video_id", "v99"));
        // For an unknown id the title field shows the video_not_found string.
        Waits.until(() -> text(missing, R.id.tv_skill_video_title).equals(missing.getString(R.string.video_not_found)));
    }

    @Test
    public void choosingHindiFetchesAndStoresTheUsersDataConfiguration() throws JSONException {
        Context context = RuntimeEnvironment.getApplication();
        // The user is marked as logged in before the language screen is built.
        AppUtils.setLoginComplete(context, true);
        ChangeLanguage language = Robolectric.buildActivity(ChangeLanguage.class).setup().get();
        language.findViewById(R.id.rb_hindi).performClick();
        language.findViewById(R.id.language_btn_continue).performClick();
        // Continue only records a service start, so the test takes that intent and runs the
        // service by hand, first create and then a start command with flags 0 and start id 1.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceClassSendDataInBackgroundForStats service = Robolectric
                .buildService(ServiceClassSendDataInBackgroundForStats.class, started).create().startCommand(0, 1).get();
        // User data stays empty until the service has stored the server's reply.
        Waits.until(() -> !AppUtils.getUserData(context).isEmpty());

        // The stored JSON has a payload object keyed by ids, each holding an array of places. Here
        // it has two keys, "16" with at least two places and "21".
        JSONObject places = new JSONObject(AppUtils.getUserData(context)).getJSONObject("payload");
        assertEquals(2, places.length());
        assertEquals("Bengaluru", places.getJSONArray("16").getJSONObject(0).getString("name"));
        assertEquals("303", places.getJSONArray("16").getJSONObject(1).getString("id"));
        assertEquals("Mumbai", places.getJSONArray("21").getJSONObject(0).getString("name"));
        // The service stops itself once the data is stored.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
