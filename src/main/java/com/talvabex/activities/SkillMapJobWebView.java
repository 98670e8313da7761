package com.talvabex.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.android.volley.VolleyError;
import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;

/**
 * An in-app browser: shows the page "originalUrl" (or the HTML "intent_content_html") under the title
 * "header_title". Opened by a deep link ("intent_deep_linking"), a job's website or attachment, or a
 * content page ("intent_content_id", int), whose text belongs to a later step.
 */
public class SkillMapJobWebView extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_map_job_web_view);

        String title = getIntent().getStringExtra("header_title");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        TextView addressText = findViewById(R.id.tv_web_view_address);
        webView = findViewById(R.id.wv_skill_map_job);
        webView.setWebViewClient(new WebViewClient());

        String url = getIntent().getStringExtra("originalUrl");
        String html = getIntent().getStringExtra("intent_content_html");
        int contentId = getIntent().getIntExtra("intent_content_id", 0);
        if (!TextUtils.isEmpty(url)) {
            addressText.setText(url);
            webView.loadUrl(url);
        } else if (!TextUtils.isEmpty(html)) {
            addressText.setText(title);
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        } else if (contentId != 0) {
            addressText.setText(getString(R.string.content_id, contentId));
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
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

    }

    @Override
    public void onRequestSuccess(String response, String tag) {

    }

    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public void onConnectionChanged(boolean isGranted, int requestCode) {

    }
}
