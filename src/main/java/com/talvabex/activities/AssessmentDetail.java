/*
 * Shows a report card for one skill category from JSON passed in the intent, without making any
 * request of its own. onCreate builds a list with a header for the subcategory summary and a
 * footer. populateReport then parses the JSON into one row per skill and into the header's name,
 * percentage and coloured above/below label. The floating add button passes the category id to
 * AdaptiveQuestionAnswers and closes this screen.
 */
package com.talvabex.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvabex.adapters.AssessmentAdapter;
import com.talvabex.base.BaseActivity;
import com.talvabex.constants.AppConstants;
import com.talvabex.helpers.ScrollInterfacedListView;
import com.talvabex.models.AssessmentItem;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentDetail extends BaseActivity implements View.OnClickListener, ScrollInterfacedListView.ScrollListener {

    private ArrayList<AssessmentItem> items = new ArrayList<>();
    private AssessmentAdapter reportAdapter;
    private TextView titleBar;
    private TextView backButton;
    private TextView skillNameText;
    private View headerView;
    private View footerView;
    private ScrollInterfacedListView listView;
    private TextView percentageText;
    private TextView differenceText;
    private TextView rankChangeText;
    private ImageButton addButton;
    /**
     * Category id from the intent, 0 when the extra is absent. It is passed on unchanged when the
     * user starts another assessment.
     */
    private int categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.skillMap.onlineJobs.R.layout.assessment_details);

        reportAdapter = new AssessmentAdapter(this, items);

        initViews();

        String data = getIntent().getStringExtra("intent_assessment_data");
        categoryId = getIntent().getIntExtra("intent_skill_category_id", 0);

        populateReport(data);
    }

    private void initViews() {
        listView = findViewById(com.skillMap.onlineJobs.R.id.mListView);
        // The header and footer are inflated against the list to get its layout params, but not
        // attached (false); addHeaderView and addFooterView attach them.
        headerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(com.skillMap.onlineJobs.R.layout.assessment_detail_header, listView, false);
        footerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(com.skillMap.onlineJobs.R.layout.assessment_detail_footer, listView, false);

        skillNameText = headerView.findViewById(com.skillMap.onlineJobs.R.id.mTxtSkillName);
        titleBar = findViewById(com.skillMap.onlineJobs.R.id.titleBar);
        backButton = findViewById(com.skillMap.onlineJobs.R.id.backBtn);
        percentageText = headerView.findViewById(com.skillMap.onlineJobs.R.id.mTxtPercentage);
        rankChangeText = headerView.findViewById(com.skillMap.onlineJobs.R.id.changeRankIcon);
        differenceText = headerView.findViewById(com.skillMap.onlineJobs.R.id.mSubCategoryDifference);
        addButton = findViewById(com.skillMap.onlineJobs.R.id.btnAddSkillFloating);

        // The header and footer are added before setAdapter, which ListView requires on older
        // Android versions.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        listView.setAdapter(reportAdapter);

        backButton.setVisibility(View.INVISIBLE);
        addButton.setOnClickListener(this);
        titleBar.setText("Report Card");
        listView.setOnDetectScrollListener(this);
    }

    private void populateReport(String json) {
        // Defaults used when the JSON fails to parse, is empty or has no "skill" key: a blank
        // name, 0.0% and no difference label.
        String subcategoryName = AppConstants.EMPTY;
        double subcategoryDifference = 0.0;
        double percentage = 0.0;
        try {
            JSONArray jsonArray = new JSONArray(json);
            if (jsonArray.length() > 0) {
                // Only the last entry of the array is shown
                JSONObject obj = jsonArray.optJSONObject(jsonArray.length() - 1);
                // Each key is either "skill", which holds the subcategory summary, or a numeric
                // skill id, which becomes a row.
                Iterator<String> skillIdIterator = obj.keys();
                while (skillIdIterator.hasNext()) {
                    String skillId = skillIdIterator.next();
                    // skill id also contains "skill"
                    JSONObject skill = obj.getJSONObject(skillId);
                    String skillName = skill.optString("name");
                    JSONObject correct = skill.optJSONObject("correct");
                    // A missing difference falls back to 0.0, while optDouble without a fallback
                    // returns NaN for a missing overall_percentage.
                    double difference = correct.optDouble("difference", 0.0);
                    double currPercentage = correct.optDouble("overall_percentage");

                    if (skillId.equalsIgnoreCase("skill")) {
                        subcategoryName = skill.optString("name");
                        subcategoryDifference = difference;
                        percentage = currPercentage;
                    } else {
                        // Row keys are parsed as integers, so the key "12" becomes row id 12.
                        items.add(new AssessmentItem(Integer.parseInt(skillId), skillName, currPercentage, difference));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int color;
        String differenceStr = AppConstants.EMPTY;
        // The sign of the subcategory difference picks the colour and label. 0 gives black with no
        // label; -5.0 gives red with the below-line text; 3.5 gives green with the above-line
        // text.
        if (subcategoryDifference == 0) {
            color = getResources().getColor(com.skillMap.onlineJobs.R.color.black);
            differenceStr = AppConstants.EMPTY;
        } else {
            if (subcategoryDifference < 0) {
                color = getResources().getColor(com.skillMap.onlineJobs.R.color.red);
                differenceStr = getString(com.skillMap.onlineJobs.R.string.below_line_cheat);
            } else {
                color = getResources().getColor(com.skillMap.onlineJobs.R.color.green);
                differenceStr = getString(com.skillMap.onlineJobs.R.string.above_line_cheat);
            }
        }

        skillNameText.setText(subcategoryName);
        // Doubles are concatenated as they are, so a percentage of 75 prints as "75.0%".
        percentageText.setText(percentage + "%");
        differenceText.setText(subcategoryDifference + "%");

        differenceText.setTextColor(color);
        // The numeric difference is set and coloured but hidden, so only the coloured label in
        // rankChangeText shows its direction.
        differenceText.setVisibility(View.GONE);
        rankChangeText.setTextColor(color);
        rankChangeText.setText(differenceStr);

        reportAdapter.setItems(items);
    }

    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public void onRequestError(VolleyError error, String tag) {

    }

    @Override
    public void onRequestSuccess(String response, String tag) {

    }

    @Override
    public void onPermissionResult(boolean isGranted, int requestCode) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == com.skillMap.onlineJobs.R.id.btnAddSkillFloating) {
            Intent intent = new Intent(this, AdaptiveQuestionAnswers.class);
            intent.putExtra("intent_skill_category_id", categoryId);
            startActivity(intent);
            // finish() takes this report off the back stack, so leaving the new assessment does
            // not return here.
            finish();
        }
    }

    @Override
    public void onScrollStarted() { }

    @Override
    public void onScrollStopped() { }
}
