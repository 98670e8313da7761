/*
 * Verifies a mobile number and hands it back to the caller through setResult under "user_mobile",
 * or returns RESULT_CANCELED. The normal path has requestOtp ask Firebase PhoneAuthProvider to
 * send a code. The callbacks then store verificationId, switch to the OTP page and start a
 * 45-second timer, and verifyOtp signs in with the typed code. When Firebase reports too many
 * requests, or the user taps resend, resendOtp instead generates a six-digit code locally, asks
 * the SMS endpoint to send it and starts the SMS Retriever. A local "otp" broadcast containing
 * that code is then filled in and verified automatically. The otpRequested flag selects the path
 * in verifyOtp, the timer and the receiver.
 */
package com.talvabex.activities;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.network.RemoteConfigKeys;
import com.talvabex.util.AppUtils;

import com.android.volley.VolleyError;

import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileAuth extends BaseActivity implements View.OnClickListener {

    private EditText mobileInput, otpInput;
    private Button mobileButton, verifyButton, skipButton;
    /**
     * otpCode is set only by generateOtp, and verificationId only by onCodeSent.
     */
    private String otpCode, mobileNumber,verificationId;
    private SmsRetrieverClient smsClient;
    /**
     * This flag only ever becomes true, in resendOtp. Once the local-code path is taken, it stays
     * in use for the rest of the activity's life.
     */
    private Boolean otpRequested = false;
    private TextView sentToText, resendText;
    private RelativeLayout mobilePage, otpPage;
    private FirebaseAuth firebaseAuth;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks phoneCallbacks;
    private GoogleApiClient googleApiClient;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * The hint picker is launched with this code, and onActivityResult matches on it.
     */
    private int hintRequestCode = 11;
    private ProgressDialog progressDialog;
    private CountDownTimer resendTimer;

    /**
     * The receiver is registered in onResume and unregistered in onPause, so broadcasts are
     * handled only while the screen is in front. otpCode is non-null whenever otpRequested is
     * true, because resendOtp generates the code right after setting the flag.
     */
    private BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) return;
            if (intent.getAction().equalsIgnoreCase("otp") && otpRequested && intent.hasExtra("message")) {
                if (intent.getStringExtra("message").contains(otpCode)) {
                    fillOtp(otpCode);
                    verifyOtp();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_auth);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.mobileauth_titlebar);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The Credentials API client is needed by getHintPickerIntent in requestPhoneHint.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addApi(Auth.CREDENTIALS_API);
        this.googleApiClient = builder.build();
        googleApiClient.connect();

        smsClient = SmsRetriever.getClient(this);
        firebaseAuth = FirebaseAuth.getInstance();
        remoteConfig = FirebaseRemoteConfig.getInstance();
        bindViews();
        // The phone-number picker opens immediately. phoneCallbacks is still assigned before any
        // button tap can reach requestOtp, because onCreate completes first.
        requestPhoneHint();

        phoneCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                String smsCode = phoneAuthCredential.getSmsCode();
                if (smsCode != null) {
                    fillOtp(smsCode);
                }
                Intent intent = new Intent();
                intent.putExtra("user_mobile", mobileNumber);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {

                // Rate limiting by Firebase switches to the locally generated code sent by SMS.
                // startResendTimer then cancels the countdown that resendOtp just began and starts
                // a fresh one, so only one timer runs.
                if (e instanceof FirebaseTooManyRequestsException) {
                    resendOtp();
                    mobilePage.setVisibility(View.GONE);
                    otpPage.setVisibility(View.VISIBLE);
                    otpInput.requestFocus();
                    dismissProgress();
                    startResendTimer();
                } else {
                    dismissProgress();
                    // Every other failure is treated as an invalid number, and the user is
                    // returned to the mobile-number page.
                    Toast.makeText(MobileAuth.this, "Invalid Phone Number", Toast.LENGTH_SHORT).show();

                    mobilePage.setVisibility(View.VISIBLE);
                    otpPage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCodeAutoRetrievalTimeOut(String verificationId) {
                super.onCodeAutoRetrievalTimeOut(verificationId);
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                super.onCodeSent(verificationId, forceResendingToken);
                // The parameter shadows the field, so the qualified name is needed to store the id
                // that verifyOtp later uses.
                MobileAuth.this.verificationId = verificationId;
                mobilePage.setVisibility(View.GONE);
                otpPage.setVisibility(View.VISIBLE);
                otpInput.requestFocus();
                dismissProgress();
                startResendTimer();
            }
        };
    }

    @Override
    protected void onPause() {
        // Dismissing the dialog here keeps it from outliving the visible activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(otpReceiver);
        dismissProgress();
        super.onPause();
    }

    @Override
    protected void onResume() {
        LocalBroadcastManager.getInstance(this).registerReceiver(otpReceiver, new IntentFilter("otp"));
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops onTick and onFinish from touching views after the activity is
        // destroyed.
        if (resendTimer != null) resendTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onRequestError(VolleyError error, String url) {

    }

    @Override
    public void setLoading(boolean isProgress) {

    }

    @Override
    public void onRequestSuccess(String response, String url) {

    }

    @Override
    public void onPermissionResult(boolean isGranted, int requestCode) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the user dismisses the picker, resultCode is not RESULT_OK and the field stays empty
        // for manual entry. The chosen number is read from the Credential's id.
        if (requestCode == hintRequestCode && resultCode == RESULT_OK) {
            Credential phoneCredentials = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
            String phoneNumber = phoneCredentials.getId();
            mobileInput.setText(phoneNumber);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only home, acts like back: from the OTP page it returns to the
        // number page, otherwise it cancels.
        if (mobilePage.getVisibility() == View.GONE) {
            otpPage.setVisibility(View.GONE);
            mobilePage.setVisibility(View.VISIBLE);
        } else {
            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (mobilePage.getVisibility() == View.GONE) {
            otpPage.setVisibility(View.GONE);
            mobilePage.setVisibility(View.VISIBLE);
        } else {
            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }
    }

    /**
     * If the picker cannot be launched, the exception is only logged and the user types the number
     * by hand.
     */
    private void requestPhoneHint() {
        HintRequest.Builder builder = new HintRequest.Builder();
        builder.setPhoneNumberIdentifierSupported(true);
        HintRequest hintRequest = builder.build();
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(googleApiClient, hintRequest);
        try {
            startIntentSenderForResult(intent.getIntentSender(), hintRequestCode, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    private void updateVerifyButton() {
        // The button is enabled only at exactly six characters; for example, "12345" keeps it grey
        // and disabled.
        if (TextUtils.isEmpty(otpInput.getText().toString()) || otpInput.getText().toString().length() != 6) {
            verifyButton.setEnabled(false);
            verifyButton.getBackground().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_IN);
            verifyButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            verifyButton.setEnabled(true);
            verifyButton.getBackground().setColorFilter(getResources().getColor(R.color.jatin_a), PorterDuff.Mode.SRC_IN);
            verifyButton.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * generateOtp must run before the message is built, because smsContent embeds otpCode.
     */
    private void resendOtp() {
        otpRequested = true;
        JSONObject mobileBody = new JSONObject();
        JSONArray mobileNumbers = new JSONArray();
        generateOtp();
        // The remote-config text is used as a format string, with the app name as its argument.
        String message = String.format(remoteConfig.getString("send_otp_message"), getString(R.string.app_name));
        try {
            mobileNumbers.put(mobileNumber);
            mobileBody.put("contactNumbers", mobileNumbers);
            // The "<#> " prefix follows the message format that the SMS Retriever recognises.
            mobileBody.put("smsContent", "<#> " + message + " : " + otpCode + " YOUR_APP_HASH");
            mobileBody.put("smsType", "transactional");
            mobileBody.put("sender", "HIRING");
            mobileBody.put("campaign", "otp");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(RemoteConfigKeys.getSendSmsUrl(), mobileBody);
        // The receiver expects the retrieved message to reach it as an "otp" local broadcast with
        // a "message" extra.
        smsClient.startSmsRetriever();
        // With otpRequested now true, the timer's onFinish never re-enables this link, so a resend
        // is possible only once per activity.
        resendText.setTextColor(getResources().getColor(R.color.grey));
        resendText.setEnabled(false);
        startResendTimer();
    }

    private void requestOtp() {
        if (this.mobileInput.getText() != null && !TextUtils.isEmpty(this.mobileInput.getText().toString())) {
            this.mobileNumber = this.mobileInput.getText().toString();
            // formatPhone is applied only to the number sent to Firebase. The raw input is what
            // gets shown, saved and returned.
            final String phoneNumber = formatPhone(this.mobileNumber);

            showProgress(getString(R.string.sending_otp));

            sentToText.setText(mobileNumber);
            // The number is saved before verification succeeds, so it is kept even if the user
            // later cancels.
            AppUtils.saveUserMobile(this, mobileNumber);

            // Auto-retrieval times out after 30 seconds. Passing the activity ties the callbacks
            // to its lifecycle.
            PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber,
                    30, TimeUnit.SECONDS, this, phoneCallbacks);

        } else {
            Toast.makeText(this, getString(R.string.enter_valid_otp), Toast.LENGTH_SHORT).show();
        }
    }

    private void bindViews() {
        this.mobileInput = findViewById(R.id.mobile_auth_enter_mobile);
        this.mobileButton = findViewById(R.id.mobile_auth_button_phone);
        this.verifyButton = findViewById(R.id.mobile_auth_button_otp);
        this.skipButton = findViewById(R.id.mobileauth_skipfornow_button);
        this.sentToText = findViewById(R.id.mobile_auth_otp_sent_to_number);
        this.resendText = findViewById(R.id.mobile_auth_resend_text);
        mobilePage = findViewById(R.id.mobileauth_mobile_page);
        otpPage = findViewById(R.id.mobileauth_otp_page);

        this.mobileInput.requestFocus();
        // The resend link stays disabled until the first countdown finishes.
        resendText.setEnabled(false);

        resendText.setOnClickListener(this);
        this.mobileButton.setOnClickListener(this);
        this.verifyButton.setOnClickListener(this);
        this.skipButton.setOnClickListener(this);

        this.otpInput = findViewById(R.id.et_main_otp_field);

        // The verify button is re-evaluated on every edit, so it reflects the current length of
        // the code.
        this.otpInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //not required
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateVerifyButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
                //not required
            }

        });
    }

    private void startResendTimer() {
        if (resendTimer != null) resendTimer.cancel();
        // The timer runs for 45000 ms with a tick every 1000 ms, and shows whole seconds left
        // through integer division; for example, 44999 ms displays 44.
        resendTimer = new CountDownTimer(45000, 1000) {
            public void onTick(long millisUntilFinished) {
                String resendString;
                if (otpRequested) {
                    resendString = getString(R.string.otp_sent) + (millisUntilFinished / 1000);
                } else {
                    resendString = getResources().getString(R.string.resend_in) + "  " + (millisUntilFinished / 1000);
                }
                resendText.setText(resendString);
            }

            public void onFinish() {
                // On the local-code path, expiry offers the skip button; on the Firebase path, it
                // re-enables resend instead.
                if (otpRequested) {
                    resendText.setText(getString(R.string.otp_not_received_msg));
                    skipButton.setVisibility(View.VISIBLE);
                } else {
                    resendText.setEnabled(true);
                    resendText.setText(getResources().getString(R.string.Resend));
                    resendText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                }
            }
        }.start();
    }

    /**
     * The dialog is shown before any check, so every branch below must dismiss it; on the Firebase
     * path this happens in signInWithCredential's listeners.
     */
    private void verifyOtp() {
        showProgress(getResources().getString(R.string.verifying));
        if (!TextUtils.isEmpty(this.otpInput.getText().toString())) {
            String otp = otpInput.getText().toString();
            // Before any resend, the code is checked by Firebase against verificationId. After a
            // resend, it is compared for exact equality with the locally generated otpCode.
            if (!otpRequested) {
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, otp);
                signInWithCredential(credential);
            } else {
                if (otp.equals(otpCode)) {
                    Intent returnIntent = new Intent();
                    dismissProgress();
                    returnIntent.putExtra("user_mobile", mobileNumber);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else {
                    dismissProgress();
                    Toast.makeText(MobileAuth.this,"Incorrect OTP",Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            dismissProgress();
            Toast.makeText(this, getString(R.string.enter_otp), Toast.LENGTH_SHORT).show();
        }
    }

    private void signInWithCredential(PhoneAuthCredential credential) {
        Task<AuthResult> authResult = firebaseAuth.signInWithCredential(credential);
        authResult.addOnSuccessListener(new OnSuccessListener<AuthResult>() {
            @Override
            public void onSuccess(AuthResult authResult) {
                Intent returnIntent = new Intent();
                dismissProgress();
                returnIntent.putExtra("user_mobile", mobileNumber);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        authResult.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                dismissProgress();
                Toast.makeText(MobileAuth.this, getString(R.string.incorrect_otp), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void fillOtp(String otp) {
        // String.valueOf returns the same text for a non-null String; callers pass either a
        // non-null SMS code or otpCode.
        this.otpInput.setText(String.valueOf(otp));
    }

    /**
     * Despite the parameter name, this receives the phone number. Only a ten-character input gets
     * the +91 prefix, so 0123456789 becomes +910123456789, and any other length is returned
     * unchanged.
     */
    private String formatPhone(String otp) {
        if (otp.length() == 10) {
            otp = "+91" + otp;
        }
        return otp;
    }

    private void generateOtp() {
        String otp = "";
        SecureRandom r = new SecureRandom();
        // Six independent digits from 0 to 9 are appended as text, so leading zeros are kept, as
        // in "048213".
        for (int i = 0; i < 6; i++) {
            otp += r.nextInt(10);
        }
        otpCode = otp;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mobile_auth_button_phone:
                requestOtp();
                break;
            case R.id.mobile_auth_button_otp:
                verifyOtp();
                break;
            case R.id.mobile_auth_resend_text:
                resendOtp();
                break;
            case R.id.mobileauth_skipfornow_button:
                // Skipping returns RESULT_CANCELED, the same result the caller gets from back on
                // the number page.
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                finish();
                break;
        }
    }

    private void showProgress(String message) {
        // Each call builds a new dialog and replaces the reference, so only the latest one is
        // dismissed by dismissProgress.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
