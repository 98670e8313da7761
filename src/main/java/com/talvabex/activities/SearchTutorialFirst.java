/*
 * First of two tutorial overlays, locked to portrait. Any touch on the main layout, or a tap on
 * the close button, opens the second tutorial screen and finishes this one, so back does not
 * return here.
 */
package com.talvabex.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skillMap.onlineJobs.R;

public class SearchTutorialFirst extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_tutorial_first);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        final Button close = findViewById(R.id.cross1);
        TextView searchText = findViewById(R.id.searchText);
        LinearLayout mainLayout = findViewById(R.id.llMain);
        // The font is loaded from the app assets; createFromAsset throws if the file is not there.
        Typeface tf = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
        searchText.setTypeface(tf);

        // Reacts to the first touch event of any kind, without waiting for a completed tap.
        // Returning false leaves that event unconsumed.
        mainLayout.setOnTouchListener((v, event) -> {
                 startActivity(new Intent(SearchTutorialFirst.this, SearchTutorialSecond.class));
                    finish();
                    return false;
        });

        close.setOnClickListener((v)->{
                startActivity(new Intent(SearchTutorialFirst.this, SearchTutorialSecond.class));
                finish();
        });
    }

}
