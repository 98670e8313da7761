package com.talvabex.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.skillMap.onlineJobs.R;
import com.talvabex.Waits;
import com.talvabex.activities.HomeActivity;
import com.talvabex.activities.MessageScreenAfterAndBeforeTest;
import com.talvabex.activities.SkillMapWebContent;
import com.talvabex.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest {
    @Before
    public void signIn() {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        AppUtils.setLoginComplete(context, true);
        AppUtils.markRegistered(context);
        AppUtils.saveUserId(context, "1001");
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** HomeActivity opened on the screen a notification names, on the page it gives. */
    private static HomeActivity openHome(String screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("intent_action_to_open_screen", Boolean.TRUE)
                .putExtra("intent_screen_name_to_open_from_main", screen);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void click(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    @Test
    public void listsTheUsersFeedAndOpensEachKindOfItem() {
        HomeActivity home = openHome("notification_screen");
        ListView feed = home.findViewById(R.id.lv_feed);
        Waits.until(() -> feed.getAdapter().getCount() > 0);

        assertEquals(4, feed.getAdapter().getCount());
        assertEquals("Java: classes and objects", text(row(feed, 0), R.id.tv_feed_title));
        assertEquals("Spoken English", text(row(feed, 1), R.id.tv_feed_title));
        assertEquals("Accounts Assistant, Ledgerwise Advisors", text(row(feed, 2), R.id.tv_feed_title));
        assertEquals("Walk-in drive on Saturday", text(row(feed, 3), R.id.tv_feed_title));
        assertEquals("This job matches your skills.", text(row(feed, 2), R.id.tv_feed_message));
        assertEquals(View.VISIBLE, row(feed, 1).findViewById(R.id.tv_feed_new).getVisibility());

        click(feed, 0);
        Intent content = shadowOf(home).getNextStartedActivity();
        assertEquals(SkillMapWebContent.class.getName(), content.getComponent().getClassName());
        assertEquals(11, content.getIntExtra("intent_sub_skill_content_id", 0));
        assertEquals(501, content.getIntExtra("notificationId", 0));

        click(feed, 1);
        Intent test = shadowOf(home).getNextStartedActivity();
        assertEquals(MessageScreenAfterAndBeforeTest.class.getName(), test.getComponent().getClassName());
        assertEquals(1, test.getIntExtra("intent_test_id", 0));

        // The opened test is a read notification on the server too: the reloaded feed says so.
        FeedTestFragment pages = (FeedTestFragment) home.getSupportFragmentManager().findFragmentById(R.id.fl_home);
        pages.refreshCurrentFragment();
        Waits.until(() -> feed.getAdapter().getCount() == 4 && !text(row(feed, 0), R.id.tv_feed_title).isEmpty()
                && row(feed, 1).findViewById(R.id.tv_feed_new).getVisibility() == View.GONE);

        click(feed, 2);
        shadowOf(home.getMainLooper()).idle();
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.fl_home);
        assertTrue(shown instanceof JobDetailFragment);
        assertEquals("1004", shown.getArguments().getString("Id"));
    }

    @Test
    public void opensOnThePageItsArgumentsGiveAndReloadsThatPage() {
        HomeActivity home = openHome("my_skill");
        FeedTestFragment pages = (FeedTestFragment) home.getSupportFragmentManager().findFragmentById(R.id.fl_home);
        ViewPager pager = home.findViewById(R.id.vp_feed_test);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(pages.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SkillInfoFragment && f.isResumed()));

        pager.setCurrentItem(0);
        shadowOf(home.getMainLooper()).idle();
        ListView feed = home.findViewById(R.id.lv_feed);
        Waits.until(() -> feed.getAdapter().getCount() == 4);

        // Reloaded for another user, the page shows only the items sent to everyone.
        AppUtils.saveUserId(home, "1003");
        pages.refreshCurrentFragment();
        Waits.until(() -> feed.getAdapter().getCount() == 2);
        assertEquals("Java: classes and objects", text(row(feed, 0), R.id.tv_feed_title));
    }
}
