package com.talvabex.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.network.RemoteConfigKeys;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server to mail a job's attachments to the user: to the email the user entered last,
 * or else to the account email. A toast tells how it went.
 */
public class JobApplier {
    private final Context context;

    public JobApplier(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The user's mail address for attachments: the one entered last, else the account email. */
    private String getMailAddress() {
        String email = AppUtils.getEnteredEmail(context);
        return TextUtils.isEmpty(email) ? AppUtils.getAccountEmail(context) : email;
    }

    /**
     * Mails the attachment with the given id of the job, or all the job's attachments when the id
     * is null.
     */
    public void sendAttachmentMail(Integer attachmentId, int jobId) {
        final String email = getMailAddress();
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(context, R.string.attachment_mail_no_email, Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("jobId", String.valueOf(jobId));
        if (attachmentId != null) {
            params.put("attachmentId", String.valueOf(attachmentId));
        }
        params.put("email", email);
        BaseActivity.getRequestQueue(context).add(BaseActivity.formRequest(RemoteConfigKeys.getMailAttachmentsUrl(), params,
                response -> Toast.makeText(context, context.getString(R.string.attachment_mail_sent, email),
                        Toast.LENGTH_SHORT).show(),
                error -> Toast.makeText(context, R.string.attachment_mail_failed, Toast.LENGTH_SHORT).show()));
    }
}
