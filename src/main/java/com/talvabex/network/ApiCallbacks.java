/*
 * Wraps one form request per sendRequest call. onRequestStarted fires synchronously before the
 * request is queued, and the reply body or the error arrives later through Volley. The same
 * callback object serves every request sent through this instance.
 */
package com.talvabex.network;

import android.content.Context;

import com.talvabex.base.BaseActivity;

import java.util.Map;

/**
 * Sends one form request and reports it to its {@link ApiCallback}: started, then the reply's
 * body or the error (Volley's errors are passed on as they are).
 */
public class ApiCallbacks {
    public interface ApiCallback {
        void onRequestStarted();

        void onExceptionError(Exception exception);

        void onResponse(String response);
    }

    private final Context context;
    private final ApiCallback callback;

    public ApiCallbacks(Context context, ApiCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void sendRequest(String url, Map<String, String> params) {
        callback.onRequestStarted();
        BaseActivity.getRequestQueue(context).add(BaseActivity.formRequest(url, params, callback::onResponse, callback::onExceptionError));
    }
}
