package com.talvabex.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talvabex.base.BaseActivity;
import com.talvabex.network.RemoteConfigKeys;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies to a job by e-mail: the server mails the job's attachments to the user, at the address
 * the user entered, else the account's, else the default one.
 */
public class JobApplier {
    private final Context context;

    public JobApplier(Context context) {
        this.context = context;
    }

    /** attachmentId may be null: then all the job's attachments are sent. */
    public void applyToJob(Integer attachmentId, int jobId) {
        String email = AppUtils.getUserEmail(context);
        if (TextUtils.isEmpty(email)) email = AppUtils.getAccountEmail(context);
        if (TextUtils.isEmpty(email)) email = AppUtils.getDefaultEmail(context);
        final String address = email;
        JSONObject body = new JSONObject();
        try {
            body.put("userId", AppUtils.getUserId(context));
            body.put("email", address);
            body.put("jobId", jobId);
            if (attachmentId != null) body.put("attachmentId", attachmentId);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        BaseActivity.getRequestQueue(context).add(new JsonObjectRequest(Request.Method.POST,
                new RemoteConfigKeys(context).getApplyMailUrl(), body,
                response -> Toast.makeText(context, "OK".equalsIgnoreCase(response.optString("type"))
                        ? "The job's documents are sent to " + address
                        : response.optString("message", "Could not send the job's documents"), Toast.LENGTH_LONG).show(),
                error -> Toast.makeText(context, "Could not send the job's documents", Toast.LENGTH_LONG).show()));
    }
}
