/*
 * Shows a sub-skill's HTML content in a WebView. The content comes from the intent first, then the
 * local content store, and is fetched from the server only when both are empty. When the screen is
 * opened from a notification (both "intent_action_to_open_screen" and "notificationId" extras
 * present), it also reports the notification id to the server. In that case back leads to the home
 * screen's notification page instead of the previous screen. A content id extra is required, and
 * onCreate throws without it.
 */
package com.talvabex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.constants.AppConstants;
import com.talvabex.storage.SkillContentStore;
import com.talvabex.exceptions.MissingExtraException;
import com.talvabex.helpers.WebServiceHelper;
import com.talvabex.util.AppUtils;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SkillMapWebContent extends BaseActivity implements View.OnClickListener {
    private TextView backButton;
    private TextView titleView;
    private WebView webView;
    private String contentHtml;
    /**
     * Read in onCreate, falling back to a default; used as the request parameter and as the store
     * key.
     */
    private Integer contentId;
    private WebServiceHelper serviceHelper;
    private SkillContentStore contentStore;
    /**
     * Holds Java's int default until onCreate reads it on a notification launch; onRequestSuccess
     * checks it to decide whether to cache the content.
     */
    private int notificationId;

    private void initViews() {
        this.backButton = this.findViewById(R.id.backBtn);
        this.titleView = this.findViewById(R.id.titleBar);
        this.webView = this.findViewById(R.id.webview);
        backButton.setOnClickListener(this);
    }

    /**
     * Sends the content id, user id and passkey as parameters. The reply is handled in
     * onRequestSuccess under the same URL tag.
     */
    private void fetchContent(Integer contentId) {
        Map<String, String> params = new HashMap<>();
        params.put("cid", String.valueOf(contentId));
        params.put("uid", AppUtils.getUserId(this));
        params.put("passkey", AppUtils.getPasskey(this));
        this.requestWithParams(this.webServices.getSkillContentUrl(), params);
    }

    private void showHtml(String html) {
        this.webView.getSettings().setJavaScriptEnabled(true);

        String encode = "utf-8";
        // JavaScript is enabled just before this load so scripts in the content run. The base URL
        // is null and the history URL is about:blank.
        this.webView.loadDataWithBaseURL(null, html, "text/html", encode, "about:blank");
    }

    @Override
    public void onRequestError(VolleyError error, String tag) {

    }

    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public void onPermissionResult(boolean isGranted, int requestCode) {

    }

    @Override
    public void onRequestSuccess(String response, String tag) {
        if (tag.equalsIgnoreCase(this.webServices.getSkillContentUrl())) {
            // Fetched content is stored only when a non-default notification id was read. That
            // read happens in onCreate, which has already returned by the time the reply arrives.
            if (this.notificationId != AppConstants.DEFAULT_NOTIFICATION_ID) {
                this.contentStore.saveContent(this.contentId, response);
            }
            this.showHtml(response);
        }

    }

    public void onBackPressed() {
        Intent intent;
        // The presence of the extra alone decides; its value is not read.
        if (this.getIntent().hasExtra("intent_action_to_open_screen")) {
            intent = new Intent(this, HomeActivity.class);
            intent.putExtra("intent_screen_name_to_open_from_main", "notification_screen");
            intent.putExtra("intent_action_to_open_screen", Boolean.TRUE);
            this.startActivity(intent);
            this.finish();
        } else {
            super.onBackPressed();
        }
    }

    public void onClick(View v) {
        if (v.getId() == R.id.backBtn) {
            this.onBackPressed();
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.skillmap_web_content);
        this.contentStore = new SkillContentStore(this);
        this.serviceHelper = new WebServiceHelper(this);
        this.initViews();
        // Checked before any other extra is read, so the screen never runs with only the default
        // content id.
        if (!this.getIntent().hasExtra("intent_sub_skill_content_id")) {
            throw new MissingExtraException("Please send content id in IntentHelper.INTENT_SUB_SKILL_CONTENT_ID");
        } else {
            this.contentHtml = this.getIntent().getStringExtra("intent_sub_skill_content");
            this.contentId = this.getIntent().getIntExtra("intent_sub_skill_content_id", AppConstants.DEFAULT_CONTENT_ID);
            String titleText = this.getIntent().getStringExtra("intent_sub_skill_content_title");
            this.titleView.setText(titleText);
            // Lookup order is intent HTML, then stored HTML for this id, then the network.
            if (TextUtils.isEmpty(this.contentHtml)) {
                this.contentHtml = this.contentStore.getContent(String.valueOf(this.contentId));
                if (TextUtils.isEmpty(this.contentHtml)) {
                    this.fetchContent(this.contentId);
                } else {
                    this.showHtml(this.contentHtml);
                }
            } else {
                this.showHtml(this.contentHtml);
            }

            // Both extras are needed. The notification id is sent as the JSON object {"id": n}
            // through a separate WebServiceHelper.
            if (this.getIntent().hasExtra("intent_action_to_open_screen") && this.getIntent().hasExtra("notificationId")) {
                this.notificationId = this.getIntent().getIntExtra("notificationId", AppConstants.DEFAULT_NOTIFICATION_ID);
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("id", this.notificationId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                this.serviceHelper.sendRequest(this.webServices.getNotificationUpdateUrl(), jsonObject, false);
            }

        }
    }
}
