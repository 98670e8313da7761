/*
 * Lets the user pick a country and returns its id and name with RESULT_OK. setupViews attaches a
 * CountryAdapter and calls loadCountries. loadCountries either feeds the saved JSON straight into
 * onRequestSuccess or requests the countries URL from presenter. onRequestSuccess parses the
 * response into the adapter and saves the raw text, so a later visit reads it back.
 * NoConnectionError and TimeoutError hide the list behind the network message, and a search view
 * in the menu filters the adapter.
 */
package com.talvabex.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;

import com.skillMap.onlineJobs.R;
import com.talvabex.adapters.CountryAdapter;
import com.talvabex.base.BaseActivity;
import com.talvabex.constants.AppConstants2;
import com.talvabex.models.Country;
import com.talvabex.network.RemoteConfigKeys;
import com.talvabex.network.ResponseParser;
import com.talvabex.util.AppUtils;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

public class CountryList extends BaseActivity {
    private RemoteConfigKeys presenter;
    private ArrayList<Country> countries = new ArrayList<>();
    private ListView listView;
    private CountryAdapter adapter;
    private TextView networkIssueView;
    private ProgressDialog progressDialog;

    // Uses the saved country list when present, otherwise requests it
    private void loadCountries() {
        // The map is sent empty, so the countries request carries no parameters.
        HashMap<String, String> params = new HashMap<>();
        if (!AppUtils.getSavedCountries(this).isEmpty()) {
            // The saved JSON goes through onRequestSuccess as if it had just arrived, so parsing, display
            // and re-saving follow a single path.
            onRequestSuccess(AppUtils.getSavedCountries(this), AppConstants2.DEFAULT_VALUE);
        } else {
            requestWithParams(presenter.getCountriesUrl(), params);
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    private void setupViews() {
        networkIssueView = findViewById(R.id.networkIssueText);
        listView = (ListView) findViewById(R.id.cityLst);
        adapter = new CountryAdapter(CountryList.this, R.layout.mytextview, countries);
        listView.setAdapter(adapter);
        // Called after the adapter is attached, so a saved list fed through onRequestSuccess
        // reaches a live adapter; presenter must already exist, which onCreate ensures.
        loadCountries();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (null != adapter) {
                    // The tapped position is looked up in the adapter's own list, not in the
                    // countries field.
                    Country country = adapter.getCountries().get(position);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("country_id", country.getCountryId());
                    returnIntent.putExtra("country_name", country.getCountryName());
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            }
        });
    }

    private void showProgressDialog() {
        // A new dialog replaces the field each time, so dismissProgress can only reach the latest
        // one.
        progressDialog = new ProgressDialog(CountryList.this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    @Override
    public void onRequestError(VolleyError error, String requestTag) {
        if (error == null) return;
        // Only NoConnectionError and TimeoutError switch to the network view. Other error types just dismiss the progress
        // dialog.
        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
            listView.setVisibility(View.GONE);
            networkIssueView.setVisibility(View.VISIBLE);
        }
        dismissProgress();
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
        // The views switch back to the list before parsing, clearing any earlier network message.
        networkIssueView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(response)) {
            ArrayList<Country> countryList = ResponseParser.parseCountries(response);
            if (listView != null) {
                // The adapter's data is replaced through setCountries; the countries field keeps
                // the list it was created with.
                adapter.setCountries(countryList);
            }
            // A response that came from storage is saved again, rewriting the same text.
            AppUtils.saveCountries(this, response);
        }
        dismissProgress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.citylist);
        // Must come before setupViews, which may request the countries URL from presenter.
        presenter = new RemoteConfigKeys(this);
        setupViews();
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle("SELECT COUNTRY");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem searchView = menu.findItem(R.id.action_search);
        MenuItem settingsButton = menu.findItem(R.id.action_settings);
        MenuItem menuItem = menu.findItem(R.id.action_skip);
        // The shared menu's skip and settings items are hidden so they do not appear on this
        // screen.
        menuItem.setVisible(false);
        settingsButton.setVisible(false);
        SearchView searchView1 = (SearchView) searchView.getActionView();
        // Both callbacks filter the adapter the same way; returning false leaves the default
        // handling in place.
        searchView1.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText != null) {
                    adapter.getFilter().filter(newText);
                }
                return false;
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        // Dismissing first keeps a dialog from staying attached to a window that is going away.
        dismissProgress();
        super.onDestroy();
    }
}
