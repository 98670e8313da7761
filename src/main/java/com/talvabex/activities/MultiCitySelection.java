/*
 * onCreate wires the list and the refresh and Done buttons, then loadCities sends the state id
 * through ApiCallbacks with this screen as callback. onRequestStarted opens a progress dialog;
 * onResponse or onExceptionError closes it and shows either the list or the error with a refresh
 * link that calls loadCities again. saveCheckedCities reads the checked positions from the list,
 * writes each chosen city to EventLogger and returns.
 */
package com.talvabex.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NoConnectionError;
import com.skillMap.onlineJobs.R;
import com.talvabex.models.City2;
import com.talvabex.network.ApiCallbacks;
import com.talvabex.network.RemoteConfigKeys;
import com.talvabex.network.ResponseParser;
import com.talvabex.storage.EventLogger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the cities of one state (extra "state_id") with a check box each. Done stores the checked
 * cities in the location store and returns RESULT_OK; with none checked it asks for one.
 */
public class MultiCitySelection extends AppCompatActivity implements ApiCallbacks.ApiCallback {
    private ListView cityListView;
    private TextView networkIssueView;
    private TextView refreshView;
    private ArrayAdapter<City2> adapter;
    /**
     * A new dialog is made for each request in onRequestStarted; it may be null before the first
     * one.
     */
    private ProgressDialog progressDialog;
    private String stateId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_city_selection);
        stateId = getIntent().getStringExtra("state_id");
        networkIssueView = findViewById(R.id.networkIssueText);
        refreshView = findViewById(R.id.txtRefresh);
        cityListView = findViewById(R.id.multiCityList);
        // The adapter shows each City2 through its toString, on a row with a check box.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<City2>());
        cityListView.setAdapter(adapter);
        findViewById(R.id.btnMultiCityDone).setOnClickListener(view -> saveCheckedCities());
        refreshView.setOnClickListener(view -> loadCities());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.select_cities);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        loadCities();
    }

    private void loadCities() {
        HashMap<String, String> params = new HashMap<>();
        // With no "state_id" extra an empty value is sent.
        params.put("state_id", stateId == null ? "" : stateId);
        new ApiCallbacks(this, this).sendRequest(new RemoteConfigKeys(this).getCitiesUrl(), params);
    }

    private void saveCheckedCities() {
        SparseBooleanArray checked = cityListView.getCheckedItemPositions();
        ArrayList<City2> chosen = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getCheckedItemPositions gives null when the list has no choice mode; then nothing
            // counts as checked and the toast asks for a city.
            if (checked != null && checked.get(i)) chosen.add(adapter.getItem(i));
        }
        if (chosen.isEmpty()) {
            Toast.makeText(this, R.string.select_at_least_one_city, Toast.LENGTH_SHORT).show();
            return;
        }
        EventLogger cityStore = new EventLogger(this);
        for (City2 city : chosen) {
            // The city id string must hold an integer, as addCity takes an int.
            cityStore.addCity(Integer.parseInt(city.getCity_id()), city.getName());
        }
        // The result carries no data; the chosen cities are only in the store.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    public void onRequestStarted() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        // Cancelable, so Back closes the dialog while the request goes on.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    @Override
    public void onExceptionError(Exception exception) {
        dismissProgress();
        cityListView.setVisibility(View.GONE);
        // Only NoConnectionError reads as no internet; any other exception, a timeout included, as
        // a slow connection.
        networkIssueView.setText(exception instanceof NoConnectionError ? R.string.noInternetIssue : R.string.connection_slow);
        networkIssueView.setVisibility(View.VISIBLE);
        refreshView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(String response) {
        dismissProgress();
        networkIssueView.setVisibility(View.GONE);
        refreshView.setVisibility(View.GONE);
        cityListView.setVisibility(View.VISIBLE);
        // Cleared first so a refresh replaces the list instead of adding to it.
        adapter.clear();
        adapter.addAll(ResponseParser.parseCities(response));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog still showing so it is not left on a destroyed screen.
        dismissProgress();
        super.onDestroy();
    }
}
