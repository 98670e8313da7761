/*
 * Base of the app's screens. Each request goes through send, which sets loading to true and adds
 * the request to one Volley queue shared by all screens. Every reply then passes through
 * deliverSuccess or deliverError, which turn loading off and call the subclass's callback with the
 * request URL as its tag. fetchUserJobs uses the same queue but bypasses these callbacks, feeding
 * job ids into an AppliedJobsCounter. Subclasses must call super.onCreate before using
 * webServices. The class also covers permissions, accounts, locale, link queries and the last
 * known location.
 */
package com.talvabex.base;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talvabex.constants.AppConstants;
import com.talvabex.helpers.LocaleHelper;
import com.talvabex.models.JobDetails;
import com.talvabex.network.RemoteConfigKeys;
import com.talvabex.storage.AppliedJobsCounter;
import com.talvabex.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLDataException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the app's screens: sends the Volley requests its subclasses ask for and reports them
 * through four callbacks (success, error, loading, and permission results).
 */
public abstract class BaseActivity extends AppCompatActivity {
    /** Request code of {@link #askPermissions()}. */
    public static final int REQUEST_PERMISSIONS = 7;
    /** Request code of {@link #requestAccountPermission()}. */
    public static final int REQUEST_ACCOUNT_PERMISSION = 8;
    /**
     * Checked together by hasPermissions and requested together by askPermissions.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE};

    /**
     * Static, so every screen and BaseFragment share one queue; queueContext records which
     * application context the queue was built for.
     */
    private static RequestQueue requestQueue;
    private static Context queueContext;

    public abstract void onRequestError(VolleyError error, String tag);

    public abstract void onRequestSuccess(String response, String tag);

    public abstract void setLoading(boolean isLoading);

    /** Reports a permission request's result: whether it was granted, and its request code. */
    public abstract void onPermissionResult(boolean isGranted, int requestCode);

