package com.talvabex.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.android.volley.VolleyError;
import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;

/**
 * The users' ranking in the skill category "intent_skill_category_id" (int). The ranking itself
 * belongs to a later step (report cards); this shows which category it is for.
 */
public class UsersRating extends BaseActivity {

    private int skillCategoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_rating);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_users_rating);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        skillCategoryId = getIntent().getIntExtra("intent_skill_category_id", 0);
        TextView categoryText = findViewById(R.id.tv_users_rating_category);
        categoryText.setText(getString(R.string.skill_category_id, skillCategoryId));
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
