/*
 * Shows a searchable list of states and returns the user's choice to the calling screen.
 * loadCities reuses the cached state list when it is fresh, otherwise it sends a request through
 * ApiCallbacks, and the ApiCallback methods below switch between the list, the error views and the
 * progress dialog. When a state is tapped, what happens depends on needToAskCity. If it is true,
 * the state's id and name are returned. Otherwise, a state not yet in stateStore leads to a choice
 * between storing the whole state and picking single cities in MultiCitySelection, whose OK result
 * also closes this screen.
 */
package com.talvabex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;

import com.skillMap.onlineJobs.R;
import com.talvabex.adapters.StateAdapter;
import com.talvabex.base.BaseActivity;
import com.talvabex.constants.AppConstants;
import com.talvabex.constants.AppConstants2;
import com.talvabex.constants.RequestCodes;
import com.talvabex.exceptions.MissingExtraException;
import com.talvabex.models.StateModel;
import com.talvabex.storage.EventLogger;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed as both context and callback to ApiCallbacks, so request results come back through the
 * ApiCallback methods of this class.
 */
public class StateList extends BaseActivity implements ApiCallbacks.ApiCallback {


    private ListView cityListView;
    private StateAdapter cityAdapter;
    private TextView networkIssueView;
    private TextView refreshView;
    /**
     * Replaced on each showLoading call, so dismissProgress only reaches the most recent dialog;
     * onDestroy closes it if still showing.
     */
    private ProgressDialog progressDialog;
    private RemoteConfigKeys urlProvider;
    /**
     * Set by showSelectionDialog; both button handlers dismiss it through this field, and
     * onDestroy closes it if it is still open.
     */
    private AlertDialog confirmDialog;
    /**
     * Ids of cities stored under one state in the saved user data; removeStoredCities refills it on
     * each call.
     */
    private ArrayList<Integer> selectedStateIds = new ArrayList<>();
    /**
     * Holds the user's stored states and cities: hasState decides whether a tap needs the
     * whole-or-cities question, addState stores a whole state and removeCity drops single cities.
     */
    private EventLogger stateStore;
    /**
     * Stays false until readAskFlag runs at the end of onCreate; it is only read when a row is
     * tapped.
     */
    private boolean needToAskCity = false;


    /**
     * @throws MissingExtraException when the intent lacks the 'intent_city_need_to_ask' extra
     */
    private void readAskFlag() throws MissingExtraException {
        if (!getIntent().hasExtra("intent_city_need_to_ask")) {
            throw new MissingExtraException("Intent Data needed, Provide 'yes' or 'no' value in 'IntentHelper.INTENT_CITY_NEED_TO_ASK' key");
        }
        // True for any value other than AppConstants.DONT_ASK_CITY, compared ignoring case.
        needToAskCity = !getIntent().getStringExtra("intent_city_need_to_ask").equalsIgnoreCase(AppConstants.DONT_ASK_CITY);
    }

    private void loadCities() {
        HashMap<String, String> reqParams = new HashMap<>();
        String citiesUrl = urlProvider.getStateListUrl();
        ApiCallbacks apiCallbacks;
        // An empty cached string counts as no cache and a request is sent. For a non-empty cache,
        // the age decides: one saved 9 hours ago gives 32400000 ms, within the 36000000 ms limit,
        // so it is reused, while one saved 11 hours ago gives 39600000 ms and is fetched again.
        if (!AppUtils.getCachedStates(this).isEmpty()) {
            // cached states are reused for ten hours
            if (System.currentTimeMillis() - AppUtils.getCachedStatesTime(this) <= 36000000L) {
                // A fresh cache calls onResponse directly, without onRequestStarted, so no
                // loading dialog is shown.
                onResponse(AppUtils.getCachedStates(this));
            } else {
                // A new ApiCallbacks is built for each request with this activity as the callback,
                // so results arrive in onRequestStarted, onResponse or onExceptionError.
                apiCallbacks = new ApiCallbacks(this, this);
                apiCallbacks.sendRequest(citiesUrl, reqParams);

            }
        } else {
            apiCallbacks = new ApiCallbacks(this, this);
            apiCallbacks.sendRequest(citiesUrl, reqParams);
        }
    }

