/*
 * Runs an onboarding pager that leads to Google sign-in, turns the Google ID token into a Firebase
 * credential, and then may route through mobile verification before moving on. A button tap calls
 * startSignIn; its result comes back through onActivityResult to handleSignInResult and then
 * firebaseAuthWithGoogle. On Firebase success, checkMobileVerification either continues directly
 * or launches MobileAuth, whose result re-enters onActivityResult. Both paths end in
 * continueAfterReferrer, which uses either the static ReferrerCatcher state or LoginHelper.
 * googleApiClient must be built in onCreate before sign-in starts, and the permissionsGranted flag
 * is shared between the permission callback and the page listener.
 */
package com.talvabex.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import at.markushi.ui.CircleButton;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.skillMap.onlineJobs.R;
import com.talvabex.adapters.OnBoardAdapter;
import com.talvabex.base.BaseActivity;
import com.talvabex.constants.AppConstants;
import com.talvabex.receivers.ReferrerCatcher;
import com.talvabex.util.AppUtils;
import com.talvabex.util.LoginHelper;

import com.android.volley.VolleyError;

import org.apache.commons.lang3.StringUtils;

import me.relex.circleindicator.CircleIndicator;

/**
 * Implements OnConnectionFailedListener because onCreate passes this activity to enableAutoManage
 * as the failure listener. Implements OnClickListener because every button and the skip text route
 * their taps to the one onClick switch.
 */
public class GoogleLoginScreen extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {
    private SignInButton signInButton;
    private LoginHelper loginHelper;
    private FirebaseAuth auth;
    private Button permissionsButton;
    private ViewPager onBoardPager;
    private CircleButton forwardButton;
    private CircleButton backButton;
    private ProgressDialog progressDialog;

    private GoogleApiClient googleApiClient;
    /**
     * The two request codes must differ, since onActivityResult tells sign-in results from
     * MobileAuth results only by this value.
     */
    private int signInRequestCode = 101;
    private int mobileAuthRequestCode = 102;

    /**
     * Set only by onPermissionResult. Page 2 reads it when hasPermissions() is false, so a grant
     * made during this session still shows the sign-in button on a later visit to that page.
     */
    private boolean permissionsGranted = false;

