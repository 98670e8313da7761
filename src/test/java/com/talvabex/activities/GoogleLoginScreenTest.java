/*
 * Robolectric tests for the onboarding and Google sign-in screen. The signIn helper pages through
 * the three onboarding pages, grants the three runtime permissions, taps sign-in and feeds the
 * result of the Play services sign-in hub back to the screen. Whether sign-in succeeds depends on
 * whether a Google account was added to the shadow AccountManager. After a success the screen
 * records the login and asks for a mobile number through MobileAuth. It then opens HomeActivity
 * with the saved job ids, or DeferredStartScreen with the test id from the install referrer.
 * ReferrerCatcher.referrerType is static and outlives a test, so it is reset after each one.
 */
package com.talvabex.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.skillMap.onlineJobs.R;
import com.talvabex.Waits;
import com.talvabex.constants.AppConstants;
import com.talvabex.receivers.ReferrerCatcher;
import com.talvabex.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoogleLoginScreenTest {
    /**
     * Order matters, because the array is compared with the permissions the screen requested.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE};

    @After
    public void forgetReferrer() {
        ReferrerCatcher.referrerType = AppConstants.REFERRER_NONE;
    }

    /** Goes through the three pages and the permissions step, then taps sign-in and answers it. */
    private static GoogleLoginScreen signIn(Intent start) {
        GoogleLoginScreen activity = Robolectric.buildActivity(GoogleLoginScreen.class, start).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_onBoard);
        assertEquals(3, pager.getAdapter().getCount());
        // Two forward taps move from page 0 to page 2, the last one, where the permissions button
        // appears.
        activity.findViewById(R.id.btn_login_forward).performClick();
        activity.findViewById(R.id.btn_login_forward).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_login_permissions).getVisibility());

        activity.findViewById(R.id.btn_login_permissions).performClick();
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Granting in the shadow application makes later permission checks pass. The callback is
        // then invoked by hand with request code 7 and three grants, as the system would after its
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(7, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_in_button).getVisibility());

        activity.findViewById(R.id.sign_in_button).performClick();
        // The sign-in intent comes from Play services. Running SignInHubActivity on it yields a
        // result code and intent that are handed back unchanged, as if the user had finished in
        // the hub.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, request).create().get();
        shadowOf(activity).receiveResult(request, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        return activity;
    }

    /**
     * Tests that expect success add this account first; the failure test leaves it out.
     */
    private static void addGoogleAccount() {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("asha@example.com", "com.google"));
    }

    @Test
    public void signInSavesTheAccountOffersMobileAuthAndOpensHomeWithTheSavedJobs() {
        addGoogleAccount();
        // One saved job id, which must reach HomeActivity as the intent_jobs_ids extra.
        AppUtils.setSavedJobIds(RuntimeEnvironment.getApplication(), "1001");
        GoogleLoginScreen activity = signIn(new Intent());
        Waits.until(() -> AppUtils.isLoggedIn(activity));
        assertEquals("asha@example.com", AppUtils.getEmail(activity));
        assertTrue(!AppUtils.getUserId(activity).isEmpty());

        // MobileAuth is started for a result after login; the number it returns is stored as the
        // contact number before home opens.
        Intent mobile = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MobileAuth.class.getName(), mobile.getComponent().getClassName());
        shadowOf(activity).receiveResult(mobile, Activity.RESULT_OK, new Intent().putExtra("user_mobile", "9876543210"));
        assertEquals("9876543210", AppUtils.getContactNumber(activity));

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("1001", home.getStringExtra("intent_jobs_ids"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anInstallReferrerRoutesToTheTestItNames() {
        addGoogleAccount();
        // The referrer arrives as an install-referrer broadcast whose value is URL-encoded. The
        // catcher sets the static type to the test route and later yields test id 42.
        new ReferrerCatcher().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(ReferrerCatcher.ACTION_INSTALL_REFERRER).putExtra("referrer", "testId%3D42"));
        assertEquals(AppConstants.REFERRER_TEST, ReferrerCatcher.referrerType);

        // intent_is_from_deferred together with the test referrer sends the user to
        // DeferredStartScreen instead of home.
        GoogleLoginScreen activity = signIn(new Intent().putExtra("intent_is_from_deferred", true));
        Waits.until(() -> AppUtils.isLoggedIn(activity));
        Intent mobile = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled MobileAuth result does not stop the flow.
        shadowOf(activity).receiveResult(mobile, Activity.RESULT_CANCELED, null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeferredStartScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("42", next.getStringExtra("intent_test_id"));
        // Routing consumes the referrer: the type is back to REFERRER_NONE, so a later sign-in is
        // not routed again.
        assertEquals(AppConstants.REFERRER_NONE, ReferrerCatcher.referrerType);
    }

    @Test
    public void withoutAGoogleAccountSignInFailsWithItsMessage() {
        // No account is added, so the hub's result is a failure.
        GoogleLoginScreen activity = signIn(new Intent());
        assertEquals("Google sign-in failed.", ShadowToast.getTextOfLatestToast());
        assertTrue(!AppUtils.isLoggedIn(activity));
    }
}