    /** The URLs of the server. */
    protected RemoteConfigKeys webServices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // webServices exists only after this runs, so a subclass must call super.onCreate before
        // sending requests that need it.
        webServices = new RemoteConfigKeys(this);
    }

    public void onRequestSucceeded(Object response, String tag) {
    }

    public static RequestQueue getRequestQueue(Context context) {
        // The first call finds queueContext null and builds the queue; later calls from the same
        // application context reuse it.
        if (queueContext != context.getApplicationContext()) {
            queueContext = context.getApplicationContext();
            requestQueue = Volley.newRequestQueue(queueContext);
        }
        return requestQueue;
    }

    private void send(Request<?> request) {
        // Loading is switched on before the request is enqueued; every reply path turns it off
        // through deliverError or deliverSuccess.
        setLoading(true);
        getRequestQueue(this).add(request);
    }

    private void deliverError(VolleyError error, String url) {
        // Loading is cleared before the callback runs, so a callback that starts a new request can
        // switch loading on again without it being undone.
        setLoading(false);
        onRequestError(error, url);
    }

    private void deliverSuccess(String response, String url) {
        setLoading(false);
        onRequestSuccess(response, url);
    }

    /** A request that posts the params as a form. */
    public static StringRequest formRequest(String url, final Map<String, String> params,
                                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Overriding getParams makes Volley send the map as a form-encoded POST body. The map is
        // read when the request is sent and is not copied, so changes made before that point are
        // sent too.
        return new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
    }

    /** Posts the params as a form; the reply comes back tagged with the url. */
    public void requestWithParams(final String url, Map<String, String> params) {
        // The URL is the tag, so a subclass tells replies apart by URL; two requests to the same
        // URL look the same in the callbacks.
        send(formRequest(url, params, response -> deliverSuccess(response, url), error -> deliverError(error, url)));
    }

    /** Posts the body as JSON; the reply comes back tagged with the url. */
    public void sendRequest(final String url, JSONObject body) {
        // A JSON reply is turned into a string, so every request reports through the same
        // onRequestSuccess.
        send(new JsonObjectRequest(Request.Method.POST, url, body,
                response -> deliverSuccess(response.toString(), url), error -> deliverError(error, url)));
    }

    /** Posts the params as a form after dropping the replies still due for the url, so that only the latest search answers. */
    public void sendSearchRequest(String url, Map<String, String> params) {
        // Volley delivers nothing for cancelled requests. For example, typing "ja" and then "jav"
        // quickly cancels the first search, so only the "jav" reply reaches onRequestSuccess.
        // Because the queue is shared, this also cancels requests to the same URL from other
        // screens.
        getRequestQueue(this).cancelAll(request -> url.equals(request.getUrl()));
        requestWithParams(url, params);
    }

    /** Gets the url; the reply comes back tagged with it. */
    public void sendRequest(final String url) {
        send(new StringRequest(Request.Method.GET, url, response -> deliverSuccess(response, url),
                error -> deliverError(error, url)));
    }

    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean hasPermissions() {
        for (String permission : PERMISSIONS) {
            // Returns false at the first permission that is not granted.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public void askPermissions() {
        ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSIONS);
    }

    public boolean hasAccountPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestAccountPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_CONTACTS}, REQUEST_ACCOUNT_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result (an interrupted request) counts as denied; otherwise every result must
        // be granted. For example, granted plus denied gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
        onPermissionResult(granted, requestCode);
    }

    /** The e-mail addresses of the device's Google accounts. */
    public List<String> loadAccounts() {
        List<String> emails = new ArrayList<>();
        // Keeps only Google account names that match the e-mail pattern.
        for (Account account : AccountManager.get(this).getAccountsByType("com.google")) {
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) emails.add(account.name);
        }
        return emails;
    }

    /** Shows the view, or hides it (GONE). */
    public void toggleView(boolean visible, View view) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Applies the saved locale to this screen's resources. */
    public void applyLocale() {
        // Reads the "locale" preference; texts that are already on screen change only after
        // reloadViews.
        LocaleHelper.setLocale(getResources(), AppUtils.getPreference(this, "locale"));
    }

    /** Rebuilds the screen so that its texts are read again in the applied locale. */
    public void reloadViews() {
        recreate();
    }

    public int dpToPx(int dp) {
        // For example, 16 dp at a density of 2.75 gives 44 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    // Link queries, root toolbar, syncing the user's jobs, location

    /** The params of a URL's query ("a=1&b=2"), decoded; a param without "=" maps to "". */
    public Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        // "q=java%20dev&page=2&x" gives q to "java dev", page to "2" and x to "". Empty pairs, as
        // in "a=1&&b=2", are skipped, and a repeated key keeps its last value.
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            // Splits at the first "=" only, so "a=b=c" maps a to "b=c".
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** Shows the screen's title in the action bar, without Up (a root screen). */
    public void setUpToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    /** Marks as applied, in the store, the jobs the server says the user applied to (other statuses stay). */
    public void syncAppliedJobs(final AppliedJobsCounter store) {
        fetchUserJobs("appliedJobIds", jobIds -> {
            for (int jobId : jobIds) {
                // Only jobs that have no status in the store become applied, so a status the store
                // already holds is never overwritten.
                if (store.getStatus(jobId) == null) store.setStatus(jobId, JobDetails.APPLIED_JOB);
            }
        });
    }

    /** Bookmarks, in the store, the jobs the server has saved for the user. */
    public void syncSavedJobs(final AppliedJobsCounter store) {
        fetchUserJobs("savedJobIds", jobIds -> {
            for (int jobId : jobIds) {
                try {
                    // Each saved id is bookmarked with the default apply status; a failure is
                    // logged and the remaining ids are still processed.
                    store.updateBookmarkStatus(jobId, AppConstants.BOOKMARKED, AppConstants.DEFAULT_APPLY_STATUS);
                } catch (SQLDataException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private interface JobIdsListener {
        void onJobIds(List<Integer> jobIds);
    }

    /** Asks the server for the user's jobs (JSON {"id"}) and passes on the ids of the field of its reply. */
    private void fetchUserJobs(final String field, final JobIdsListener listener) {
        String userId = AppUtils.getUserId(this);
        // Without a user id nothing is sent and the listener is never called.
        if (userId.isEmpty()) return;
        JSONObject body = new JSONObject();
        try {
            body.put("id", userId);
        } catch (JSONException e) {
            return;
        }
        // Added to the queue directly instead of through send, so loading and the onRequest
        // callbacks are not touched, and errors are dropped silently.
        getRequestQueue(this).add(new JsonObjectRequest(Request.Method.POST, RemoteConfigKeys.getUserJobsUrl(), body,
                reply -> {
                    JSONObject response = reply.optJSONObject("response");
                    JSONArray ids = response == null ? null : response.optJSONArray(field);
                    // The listener runs only when the code is 101 and the field holds an array; an
                    // entry that is not a number becomes 0.
                    if (reply.optInt("successOrErrorCode") != 101 || ids == null) return;
                    List<Integer> jobIds = new ArrayList<>();
                    for (int i = 0; i < ids.length(); i++) jobIds.add(ids.optInt(i));
                    listener.onJobIds(jobIds);
                }, error -> {
                }));
    }

    /**
     * Saves the device's last known location ("latitude,longitude") as the current location; asks
     * for the location permission first when it is not granted.
     */
    public void requestLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Without the permission it asks for it and stops; the answer arrives through
            // onRequestPermissionsResult under REQUEST_CODE_LOCATION_PERMISSION, and
            // onLocationPermissionResult is the retry.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    AppConstants.REQUEST_CODE_LOCATION_PERMISSION);
            return;
        }
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return;
        // Looks only at enabled providers; the first one with a fix wins, for example latitude
        // 12.5 and longitude 77.25 give "12.5,77.25". If none has a fix, nothing is saved.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                AppUtils.setCurrentLocation(this, location.getLatitude() + "," + location.getLongitude());
                return;
            }
        }
    }

    /** Back from the location settings: tries the location again. */
    public void onLocationSettingsResult() {
        // This callback and the two below do nothing but try again through requestLocation.
        requestLocation();
    }

    /** Back from the location permission: tries the location again. */
    public void onLocationPermissionResult() {
        requestLocation();
    }

    /** Back from fixing Play services: tries the location again. */
    public void onPlayServicesResult() {
        requestLocation();
    }
}
