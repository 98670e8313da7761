/*
 * Tests the two result screens. ResultScreen shows the message from its intent. On "take more
 * tests" it sends a local broadcast asking for page 1 of a view pager, then finishes.
 * ResultScreenBundle loads the URL from its intent into a WebView and finishes on continue.
 */
package com.talvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.skillMap.onlineJobs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {
    @Test
    public void showsTheResultAndTakeMoreTestsOpensPageOne() {
        Intent intent = new Intent().putExtra("intent_result_message", "You are a planner")
                .putExtra("intent_result_image_url", "http://127.0.0.1:8089/img/planner.png");
        ResultScreen activity = Robolectric.buildActivity(ResultScreen.class, intent).setup().get();
        assertEquals("You are a planner", ((TextView) activity.findViewById(R.id.mTxtAnswer)).getText().toString());

        // A one-element array lets the anonymous receiver write the page number back, because
        // captured locals must be effectively final. The value -1 means nothing was received.
        int[] page = {-1};
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent received) {
                page[0] = received.getIntExtra("view_pager_page_no", -1);
            }
        }, new IntentFilter("open_the_specific_page_of_view_pager"));
        activity.findViewById(R.id.mBtnTakeMoreTest).performClick();
        // LocalBroadcastManager delivers through a main-looper handler, so the looper is idled
        // before the page number is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, page[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bundleLoadsTheResultUrl() {
        Intent intent = new Intent().putExtra("intent_result_result_url", "http://127.0.0.1:8089/result/7");
        ResultScreenBundle activity = Robolectric.buildActivity(ResultScreenBundle.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.mWvResult);
        // The shadow records the last URL given to loadUrl, which shows that the intent's URL
        // reached the WebView unchanged.
        assertEquals("http://127.0.0.1:8089/result/7", shadowOf(webView).getLastLoadedUrl());
        activity.findViewById(R.id.mBtnContinue).performClick();
        assertTrue(activity.isFinishing());
    }
}
