/*
 * Fills skill-test rows from TestItem objects. Campaign tests show a fixed label instead of
 * solved-of-total progress. Practice tests also show their rank with an arrow for its change, and
 * the certification line is hidden when it has no text. The server's rank delta is a string, so
 * parseInt turns it into a number and falls back to zero.
 */
package com.talvabex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.skillMap.onlineJobs.R;
import com.talvabex.models.TestItem;

import java.util.ArrayList;

/**
 * Rows of the skill-test list: the test's name, the user's progress (solved of total questions)
 * and, for practice tests, the rank with its change and what is left for the certificate. It shows
 * the list it was given, as that list is now.
 */
public class TestAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<TestItem> tests;

    public TestAdapter(Context context, ArrayList<TestItem> tests) {
        this.context = context;
        this.tests = tests;
    }

    @Override
    public int getCount() {
        return tests.size();
    }

    @Override
    public TestItem getItem(int position) {
        return tests.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses getAnyTestId as the stable row id.
        return tests.get(position).getAnyTestId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_skill_test, parent, false);
        TestItem test = getItem(position);
        ((TextView) row.findViewById(R.id.txtTestName)).setText(test.getName());

        TextView progress = row.findViewById(R.id.txtTestProgress);
        TextView rank = row.findViewById(R.id.txtTestRank);
        TextView certification = row.findViewById(R.id.txtTestCertification);
        // A campaign test shows a fixed label; every other type is formatted with its counts.
        if (test.getTestType() == TestItem.TestType.campaign) {
            progress.setText(R.string.test_type_campaign);
        } else {
            // For example, 3 solved of 10 passes 3 and 10 into the test_progress format string.
            progress.setText(context.getString(R.string.test_progress, test.getTotalSolved(),
                    test.getTotalQuestions()));
        }
        if (test.getTestType() == TestItem.TestType.practice) {
            rank.setVisibility(View.VISIBLE);
            // A delta that is null or not a number counts as 0, which shows no arrow.
            int delta = parseInt(test.getRankDelta());
            // "2" gives " ▲2" and "-3" gives " ▼3" (the minus is dropped); 0 gives an empty
            // suffix.
            String change = delta > 0 ? " \u25B2" + delta : delta < 0 ? " \u25BC" + (-delta) : "";
            rank.setText(context.getString(R.string.test_rank, test.getRank()) + change);
        } else {
            // Set to GONE on every other type, because a recycled practice row would otherwise
            // keep its rank showing.
            rank.setVisibility(View.GONE);
        }
        String message = test.getCertificationMinMsg();
        // A null or empty message hides the line; otherwise the line is shown.
        certification.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
        certification.setText(message);
        return row;
    }

    /**
     * Integer.parseInt throws NumberFormatException on null as well as on bad text, so both cases
     * return 0.
     */
    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
