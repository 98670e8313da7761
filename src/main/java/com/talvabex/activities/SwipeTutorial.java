/*
 * Shows a full-screen tutorial that closes on the first touch anywhere on its main layout or on a
 * tap of the cross button.
 */
package com.talvabex.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.skillMap.onlineJobs.R;

public class SwipeTutorial extends Activity {

	Button cross;
	LinearLayout llMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.swipe_tutorial);

		cross = (Button) findViewById(R.id.cross1);
		llMain=(LinearLayout)findViewById(R.id.llMain);
				
		// finish runs on the first touch event, which is usually the press itself; returning false
		// leaves the event unconsumed.
		llMain.setOnTouchListener(new View.OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                finish();
				return false;
			}
		});
		
		cross.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
                finish();
			}
		});

	}	
}
