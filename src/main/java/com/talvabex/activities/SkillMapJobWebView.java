package com.talvabex.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.skillMap.onlineJobs.R;

/**
 * The in-app web view of a job's links: an employer's website, a job's attachment, or given
 * HTML. Extras: "originalUrl" (else "url_optimized"), "intent_content_html", "header_title",
 * "intent_job_id", and the attachment's id under "attachmentId" (a String or an Integer) or
 * "intent_attachment_id_website".
 */
public class SkillMapJobWebView extends AppCompatActivity {
    public int jobId;
    public String attachmentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_map_job_web_view);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();

        jobId = extras.getInt("intent_job_id");
        Object attachment = extras.containsKey("attachmentId") ? extras.get("attachmentId")
                : extras.get("intent_attachment_id_website");
        attachmentId = attachment == null ? null : attachment.toString();

        String title = extras.getString("header_title");
        TextView titleView = findViewById(R.id.webTitle);
        titleView.setText(title);
        if (!TextUtils.isEmpty(title)) setTitle(title);

        final ProgressBar progress = findViewById(R.id.webProgress);
        WebView webView = findViewById(R.id.webContent);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
            }
        });

        String url = extras.getString("originalUrl");
        if (TextUtils.isEmpty(url)) url = extras.getString("url_optimized");
        String html = extras.getString("intent_content_html");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else if (!TextUtils.isEmpty(html)) {
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        } else {
            progress.setVisibility(View.GONE);
        }
    }
}
