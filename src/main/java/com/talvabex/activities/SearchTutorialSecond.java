/*
 * Second and last tutorial overlay. Any touch on the main layout, or a tap on the close button,
 * simply finishes it, returning to whatever lies beneath in the back stack. Unlike the first
 * overlay, it does not lock the orientation.
 */
package com.talvabex.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skillMap.onlineJobs.R;

public class SearchTutorialSecond  extends Activity{

    TextView searchText;
    Button close;
    LinearLayout mainLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_tutorial_second);
        close=findViewById(R.id.cross1);
        searchText=findViewById(R.id.searchText);
        mainLayout=findViewById(R.id.llMain);
        // Same asset font as the first overlay; createFromAsset throws if the file is missing.
        Typeface tf = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
        searchText.setTypeface(tf);

        // Finishes on the first touch event received, before the finger lifts.
        mainLayout.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                finish();
                return false;
            }
        });
        close.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

}
