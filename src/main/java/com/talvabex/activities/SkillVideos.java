/*
 * Reads the video id and deep-link flag from the launching intent, asks the server for that video,
 * and then shows the returned title and plays the returned URL in a VideoView with media controls.
 * The request goes through BaseActivity.sendRequest, which answers in onRequestSuccess or
 * onRequestError. Both answers only touch the title view and the player that onCreate set up
 * before sending the request. The title reads "please wait" until one of the answers replaces it.
 */
package com.talvabex.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;

import com.android.volley.VolleyError;
import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.network.RemoteConfigKeys;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays the skill video "intent_video_id" (String) that the server describes: its title, and the
 * video in a player. Opened from a deep link ("intent_for_deep"), Up leads to the home screen.
 */
public class SkillVideos extends BaseActivity {

    private String videoId;
    private boolean isFromDeepLink;
    private TextView titleText;
    private VideoView videoView;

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
        titleText = findViewById(R.id.tv_skill_video_title);
        videoView = findViewById(R.id.vv_skill_video);
        // The controller is anchored to the player view, so its play, pause and seek controls
        // appear over the video.
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        titleText.setText(R.string.please_wait);
        // Uri.encode escapes the id before it goes into the server's URL pattern, so spaces or
        // slashes in it stay part of the single value.
        sendRequest(String.format(RemoteConfigKeys.getVideoUrl(), Uri.encode(videoId)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Only for a deep-link launch is HomeActivity started before finishing; otherwise
            // finish alone returns to whatever screen is below in the back stack.
            if (isFromDeepLink) startActivity(new Intent(this, HomeActivity.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestError(VolleyError error, String tag) {
        titleText.setText(R.string.video_not_found);
    }

    @Override
    public void onRequestSuccess(String response, String tag) {
        try {
            // A reply that isn't a JSON object, or lacks "title" or "url", throws and shows "not
            // found", just as a network error does. The title is set before the url is read, so a
            // reply with a title but no url briefly sets that title and then has it overwritten.
            JSONObject video = new JSONObject(response);
            titleText.setText(video.getString("title"));
            videoView.setVideoURI(Uri.parse(video.getString("url")));
            videoView.start();
        } catch (JSONException e) {
            titleText.setText(R.string.video_not_found);
        }
    }

    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public void onPermissionResult(boolean isGranted, int requestCode) {

    }
}
