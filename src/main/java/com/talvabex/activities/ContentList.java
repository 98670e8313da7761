/*
 * Lists the content items of one sub-skill category and opens the tapped item in
 * SkillMapWebContent. onCreate requires the category id extra and throws MissingExtraException
 * without it. It then builds the adapter and list and requests the content URL formatted with that
 * id. onRequestSuccess matches the tag against the same formatted URL, parses the "objects" array
 * into Content items appended to the shared contents list, and hands that list to the adapter.
 */
package com.talvabex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.skillMap.onlineJobs.R;
import com.talvabex.adapters.ContentAdapter;
import com.talvabex.base.BaseActivity;
import com.talvabex.constants.AppConstants;
import com.talvabex.exceptions.MissingExtraException;
import com.talvabex.models.Content;
import com.talvabex.network.RemoteConfigKeys;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentList extends BaseActivity {
    private static final String TAG = ContentList.class.getSimpleName();
    private ContentAdapter adapter;
    /**
     * Shared by the adapter and the click listener, so a tapped position indexes the same items
     * the list shows.
     */
    private List<Content> contents = new ArrayList<>();
    /**
     * Set once in onCreate; both loadContents and onRequestSuccess format the URL with it.
     */
    private int subSkillCategoryId;

    private void loadContents() {
        // The formatted URL doubles as the request tag. onRequestSuccess must format the same string with
        // the same id to match it.
        String url = String.format(RemoteConfigKeys.getContentListUrl(), subSkillCategoryId);
        sendRequest(url);
    }

    private void setupList() {
        ListView lstContent = (ListView) findViewById(R.id.mLstContent);
        lstContent.setAdapter(adapter);
        lstContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ContentList.this, SkillMapWebContent.class);
                // All three extras come from the same item at the tapped position.
                intent.putExtra("intent_sub_skill_content", contents.get(position).getContent());
                intent.putExtra("intent_sub_skill_content_id", contents.get(position).getId());
                intent.putExtra("intent_sub_skill_content_title", contents.get(position).getTitle());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRequestError(VolleyError error, String requestTag) {

    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public void onPermissionResult(boolean isGranted, int requestCode) {

    }

    @Override
    public void onRequestSuccess(String response, String requestTag) {
        if (requestTag.equalsIgnoreCase(String.format(RemoteConfigKeys.getContentListUrl(), subSkillCategoryId))) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("objects");
                // Items are appended rather than replacing the list, so a second matching response
                // adds to the earlier items.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                    // Missing fields become empty strings, and a missing id becomes 0.
                    String content = jsonObject1.optString("content");
                    String image_url = jsonObject1.optString("image_url");
                    String title = jsonObject1.optString("title");
                    int id = jsonObject1.optInt("id");
                    Content content1 = new Content(title, image_url, content, id);
                    contents.add(content1);
                }
            } catch (JSONException e) {
                Log.e(TAG, "Error in JSON " + e.getMessage());
            }
            // This runs after the catch as well, so items parsed before a JSON error are still
            // shown.
            adapter.setContents(contents);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.content_list);

        // The check uses hasExtra only, so an extra of another type passes and then reads as
        // DEFAULT_ID.
        if (!getIntent().hasExtra("intent_sub_skill_category_id"))
            throw new MissingExtraException(
                    "Please send sub skill-Id in IntentHelper.INTENT_SUB_SKILL_CATEGORY_ID " +
                            "key and as a integer.");
        subSkillCategoryId = getIntent().getIntExtra("intent_sub_skill_category_id", AppConstants.DEFAULT_ID);
        String subSkillCategoryName = getIntent().getStringExtra("intent_sub_skill_category_name");
        // The adapter must exist before setupList attaches it and before loadContents, whose
        // response fills it.
        adapter = new ContentAdapter(ContentList.this, contents);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle(subSkillCategoryName);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setupList();
        loadContents();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        // Every item, not only home, is reported as handled.
        return true;
    }
}
