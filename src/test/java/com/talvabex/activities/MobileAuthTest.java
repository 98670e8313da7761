/*
 * Tests phone number verification against the stub server, which puts each code it sends into an
 * inbox for that number. Before each test the number is entered, the code is sent and the code
 * page becomes visible. Tests then read the code from the inbox as the user would and type it in.
 * A right code finishes the screen with RESULT_OK and the number in the result, while a wrong or
 * empty code keeps it open with a toast.
 */
package com.talvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.skillMap.onlineJobs.R;
import com.talvabex.Waits;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MobileAuthTest {
    /**
     * Rebuilt with a code already sent before every test.
     */
    private MobileAuth activity;

    @Before
    public void sendCode() {
        StubServer.start();
        activity = Robolectric.buildActivity(MobileAuth.class).setup().get();
        ((EditText) activity.findViewById(R.id.mobile_auth_enter_mobile)).setText("9876543210");
        activity.findViewById(R.id.mobile_auth_button_phone).performClick();
        // The code page becomes visible only after the server has answered the send request.
        Waits.until(() -> activity.findViewById(R.id.mobileauth_otp_page).getVisibility() == View.VISIBLE);
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** Reads the code from the phone's inbox on the stub server, as the user would. */
    private static String codeOnThePhone() throws Exception {
        try (InputStream in = new URL(StubServer.baseUrl() + "sms/inbox?number=9876543210").openStream()) {
            JSONArray inbox = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // Takes the first six-digit run of the newest message, so after a resend it returns
            // the new code.
            Matcher code = Pattern.compile("\\d{6}").matcher(inbox.getString(inbox.length() - 1));
            assertTrue(code.find());
            return code.group();
        }
    }

    private void typeCodeAndVerify(String code) {
        ((EditText) activity.findViewById(R.id.et_main_otp_field)).setText(code);
        activity.findViewById(R.id.mobile_auth_button_otp).performClick();
    }

    @Test
    public void theRightCodeReturnsTheNumber() throws Exception {
        typeCodeAndVerify(codeOnThePhone());
        // The verify button stays enabled after a right code.
        assertTrue(activity.findViewById(R.id.mobile_auth_button_otp).isEnabled());
        Waits.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("9876543210", shadowOf(activity).getResultIntent().getStringExtra("user_mobile"));
    }

    @Test
    public void resendPostsTheAppsOwnCodeThroughTheSmsUrl() throws Exception {
        String verificationCode = codeOnThePhone();
        // The main looper clock moves 46 seconds ahead before Resend is tapped, so timers posted
        // when the code was sent have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
        activity.findViewById(R.id.mobile_auth_resend_text).performClick();
        // Polls until the newest code differs from the first. The lambda cannot throw checked
        // exceptions, so failures are rethrown as AssertionError.
        Waits.until(() -> {
            try {
                return !codeOnThePhone().equals(verificationCode);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        typeCodeAndVerify(codeOnThePhone());
        // Here the screen must already be finishing right after the tap, with no wait.
        assertTrue(activity.isFinishing());
        assertEquals("9876543210", shadowOf(activity).getResultIntent().getStringExtra("user_mobile"));
    }

    @Test
    public void aWrongCodeShowsItsMessage() throws Exception {
        String code = codeOnThePhone();
        // Chooses a code that cannot equal the real one.
        typeCodeAndVerify(code.equals("000000") ? "111111" : "000000");
        Waits.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.incorrect_otp), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEmptyCodeShowsItsMessage() {
        typeCodeAndVerify("");
        // An empty code disables the verify button and shows the enter_otp toast without any
        // server call.
        assertFalse(activity.findViewById(R.id.mobile_auth_button_otp).isEnabled());
        assertEquals(activity.getString(R.string.enter_otp), ShadowToast.getTextOfLatestToast());
    }
}
