/*
 * Shows the chosen country on a full-screen layout, lets the user change it through CountryList,
 * and continues to GoogleLoginScreen. Picking a country saves its id and name through AppUtils and
 * requests the locale for that id. The locale response is saved and applied, and reloadViews then
 * inflates the layout again. The continue button stays hidden until toggleView shows it after a
 * country is saved. If the saved locale preference is "hi", onCreate goes straight to login.
 */
package com.talvabex.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.constants.AppConstants;
import com.talvabex.network.RemoteConfigKeys;
import com.talvabex.util.AppUtils;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class CountryScreen extends BaseActivity implements View.OnClickListener {
    private ProgressDialog progressDialog;
    private TextView hintText;
    private Button continueButton;


    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    private void openLogin() {
        Intent intent = new Intent(CountryScreen.this, GoogleLoginScreen.class);
        // The deferred flag is forwarded only when this screen received it, and it reads as false
        // if it is not a boolean.
        if (getIntent().hasExtra("intent_is_from_deferred"))
            intent.putExtra("intent_is_from_deferred", getIntent().getBooleanExtra("intent_is_from_deferred", Boolean.FALSE));
        startActivity(intent);
        // finish removes this screen, so going back from login does not return here.
        finish();
    }


    private void setupViews() {


        RelativeLayout country = (RelativeLayout) findViewById(R.id.relCountry);
        hintText = (TextView) findViewById(R.id.txtHintAndSelection);
        continueButton = (Button) findViewById(R.id.btnContinueFloating);
        // Hidden on every inflate; saveCountry and reloadViews show it again through toggleView.
        continueButton.setVisibility(View.GONE);


        country.setOnClickListener(this);

        continueButton.setOnClickListener(this);
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(CountryScreen.this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    private void saveCountry(String countryName, String countryid) {
        // The button is shown before the locale request is sent, so the user can continue even if
        // that request fails.
        toggleView(true, continueButton);
        AppUtils.saveCountryId(this, countryid);
        AppUtils.saveCountryName(this, countryName);
        hintText.setText(countryName);
        Map<String, String> params = new HashMap<>();
        // The id is read back from storage, so the request carries the value just saved.
        params.put("countryId", AppUtils.getCountryId(this));
        // The locale URL is also the tag onRequestSuccess checks before saving the locale.
        requestWithParams(RemoteConfigKeys.getLocaleUrl(), params);
    }

    private void saveLocale(String locale) {
        AppUtils.saveLocaleResponse(CountryScreen.this, locale);
    }

    @Override
    public void onRequestError(VolleyError error, String requestTag) {
        // Only a missing connection shows a message; other errors give no feedback.
        if (error instanceof NoConnectionError) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestSucceeded(Object responseBody, String requestTag) {
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) showProgressDialog();
        else dismissProgress();
    }

    @Override
    public void onPermissionResult(boolean isGranted, int requestCode) {

    }

    @Override
    public void onRequestSuccess(String response, String requestTag) {
        // Responses with any other tag are ignored.
        if (requestTag.equalsIgnoreCase(RemoteConfigKeys.getLocaleUrl())) {
            saveLocale(response);
            applyLocale();
            reloadViews();
        }
    }

    /**
     * Inflates the screen again in the applied locale and shows the saved country; onCreate also
     * uses it for a recreated screen.
     */
    @Override
    public void reloadViews() {
        // setupViews must run again because the new layout holds new views that need their
        // listeners.
        setContentView(R.layout.country_screen);
        setupViews();
        hintText.setText(AppUtils.getCountryName(this));
        toggleView(true, continueButton);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or missing data keeps the current country and falls through to the
        // default handling.
        if (requestCode == AppConstants.REQUEST_CODE_COUNTRY && resultCode == Activity.RESULT_OK && data != null) {
            String countryName = data.getStringExtra("country_name");
            String id = data.getStringExtra("country_id");
            saveCountry(countryName, id);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnContinueFloating:
                openLogin();
                break;
            case R.id.relCountry:
                // The chosen country comes back in onActivityResult under REQUEST_CODE_COUNTRY.
                Intent intent = new Intent(CountryScreen.this, CountryList.class);
                startActivityForResult(intent, AppConstants.REQUEST_CODE_COUNTRY);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The flag is set only from KitKat up, letting the layout extend beyond the window limits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        setContentView(R.layout.country_screen);
        setupViews();

        // A first launch presets "India" with id "1" and requests its locale before the user picks
        // anything; a recreated screen shows the country saved before.
        if (savedInstanceState == null) saveCountry("India", "1");
        else reloadViews();

        // Runs after the first-launch locale request is sent, so a saved "hi" locale skips the
        // choice and opens login at once.
        if (AppUtils.getPreference(this, "locale").equalsIgnoreCase("hi")){
            openLogin();
        }
    }
}
