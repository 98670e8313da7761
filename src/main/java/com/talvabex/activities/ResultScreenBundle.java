/*
 * Displays a result page from a URL passed in the intent. The page loads in a WebView with
 * JavaScript on and is scaled to fit the screen width, and Continue simply closes the screen.
 * onCreate reads the URL, configures the WebView, and only then loads the page.
 */
package com.talvabex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;

import com.android.volley.VolleyError;

public class ResultScreenBundle extends BaseActivity {
    private WebView webView;
    private Button continueButton;
    private String resultUrl;

    private void setupWebView() {
        this.webView = this.findViewById(R.id.mWvResult);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Overview mode with a wide viewport zooms the page out to fit the screen width, and
        // single-column layout reflows the text to that width.
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        this.webView.setScrollbarFadingEnabled(false);
        // Draws the scrollbars over the page content and keeps them visible rather than fading.
        this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        this.continueButton = this.findViewById(R.id.mBtnContinue);

        this.continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ResultScreenBundle.this.finish();
            }
        });
    }

    private void loadPage(String url) {

        this.webView.loadUrl(url);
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

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.result_screen_bundle);
        Intent intent = this.getIntent();
        this.resultUrl = intent.getStringExtra("intent_result_result_url");
        this.setupWebView();
        // Must come after setupWebView, which assigns webView and applies the settings this load
        // relies on.
        this.loadPage(this.resultUrl);
    }

}
