/*
 * Collects name, phone, email and referral for registration, prefilling and hiding any field whose
 * value is already stored, then posts them with device details as JSON to the register URL.
 * Tapping continue runs submitRegistration, which checks the fields in a fixed order before
 * calling sendRequest, while setLoading shows or dismisses the progress dialog. onRequestSuccess
 * parses the reply and, on status 101, stores uid and passkey and calls finishRegistration, which
 * saves details, opens HomeActivity and finishes. updatedEmail is shared state: the strings from
 * loadAccounts joined by joinEmails, filled in initViews or onPermissionResult, against which
 * submitRegistration tests the typed email.
 */
package com.talvabex.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.constants.AppConstants2;
import com.talvabex.network.ApiCallbacks;
import com.talvabex.helpers.DeviceInfo;
import com.talvabex.network.RemoteConfigKeys;
import com.talvabex.util.AppUtils;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeferredStartScreen extends BaseActivity implements ApiCallbacks.ApiCallback,View.OnClickListener{
    private EditText nameField,phoneField,emailField,referralField;
    private Button continueButton;
    private ProgressDialog progressDialog;
    /**
     * Static, so it outlives this screen; set true only when finishRegistration forwards a walk-in
     * id instead of stored job ids.
     */
    public static boolean walkInSelected=false;
    /**
     * True for the 2000 ms after a first back press; a second press inside that window exits.
     */
    private boolean backPressedOnce=false;
    /**
     * Holds the joinEmails result, or null after onPermissionResult when no accounts load;
     * StringUtils checks in submitRegistration treat null and empty alike.
     */
    private String updatedEmail= AppConstants2.EMPTY_VALUE;

    /**
     * From API 23 on, accounts load only if READ_CONTACTS is granted, otherwise the list stays
     * empty; below 23 they load without a check, since permissions were granted at install. The
     * result is never null.
     */
    private List<String> getAccounts() {
        List<String> account_list = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                // Permission is granted
                account_list = loadAccounts();
            }
        } else {
            account_list = loadAccounts();
        }
        return account_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deferred_start_screen);
        initViews();
    }

    private void initViews() {
        TextView titleBar = (TextView) findViewById(R.id.titleBar);
        titleBar.setText(R.string.register);
        titleBar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }
        );
        nameField = (EditText) findViewById(R.id.edit_name);

        phoneField = (EditText) findViewById(R.id.edit_phone);
        // A stored phone is copied into the field and the field is hidden, so submitRegistration
        // still reads it from the hidden view.
        if (!TextUtils.isEmpty(AppUtils.getPhone(DeferredStartScreen.this))) {
            phoneField.setText(AppUtils.getPhone(DeferredStartScreen.this));
            phoneField.setVisibility(View.GONE);
        }
        phoneField.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Checks length only on focus loss: "12345" gets the error, while any 10
                        // or more characters pass.
                        if(!hasFocus && phoneField.getText().toString().length() < 10){
                            phoneField.setError("Phone entered is not valid. Enter 10 digits");
                        }
                    }
                }
        );

        emailField = (EditText) findViewById(R.id.edit_email);
        // Defaults to the stored email; the "userEmail" extra overrides the field and replaces
        // this with the joined account list.
        String emailEntered = AppUtils.getEmail(DeferredStartScreen.this);
        if (getIntent().hasExtra("userEmail")) {
            String userEmailID = getIntent().getStringExtra("userEmail");
            emailField.setVisibility(View.GONE);
            emailField.setText(userEmailID);
            List<String> accountalEmails = getAccounts();
            if(accountalEmails != null){
                emailEntered = joinEmails(accountalEmails);
                updatedEmail = emailEntered;
            }
        } else {
            // A missing or invalid stored email leaves the field visible and editable; a valid one
            // is copied in and hidden.
            if (emailEntered.isEmpty() || (isValidEmail(emailEntered) == false)) {
                emailField.setOnFocusChangeListener(
                        new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if(!hasFocus && !isValidEmail(emailField.getText().toString())){
                                    emailField.setError("Email entered is not valid");
                                }
                                // Runs on focus gain and loss alike, so each focus change repeats
                                // the permission request until it is granted; the grant arrives in
                                // onPermissionResult.
                                if (!hasAccountPermission()) {
                                    requestAccountPermission();
                                }
                            }
                        }
                );
            } else {
                emailField.setVisibility(View.GONE);
                emailField.setText(emailEntered);
                updatedEmail = emailEntered;
            }
        }
        referralField = (EditText) findViewById(R.id.edit_refer);
        // A stored referral hides the field, so submitRegistration falls back to reading the
        // stored value.
        if (!TextUtils.isEmpty(AppUtils.getReferral(DeferredStartScreen.this))) {
            referralField.setText(AppUtils.getReferral(DeferredStartScreen.this));
            referralField.setVisibility(View.GONE);
        }
        continueButton = (Button) findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(this);
    }

    /**
     * Builds a new cancelable dialog on each call and keeps only the latest in progressDialog.
     */
    private void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * progressDialog is null until showProgress first runs, so callers such as onDestroy may call
     * this at any time.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Reads all fields, shows one toast for the first failed check (name, empty phone, short
     * phone, empty email, bad email) and stops; only when every check passes is the JSON built and
     * sent.
     */
    private void submitRegistration() {
        boolean isDevicePicked = false;

        String userID = AppUtils.getUserId(getApplicationContext());
        String name = nameField.getText().toString();
        String phone = phoneField.getText().toString();
        String email = emailField.getText().toString();
        String referral;
        // The field is visible only when no referral was stored, so typed text is used then and
        // the stored value otherwise.
        if (referralField.getVisibility() == View.VISIBLE)
            referral = referralField.getText().toString();
        else
            referral = AppUtils.getReferral(getApplicationContext());

        if (name.isEmpty())
            Toast.makeText(getApplicationContext(), "Please Enter Name", Toast.LENGTH_LONG).show();
        else if (phone.isEmpty())
            Toast.makeText(getApplicationContext(), "Please Enter Phone Number", Toast.LENGTH_LONG).show();
        else if(phone.length() < 10)
            Toast.makeText(getApplicationContext(), "Please Enter Valid Phone", Toast.LENGTH_LONG).show();
        else if(email.isEmpty()){
            Toast.makeText(getApplicationContext(), "Please Enter Email", Toast.LENGTH_LONG).show();
        }else if(!isValidEmail(email)){
            Toast.makeText(getApplicationContext(), "Please Enter Valid Email", Toast.LENGTH_LONG).show();
        }else {

            // isDevicePicked stays false unless the StringUtils checks on updatedEmail and email pass.
            // When email is replaced, the first comma-separated entry of updatedEmail is used.
            if(StringUtils.isNotEmpty(updatedEmail)){
                if(StringUtils.isEmpty(email)){
                    isDevicePicked = true;
                    email = updatedEmail.split(",")[0];
                }
                else if(StringUtils.isNotEmpty(email) && StringUtils.contains(updatedEmail, email)){
                    isDevicePicked = true;
                }
            }

            // userEmailColl, userPhoneColl and userAppColl are each sent as a one-element array of
            // objects; the wrapper objects exist only to build those arrays.
            JSONObject finalPayload = new JSONObject();
            JSONObject userEmailObject = new JSONObject();
            JSONObject userEmailData = new JSONObject();
            JSONObject userAppData = new JSONObject();
            try {
                finalPayload.put("id", userID);
                userEmailData.put("email", email);
                userEmailData.put("isDevicePicked", isDevicePicked);
                userEmailObject.put("userEmailColl", new JSONArray().put(userEmailData));
                finalPayload.put("userEmailColl", userEmailObject.getJSONArray("userEmailColl"));
                finalPayload.put("name", name);
                JSONObject userPhoneObject = new JSONObject();
                JSONObject userPhoneData = new JSONObject();
                userPhoneData.put("phone", phone);
                // Phone is always sent with isManualEntered false, whether it came from storage or
                // was typed.
                userPhoneData.put("isManualEntered", false);
                userPhoneObject.put("userPhoneColl", new JSONArray().put(userPhoneData));
                finalPayload.put("userPhoneColl", userPhoneObject.getJSONArray("userPhoneColl"));
                userAppData.put("appName", getString(R.string.skillmap_app_unique_name));
                userAppData.put("version", 184);
                JSONObject userAppObject = new JSONObject();
                userAppObject.put("userAppColl", new JSONArray().put(userAppData));
                finalPayload.put("userAppColl", userAppObject.getJSONArray("userAppColl"));
                finalPayload.put("deviceManufacturer", Build.MANUFACTURER);
                finalPayload.put("deviceModel", Build.MODEL);
                finalPayload.put("osType", "android");
                finalPayload.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
                finalPayload.put("screenResolution", DeviceInfo.getScreenResolution(DeferredStartScreen.this));
                finalPayload.put("screenSize", DeviceInfo.getScreenSize(DeferredStartScreen.this));
                finalPayload.put("memory", DeviceInfo.getMemory(DeferredStartScreen.this));
                // Sends the language's display name in the device locale, not a code.
                finalPayload.put("locale", Locale.getDefault().getDisplayLanguage());
                finalPayload.put("isSdcard", DeviceInfo.isSdcard());
                finalPayload.put("cpu", DeviceInfo.getCpu());
                // referralFrom is left out of the payload unless referral is not empty.
                if(StringUtils.isNotEmpty(referral))
                    finalPayload.put("referralFrom", referral);

                // Posts to the register URL. onRequestSuccess only acts on responses matched against
                // the same URL.
                sendRequest(RemoteConfigKeys.getRegisterUrl(), finalPayload);
            } catch (JSONException e) {
                //do nothing
            }
        }
    }

    /**
     * Appends EMAIL_SEPARATOR after every entry, the last included, and returns null rather than
     * "" for an empty list.
     */
    private String joinEmails(List<String> accountalEmails) {
        String accountsJoined = null;
        if(!accountalEmails.isEmpty()) {
            StringBuilder emailsBuilder = new StringBuilder();
            for (String email : accountalEmails) {
                emailsBuilder.append(email);
                emailsBuilder.append(AppConstants2.EMAIL_SEPARATOR);
            }
            accountsJoined = emailsBuilder.toString();
        }
        return accountsJoined;
    }

    /**
     * Persists details before navigating; finish() at the end closes this screen once HomeActivity
     * is started.
     */
    private void finishRegistration(String userID, String name, String phone, String email, String referral, String emailEntered) {
        AppUtils.saveUserDetails(getApplicationContext(), userID, name, phone, email, referral, emailEntered);
        Intent intent;
        // With the "registerUser" extra, stored job ids take priority over a walk-in id and are
        // cleared once attached, so a later launch does not reuse them.
        if (getIntent().hasExtra("registerUser")) {
            String jobIds = AppUtils.getJobIds(getApplicationContext());
            intent = new Intent(this, HomeActivity.class);
            if (!jobIds.isEmpty()) {
                intent.putExtra("intent_jobs_ids", jobIds);
                AppUtils.setJobIds(getApplicationContext(), AppConstants2.EMPTY_VALUE);
            }
            else if(getIntent().hasExtra("registerUser") && getIntent().hasExtra("walkInIdSelected")){
                intent.putExtra("intent_jobs_ids", getIntent().getStringExtra("walkInIdSelected"));
                walkInSelected=true;
            }
            startActivity(intent);
        } else {
            // Without "registerUser", HomeActivity is asked to open its notification screen.
            intent = new Intent(this, HomeActivity.class);
            intent.putExtra("intent_screen_name_to_open_from_main", "notification_screen");
            intent.putExtra("intent_action_to_open_screen", Boolean.TRUE);
            startActivity(intent);
        }
        finish();
    }

    private boolean isValidEmail(String emailID) {
        String Email_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(Email_PATTERN);
        java.util.regex.Matcher matcher = pattern.matcher(emailID);
        return matcher.matches();
    }

    @Override
    public void onRequestStarted() {

    }

    @Override
    public void onRequestError(VolleyError error, String failedEndpoint) {
        // The dialog is closed before any toast so it never stays over the form after a failed
        // request.
        dismissProgress();
        // A NoConnectionError shows the no-internet toast; any other error, such as a reply that
        // is not JSON, asks to try again.
        if (error instanceof NoConnectionError)
            Toast.makeText(DeferredStartScreen.this,
                    getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        else Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_LONG).show();
    }

    @Override
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            showProgress();
        } else {

            dismissProgress();
        }
    }

    @Override
    public void onExceptionError(Exception e) {

    }

    @Override
    public void onResponse(String jsonResponse) {

    }

    /**
     * On grant, updatedEmail is rebuilt from the accounts and the first one fills the email field,
     * which is made visible even if initViews had hidden it.
     */
    @Override
    public void onPermissionResult(boolean isGranted, int requestCode){
        if(isGranted){
            List<String> accounts = getAccounts();
            updatedEmail = joinEmails(accounts);
            if(accounts.size() > 0){
                String profileEmail = accounts.get(0);
                emailField.setVisibility(View.VISIBLE);
                emailField.setText(profileEmail);
            }
        }
    }

    @Override
    public void onRequestSuccess(String response, String url) {
        // Replies for any other URL, and empty replies, are ignored.
        if (StringUtils.equals(url, RemoteConfigKeys.getRegisterUrl()) && !TextUtils.isEmpty(response)) {
            try {
                JSONObject result = new JSONObject(response);
                // optInt yields 0 when the key is missing or not a number, which falls to the
                // retry toast.
                Integer statusCode = Integer.valueOf(result.optInt("successOrErrorCode"));
                // Only status 101 saves credentials and moves on; every other code shows the retry
                // toast.
                if (statusCode == 101) {
                    JSONObject jsonObject = result.optJSONObject("response");
                    String userID = jsonObject.optString("uid");
                    String referral = jsonObject.optString("referral");

                    AppUtils.saveUid(this, userID);
                    AppUtils.savePasskey(this, jsonObject.optString("passkey"));
                    // The typed email is passed for both email and emailEntered.
                    finishRegistration(userID, nameField.getText().toString(), phoneField.getText().toString(), emailField.getText().toString(), referral, emailField.getText().toString());

                    // finish() inside finishRegistration does not stop this method, so these flags
                    // are still written after navigation.
                    AppUtils.markRegistered(this);
                    // The home screen's chat opens with the assistant's welcome once after registration.
                    AppUtils.setComingPostRegistration(this, true);
                } else {
                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public int dpToPx(int i) {
        // Scales by the display's logical density. With density 2, 8 becomes 16.
        return Math.round(i * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed();
            return;
        }
        backPressedOnce = true;
        Toast.makeText(this, "Press back once more to exit", Toast.LENGTH_SHORT).show();
        // The Handler binds to this thread's looper and resets the flag 2000 ms later, reopening
        // the double-press window.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // Closes a showing dialog before the activity is destroyed so its window does not outlive
        // the activity.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the continue button registers this listener; the check keeps other views from
        // triggering submission.
        if (v.equals(continueButton)) {
            submitRegistration();
        }
    }
}
