/*
 * Lets the user edit the job filters: cities kept in an EventLogger, an experience label, a set of
 * query tags and a job type. onCreate runs a one-time migration of a saved city into the location
 * store, reads the stored experience, binds the views and then draws the city and query chips.
 * Tapping the city or experience row opens StateList or UserExperience for a result, and the query
 * row opens JobSearch; onActivityResult then reloads whichever piece of state changed. The job
 * type is saved as soon as the spinner reports a selection, while the query tags are saved only
 * when the done button is pressed.
 */
package com.talvabex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.skillMap.onlineJobs.R;
import com.talvabex.GetDataInBackgroundService;
import com.talvabex.base.BaseActivity;
import com.talvabex.constants.AppConstants;
import com.talvabex.constants.AppConstants2;
import com.talvabex.constants.RequestCodes;
import com.talvabex.storage.Analytics;
import com.talvabex.storage.EventLogger;
import com.talvabex.models.City;
import com.talvabex.ui.Tag;
import com.talvabex.util.AppUtils;
import com.talvabex.widget.TagCloudLinkView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Filter screen for cities, experience, query tags and job type. The done button saves experience and query tags
 * and returns RESULT_OK to the caller.
 */
public class JobFilter extends BaseActivity implements View.OnClickListener {

    /**
     * onClick compares the clicked view with these three rows to decide which screen to open.
     */
    private RelativeLayout queryLayout;
    private RelativeLayout citiesLayout;
    private RelativeLayout experienceLayout;

    private TextView experienceText;

    private TagCloudLinkView queryTagsView;
    private TagCloudLinkView cityTagsView;

    /**
     * Holds the same list as locationStore after reloadCities, and a chip delete removes the entry
     * from both.
     */
    private ArrayList<City> cities = new ArrayList<>();
    /**
     * Null until loadQueryTags runs; it is a HashSet, so duplicate tags collapse and the saved
     * order follows the set's iteration order.
     */
    private Set<String> tags;

    private FloatingActionButton addFilterButton;

    private String experience;

