/*
 * Lets the user pick a city for one state and hands the choice back to the caller as an activity
 * result. onCreate reads the state id from the intent before setupViews runs. setupViews then
 * either fills the list from the saved JSON payload array keyed by that state id, or sends a
 * request with that id through ApiCallbacks. The response handlers replace the cities field and
 * swap in a new CityAdapter. The search view filters whichever adapter is current, and a tap
 * returns that adapter's city id and name with RESULT_OK.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;

import com.skillMap.onlineJobs.R;
import com.talvabex.adapters.CityAdapter;
import com.talvabex.base.BaseActivity;
import com.talvabex.constants.AppConstants2;
import com.talvabex.models.City2;
import com.talvabex.network.ApiCallbacks;
import com.talvabex.network.RemoteConfigKeys;
import com.talvabex.network.ResponseParser;
import com.talvabex.util.AppUtils;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityList extends BaseActivity implements ApiCallbacks.ApiCallback {
    private TextView networkIssueView;
    private ListView listView;
    private CityAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Starts empty so the first adapter built in setupViews has a list to wrap; parsing later
     * replaces the reference rather than adding to it.
     */
    private ArrayList<City2> cities = new ArrayList<>();
    private RemoteConfigKeys presenter;
    private TextView refreshText;
    /**
     * Stays at the default when the launching intent carries no state_id extra; it is both the
     * request parameter and the key into the saved payload.
     */
    private String stateId = AppConstants2.DEFAULT_VALUE;

    /**
     * Posts state_id to the cities URL taken from presenter, so presenter must already be set;
     * onCreate creates it before calling setupViews.
     */
    private void loadCities() {
        Map<String, String> params = new HashMap<>();
        params.put("state_id", stateId);
        ApiCallbacks apiCallback = new ApiCallbacks(this, this);
        apiCallback.sendRequest(presenter.getCitiesUrl(), params);
    }

    /**
     * Guards against both a null field (no dialog shown yet) and a dialog already dismissed, so
     * lifecycle methods can call it at any time.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    private void setupViews() {
        networkIssueView = findViewById(R.id.networkIssueText);
        refreshText = findViewById(R.id.txtRefresh);
        listView = (ListView) findViewById(R.id.cityLst);
        // This first adapter wraps the empty cities list; showCities later replaces it with a new
        // adapter rather than refilling this one.
        adapter = new CityAdapter(CityList.this, R.layout.mytextview, cities);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (null != adapter) {
                // The tapped position is looked up in the adapter's own list, not in the cities
                // field.
                City2 city2 = adapter.getCities().get(position);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("id", city2.getCity_id());
                returnIntent.putExtra("city", city2.getName());
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });

        // Use the locally stored city list when it has an entry for this state
        String localStorageData = AppUtils.getSavedCities(this);
        if (!TextUtils.isEmpty(localStorageData)) {
            try {
                JSONObject cityJSONObject = new JSONObject(localStorageData);
                // Only a saved response whose type equals "ok", in any case, is read further; any
                // other type, or text that is not a JSON object, leads to a network request.
                if (cityJSONObject.optString("type").equalsIgnoreCase("ok")) {
                    JSONObject payLoadResponseObject = cityJSONObject.optJSONObject("payload");
                    if (AppConstants2.isEmptyObject(payLoadResponseObject)) {
                        loadCities();
                        return;
                    }
                    // Example: with stateId "5" and a payload {"5":[...]}, the array under "5" is
                    // parsed and shown without any request.
                    JSONArray jsonArray = payLoadResponseObject.optJSONArray(stateId);
                    if (!AppConstants2.isEmptyArray(jsonArray)) {
                        cities = ResponseParser.parseCityArray(jsonArray);
                        showCities(cities);
                    }
                    return;
                } else {
                    loadCities();
                    return;
                }
            } catch (JSONException exception) {
                loadCities();
            }
        } else {
            loadCities();
        }
    }

    private void showProgressDialog() {
        // A new dialog replaces the field each time, so dismissProgress can only reach the latest
        // one.
        progressDialog = new ProgressDialog(CityList.this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    private void showCities(ArrayList<City2> cities) {
        // A null list leaves the current adapter and the list view untouched.
        if (null != cities) {
            // The menu's search listener reads the adapter field on every query, so later
            // filtering acts on this new adapter.
            adapter = new CityAdapter(CityList.this, R.layout.mytextview, cities);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestStarted() {
        showProgressDialog();
    }

    @Override
    public void onRequestSuccess(String response, String requestTag) {
    }

    @Override
    public void onRequestError(VolleyError error, String requestTag) {
    }

    @Override
    public void onExceptionError(Exception exception) {
        if (exception == null) return;
        // IOException and TimeoutError show the network view with its existing text. NoConnectionError also sets the
        // no-internet message. Any other type only dismisses the progress dialog.
        if (exception instanceof IOException || exception instanceof TimeoutError) {
            listView.setVisibility(View.GONE);
            networkIssueView.setVisibility(View.VISIBLE);
            refreshText.setVisibility(View.VISIBLE);
        } else if (exception instanceof NoConnectionError) {
            listView.setVisibility(View.GONE);
            networkIssueView.setVisibility(View.VISIBLE);
            refreshText.setVisibility(View.VISIBLE);
            networkIssueView.setText(getResources().getString(R.string.noInternetIssue));
        }
        dismissProgress();
    }

    @Override
    public void onResponse(String response) {
        // The list is made visible again even for an empty response, hiding any earlier network
        // message.
        networkIssueView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(response)) {
            cities = ResponseParser.parseCities(response);
            showCities(cities);
        }
        dismissProgress();
    }

    @Override
    public void setLoading(boolean loading) {
        // true shows a new dialog and false dismisses the current one.
        if (loading) showProgressDialog();
        else dismissProgress();
    }

    @Override
    public void onPermissionResult(boolean isGranted, int requestCode) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.citylist);

        presenter = new RemoteConfigKeys(this);
        // Read before setupViews so the cache lookup and any request use the caller's state.
        if (getIntent().getStringExtra("state_id") != null) {
            stateId = getIntent().getStringExtra("state_id");
        }
        setupViews();
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle(R.string.selectcity);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem skipItem = menu.findItem(R.id.action_skip);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItem settingsItem = menu.findItem(R.id.action_settings);

        // The shared menu also carries settings and skip items, which are hidden so they do not
        // appear on this screen.
        settingsItem.setVisible(false);
        skipItem.setVisible(false);

        SearchView searchView = (SearchView) searchItem.getActionView();

        // Both callbacks filter the current adapter. Returning false leaves the default handling in
        // place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        // Every item, not only home, is reported as handled.
        return true;
    }

    @Override
    protected void onPause() {
        // The dialog is closed whenever the screen leaves the foreground, even while a request is
        // still running.
        dismissProgress();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
