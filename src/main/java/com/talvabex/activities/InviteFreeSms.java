/*
 * onCreate builds the invitation text from the link and shows it; Send collects the numbers, posts
 * them with the text, and onRequestSuccess closes the screen only when the server replies "OK".
 * Any failure only shows a toast, so the user can send again.
 */
package com.talvabex.activities;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.network.RemoteConfigKeys;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Invites friends by a free text message: the user types their mobile numbers and the server
 * texts them the invitation with the app link ("bitlink"); "Page" names the screen the invite
 * came from and is sent as the campaign.
 */
public class InviteFreeSms extends BaseActivity {
    private EditText numbersInput;
    private String inviteText;
    private String page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_free_sms);
        String link = getIntent().getStringExtra("bitlink");
        page = getIntent().getStringExtra("Page");
        // With no link extra the text is built with an empty link.
        inviteText = getString(R.string.invite_sms_text, link == null ? "" : link);
        ((TextView) findViewById(R.id.inviteMessage)).setText(inviteText);
        numbersInput = findViewById(R.id.inviteNumbers);
        findViewById(R.id.inviteSend).setOnClickListener(view -> sendInvites());
    }

    /** Sends the invitation to every number of 10 or more digits typed (separated by commas, semicolons or spaces). */
    private void sendInvites() {
        JSONArray numbers = new JSONArray();
        // "98765 43210, 9123456789" splits into "98765", "43210" and "9123456789"; only the last
        // has 10 digits and is kept.
        for (String number : numbersInput.getText().toString().split("[,;\\s]+")) {
            // Only the digits are counted; the number is sent as typed, so "+91-98765-43210",
            // which has 12 digits, goes as written.
            if (number.replaceAll("\\D", "").length() >= 10) numbers.put(number);
        }
        if (numbers.length() == 0) {
            Toast.makeText(this, R.string.invite_enter_number, Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("contactNumbers", numbers);
            body.put("smsContent", inviteText);
            body.put("smsType", "promotional");
            body.put("sender", "HIRING");
            // Without a "Page" extra the campaign is "invite".
            body.put("campaign", page == null ? "invite" : page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(RemoteConfigKeys.getSendSmsUrl(), body);
    }

    @Override
    public void onRequestSuccess(String response, String tag) {
        try {
            // Only a type of "OK", in any case, counts as sent; any other reply, or one that is
            // not JSON, falls through to the not-sent toast.
            if (new JSONObject(response).optString("type").equalsIgnoreCase("OK")) {
                Toast.makeText(this, R.string.invite_sent, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Toast.makeText(this, R.string.invite_not_sent, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestError(VolleyError error, String tag) {
        Toast.makeText(this, R.string.invite_not_sent, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public void onPermissionResult(boolean isGranted, int requestCode) {

    }
}
