/*
 * Asks the user for a star rating: a five-star tap opens FeedbackShareScreen and closes this
 * screen, while a one-to-four-star tap swaps the rating buttons for a text box with an explanatory
 * message. Sending requires non-empty text, which AppConstants.saveFeedback stores before the
 * screen finishes. The BaseActivity network and permission callbacks are left empty because no
 * request is made.
 */
package com.talvabex.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.constants.AppConstants;

import com.android.volley.VolleyError;

public class FeedbackScreen extends BaseActivity implements View.OnClickListener{

    private RelativeLayout feedbackBox;
    private LinearLayout buttonLayout;
    private EditText feedbackInput;
    private TextView messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 19, FLAG_LAYOUT_NO_LIMITS lets the window draw past the screen bounds, under
        // the system bars.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.feedback_screen);
        initViews();
    }

    @Override
    public void onBackPressed() {
        // finish() after super makes sure the screen closes even if the base class handled the
        // press another way.
        super.onBackPressed();
        finish();
    }

    private void initViews() {
        feedbackBox = (RelativeLayout) findViewById(R.id.mRlFeedbackBox);
        buttonLayout = (LinearLayout) findViewById(R.id.mLLBtn);
        feedbackInput = (EditText) findViewById(R.id.mEditFeedback);

        Button sendFeedback = (Button) findViewById(R.id.mBtnSend);
        Button fiveStarButton = (Button) findViewById(R.id.mBtn_5_star);
        Button oneTo4StarButton = (Button) findViewById(R.id.mBtn_1_4_star);

        messageText = (TextView) findViewById(R.id.mTxtScreenMessage);

        oneTo4StarButton.setOnClickListener(this);
        fiveStarButton.setOnClickListener(this);
        sendFeedback.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mBtnSend:
                sendFeedback();
                break;
            case R.id.mBtn_1_4_star:
                showLowRatingMessage();
                break;
            case R.id.mBtn_5_star:
                startActivity(new Intent(FeedbackScreen.this, FeedbackShareScreen.class));
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The hidden feedback box appears and the rating buttons vanish, so only the text path remains
     * after a low rating.
     */
    private void showLowRatingMessage() {
        feedbackBox.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.GONE);
        messageText.setText(getString(R.string.msg_if_one_to_four_star));
    }

    private void sendFeedback() {
        String feedbackText = feedbackInput.getText().toString();
        // Empty text shows a toast and keeps the screen open; only non-empty text is saved.
        if(TextUtils.isEmpty(feedbackText)){
            Toast.makeText(this, "Please type your feedback", Toast.LENGTH_SHORT).show();
            return;
        }
        AppConstants.saveFeedback(FeedbackScreen.this, feedbackText);
        finish();
    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public void onRequestSuccess(String response, String tag) {

    }

    @Override
    public void onRequestError(VolleyError error, String tag) {

    }

    @Override
    public void onPermissionResult(boolean isGranted, int requestCode) {

    }


}