    private Spinner jobTypeSpinner;
    private EventLogger locationStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walkinfilter);

        // Must be created before loadSavedJobSource and reloadCities, which both read it.
        locationStore = new EventLogger(this);
        // The flag is set before the load runs, so the migration is attempted only once for as
        // long as the flag stays stored.
        if (!AppUtils.isCityMigrationDone(this)) {
            AppUtils.setCityMigrationDone(this);
            loadSavedJobSource();
        }

        // Read before bindViews, because bindViews shows this value or a placeholder.
        experience = AppUtils.getExperience(getApplicationContext());

        // bindViews assigns the views that reloadCities, loadQueryTags and setupAddButton use, so
        // it must run first.
        bindViews();
        reloadCities();
        loadQueryTags();
        setupAddButton();

    }

    private void setupAddButton() {
        addFilterButton.setOnClickListener(v -> {
            // finish only schedules the close, so the service start after it still runs in this
            // click.
            new Analytics(this).clear();
            Intent intent = new Intent();
            // Experience and tags are written before setResult, so the caller can read them from
            // AppUtils as soon as it sees RESULT_OK.
            AppUtils.saveExperience(getApplicationContext(), experience);
            saveQueryTags();
            setResult(RESULT_OK, intent);
            finish();
            startIndexingService();
        });
    }

    /**
     * Adds one city, and only when the location store has none. A stored pair is used only when both
     * its name and id are non-empty, and the legacy pair wins over the default pair. Ids must be
     * integer strings for parseInt.
     */
    private void loadSavedJobSource() {
        if (!locationStore.getCities().isEmpty()) {
            return;
        }

        String legacyName = AppUtils.getSavedCityName(getApplicationContext());
        String legacyId = AppUtils.getSavedCityId(getApplicationContext());
        String unifiedName = AppUtils.getDefaultCityName(getApplicationContext());
        String unifiedId = AppUtils.getDefaultCityId(getApplicationContext());

        if (!TextUtils.isEmpty(legacyName) && !TextUtils.isEmpty(legacyId)) {
            locationStore.addCity(Integer.parseInt(legacyId), legacyName);
        } else if (!TextUtils.isEmpty(unifiedName) && !TextUtils.isEmpty(unifiedId)) {
            locationStore.addCity(Integer.parseInt(unifiedId), unifiedName);
        }
    }

    private void openJobSearch() {
        Intent searchIntent = new Intent(this, JobSearch.class);
        startActivityForResult(searchIntent, RequestCodes.JOB_SEARCH);
    }

    private void startIndexingService() {
        Intent indexIntent = new Intent(getApplicationContext(), GetDataInBackgroundService.class);
        // The service gets only this boolean extra, set to TRUE.
        indexIntent.putExtra("intent_app_indexing_for_multiple_jobs", Boolean.TRUE);
        startService(indexIntent);
    }

    private void setupJobTypeSpinner() {
        // Maps each key to a label: the spinner shows the labels, and typeKeys keeps the keys at
        // the same indexes. For example, {"ft":"Full time","pt":"Part time"} gives labels [Full
        // time, Part time] and keys [ft, pt], so choosing position 1 saves "pt".
        JSONObject jobTypes = AppConstants.getConfig(this).optJSONObject("jobTypes");
        // With no jobTypes config, the spinner gets no adapter and no listener, and no job type is
        // saved from this screen.
        if (AppConstants2.isEmpty(jobTypes)) {
            return;
        }

        List<String> typeLabels = new ArrayList<>();
        List<String> typeKeys = new ArrayList<>();

        Iterator<String> keys = jobTypes.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            typeKeys.add(key);
            typeLabels.add(jobTypes.optString(key));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, typeLabels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        jobTypeSpinner.setAdapter(adapter);
        // The listener is attached before setSelection below, so the restored selection is also
        // reported through it.
        jobTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppUtils.saveJobType(JobFilter.this, typeKeys.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Keys are compared case-insensitively; if none matches, the spinner stays at its first
        // entry.
        if (!TextUtils.isEmpty(AppUtils.getJobType(this))) {
            for (int index = 0; index < typeKeys.size(); index++) {
                if (typeKeys.get(index).equalsIgnoreCase(AppUtils.getJobType(this))) {
                    jobTypeSpinner.setSelection(index);
                    break;
                }
            }
        }
    }

    private void bindViews() {
        addFilterButton = (FloatingActionButton) findViewById(R.id.fab_addfilter);
        addFilterButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_done));
        experienceText = (TextView) findViewById(R.id.txt_sel_exp);

        queryLayout = (RelativeLayout) findViewById(R.id.layoutQuery);
        experienceLayout = (RelativeLayout) findViewById(R.id.layoutExp);
        citiesLayout = (RelativeLayout) findViewById(R.id.layoutCities);

        queryTagsView = (TagCloudLinkView) findViewById(R.id.tagsLayout);
        cityTagsView = (TagCloudLinkView) findViewById(R.id.cityLayout);

        TextView cityLabel = (TextView) findViewById(R.id.searchCities);
        TextView queryLabel = (TextView) findViewById(R.id.searchQuery);
        jobTypeSpinner = (Spinner)findViewById(R.id.spinnerJobType);

        // The spans hold only the plain strings; no styling is added.
        SpannableString cityText = new SpannableString(getString(R.string.add_location));
        SpannableString queryText = new SpannableString(getString(R.string.add_query));
        cityLabel.setText(cityText);
        queryLabel.setText(queryText);

        // A null or empty experience shows the placeholder string instead.
        if (experience != null && !experience.isEmpty()) {
            experienceText.setText(experience);
        } else {
            experienceText.setText(R.string.experience);
        }

        queryLayout.setOnClickListener(this);
        citiesLayout.setOnClickListener(this);
        experienceLayout.setOnClickListener(this);
        // Runs last, after jobTypeSpinner has been found.
        setupJobTypeSpinner();
    }

    private void saveQueryTags() {
        // The first tag starts the string, so no separator comes before it. For example, tags {a,
        // b} give "a" + SEPARATOR + "b" in set order, and an empty set saves EMPTY, which clears
        // the stored query.
        String serializedTags = AppConstants2.EMPTY;
        for (String tag : tags) {
            if (serializedTags.isEmpty()) {
                serializedTags = tag;
            } else {
                serializedTags = serializedTags + AppConstants2.SEPARATOR + tag;
            }
        }
        AppUtils.saveSearchQuery(getApplicationContext(), serializedTags);
    }

    private void showCities() {
        // The old chips are cleared first, so reloading after StateList returns does not draw
        // duplicates.
        cityTagsView.getTags().clear();
        // With no cities, no delete listener is set, but drawTags still runs so the cleared view
        // is rendered.
        if (!cities.isEmpty()) {
            try {
                for (City city : cities) {
                    Tag tag = new Tag(city.getId(), city.getName(), AppConstants2.EMPTY, AppConstants2.EMPTY, true);
                    cityTagsView.addTag(tag);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Chips are added in the same order as cities, so the delete position indexes cities
            // directly. The store entry is removed by tag id.
            cityTagsView.setOnTagDeleteListener((tag, position) -> {
                cities.remove(position);
                locationStore.removeCity(tag.getId());
            });
        }
        cityTagsView.drawTags();
    }

    private void showQueryTags() {
        // Every query chip gets id 1, so deletions are matched by text rather than by id.
        queryTagsView.getTags().clear();
        if (!tags.isEmpty()) {
            try {
                for (String stringTag : tags) {
                    Tag tag = new Tag(1, stringTag, AppConstants2.EMPTY, AppConstants2.EMPTY, true);
                    queryTagsView.addTag(tag);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only the in-memory set changes here; the stored query is rewritten when the done
            // button is pressed.
            queryTagsView.setOnTagDeleteListener((tag, position) -> tags.remove(tag.getText()));
        }
        queryTagsView.drawTags();
    }

    private void reloadCities() {
        cities.clear();
        cities = locationStore.getCities();
        showCities();
    }

    private void loadQueryTags() {
        // Always leaves tags non-null. A stored value without the separator becomes a single tag,
        // and an empty value gives an empty set without redrawing the chips.
        String saved = AppUtils.getSearchQuery(getApplicationContext());
        if (!TextUtils.isEmpty(saved)) {

            if (saved.contains(AppConstants2.SEPARATOR)) {
                List<String> tagList = Arrays.asList(splitTags(saved));
                tags = new HashSet<>(tagList);
            } else {
                tags = new HashSet<>();
                tags.add(saved);
            }
            showQueryTags();

        } else {
            tags = new HashSet<>();
        }

    }

    private String[] splitTags(String savedTags) {
        // String.split reads the separator as a regular expression and drops trailing empty
        // strings.
        String[] savedTagsArray = savedTags.split(AppConstants2.SEPARATOR);
        return savedTagsArray;
    }

    /**
     * These BaseActivity callbacks are left empty on this screen.
     */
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1 and 2 match those set in onClick. The experience from UserExperience's "exp"
        // extra is saved right away instead of waiting for the done button.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            experience = data.getStringExtra("exp");
            AppUtils.saveExperience(getApplicationContext(), experience);
            experienceText.setText(experience);
        } else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            reloadCities();
        } else if (requestCode == RequestCodes.JOB_SEARCH && resultCode == RESULT_OK && data != null) {
            loadQueryTags();
            showQueryTags();
        }
    }

    @Override
    public void onClick(View v) {
        // The query row returns early through openJobSearch, so the intent that is still null
        // never reaches startActivityForResult.
        Intent intent = null;
        int requestCode = 0;
        if (v.equals(citiesLayout)) {
            intent = new Intent(this, StateList.class);
            intent.putExtra("intent_city_need_to_ask", AppConstants.DONT_ASK_CITY);
            requestCode = 2;
        } else if (v.equals(experienceLayout)) {
            intent = new Intent(this, UserExperience.class);
            requestCode = 1;
        } else {
            if (v.equals(queryLayout)) {
                openJobSearch();
            }
            return;
        }
        startActivityForResult(intent, requestCode);
    }
}
