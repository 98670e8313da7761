/*
 * Shows the user's report card by category, fetched from the server. onCreateView wires the list
 * and the message line, then loadReportCard posts the user id and the requested category ids with
 * sendRequest. The result is handled in the onRequestSuccess and onRequestError overrides. The
 * parsed categories array is kept in a field, so a tapped row's position indexes the same JSON
 * object that built that row, and openDetail passes that object's report to AssessmentDetail. The
 * message line serves as loading text, error text, empty-list text and retry button.
 */
package com.talvabex.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.skillMap.onlineJobs.R;
import com.talvabex.activities.AssessmentDetail;
import com.talvabex.base.BaseFragment;
import com.talvabex.network.RemoteConfigKeys;
import com.talvabex.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's report card: each skill category the user took a quiz of, with its percentage and
 * whether that is above or below the average. The categories asked for come in the argument
 * "intent_category_ids" (HomeActivity) or "categoryId" (AssessmentReportCard's extras); all when
 * neither is given. A row opens AssessmentDetail with the category's report; the message line
 * retries after a network error.
 */
public class ReportCardFragment extends BaseFragment {
    private TextView messageText;
    private ListView listView;
    /**
     * Starts as an empty array, not null, so a click before any reply, or a reply without
     * categories, never indexes a null array. It is replaced on each accepted reply.
     */
    private JSONArray categories = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.report_card_fragment, container, false);
        messageText = root.findViewById(R.id.reportCardCategories);
        listView = root.findViewById(R.id.reportCardList);
        // Row positions equal indexes into categories because onRequestSuccess builds the adapter
        // rows from that array in the same order.
        listView.setOnItemClickListener((parent, view, position, id) -> openDetail(categories.optJSONObject(position)));
        // Tapping the message line sends the request again, which is how the user retries after
        // the no-internet text.
        messageText.setOnClickListener(view -> loadReportCard());
        loadReportCard();
        return root;
    }

    private String getCategoryIds() {
        Bundle arguments = getArguments();
        if (arguments == null) return "";
        // The first key wins; categoryId is read only when intent_category_ids is absent. A
        // missing value in both becomes an empty string, which is sent unchanged as the categories
        // parameter.
        String ids = arguments.getString("intent_category_ids", arguments.getString("categoryId"));
        return ids == null ? "" : ids;
    }

    private void loadReportCard() {
        // Set on every call, so a retry replaces the earlier error text with the waiting text.
        messageText.setText(R.string.please_wait);
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.getUserId(getActivity()));
        params.put("categories", getCategoryIds());
        sendRequest(RemoteConfigKeys.getReportCardUrl(), params);
    }

    private void openDetail(JSONObject category) {
        Intent intent = new Intent(getActivity(), AssessmentDetail.class);
        intent.putExtra("intent_assessment_data", category.optJSONArray("report").toString());
        intent.putExtra("intent_skill_category_id", category.optInt("id"));
        startActivity(intent);
    }

    @Override
    public void onRequestError(VolleyError error, String tag) {
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(R.string.noInternetIssue);
    }

    @Override
    public void onRequestSuccess(String response, String tag) {
        try {
            JSONObject reply = new JSONObject(response);
            // A reply whose type is not "ok" (compared ignoring case) returns here, leaving the
            // list and the message line as they were.
            if (!reply.optString("type").equalsIgnoreCase("ok")) return;
            categories = reply.optJSONArray("categories");
            if (categories == null) categories = new JSONArray();
        } catch (JSONException e) {
            return;
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.optJSONObject(i);
            // The sign alone picks the label: 4.5 gives the above label, -2 the below label, and 0
            // or a missing value gives none.
            double difference = category.optDouble("difference", 0);
            String label = difference > 0 ? getString(R.string.above_line_cheat)
                    : difference < 0 ? getString(R.string.below_line_cheat) : "";
            Map<String, String> row = new HashMap<>();
            row.put("name", category.optString("name"));
            // The percentage prints as a double, so 80 shows as "80.0%". With a positive
            // difference the text is "80.0%", two spaces, then the above label.
            row.put("score", category.optDouble("percentage") + "%" + (label.isEmpty() ? "" : "  " + label));
            rows.add(row);
        }
        listView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "score"}, new int[]{android.R.id.text1, android.R.id.text2}));
        // The empty text is set on every accepted reply but shown only when no rows were built.
        // Hiding the line otherwise also clears an earlier error or waiting text.
        messageText.setText(R.string.report_card_empty);
        messageText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
