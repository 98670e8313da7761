package com.talvabex.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.android.volley.VolleyError;
import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;

/**
 * The skill videos, opened on the video "intent_video_id" (String), from a deep link when
 * "intent_for_deep" is set. Playing videos belongs to a later step; this shows which video is asked for.
 */
public class SkillVideos extends BaseActivity {

    private String videoId;
    private boolean isFromDeepLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_videos);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_skill_videos);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        videoId = getIntent().getStringExtra("intent_video_id");
        isFromDeepLink = getIntent().getBooleanExtra("intent_for_deep", false);
        TextView videoText = findViewById(R.id.tv_skill_video_id);
        videoText.setText(videoId == null ? getString(R.string.all_videos) : getString(R.string.video_id, videoId));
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