    /**
     * The dialog is created lazily by showProgressDialog, so the null check lets onPause call this
     * before any sign-in has happened.
     */
    private void hideProgressDialog() {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Picks the next screen from the static referrer state. Without a referrer, a user who is not
     * logged in goes to DeferredStartScreen; otherwise the user goes to HomeActivity.
     */
    private void openNextScreen() {
        Intent intent;

        if (ReferrerCatcher.referrerType == AppConstants.REFERRER_SKILL) {
            intent = new Intent(this, DeferredStartScreen.class);
            // The skill ID is attached only when non-empty; DeferredStartScreen is opened either
            // way.
            if (!ReferrerCatcher.skillId.isEmpty()) {
                intent.putExtra("skillId", ReferrerCatcher.skillId);
            }
        } else if (ReferrerCatcher.referrerType == AppConstants.REFERRER_CONTENT) {
            intent = new Intent(this, DeferredStartScreen.class);
            // originalUrl takes precedence over contentId. If both are set, only originalUrl is
            // sent.
            if (!TextUtils.isEmpty(ReferrerCatcher.originalUrl)) {
                intent.putExtra("originalUrl", ReferrerCatcher.originalUrl);
            } else if (!TextUtils.isEmpty(ReferrerCatcher.contentId)) {
                intent.putExtra("intent_content_id", ReferrerCatcher.contentId);
            }
        } else if (ReferrerCatcher.referrerType == AppConstants.REFERRER_VIDEO) {
            intent = new Intent(this, DeferredStartScreen.class);
            if ((ReferrerCatcher.videoId != null) && !ReferrerCatcher.videoId.isEmpty()) {
                intent.putExtra("intent_video_id", ReferrerCatcher.videoId);
            }
        } else if (ReferrerCatcher.referrerType == AppConstants.REFERRER_TEST) {
            intent = new Intent(this, DeferredStartScreen.class);
            // testId wins over campaignId in the same way, and neither extra is added when both
            // are empty.
            if (!TextUtils.isEmpty(ReferrerCatcher.testId)) {
                intent.putExtra("intent_test_id", ReferrerCatcher.testId);
            } else if (!TextUtils.isEmpty(ReferrerCatcher.campaignId)) {
                intent.putExtra("intent_campaign_id", ReferrerCatcher.campaignId);
            }
        } else {
            if (!AppUtils.isLoggedIn(this)) {
                intent = new Intent(this, DeferredStartScreen.class);
                intent.putExtra("intent_job_detail_open", Boolean.TRUE);
            } else {
                String jobIds = AppUtils.getSavedJobIds(getApplicationContext());
                intent = new Intent(this, HomeActivity.class);
                if (!StringUtils.isEmpty(jobIds)) {
                    intent.putExtra("intent_jobs_ids", jobIds);
                    // Clearing the stored IDs after handing them to HomeActivity means they are
                    // delivered once; a later login would not resend them.
                    AppUtils.setSavedJobIds(getApplicationContext(), StringUtils.EMPTY);
                }
            }
        }

        // Resets the shared referrer state so it is consumed once. Without this, a later call
        // would route by the same referrer again.
        ReferrerCatcher.referrerType = AppConstants.REFERRER_NONE;
        startActivity(intent);
        // Finishing removes the login screen, so Back from the next screen does not return here.
        finish();
    }

    private void initViews() {
        permissionsButton = (Button) findViewById(R.id.btn_login_permissions);
        signInButton = (SignInButton) findViewById(R.id.sign_in_button);
        // Starts hidden; only page 2 or a granted permission result makes it visible.
        signInButton.setVisibility(View.INVISIBLE);
        forwardButton = (CircleButton) findViewById(R.id.btn_login_forward);
        backButton = (CircleButton) findViewById(R.id.btn_login_back);

        forwardButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        signInButton.setOnClickListener(this);
        permissionsButton.setOnClickListener(this);

        final TextView skipText = (TextView) findViewById(R.id.tv_login_skip);
        skipText.setOnClickListener(this);

        onBoardPager = (ViewPager) findViewById(R.id.vp_onBoard);
        OnBoardAdapter onBoardAdapter = new OnBoardAdapter(this);
        onBoardPager.setAdapter(onBoardAdapter);

        CircleIndicator circleIndicator = (CircleIndicator) findViewById(R.id.ci_login_indicator);
        circleIndicator.setViewPager(onBoardPager);
        onBoardPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        backButton.setVisibility(View.INVISIBLE);
                        signInButton.setVisibility(View.INVISIBLE);
                        permissionsButton.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        backButton.setVisibility(View.VISIBLE);
                        forwardButton.setVisibility(View.VISIBLE);
                        signInButton.setVisibility(View.INVISIBLE);
                        permissionsButton.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        // Example: on page 2 with permissions already held, the sign-in button
                        // shows and the break falls through so skip text stays visible. With none
                        // held and none granted, the permissions button shows instead, and the
                        // early return leaves skip text hidden.
                        if (hasPermissions()) {
                            signInButton.setVisibility(View.VISIBLE);
                            forwardButton.setVisibility(View.GONE);
                            backButton.setVisibility(View.VISIBLE);
                        } else {
                            if (!permissionsGranted) {
                                permissionsButton.setVisibility(View.VISIBLE);
                                forwardButton.setVisibility(View.GONE);
                                backButton.setVisibility(View.VISIBLE);
                            } else {
                                permissionsButton.setVisibility(View.GONE);
                                forwardButton.setVisibility(View.GONE);
                                backButton.setVisibility(View.VISIBLE);
                                signInButton.setVisibility(View.VISIBLE);
                            }
                            skipText.setVisibility(View.INVISIBLE);
                            return;
                        }
                        break;
                    default:
                        // Any position other than 0–2 leaves every view unchanged, including the
                        // skip text.
                        return;
                }

                // Reached for pages 0 and 1, and for page 2 only when hasPermissions() is true.
                skipText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void showProgressDialog() {
        // A new dialog is made only when none is showing, so repeated calls do not stack dialogs.
        // Being cancelable lets the user dismiss it while Firebase is still working.
        if ((progressDialog == null) || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    private void startSignIn() {
        // Uses the client built in onCreate. The result returns to onActivityResult with code 101.
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), signInRequestCode);
    }

    private void continueAfterReferrer() {
        // A launch carrying intent_is_from_deferred=true routes by the referrer state here; any
        // other launch hands navigation to LoginHelper.
        if (getIntent().hasExtra("intent_is_from_deferred") && getIntent().getBooleanExtra("intent_is_from_deferred", false)) {
            openNextScreen();
        } else {
            loginHelper.openNextScreen(this);
        }
    }

    private void checkMobileVerification() {
        // Only a status of "1" sends the user to MobileAuth and waits for its result; any other
        // value continues at once.
        if (!AppUtils.getMobileVerifyStatus(this).equalsIgnoreCase("1")) {
            continueAfterReferrer();
        } else {
            Intent intent = new Intent(this, MobileAuth.class);
            startActivityForResult(intent, mobileAuthRequestCode);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            // A successful result with no account does nothing: no toast and no navigation.
            if (account != null) {
                String idToken = account.getIdToken();
                String userEmail = account.getEmail();
                String userId = String.valueOf(account.getId());
                AppUtils.saveUserEmail(this, userEmail);
                AppUtils.saveUserId(this, userId);
                // Passes only the ID token with no access token. The token exists because onCreate
                // called requestIdToken.
                firebaseAuthWithGoogle(GoogleAuthProvider.getCredential(idToken, null));
            }
        } else {
            Toast.makeText(this, "Google sign-in failed.", Toast.LENGTH_LONG).show();
        }
    }

    private void firebaseAuthWithGoogle(AuthCredential credential) {
        showProgressDialog();
        // The listener is scoped to this activity, so the Tasks API drops it once the activity
        // stops. The dialog is hidden before either outcome is handled.
        auth.signInWithCredential(credential).addOnCompleteListener(this, (OnCompleteListener<AuthResult>) task -> {
            hideProgressDialog();
            if (task.isSuccessful()) {
                // Login is marked complete before mobile verification, so it stays complete even
                // if MobileAuth is then cancelled.
                AppUtils.setLoginComplete(this, Boolean.TRUE);
                checkMobileVerification();
            } else {
                Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * These BaseActivity callbacks do nothing here, so request errors, loading changes, request
     * successes and connection failures leave the screen unchanged.
     */
    @Override
    public void onRequestError(VolleyError error, String tag) {
    }

    @Override
    public void setLoading(boolean isLoading) {
    }

    @Override
    public void onPermissionResult(boolean isGranted, int requestCode) {
        // Only the permissions request is handled. A failed grant leaves the permissions button visible.
        if (requestCode == REQUEST_PERMISSIONS) {
            if (isGranted) {
                permissionsGranted = true;
                permissionsButton.setVisibility(View.GONE);
                signInButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRequestSuccess(String response, String tag) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A sign-in result that comes back without data is ignored, so no failure toast is shown
        // for it.
        if ((requestCode == signInRequestCode) && (data != null)) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else if (requestCode == mobileAuthRequestCode) {
            // RESULT_OK with data stores the mobile number first, while RESULT_CANCELED continues
            // without storing it. Any other combination, such as RESULT_OK with null data, does
            // nothing and leaves the user on this screen.
            if ((resultCode == RESULT_OK) && (data != null)) {
                AppUtils.saveUserMobile(this, data.getStringExtra("user_mobile"));
                continueAfterReferrer();
            } else if (resultCode == RESULT_CANCELED) {
                continueAfterReferrer();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login_forward:
                // Forward moves one page at a time, capped at page 2. Back steps down one page
                // until page 0, and skip jumps straight to page 2.
                if (onBoardPager.getCurrentItem() == 0) {
                    onBoardPager.setCurrentItem(1, true);
                } else if (onBoardPager.getCurrentItem() == 1) {
                    onBoardPager.setCurrentItem(2, true);
                }
                break;
            case R.id.btn_login_back:
                if (onBoardPager.getCurrentItem() == 2) {
                    onBoardPager.setCurrentItem(1, true);
                } else if (onBoardPager.getCurrentItem() == 1) {
                    onBoardPager.setCurrentItem(0, true);
                }
                break;
            case R.id.tv_login_skip:
                onBoardPager.setCurrentItem(2, true);
                break;
            case R.id.sign_in_button:
                startSignIn();
                break;
            case R.id.btn_login_permissions:
                // The outcome arrives asynchronously in onPermissionResult, not here.
                askPermissions();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.google_login_screen);
        FirebaseRemoteConfig.getInstance();

        loginHelper = new LoginHelper();
        GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // Requesting an ID token with this web client ID is what makes account.getIdToken() usable
        // for the Firebase credential.
        gsoBuilder.requestIdToken(getString(R.string.default_web_client_id));
        gsoBuilder.requestEmail();
        GoogleSignInOptions gso = gsoBuilder.build();
        GoogleApiClient.Builder builder =
        new GoogleApiClient.Builder(this);
        // Auto-manage connects and disconnects the client with this activity's lifecycle and
        // reports unresolved connection failures to onConnectionFailed.
        builder.enableAutoManage(this, this);
        builder.addApi(Auth.GOOGLE_SIGN_IN_API, gso);
        googleApiClient = builder.build();

        auth = FirebaseAuth.getInstance();
        // Must follow setContentView, because initViews looks up views in this layout.
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here means no progress dialog stays attached while the activity is out of the
        // foreground.
        hideProgressDialog();
    }
}
