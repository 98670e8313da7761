/*
 * Follows the same flow as ApiCallbacks under different callback names. post calls onStart at
 * once, then queues a form request whose reply body goes to onSuccess and whose error goes to
 * onError. execute and fetch only build a one-entry parameter map and hand it to post.
 */
package com.talvabex.network;

import android.content.Context;

import com.talvabex.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * One form request whose progress goes to an {@link ApiCallback}: started, then the reply's body
 * or the error (Volley's errors are passed on as they are).
 */
public class ApiRequest {
    public interface ApiCallback {
        void onStart();

        void onSuccess(String response);

        void onError(Exception e);
    }

    private final Context context;
    private final ApiCallback callback;

    public ApiRequest(Context context, ApiCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void post(String url, Map<String, String> params) {
        callback.onStart();
        BaseActivity.getRequestQueue(context).add(BaseActivity.formRequest(url, params, callback::onSuccess, callback::onError));
    }

    /** Posts the query (param "query") to the url. */
    public void execute(String url, String query) {
        Map<String, String> params = new HashMap<>();
        params.put("query", query);
        post(url, params);
    }

    /** Gets the city's details (param "city_id"): {"city_name", "state_name"}. */
    public void fetch(String cityId) {
        Map<String, String> params = new HashMap<>();
        params.put("city_id", cityId);
        // Uses the static city-details URL of RemoteConfigKeys, with no instance built; a null
        // cityId is put into the HashMap as it is.
        post(RemoteConfigKeys.getCityDetailsUrl(), params);
    }
}
