/*
 * Builds the ranking URL from the category id in the intent and requests it through
 * BaseActivity.sendRequest. It turns the reply into a two-line list, with "rank. name" over a
 * score line. The heading first shows the id, then either the category name from a successful
 * reply or a no-internet message on error. Tapping the heading at any time sends the same request
 * again through loadRanking. Each successful "ok" reply replaces the list's adapter as a whole.
 */
package com.talvabex.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.android.volley.VolleyError;
import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.network.RemoteConfigKeys;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The leaderboard of the skill category "intent_skill_category_id" (int): the users ranked by
 * their score in its quiz, as the server ranks them. The heading retries after a network error.
 */
public class UsersRating extends BaseActivity {

    private int skillCategoryId;
    private TextView categoryText;
    private ListView usersList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_rating);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_users_rating);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // A missing extra gives category 0, and that 0 still goes into the request URL.
        skillCategoryId = getIntent().getIntExtra("intent_skill_category_id", 0);
        categoryText = findViewById(R.id.tv_users_rating_category);
        usersList = findViewById(R.id.lv_users_rating);
        categoryText.setText(getString(R.string.skill_category_id, skillCategoryId));
        categoryText.setOnClickListener(view -> loadRanking());
        loadRanking();
    }

    private void loadRanking() {
        // Both the first load and every heading tap come through here, so a retry sends exactly
        // the same request.
        sendRequest(String.format(RemoteConfigKeys.getSkillRankingUrl(), skillCategoryId));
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
        categoryText.setText(R.string.noInternetIssue);
    }

    @Override
    public void onRequestSuccess(String response, String tag) {
        JSONArray users;
        try {
            JSONObject reply = new JSONObject(response);
            // A reply whose "type" isn't "ok" (in any case) is ignored entirely, so the heading
            // and list keep what they showed, for example the id or an earlier ranking. optString
            // gives an empty string for a missing type, so a missing type counts as not ok.
            if (!reply.optString("type").equalsIgnoreCase("ok")) return;
            // A reply without "name" sets the heading to an empty string, since optString does not
            // fail.
            categoryText.setText(reply.optString("name"));
            // optJSONArray yields null when "users" is missing or isn't an array; the loop's null
            // check then builds an empty list instead of failing.
            users = reply.optJSONArray("users");
        } catch (JSONException e) {
            return;
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            Map<String, String> row = new HashMap<>();
            // Missing numbers read as 0 through optInt, so a user entry with only a name shows as
            // "0. Name".
            row.put("name", user.optInt("rank") + ". " + user.optString("name"));
            // The score line fills R.string.users_rating_score with the score first and the
            // answered count second.
            row.put("score", getString(R.string.users_rating_score, user.optInt("score"), user.optInt("answered")));
            rows.add(row);
        }
        // SimpleAdapter puts key "name" into text1, the upper line, and key "score" into text2 of
        // the platform two-line row.
        usersList.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "score"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public void onPermissionResult(boolean isGranted, int requestCode) {

    }
}
