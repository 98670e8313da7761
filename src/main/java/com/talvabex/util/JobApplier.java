/*
 * Builds a JSON body that asks the server to mail job attachments to an address, and posts it on
 * the app's shared Volley queue. The two-argument overload chooses the address, taking the stored
 * entered email over the account email. It then hands off to the three-argument overload, which
 * checks the address, fills in user id, address, job id and an optional attachment id, and reports
 * success or failure with toasts from the response callbacks.
 */
package com.talvabex.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.network.RemoteConfigKeys;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to mail a job's attachments to the user: to the email the user entered last,
 * or else to the account email. A toast tells how it went.
 */
public class JobApplier {
    private final Context context;

    public JobApplier(Context context) {
        // Keeps the application context when there is one, because the toasts are shown from
        // callbacks that can run after the calling screen is gone.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Mails the attachment with the given id of the job, or all the job's attachments when the id
     * is null.
     */
    public void applyToJob(Integer attachmentId, int jobId) {
        String email = AppUtils.getEnteredEmail(context);
        if (TextUtils.isEmpty(email)) email = AppUtils.getAccountEmail(context);
        applyToJob(attachmentId, jobId, email);
    }

    /** Mails as {@link #applyToJob(Integer, int)} does, to the given address (the one the screen named). */
    public void applyToJob(Integer attachmentId, int jobId, final String address) {
        // A null or empty address only shows a toast, and no request is sent.
        if (TextUtils.isEmpty(address)) {
            Toast.makeText(context, R.string.attachment_mail_no_email, Toast.LENGTH_SHORT).show();
            return;
        }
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
                response -> Toast.makeText(context, context.getString(R.string.attachment_mail_sent, address),
                        Toast.LENGTH_SHORT).show(),
                error -> Toast.makeText(context, R.string.attachment_mail_failed, Toast.LENGTH_SHORT).show()));
    }
}
