/*
 * Shows a result message and an image loaded by URL, both taken from the launching intent. "Take
 * more test" broadcasts a local request to switch a view pager to a given page and then closes
 * this screen. Whatever receiver listens for that action decides where the user lands.
 */
package com.talvabex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.helpers.FeedImageView;
import com.talvabex.util.BitmapCache;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ResultScreen extends BaseActivity {
    private TextView resultText;
    private FeedImageView resultImage;
    private String resultMessage;
    private String resultImageUrl;

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process for the
     * same action get it. The page number travels in the "view_pager_page_no" extra.
     */
    private void openViewPagerPage() {
        Intent intent = new Intent("open_the_specific_page_of_view_pager");
        // Always requests page index 1.
        int pos = 1;
        intent.putExtra("view_pager_page_no", pos);
        intent.setAction("open_the_specific_page_of_view_pager");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    private void setupViews() {
        resultText = this.findViewById(R.id.mTxtAnswer);
        resultImage = this.findViewById(R.id.mImgPersonality);
        Button takeMoreTest = this.findViewById(R.id.mBtnTakeMoreTest);
        resultText.setText(resultMessage);
        // A new cache and request queue are built each time the views are set up, and the image
        // view fetches its URL through them.
        BitmapCache imageCache = new BitmapCache();
        ImageLoader imageLoader = new ImageLoader(Volley.newRequestQueue(this), imageCache);
        resultImage.setImageUrl(resultImageUrl, imageLoader);
        takeMoreTest.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The broadcast goes out before finish so the receiving screen has already
                // switched pages when this one closes.
                ResultScreen.this.openViewPagerPage();
                ResultScreen.this.finish();
            }
        });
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
        this.setContentView(R.layout.result_screen);
        Intent intent = this.getIntent();
        this.resultMessage = intent.getStringExtra("intent_result_message");
        this.resultImageUrl = intent.getStringExtra("intent_result_image_url");
        // Must run after both extras are read, since it copies them into the views.
        this.setupViews();

    }
}
