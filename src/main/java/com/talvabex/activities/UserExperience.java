/*
 * Shows a list of experience choices read from a string array resource and returns the tapped one
 * to the activity that opened this screen. onCreate fills the list and then attaches the tap
 * handler. The Up button closes the screen without setting a result. The four BaseActivity
 * callbacks have empty bodies.
 */
package com.talvabex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.talvabex.base.BaseActivity;
import com.skillMap.onlineJobs.R;

import com.android.volley.VolleyError;

public class UserExperience extends BaseActivity {
    private ListView expList;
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


        setContentView(R.layout.walkinexp);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.experience);
            ab.setDisplayHomeAsUpEnabled(true);
        }
        String[] arrExp = getResources().getStringArray(R.array.walkin_exp);
        expList=(ListView)findViewById(R.id.explist);
        expList.setAdapter( new ArrayAdapter(getApplicationContext(), R.layout.walkintext, arrExp));
        // Must run after expList is assigned above, or setting the listener would throw a
        // NullPointerException.
        initItemClickListener();

    }
    // Returns the chosen experience to the calling activity and closes this screen
    private void initItemClickListener(){
        expList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Items come from the string array, so toString yields the shown text.
                String item = adapterView.getItemAtPosition(position).toString();
                Intent returnIntent = new Intent();
                returnIntent.putExtra("exp",item);
                // The result is set before finish so the caller receives it under the "exp" key.
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) finish();
        // Returns true for every menu item, but only home closes the screen.
        return true;
    }
}
