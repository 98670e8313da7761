/*
 * Shows two buttons: Later closes the screen, Share builds a plain-text send intent holding the
 * app link, opens the system chooser and closes. No request is made here, so the request and
 * permission callbacks do nothing.
 */
package com.talvabex.activities;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.util.AppUtils;

/**
 * Shown after a 5-star rating: thanks the user and offers to share the app's link.
 */
public class FeedbackShareScreen extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_share_screen);
        findViewById(R.id.feedbackShareButton).setOnClickListener(view -> shareApp());
        findViewById(R.id.feedbackShareLater).setOnClickListener(view -> finish());
    }

    private void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.feedback_share_text, AppUtils.getAppLink(this)));
        startActivity(Intent.createChooser(intent, getString(R.string.feedback_share_with)));
        // Closing right after the chooser opens means the user does not come back to this screen
        // after sharing.
        finish();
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
    public void onPermissionResult(boolean isGranted, int requestCode) {

    }
}
