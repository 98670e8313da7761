package com.talvabex.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseFragment;

/**
 * The report card of the skill categories given in the argument "intent_category_ids". For now it
 * shows the report card layout with the categories asked for; their scores come later.
 */
public class ReportCardFragment extends BaseFragment {
    private String categoryIds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.report_card_fragment, container, false);
        categoryIds = getArguments() == null ? null : getArguments().getString("intent_category_ids");
        TextView categoriesText = root.findViewById(R.id.reportCardCategories);
        if (categoryIds != null && !categoryIds.isEmpty()) {
            categoriesText.setText(getString(R.string.report_card_categories, categoryIds));
        }
        return root;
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
}
