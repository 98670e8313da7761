/*
 * Lets the user choose query tags from server search suggestions. The stored query, a
 * SEPARATOR-joined string in AppUtils, is loaded as pre-selected SearchResults; the typed text and
 * the suggestions are added unselected, and refreshTags turns them into chips with the selected
 * ones first. Each tap or delete flips a chip's selection and rewrites the stored query at once.
 * Typing in the text box or the SearchView is debounced by one shared Handler before search calls
 * ApiRequest. Responses to the empty query are cached as suggestions and reused on resume or when
 * offline. Continue or the keyboard search action returns RESULT_OK.
 */
package com.talvabex.activities;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.constants.AppConstants2;
import com.talvabex.storage.Analytics;
import com.talvabex.models.SearchResult;
import com.talvabex.network.ApiRequest;
import com.talvabex.network.RemoteConfigKeys;
import com.talvabex.ui.Tag;
import com.talvabex.util.AppUtils;
import com.talvabex.widget.TagCloudLinkView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class JobSearch extends BaseActivity {

    private AutoCompleteTextView searchText;
    private TextView backButton;
    private TextView refreshText;
    private LinearLayout refreshLayout;
    private TagCloudLinkView tagsView;
    /**
     * A LinkedHashSet keeps insertion order, so stored tags come first, then the typed text, then
     * suggestions.
     */
    private Set<SearchResult> searchResults;
    /**
     * Chips built from searchResults; they are re-sorted and handed back to tagsView after each
     * change.
     */
    private List<Tag> tags = new ArrayList<>();
    private ProgressBar progressBar;
    private Button continueButton;
    /**
     * Shared by the text box and SearchView listeners, so removeCallbacksAndMessages(null) cancels
     * a waiting search from either one.
     */
    private Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walkinsearch);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
        searchText = findViewById(R.id.searchText);
        backButton = findViewById(R.id.backBtn);
        refreshText = findViewById(R.id.txtRefresh);
        refreshLayout = findViewById(R.id.llRefresh);
        tagsView = findViewById(R.id.tagsLayout);
        progressBar = findViewById(R.id.progressBar);
        continueButton = findViewById(R.id.btnContinueFloating);
        tagsView.setOnTagSelectListener(new TagCloudLinkView.TagSelectListener() {
            @Override
            public void onTagSelected(Tag tag, int position) {
                // A tap flips the chip's selection; the continue button is then shown whatever the
                // result.
                if (tag.isSelected()) {
                    selectTag(tag, false);
                } else {
                    selectTag(tag, true);
                }
                showContinueButton(true);
            }
        });
        Point screensize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screensize);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The runnable captures this text, so the delayed search uses the text as it was
                // at this change.
                final String query = s.toString();
                // Search runs one second after the text changes
                final Runnable runnable = new Runnable() {
                    public void run() {
                        search(query, true);
                    }
                };
                // The search still waiting is dropped, so only the text as it stands a second
                // after the last change is sent.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(runnable, 1000);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchText.getText().toString(), true);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSearch();
            }
        });

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch();
                    return true;
                }
                return false;
            }
        });
        tagsView.setOnTagDeleteListener(new TagCloudLinkView.TagDeleteListener() {
            @Override
            public void onTagDeleted(Tag deletedTag, int deletedTagIndex) {
                // A deleted chip is treated as unselected, so it also drops out of the stored
                // query.
                selectTag(deletedTag, false);
                showContinueButton(true);
            }
        });

        // Only fills searchResults here; the chips are drawn later by populateFromJson, which
        // onResume triggers.
        loadSearchResults();
        applyFont();
        // The continue button starts hidden only when no query is stored.
        if (TextUtils.isEmpty(AppUtils.getSearchQuery(getApplicationContext()))) {
            showContinueButton(false);
        } else {
            showContinueButton(true);
        }
    }

    private void submitSearch() {
        // With the "search_screen_open" extra, the stored query is returned in the "query" extra;
        // otherwise the selection is saved and only RESULT_OK is set.
        if (getIntent() != null && getIntent().hasExtra("search_screen_open")) {
            finishWithQuery();
        } else {
            finishWithSelectedTags();
        }
    }

    private void applyFont() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "walkin_font.ttf");

        continueButton.setTypeface(typeface);
    }

    private void finishWithSelectedTags() {
        saveSelectedTags();
        Intent intent = new Intent();
        new Analytics(this).clear();
        setResult(RESULT_OK, intent);
        finish();
    }

    private void finishWithQuery() {
        // Read back from AppUtils, which holds the current selection because selectTag saves on
        // every toggle.
        String query = AppUtils.getSearchQuery(getApplicationContext());
        Intent intent = new Intent();
        new Analytics(this).clear();
        intent.putExtra("query", query);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void saveSelectedTags() {
        // Joins only selected entries. For example, "a" and "c" selected with "b" unselected give
        // "a" + SEPARATOR + "c"; none selected saves EMPTY and clears the stored query.
        String serializedTags = AppConstants2.EMPTY;
        for (SearchResult searchResult : searchResults) {
            if (searchResult.isSelected()) {
                if (serializedTags.isEmpty()) {
                    serializedTags = searchResult.getSearchResult();
                } else {
                    serializedTags = serializedTags + AppConstants2.SEPARATOR + searchResult.getSearchResult();
                }

            }
        }
        AppUtils.saveSearchQuery(getApplicationContext(), serializedTags);
    }

    private void loadSearchResults() {

        // A new set on every call, so tags deselected in memory come back as selected from the
        // stored string.
        searchResults = new LinkedHashSet<>();

        String searchQuery = AppUtils.getSearchQuery(getApplicationContext());
        if (!TextUtils.isEmpty(searchQuery)) {
            if (searchQuery.contains(AppConstants2.SEPARATOR)) {
                for (String tag : splitSearchQuery(searchQuery)) {
                    SearchResult tagResult = new SearchResult(tag.toString(), true);
                    searchResults.add(tagResult);
                }
            } else {
                SearchResult tagResult = new SearchResult(searchQuery, true);
                searchResults.add(tagResult);

            }

        }

    }

    private String[] splitSearchQuery(String searchQuery) {
        return searchQuery.split(AppConstants2.SEPARATOR);
    }

    private void refreshTags() {
        // The widget's list and this class's list are both emptied before the rebuild.
        tagsView.getTags().clear();
        tags.clear();
        tagsView.setVisibility(View.VISIBLE);

        List<SearchResult> writableList = new ArrayList<>(searchResults);
        for (SearchResult searchResult : writableList) {
            String foreground = searchResult.isSelected() ? "#FFFFFF" : "#009688";
            String backgroundColor = searchResult.isSelected() ? "#AC0432" : "#FFFFFF";
            // The tag copies the result's selected flag, and setItem links the chip back to its
            // SearchResult so selectTag can update both.
            Tag tag = new Tag(1, searchResult.getSearchResult(), foreground, backgroundColor, searchResult.isSelected());
            tag.setItem(searchResult);
            tags.add(tag);
        }
        // Collections.sort is stable, so each group keeps the set's order. For example, [x, y
        // selected, z] becomes [y, x, z].
        Collections.sort(tags, new SelectedFirstComparator());
        tagsView.setTags(tags);
        tagsView.drawTags();


    }

    private void selectTag(Tag selectedTag, boolean selected) {
        String searchText = selectedTag.getText();
        // Blank text only shows a toast; the selection and the stored query stay unchanged.
        if (searchText == null || searchText.trim().length() == 0) {
            Toast.makeText(this, "Empty Search String", Toast.LENGTH_LONG).show();
        } else {
            // The SearchResult, the chip and the stored query are updated together before the chip
            // is restyled.
            selectedTag.getItem().setIsSelected(selected);
            selectedTag.setSelected(selected);
            saveSelectedTags();
            updateTagStyle(selected, selectedTag);
        }
    }

    private void updateTagStyle(boolean selected, Tag selectedTag) {
        String foreground = selected ? "#FFFFFF" : "#009688";
        String backgroundColor = selected ? "#AC0432" : "#FFFFFF";
        selectedTag.setBackgroundColor(backgroundColor);
        selectedTag.setTextColor(foreground);
        selectedTag.setSelected(selected);
        // Re-sorting moves a newly selected chip into the leading group, or a deselected one after
        // it.
        Collections.sort(tags, new SelectedFirstComparator());
        tagsView.setTags(tags);
        tagsView.drawTags();
    }

    class SelectedFirstComparator implements Comparator<Tag> {

        @Override
        public int compare(Tag first, Tag other) {

            // Selected chips sort before unselected ones, and equal states return 0 so the stable
            // sort keeps their order.
            if (first.isSelected() == other.isSelected())
                return 0;
            if (first.isSelected()) {
                return -1;
            }
            return 1;
        }

    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestError(VolleyError error, String tag) {

    }

    /**
     * updateUi false refreshes the suggestion cache without redrawing; onResume uses this after
     * showing cached suggestions.
     */
    public void search(final String query, final boolean updateUi) {
        new ApiRequest(this, new ApiRequest.ApiCallback() {

            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onSuccess(String result) {
                hideProgress();
                if (!TextUtils.isEmpty(result)) {
                    // Only responses to the empty query are cached, since that is the default
                    // suggestion list reused offline.
                    if (query.isEmpty()) {
                        AppUtils.saveSearchSuggestions(JobSearch.this, result);
                    }
                    if (updateUi) {
                        try {
                            tagsView.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                            populateFromJson(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    if (updateUi) {
                        // For a non-empty query, savedResult stays EMPTY; new JSONArray on an
                        // empty string throws, the exception is caught inside populateFromJson,
                        // and only the stored and typed tags are shown.
                        String savedResult = AppConstants2.EMPTY;
                        if (query.isEmpty()) {
                            savedResult = AppUtils.getSearchSuggestions(JobSearch.this);
                        }
                        try {
                            tagsView.setVisibility(View.VISIBLE);
                            populateFromJson(savedResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                hideProgress();
                if (updateUi) {
                    // When offline or timed out on the empty query with a cache, the cached
                    // suggestions are shown and the early return skips the refresh prompt; in
                    // every other error case the prompt replaces the chips.
                    if (e instanceof NoConnectionError || e instanceof TimeoutError) {
                        String savedResult = AppUtils.getSearchSuggestions(JobSearch.this);
                        if (query.isEmpty() && !savedResult.isEmpty()) {
                            refreshLayout.setVisibility(View.GONE);
                            tagsView.setVisibility(View.VISIBLE);
                            try {
                                populateFromJson(savedResult);
                                return;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                return;
                            }
                        }

                    }

                    refreshLayout.setVisibility(View.VISIBLE);
                    tagsView.setVisibility(View.GONE);
                }
            }

        }).execute(RemoteConfigKeys.getSearchSuggestionsUrl(), query);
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

    public void showContinueButton(boolean visible) {
        if (visible) {
            // The button is made visible before the grow animation starts, so the scale-up can be
            // seen.
            continueButton.setVisibility(View.VISIBLE);
            ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(continueButton);
            viewPropertyAnimatorCompat.scaleY(1.0f);
            viewPropertyAnimatorCompat.scaleX(1.0f);
            viewPropertyAnimatorCompat.start();
        } else {
            ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(continueButton);
            viewPropertyAnimatorCompat.scaleY(0.0f);
            viewPropertyAnimatorCompat.scaleX(0.0f);
            viewPropertyAnimatorCompat.start();
            continueButton.setVisibility(View.GONE);

        }

    }

    public void populateFromJson(String json) {
        // Rebuilds in order: stored tags (selected), typed text, then suggestions (unselected).
        // For example, stored "java", typed "ja" and JSON ["java dev"] give [java selected, ja,
        // java dev].
        searchResults.clear();
        loadSearchResults();
        String searchString = searchText.getText().toString();
        if (!TextUtils.isEmpty(searchString)) {
            SearchResult searchText = new SearchResult(searchString, false);
            searchResults.add(searchText);
        }
        JSONArray tagsJson = null;
        // A parse error stops adding suggestions, but entries already added stay, and refreshTags
        // still runs.
        try {
            tagsJson = new JSONArray(json);
            for (int index = 0; index < tagsJson.length(); index++) {
                SearchResult searchResult = new SearchResult(tagsJson.getString(index), false);
                searchResults.add(searchResult);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
        refreshTags();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // With request code 111 and the extra set to false, this screen closes as well.
        if (requestCode == 111 && resultCode == RESULT_OK && data != null && data.hasExtra("intent_name_screen_completed")) {
            if (!data.getBooleanExtra("intent_name_screen_completed", false)) {
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItem settings = menu.findItem(R.id.action_settings);
        // The settings item is hidden; only the search action is wired up.
        settings.setVisible(false);

        SearchView searchView = (SearchView) searchItem.getActionView();


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // A submit goes through the same one-second debounce as typing.
                final Runnable runnable = new Runnable() {
                    public void run() {
                        search(query, true);
                    }
                };
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(runnable, 1000);
                // Returning false leaves SearchView's default handling in place. As with the text
                // box, each call replaces the delayed search still waiting.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {

                final Runnable runnable = new Runnable() {
                    public void run() {
                        search(query, true);
                    }
                };
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(runnable, 1000);
                return false;
            }
        });


        return true;
    }

    @Override
    protected void onDestroy() {
        // The progress bar is hidden before the activity is torn down.
        hideProgress();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        // Home finishes the screen; true is returned for every item, handled or not.
        if (id == android.R.id.home) {
            finish();
        }

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is set before the tutorial starts, so the tutorial opens only once.
        if (!AppUtils.isSearchTutorialShown(this)) {
            AppUtils.setSearchTutorialShown(this, true);
            Intent intent = new Intent(this, SearchTutorialFirst.class);
            startActivity(intent);
        }

        // With an empty text box, a missing cache triggers a visible search. Otherwise the cache
        // is shown at once, and a background search refreshes it without redrawing.
        if (searchText.getText().toString().isEmpty()) {
            String savedResult = AppUtils.getSearchSuggestions(JobSearch.this);
            if (savedResult.isEmpty()) {
                search(AppConstants2.EMPTY, true);
            } else {
                try {
                    tagsView.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    populateFromJson(savedResult);
                    search(AppConstants2.EMPTY, false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    }


}
