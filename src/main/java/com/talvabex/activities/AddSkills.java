/*
 * Lets the user pick more skills from a list fetched from the server and posts the chosen ids
 * back. onCreate reads the ids the user already has from the intent, wires the views and requests
 * the skills URL. onRequestSuccess is routed by request tag and fills allSkills, marking each
 * skill as saved or unselected. Row clicks toggle only unsaved skills and keep chosenSkillIds in
 * step, which also decides whether the Done button shows. Typing rebuilds filteredSkills; Done
 * joins the chosen ids and posts them, and the add-skills reply returns RESULT_OK and closes the
 * screen.
 */
package com.talvabex.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;

import com.talvabex.adapters.SkillAdapter;
import com.talvabex.base.BaseActivity;
import com.talvabex.network.RemoteConfigKeys;
import com.talvabex.constants.AppConstants;
import com.talvabex.constants.IntentValues;
import com.talvabex.models.Skill;
import com.talvabex.util.AppUtils;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddSkills extends BaseActivity implements View.OnClickListener {

    private SkillAdapter skillAdapter;
    /**
     * Master list built from the skills response. Its Skill objects are shared with
     * filteredSkills, so a selection made through either list shows in both.
     */
    private ArrayList<Skill> allSkills = new ArrayList<>();
    /**
     * Holds the current search matches. It is empty whenever the search box is empty, and the
     * click handler relies on that to decide which list a row position refers to.
     */
    private ArrayList<Skill> filteredSkills = new ArrayList<>();

    private RemoteConfigKeys apiClient;
    private ProgressDialog progressDialog;
    /**
     * String ids from the intent. They are compared with the response's string ids before parsing,
     * so their text must match exactly.
     */
    private List<String> initialSkillIds;
    /**
     * Ids the user has newly ticked on this screen, in click order; saved skills never enter it.
     */
    private List<Integer> chosenSkillIds = new ArrayList<>();
    private Button doneButton;
    private AutoCompleteTextView searchInput;

    /**
     * Selection states stored on each Skill: NONE is unticked, SAVED was already on the user's
     * profile, and SELECTED was ticked here.
     */
    public static int SELECTION_NONE = 0;
    public static int SELECTION_SAVED = 1;
    public static int SELECTION_SELECTED = 2;

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so a dialog still on screen is not left attached to the
        // closing activity.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.skillMap.onlineJobs.R.layout.add_skill);

        apiClient = new RemoteConfigKeys(this);
        skillAdapter = new SkillAdapter(this, allSkills);

        // The extra must be present. It is split on AppConstants.SEPARATOR into the ids the user
        // already has.
        initialSkillIds = Arrays.asList(getIntent().getStringExtra("intent_selected_skills").split(AppConstants.SEPARATOR));

        setupViews();

        // The skills URL doubles as the request tag, which onRequestSuccess matches to tell this
        // reply from the add-skills one.
        sendRequest(apiClient.getSkillsUrl());
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void setupViews() {
        ListView skillList = findViewById(com.skillMap.onlineJobs.R.id.mLstSkill);
        doneButton = findViewById(com.skillMap.onlineJobs.R.id.mBtnDone);
        searchInput = findViewById(com.skillMap.onlineJobs.R.id.searchSkill);

        skillList.setAdapter(skillAdapter);

        skillList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index the list the adapter shows: the filtered matches during a
                // search, otherwise the full list.
                Skill clickedSkill = (filteredSkills.isEmpty() ? allSkills : filteredSkills).get(position);

                // SAVED skills match neither branch, so skills already saved cannot be toggled.
                if (clickedSkill.getSelectionType() == SELECTION_NONE) {
                    clickedSkill.setSelectionType(SELECTION_SELECTED);
                    updateSelection(clickedSkill.getId(), true);
                } else if (clickedSkill.getSelectionType() == SELECTION_SELECTED) {
                    clickedSkill.setSelectionType(SELECTION_NONE);
                    updateSelection(clickedSkill.getId(), false);
                }
                skillAdapter.notifyDataSetChanged();
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke, including deletions. Emptying the box restores the
                // full list.
                filterSkills(searchInput.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSkills();
            }
        });
    }

    @Override
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            showProgress();
        } else {
            dismissProgress();
        }
    }

    private void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(com.skillMap.onlineJobs.R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    @Override
    public void onRequestError(VolleyError error, String tag) { }

    @Override
    public void onRequestSuccess(String response, String tag) {
        // Empty bodies are ignored for both request tags, so an empty add-skills reply leaves the
        // screen open.
        if (response.isEmpty())
            return;

        if (tag.equals(apiClient.getSkillsUrl())) {
            try {
                JSONObject responseJson = new JSONObject(response);
                if (responseJson.optString("type").equalsIgnoreCase("OK")) {
                    JSONArray skills = responseJson.optJSONArray("payload");

                    JSONObject skill;
                    for (int i = 0; i < skills.length(); i++) {
                        skill = skills.optJSONObject(i);
                        String id = skill.optString("id");
                        String name = skill.optString("name");
                        String category = skill.optString("type");
                        // With saved ids ["4","9"], for example, a skill with id "9" starts as
                        // SAVED and cannot be toggled; the others start as NONE.
                        int selectionType = initialSkillIds.contains(id) ? SELECTION_SAVED : SELECTION_NONE;
                        Skill skill1 = new Skill(Integer.parseInt(id), name, category, selectionType);
                        allSkills.add(skill1);
                    }

                    skillAdapter.setItems(allSkills);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (tag.equals(apiClient.getAddSkillsUrl())) {
            // The caller gets RESULT_OK only after the post succeeds. A failed post leaves the
            // screen open because onRequestError does nothing.
            Intent postResultIntent = new Intent();
            postResultIntent.putExtra("intent_is_new_skills_added", IntentValues.NEW_SKILLS_ADDED);
            setResult(Activity.RESULT_OK, postResultIntent);
            finish();
        }
    }

    @Override
    public void onPermissionResult(boolean isGranted, int requestCode) { }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.skillMap.onlineJobs.R.id.backBtn) {
            finish();
        }
    }

    private void updateSelection(int skillId, boolean isSelected) {
        if (isSelected) {
            chosenSkillIds.add(skillId);
        } else {
            // The Integer cast selects remove(Object), so the id value is removed rather than the
            // element at that index. For example, id 3 in [7,3] leaves [7].
            chosenSkillIds.remove((Integer) skillId);
        }

        // Done shows only while at least one new skill is ticked, so submitSkills normally runs
        // with a non-empty list.
        doneButton.setVisibility(chosenSkillIds.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void submitSkills() {
        String skillIds = AppConstants.EMPTY;
        for (int id : chosenSkillIds) {
            // Joins the ids in click order with no trailing separator. For example, [3,7] gives
            // "3" first, then "3" + SEPARATOR + "7".
            skillIds = skillIds.isEmpty() ? String.valueOf(id) : skillIds + AppConstants.SEPARATOR + id;
        }

        postSkillIds(skillIds);
    }

    private void postSkillIds(String skillIds) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.getUserId(this));
        params.put("skill_id", skillIds);

        // The add-skills URL is the tag that routes the reply to the finishing branch of
        // onRequestSuccess.
        requestWithParams(apiClient.getAddSkillsUrl(), params);
    }

    private void filterSkills(String keyword) {
        filteredSkills.clear();
        ArrayList<Skill> listToShow = allSkills;

        if (!keyword.isEmpty()) {
            if (allSkills != null && !allSkills.isEmpty()) {
                for (Skill skill : allSkills) {
                    // Case-insensitive substring match: the keyword "java" matches both "Java" and
                    // "JavaScript".
                    if (skill.getName().toLowerCase().contains(keyword.toLowerCase())) {
                        filteredSkills.add(skill);
                    }
                }
            }

            listToShow = filteredSkills;
        }

        skillAdapter.setItems(listToShow);
    }
}
