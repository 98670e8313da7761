/*
 * Loads one chat thread and sends messages into it, both through requestWithParams. threadParams
 * gives both calls the same user and job keys; the first load also sends the post-registration
 * flag. Every reply lands in onRequestSuccess, which rebuilds the list from the whole thread, and
 * the request tag, which is the URL, tells a send apart so only then the input is cleared.
 */
package com.talvabex.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.android.volley.VolleyError;
import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.network.RemoteConfigKeys;
import com.talvabex.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat, about the job "job_data_id" (int) when one is given, else with the assistant, who
 * welcomes the user on the first visit after registration ("isComingPostReg"). Shows the thread the
 * server keeps and sends what the user types.
 */
public class ChatActivity extends BaseActivity {

    /**
     * 0 stands for no job, the default when "job_data_id" is absent.
     */
    private static final int NO_JOB = 0;

    private int jobId;
    private boolean isComingPostRegistration;
    private TextView subjectText;
    private EditText messageInput;
    private ListView messageList;
    private ArrayAdapter<String> messagesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_chat);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        jobId = getIntent().getIntExtra("job_data_id", NO_JOB);
        isComingPostRegistration = getIntent().getBooleanExtra("isComingPostReg", false);

        subjectText = findViewById(R.id.tv_chat_subject);
        messageInput = findViewById(R.id.et_chat_message);
        messageList = findViewById(R.id.lv_chat_messages);
        messagesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        messageList.setAdapter(messagesAdapter);
        findViewById(R.id.btn_chat_send).setOnClickListener(view -> sendMessage());

        Map<String, String> params = threadParams();
        // Sent only with the first load, never with a message.
        params.put("post_reg", String.valueOf(isComingPostRegistration));
        requestWithParams(RemoteConfigKeys.getChatUrl(), params);
    }

    /** The user and the thread: the job's, or the assistant's when there is no job. */
    private Map<String, String> threadParams() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.getUserId(this));
        // A job 42 is sent as "42"; with no job the key is still sent, with an empty value.
        params.put("job_id", jobId == NO_JOB ? "" : String.valueOf(jobId));
        return params;
    }

    private void sendMessage() {
        String text = messageInput.getText().toString().trim();
        // Text made only of spaces trims to empty and sends nothing.
        if (TextUtils.isEmpty(text)) return;
        Map<String, String> params = threadParams();
        params.put("text", text);
        requestWithParams(RemoteConfigKeys.getChatSendUrl(), params);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestError(VolleyError error, String tag) {
        Toast.makeText(this, R.string.chat_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestSuccess(String response, String tag) {
        try {
            JSONObject thread = new JSONObject(response);
            // getJSONArray throws when "messages" is missing, so such a reply shows the error
            // toast and leaves the list as it was.
            JSONArray messages = thread.getJSONArray("messages");
            subjectText.setText(thread.optString("title"));
            // The reply holds the whole thread, so the list is cleared and refilled rather than
            // appended to.
            messagesAdapter.clear();
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                messagesAdapter.add(getString(R.string.chat_message, message.optString("name"), message.optString("text")));
            }
            messageList.setSelection(messagesAdapter.getCount() - 1);
            // The input is cleared only after the server answered a send, so text from a failed
            // send stays to be sent again.
            if (tag.equals(RemoteConfigKeys.getChatSendUrl())) messageInput.setText("");
        } catch (JSONException e) {
            Toast.makeText(this, R.string.chat_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public void onPermissionResult(boolean isGranted, int requestCode) {

    }
}
