/*
 * Inflates or reuses an assessment_item row for each AssessmentItem. It fills three text views:
 * the name, the overall percentage with "%" appended, and the signed difference. setItems swaps in
 * a new list and calls notifyDataSetChanged itself, so the rows redraw at once.
 */
package com.talvabex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.skillMap.onlineJobs.R;
import com.talvabex.models.AssessmentItem;

import java.util.ArrayList;

/**
 * Rows of a report card: per skill its name, its percentage, and its difference from the average
 * (green above, red below).
 */
public class AssessmentAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<AssessmentItem> items;

    public AssessmentAdapter(Context context, ArrayList<AssessmentItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(ArrayList<AssessmentItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AssessmentItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled completely, including the difference's text and color, so
        // nothing from its earlier item remains.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.assessment_item, parent, false);
        AssessmentItem item = getItem(position);
        ((TextView) row.findViewById(R.id.assessmentItemName)).setText(item.getName());
        ((TextView) row.findViewById(R.id.assessmentItemPercentage)).setText(item.getOverallPercentage() + "%");
        TextView difference = row.findViewById(R.id.assessmentItemDifference);
        double value = item.getDifference();
        // Positive values get an explicit plus, negatives already carry their minus, and zero
        // shows nothing. For example, 4.5 gives "+4.5%", -2.0 gives "-2.0%" and 0.0 gives "".
        difference.setText(value > 0 ? "+" + value + "%" : value < 0 ? value + "%" : "");
        // Zero falls through to black, which also resets the color that a recycled row may still
        // carry.
        difference.setTextColor(context.getResources().getColor(value > 0 ? R.color.green : value < 0 ? R.color.red
                : R.color.black));
        return row;
    }
}
