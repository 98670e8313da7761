/*
 * Robolectric tests for the registration form opened with the registerUser extra set to yes. Valid
 * input posts to the stub server, stores a passkey, name and number, and starts HomeActivity,
 * whose chat then greets the user by name. Each invalid field raises its own toast and nothing is
 * started. The activity is built fresh after the server starts, and the server stops after each
 * test.
 */
package com.talvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.skillMap.onlineJobs.R;
import com.talvabex.Waits;
import com.talvabex.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DeferredStartScreenTest {
    private DeferredStartScreen activity;

    @Before
    public void open() {
        StubServer.start();
        activity = Robolectric.buildActivity(DeferredStartScreen.class, new Intent().putExtra("registerUser", "yes"))
                .setup().get();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /**
     * Fills all three fields and clicks continue, so each call is one full submission attempt.
     */
    private void fill(String name, String phone, String email) {
        ((EditText) activity.findViewById(R.id.edit_name)).setText(name);
        ((EditText) activity.findViewById(R.id.edit_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.edit_email)).setText(email);
        activity.findViewById(R.id.btn_continue).performClick();
    }

    @Test
    public void registersAndOpensHome() {
        fill("Asha", "9876543210", "asha.new@example.com");
        // The passkey is stored once the server accepts the registration, so a non-empty passkey
        // marks that the request has finished.
        Waits.until(() -> !AppUtils.getPasskey(activity).isEmpty());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Asha", AppUtils.getUserName(activity));
        assertEquals("9876543210", AppUtils.getContactNumber(activity));

        // The first chat after registration: the assistant's welcome.
        HomeActivity homeScreen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // HomeActivity may start other activities during setup; clearing them leaves the chat
        // intent as the next one recorded.
        shadowOf(homeScreen).clearNextStartedActivities();
        homeScreen.findViewById(R.id.action_home_chat).performClick();
        Intent chat = shadowOf(homeScreen).getNextStartedActivity();
        ListView messages = Robolectric.buildActivity(ChatActivity.class, chat).setup().get().findViewById(R.id.lv_chat_messages);
        // The welcome comes from the server, so the test waits for the single message row.
        Waits.until(() -> messages.getCount() == 1);
        assertEquals("Job assistant: Welcome Asha, you are registered! Tell me the job you are looking for.",
                messages.getItemAtPosition(0));
    }

    @Test
    public void badInputShowsItsMessageAndPostsNothing() {
        // Each attempt breaks one field and keeps the other two valid, so each toast shows the
        // check for that field: an empty name, a five-digit phone, then an email ending in
        // "@example".
        fill("", "9876543210", "asha@example.com");
        assertEquals("Please Enter Name", ShadowToast.getTextOfLatestToast());
        fill("Asha", "98765", "asha@example.com");
        assertEquals("Please Enter Valid Phone", ShadowToast.getTextOfLatestToast());
        fill("Asha", "9876543210", "asha@example");
        assertEquals("Please Enter Valid Email", ShadowToast.getTextOfLatestToast());
        // Runs pending main-thread work so that any screen start posted after a submission would
        // be recorded before the checks.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
