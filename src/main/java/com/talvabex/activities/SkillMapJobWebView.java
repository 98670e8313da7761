/*
 * onCreate sets up a WebView whose client ties page loading to the progress bar and main-page
 * failures to showError, reads the title and error message, then picks one source. HTML given in
 * the extras is shown at once, a content id is fetched through requestWithParams and rendered in
 * onRequestSuccess, and a URL is loaded straight into the WebView. Back walks the page history
 * first, before leaving the screen.
 */
package com.talvabex.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.network.RemoteConfigKeys;
import com.talvabex.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * In-app web page: an employer website, a job attachment, a product page or a deep-linked page.
 * What it shows, in this order: the HTML of "intent_content_html"; the content with id
 * "intent_content_id" (int), fetched from the server as HTML; the URL "url_optimized", or else
 * "originalUrl". "header_title" is the title; "intent_website_error_handler_data", when given,
 * is the message shown if the page cannot be loaded. Opened by a deep link
 * ("intent_deep_linking"), Back leads to the home screen, which closed itself.
 */
public class SkillMapJobWebView extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private ProgressBar progressBar;
    private TextView errorText;
    /**
     * Used both to send the content request and to recognise its reply by tag.
     */
    private RemoteConfigKeys urls;
    /**
     * Chosen once in onCreate; showError shows it for any failure.
     */
    private String errorMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_map_job_web_view);
        urls = new RemoteConfigKeys(this);
        TextView titleView = findViewById(R.id.webTitle);
        findViewById(R.id.webBackBtn).setOnClickListener(this);
        progressBar = findViewById(R.id.webProgress);
        errorText = findViewById(R.id.webErrorText);
        webView = findViewById(R.id.webContent);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                setLoading(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                setLoading(false);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failure of the page itself shows the error; a broken image or script
                // inside it does not.
                if (request.isForMainFrame()) showError();
            }
        });

        Intent intent = getIntent();
        String title = intent.getStringExtra("header_title");
        // Without "header_title" the app name is the title.
        titleView.setText(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title);
        errorMessage = intent.getStringExtra("intent_website_error_handler_data");
        if (TextUtils.isEmpty(errorMessage)) errorMessage = getString(R.string.page_not_loaded);

        String html = intent.getStringExtra("intent_content_html");
        String url = intent.getStringExtra("url_optimized");
        // "url_optimized" is preferred; "originalUrl" is used only when it is missing or empty.
        if (TextUtils.isEmpty(url)) url = intent.getStringExtra("originalUrl");
        if (!TextUtils.isEmpty(html)) {
            showHtml(html);
        } else if (intent.hasExtra("intent_content_id")) {
            // Tested by presence, so even a content id of 0 is fetched when the extra is there.
            fetchContent(intent.getIntExtra("intent_content_id", 0));
        } else if (!TextUtils.isEmpty(url)) {
            if (!url.contains("://")) url = "http://" + url;
            webView.loadUrl(url);
        } else {
            // With nothing to show, the error appears at once.
            showError();
        }
    }

    private void fetchContent(int contentId) {
        Map<String, String> params = new HashMap<>();
        params.put("cid", String.valueOf(contentId));
        params.put("uid", AppUtils.getUserId(this));
        params.put("passkey", AppUtils.getPasskey(this));
        requestWithParams(urls.getSkillContentUrl(), params);
    }

    private void showHtml(String html) {
        // No base URL is given, so relative links in the HTML have nothing to resolve against.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", "about:blank");
    }

    private void showError() {
        // Hides the progress bar, since an error can arrive in the middle of a load.
        setLoading(false);
        webView.setVisibility(View.GONE);
        errorText.setText(errorMessage);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestSuccess(String response, String tag) {
        // The reply is taken as raw HTML only when its tag is the content URL.
        if (tag.equals(urls.getSkillContentUrl())) {
            showHtml(response);
        }
    }

    @Override
    public void onRequestError(VolleyError error, String tag) {
        // Any request error, the content fetch included, shows the same error message.
        showError();
    }

    @Override
    public void setLoading(boolean isLoading) {
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPermissionResult(boolean isGranted, int requestCode) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.webBackBtn) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Page history is used only while the page is visible; once the error is shown, Back
        // leaves.
        if (webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
            webView.goBack();
        } else if (getIntent().getBooleanExtra("intent_deep_linking", false)) {
            startActivity(new Intent(this, HomeActivity.class));
            // Finished so this page is not left under the home screen.
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
