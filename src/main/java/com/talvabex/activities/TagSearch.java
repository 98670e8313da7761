/*
 * Lets the user search server tags, select up to ten, add their own, and return the selection to
 * the caller. onCreate reads the existing selection and a remote config parameter from the intent,
 * then runs the default search; typed queries are sent 1000 ms after the last keystroke.
 * onRequestSuccess tells responses apart by URL. A tag search rebuilds allTags and marks each row
 * whose id is already in selectedTags. A keyword post adds the returned tag to selectedTags and
 * closes the screen with it. When a search finds nothing, the search text is offered as a
 * user-defined tag, and tapping it posts it as a new keyword.
 */
package com.talvabex.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;

import com.android.volley.VolleyError;
import com.skillMap.onlineJobs.R;
import com.talvabex.customviews.MessageToast;
import com.talvabex.adapters.TagAdapter;
import com.talvabex.constants.AppConstants2;
import com.talvabex.models.TagModel;
import com.talvabex.network.RemoteConfigKeys;
import com.talvabex.util.AppUtils;
import com.talvabex.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagSearch extends BaseActivity implements View.OnClickListener {


    /**
     * Rows of the latest search. The list view's adapter is built on this same list, so clearing
     * it and notifying the adapter empties the screen.
     */
    private ArrayList<TagModel> allTags = new ArrayList<>();
    /**
     * Taken from the launching intent in onCreate; the toggle, search and add paths all read it,
     * so the caller must supply it.
     */
    private ArrayList<TagModel> selectedTags;
    /**
     * Used as working space by toggleTag only.
     */
    private ArrayList<TagModel> mergedTags = new ArrayList<>();
    /**
     * Used by getTagSearchUrl both when sending a search and when matching its response URL, so
     * both sides build the same URL.
     */
    private String remoteConfigParam;
    private TextView userTagText;
    private ProgressDialog progressDialog;
    private ListView tagsListView;
    private RemoteConfigKeys urlProvider;
    private TagAdapter tagsAdapter;
    private MessageToast messageToast;
    /**
     * The last text passed to searchTags; it is shown as the user-defined tag when a search finds
     * nothing.
     */
    private String userSearchText;
    /**
     * True from onCreate or onResume until onStop. Progress dialogs are only shown while it is
     * true.
     */
    private boolean isResumed = false;
    // flag for add tag
    boolean tagAdded = false;
    private RelativeLayout userDefinedLayout;
    /**
     * Created during construction on the main thread, so the delayed searches posted to it run
     * there.
     */
    private Handler searchHandler = new Handler();
    /**
     * Markers stored in each TagModel's selected item type: 1 for selected and 0 for unselected.
     */
    public static int selectedType = 1;
    public static int unselectedType = 0;
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showUserDefinedTag() {
        // An empty search text leaves the list as it is, instead of showing an empty user-defined
        // row.
        if (!userSearchText.isEmpty()) {
            userDefinedLayout.setVisibility(View.VISIBLE);
            tagsListView.setVisibility(View.GONE);
            // userTagText is only looked up here, and the row's click handler reads it. That is
            // only possible once this method has made the row visible.
            userTagText = (TextView) findViewById(R.id.mTxtTagsUser);
            userTagText.setText(userSearchText + "");
        }
    }

    private void showProgress() {
        // Skipped when a dialog is already showing or the activity is stopped, so repeated loading
        // calls do not stack dialogs.
        if ((progressDialog == null || !progressDialog.isShowing()) && isResumed) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    private void showAddTagDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is not cancelable, so it closes only through its two buttons, and both of
        // them dismiss it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.add_data);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        Button btnAdd = (Button) dialog.findViewById(R.id.btnAdd);
        final EditText input = (EditText) dialog.findViewById(R.id.txtAddHere);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputText = input.getText().toString();
                // An empty input keeps the dialog open with an error message instead of posting
                // anything.
                if (!inputText.isEmpty()) {
                    tagAdded = true;
                    dialog.dismiss();
                } else {
                    input.setError("Please Enter Something");
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dont proceed
                tagAdded = false;
                dialog.dismiss();
            }
        });
        // The post is made after the dialog has closed. tagAdded tells an Add dismissal from a
        // Cancel, and it is reset afterwards so a later dismissal does not post again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (tagAdded) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("addKeyword", input.getText().toString());
                    params.put("uid", AppUtils.getUserId(TagSearch.this));
                    postTag(params);
                    tagAdded = false;
                }
            }
        });
        dialog.show();
    }


    private void toggleTag(TagModel tagModel, boolean toggle) {
        if (toggle) {
            // The limit is checked against the selection before this tap, so with 10 tags already
            // selected the tap is refused and the tag stays unselected; the rebuild below runs
            // anyway.
            if (selectedTags.size() >= 10) {
                messageToast.show("You can't select more than 10", Toast.LENGTH_SHORT);
            } else {
                tagModel.setSelectedItemType(selectedType);
            }
        } else {
            tagModel.setSelectedItemType(unselectedType);
        }
        tagsAdapter.notifyDataSetChanged();
        mergedTags.clear();
        // A deselected tag is removed from selectedTags by id here; for a select, the loop only
        // stops at the match.
        for (int traverse = 0; traverse < selectedTags.size(); traverse++) {
            if (tagModel.getId() == selectedTags.get(traverse).getId()) {
                if (!toggle) {
                    selectedTags.remove(traverse);
                }
                break;
            }
        }

        // Rebuilds selectedTags from every row of the current search plus the earlier selection,
        // merged by TagModel's own equals and hashCode, and keeps only the entries marked
        // selected. A tag selected in this search therefore joins through allTags, while earlier
        // tags stay only if their own objects are still marked selected.
        Set<TagModel> uniqueResult = new HashSet<>(allTags);
        uniqueResult.addAll(selectedTags);
        mergedTags = new ArrayList<>(uniqueResult);
        selectedTags.clear();
        for (int traverse = 0; traverse < mergedTags.size(); traverse++) {
            if (mergedTags.get(traverse).getSelectedItemType() == TagSearch.selectedType) {
                selectedTags.add(mergedTags.get(traverse));
            }
        }

    }

    /**
     * The reply is handled in onRequestSuccess, which recognises it by comparing the URL with
     * getAddKeywordUrl.
     */
    private void postTag(Map<String, String> params) {
        requestWithParams(urlProvider.getAddKeywordUrl(), params);
    }

    private void searchTags(String searchText) {
        userSearchText = searchText;
        HashMap<String, String> reqParams = new HashMap<>();
        reqParams.put("userSearch", searchText);
        reqParams.put("uid", AppUtils.getUserId(this));
        // An empty search goes through requestWithParams and any other text through
        // sendSearchRequest; both use the same URL and parameters.
        if (searchText.isEmpty()) {
            requestWithParams(urlProvider.getTagSearchUrl(remoteConfigParam), reqParams);
        } else {
            sendSearchRequest(urlProvider.getTagSearchUrl(remoteConfigParam), reqParams);
        }
    }

    private void setupViews(String headerText) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(headerText);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        tagsListView = (ListView) findViewById(R.id.mLstTags);
        Button tagDoneButton = (Button) findViewById(R.id.mBtnDone);
        Button addTagButton = (Button) findViewById(R.id.btnAddFloating);
        userDefinedLayout = (RelativeLayout) findViewById(R.id.rlUserDefined);
        // The adapter given here is built on the still-empty allTags; onRequestSuccess later
        // replaces it with a new one.
        tagsListView.setAdapter(tagsAdapter);
        tagsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes allTags, the list the adapter is built on. A tag whose type
                // is neither marker ignores the tap.
                TagModel selectedTagMode = allTags.get(position);
                if (selectedTagMode.getSelectedItemType() == TagSearch.unselectedType) {
                    toggleTag(selectedTagMode, true);
                } else if (selectedTagMode.getSelectedItemType() == TagSearch.selectedType) {
                    toggleTag(selectedTagMode, false);
                }
            }
        });
        userDefinedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userTagName = userTagText.getText().toString();
                if (!userTagName.isEmpty()) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("addKeyword", userTagName);
                    params.put("uid", AppUtils.getUserId(TagSearch.this));
                    postTag(params);
                }
            }
        });
        tagDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The selection is returned as a Serializable ArrayList under the same key the
                // keyword-post success path uses.
                intent.putExtra("intent_after_selected_tags", selectedTags);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        addTagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddTagDialog();
            }
        });


    }

    @Override
    public void onRequestError(VolleyError error, String url) {

    }

    @Override
    public void setLoading(boolean isLoading) {
        // Both directions go through helpers: showProgress adds the isResumed and already-showing
        // checks.
        if (isLoading) {
            showProgress();
        } else {
            dismissProgress();
        }
    }

    @Override
    public void onPermissionResult(boolean isGranted, int requestCode) {

    }

    @Override
    public void onRequestSuccess(String responseString, String url) {
        boolean foundTag = false;
        // Responses are told apart by URL, compared ignoring case. The search URL is rebuilt with
        // the same remoteConfigParam the request used.
        if (url.equalsIgnoreCase(urlProvider.getTagSearchUrl(remoteConfigParam))) {
            // The old rows are cleared before parsing, so a search whose response cannot be parsed
            // leaves the list empty.
            allTags.clear();
            tagsAdapter.notifyDataSetChanged();
            if (!responseString.isEmpty()) {
                try {
                    JSONObject resultObj = new JSONObject(responseString);
                    String status = resultObj.optString("type");
                    if (status.equalsIgnoreCase("OK")) {
                        JSONArray tagArr = resultObj.optJSONArray("payload");
                        // A non-empty payload hides the user-defined row and shows the list. An
                        // empty payload, a non-OK type or an empty body shows the search text as a
                        // new tag instead.
                        if (tagArr.length() > 0) {
                            userDefinedLayout.setVisibility(View.GONE);
                            tagsListView.setVisibility(View.VISIBLE);
                            for (int i = 0; i < tagArr.length(); i++) {
                                JSONObject obj = tagArr.optJSONObject(i);
                                String tagName = obj.optString("keyWord");
                                int tagId = obj.optInt("id");
                                int checkedTag = TagSearch.unselectedType;
                                // A row starts selected when its id matches any tag in
                                // selectedTags, so selections survive a new search. For example,
                                // selected ids {3, 8} and results with ids 8 and 9 give 8 as
                                // selected and 9 as unselected.
                                Iterator iterator = selectedTags.listIterator();
                                while (iterator.hasNext()) {
                                    TagModel selectedtag = (TagModel) iterator.next();
                                    if (selectedtag.getId() == tagId) {
                                        checkedTag = TagSearch.selectedType;
                                    }
                                }
                                TagModel tagModel = new TagModel(tagName, checkedTag, tagId);
                                allTags.add(tagModel);
                            }
                            // A new adapter over the refilled allTags replaces the one given to
                            // the list in setupViews.
                            tagsAdapter = new TagAdapter(this, allTags);
                            tagsListView.setAdapter(tagsAdapter);
                        } else {
                            showUserDefinedTag();
                        }

                    } else {
                        showUserDefinedTag();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showUserDefinedTag();
            }
        } else if (url.equalsIgnoreCase(urlProvider.getAddKeywordUrl())) {
            if (!responseString.isEmpty()) {
                try {
                    JSONObject resultObj = new JSONObject(responseString);
                    String status = resultObj.optString("type");
                    if (status.equalsIgnoreCase("OK")) {
                        JSONObject tagObj = resultObj.optJSONObject("payload");
                        String tagName = tagObj.optString("name");
                        int tagId = tagObj.optInt("id");
                        TagModel newTagModel = new TagModel(tagName, selectedType, tagId);
                        // The returned tag is added only if its id is not already selected. The
                        // screen then returns the whole selection straight away, as the Done
                        // button does.
                        for (TagModel tagModel : selectedTags) {
                            if (tagModel.getId() == tagId) {
                                foundTag = true;
                                break;
                            }
                        }
                        if (!foundTag) {
                            selectedTags.add(newTagModel);
                        }
                        Intent intent = new Intent();
                        intent.putExtra("intent_after_selected_tags", selectedTags);
                        setResult(RESULT_OK, intent);
                        finish();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backBtn) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_selection);
        urlProvider = new RemoteConfigKeys(this);
        // Set here as well, because the first search is sent from onCreate before onResume runs,
        // and showProgress only shows a dialog while this is true.
        isResumed = true;
        messageToast = new com.talvabex.customviews.MessageToast(this);
        remoteConfigParam = getIntent().getStringExtra("intent_tag_remote_config_param");
        selectedTags = (ArrayList<TagModel>) getIntent().getSerializableExtra("intent_already_selected_tags");
        String headerText = getIntent().getStringExtra("intent_tags_selection_top_header");
        // Must exist before setupViews, which gives it to the list view.
        tagsAdapter = new TagAdapter(this, allTags);
        setupViews(headerText);
        // Starts with the default search text; if that text is empty, the request goes through
        // requestWithParams.
        searchTags(AppConstants2.DEFAULT_SEARCH_TEXT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem searchViewItem = menu.findItem(R.id.action_search);
        MenuItem settingsItem = menu.findItem(R.id.action_settings);
        MenuItem skipItem = menu.findItem(R.id.action_skip);
        skipItem.setVisible(false);
        settingsItem.setVisible(false);
        SearchView searchView = (SearchView) searchViewItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Each submit or text change runs its search 1000 ms later on the main thread
                // through searchHandler, in place of the one still waiting.
                Runnable searchRunnable = new Runnable() {
                    @Override
                    public void run() {
                        searchTags(s);
                    }
                };
                searchHandler.removeCallbacksAndMessages(null);
                searchHandler.postDelayed(searchRunnable, 1000);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Runnable searchRunnable = new Runnable() {
                    @Override
                    public void run() {
                        searchTags(newText);
                    }
                };
                // removeCallbacksAndMessages(null) drops every pending search on this handler, so
                // only the last query in each 1000 ms window is sent. Typing "j", "ja" and "jav"
                // quickly sends only "jav".
                searchHandler.removeCallbacksAndMessages(null);
                searchHandler.postDelayed(searchRunnable, 1000);
                return false;
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        // Closes any progress dialog that is still open when the activity goes away.
        dismissProgress();
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
        }


        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Turns progress dialogs back on after onStop turned them off.
        isResumed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stopped activity shows no new progress dialogs until onResume.
        isResumed = false;
    }


}
