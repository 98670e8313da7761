/*
 * Makes one POST per start. If the flag is set and a user id is saved, it sends {"id": userId} to
 * the user data config URL, saves the reply when its type is "ok", and then stops. Every path ends
 * with stopSelf(startId), including the early exits and a failed request. START_NOT_STICKY means a
 * killed service is not restarted to retry.
 */
package com.talvabex.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talvabex.base.BaseActivity;
import com.talvabex.network.RemoteConfigKeys;
import com.talvabex.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background sync for the regional (Hindi) screens, started when that language is chosen. Asked to
 * ("intent_to_must_get_user_data_config"), it fetches the user's data configuration (their places,
 * {"type":"ok","payload":{stateId:[city...]}}) and stores it, then stops.
 */
public class ServiceClassSendDataInBackgroundForStats extends Service {

    private static final String TAG = ServiceClassSendDataInBackgroundForStats.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        boolean getUserDataConfig = intent != null
                && intent.getBooleanExtra("intent_to_must_get_user_data_config", false);
        String userId = AppUtils.getUserId(this);
        // A missing flag or an empty user id ends this start at once, with no request sent.
        if (!getUserDataConfig || TextUtils.isEmpty(userId)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("id", userId);
        } catch (JSONException e) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        BaseActivity.getRequestQueue(this).add(new JsonObjectRequest(Request.Method.POST,
                RemoteConfigKeys.getUserDataConfigUrl(), body, reply -> {
                    // The whole reply is saved, not only its payload. The type check ignores case,
                    // so "OK" also counts; any other type leaves the saved data unchanged.
                    if (reply.optString("type").equalsIgnoreCase("ok")) AppUtils.saveUserData(this, reply.toString());
                    // Passing startId stops the service only if no later start has arrived, so
                    // overlapping starts each get their own reply.
                    stopSelf(startId);
                }, error -> {
                    Log.e(TAG, "User data config failed: " + error);
                    stopSelf(startId);
                }));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