    private void dismissProgress() {
        // Does nothing when no dialog was made or it is already closed, so every response and
        // error path can call it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Views must be bound before loadCities, because a fresh cache calls onResponse straight
     * away and that touches all three.
     */
    private void bindViews() {
        networkIssueView = (TextView) findViewById(R.id.networkIssueText);
        refreshView = (TextView) findViewById(R.id.txtRefresh);
        cityListView = (ListView) findViewById(R.id.cityLst);
        // Loading starts before the click listeners are set; this works because the adapter and
        // stateStore are only read when the user taps.
        loadCities();
        cityListView.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes the items of the current cityAdapter, which onResponse replaces
            // on each successful load.
            StateModel selectedState = cityAdapter.getItems().get(position);
            if (needToAskCity) {
                Intent intent = new Intent();
                intent.putExtra("state_id", selectedState.getStateId());
                intent.putExtra("state_name", selectedState.getStateName());
                setResult(Activity.RESULT_OK, intent);
            } else {
                // State ids arrive as strings and are parsed to int for stateStore.
                if (!stateStore.hasState(Integer.parseInt(selectedState.getStateId()))) {
                    // Returning here skips finish, so the screen stays open under the dialog; the
                    // dialog's buttons either finish it or start MultiCitySelection.
                    showSelectionDialog(selectedState);
                    return;
                }
                // The state is already stored, so nothing changes and OK is returned with an empty
                // intent.
                setResult(Activity.RESULT_OK, new Intent());
            }
            finish();
        });
        refreshView.setOnClickListener(view -> loadCities());

    }

    private void showLoading() {
        // A new cancelable dialog is made on each call, so the user can close it with back while
        // the request runs.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Reads each element's "id" string as an int. A JSONException stops the loop, but the ids read
     * before the bad element are still returned.
     */
    private ArrayList<Integer> parseStateIds(JSONArray jsonArray) {
        ArrayList<Integer> ids = new ArrayList<>();
        try {
            for (int c = 0; c < jsonArray.length(); c++) {
                JSONObject state = jsonArray.getJSONObject(c);
                ids.add(Integer.parseInt(state.optString("id")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ids;
    }


    /**
     * Asks the user whether to select the whole state or to pick single cities of it.
     *
     * @param selectedState the state the user tapped
     */
    private void showSelectionDialog(final StateModel selectedState) {
        AlertDialog.Builder builder;
        // Below Lollipop the default dialog theme is used; from Lollipop on, the AppCompat alert
        // style is applied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            builder = new AlertDialog.Builder(this);
        } else {
            builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        }
        builder.setCancelable(true);
        // The select_city_state resource is a format string, and its placeholder receives the
        // state name.
        builder.setMessage(String.format(getResources().getString(R.string.select_city_state), selectedState.getStateName()));
        // The positive button, labelled no_whole, picks single cities: MultiCitySelection is
        // started for a result, and onActivityResult closes this screen when it comes back OK.
        builder.setPositiveButton(getString(R.string.no_whole), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmDialog.dismiss();
                Intent intent = new Intent(StateList.this, MultiCitySelection.class);
                intent.putExtra("state_id", selectedState.getStateId());
                startActivityForResult(intent, RequestCodes.MULTI_CITY_SELECTION);
            }
        });
        // The negative button, labelled yes_whole, selects the whole state, returns OK and closes
        // the screen.
        builder.setNegativeButton(getString(R.string.yes_whole), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmDialog.dismiss();
                // Runs before addState, so the state's separately stored cities are gone by the
                // time the whole state is stored.
                removeStoredCities(selectedState.getStateId());
                stateStore.addState(Integer.parseInt(selectedState.getStateId()), selectedState.getStateName());
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        confirmDialog = builder.create();
        confirmDialog.show();

    }


    /**
     * Removes the stored city selections listed under the given state in the saved user data,
     * so that the whole state can be selected instead.
     *
     * @param stateId id of state on which user click to select
     */
    private void removeStoredCities(String stateId) {
        try {

            // Clearing first means that, when the saved data has nothing for this state, the ids
            // left from an earlier call are not removed a second time.
            if (!selectedStateIds.isEmpty()) {
                selectedStateIds.clear();
            }
            // The saved data is read as {"type":"ok","payload":{stateId:[{"id":...},...]}}. For
            // stateId "5" with payload {"5":[{"id":"12"},{"id":"17"}]}, cities 12 and 17 are
            // removed. If any level is missing, the list stays empty and nothing is removed.
            String userObject = AppUtils.getUserData(this);
            JSONObject jsonObject;
            JSONObject selectedCityObj;
            JSONArray selectedCityArr;
            // if no record found dont perform any action
            if (!userObject.isEmpty()) {
                // Saved data that cannot be parsed throws a JSONException, which is caught below,
                // and then nothing is removed.
                jsonObject = new JSONObject(userObject);
                // if response from server is success
                if (jsonObject.optString("type").equalsIgnoreCase("ok")) {
                    selectedCityObj = jsonObject.optJSONObject("payload");
                    if (!AppConstants2.isNullOrEmpty(selectedCityObj)) {
                        selectedCityArr = selectedCityObj.optJSONArray(stateId);
                        if (!AppConstants2.isNullOrEmpty(selectedCityArr)) {
                            selectedStateIds = parseStateIds(selectedCityArr);
                        }
                    }
                }
            }
            // traverse each id
            for (Integer id : selectedStateIds) {
                stateStore.removeCity(id);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestStarted() {
        showLoading();
    }

    @Override
    public void onRequestError(VolleyError error, String url) {
    }

    @Override
    public void setLoading(boolean isLoading) {
    }

    /**
     * Shows the network issue view when the states could not be loaded.
     */
    @Override
    public void onExceptionError(Exception exception) {
        // A null exception returns early, without hiding the progress dialog.
        if (exception == null) {
            return;
        }
        // An IOException shows the error views with whatever text they already hold, while the
        // Volley timeout and no-connection errors also set their own message. Any other exception
        // type changes no views but still closes the dialog.
        if (exception instanceof IOException) {
            cityListView.setVisibility(View.GONE);
            networkIssueView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.VISIBLE);
        } else if (exception instanceof TimeoutError){
            cityListView.setVisibility(View.GONE);
            networkIssueView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.VISIBLE);
            networkIssueView.setText(getResources().getString(R.string.connection_slow));
        }
        else if (exception instanceof NoConnectionError){
            cityListView.setVisibility(View.GONE);
            networkIssueView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.VISIBLE);
            networkIssueView.setText(getResources().getString(R.string.noInternetIssue));
        }

        dismissProgress();
    }

    @Override
    public void onRequestSuccess(String responseString, String url) {

    }

    @Override
    public void onResponse(String stateSet) {
        // The error views are hidden and the list is shown before parsing, so a refresh that
        // succeeds clears an earlier network error.
        networkIssueView.setVisibility(View.GONE);
        refreshView.setVisibility(View.GONE);
        cityListView.setVisibility(View.VISIBLE);
        ArrayList<StateModel> filterstateList;
        // An empty string keeps the previous adapter, if there is one, and only closes the dialog.
        if (!stateSet.equals("")) {
            filterstateList = ResponseParser.parseStates(stateSet);

            if (cityListView != null) {
                // A new adapter is built for each response, replacing the previous list and the
                // object the search filter works on.
                cityAdapter = new StateAdapter(this, R.layout.mytextview,
                        filterstateList);
                cityListView.setAdapter(cityAdapter);
            }
        }
        dismissProgress();
    }

    @Override
    public void onPermissionResult(boolean isGranted, int requestCode) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from MultiCitySelection closes this screen; a cancelled selection
        // leaves the state list open.
        if (requestCode == RequestCodes.MULTI_CITY_SELECTION && resultCode == RESULT_OK) {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        stateStore = new EventLogger(this);
        setContentView(R.layout.citylist);
        // Must be set before bindViews, which calls loadCities, and loadCities reads the state
        // list URL from it.
        urlProvider = new RemoteConfigKeys(StateList.this);
        bindViews();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.selectstate);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Runs after loading has already started; if the required extra is missing, it throws
        // during onCreate.
        readAskFlag();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem searchViewItem = menu.findItem(R.id.action_search);
        MenuItem settingsItem = menu.findItem(R.id.action_settings);
        MenuItem skipItem = menu.findItem(R.id.action_skip);
        // Only the search item of the shared menu is used on this screen.
        settingsItem.setVisible(false);
        skipItem.setVisible(false);
        SearchView searchView = (SearchView) searchViewItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Filters on submit and on every text change. Returning false keeps SearchView's
                // default handling. Before a non-empty response has made cityAdapter there is
                // nothing to filter.
                if (cityAdapter != null) cityAdapter.getFilter().filter(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText != null && cityAdapter != null) {
                    cityAdapter.getFilter().filter(newText);
                }
                return false;
            }
        });
        return true;

    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        // Closes the whole-or-cities dialog if it is still open when the activity goes away.
        if (confirmDialog != null && confirmDialog.isShowing()) confirmDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, so no menu selection is passed on to the superclass.
        return true;
    }

}
