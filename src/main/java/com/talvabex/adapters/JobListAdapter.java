/*
 * Inflates or reuses a row_job_list row for each JobPosting. The title uses the bold typeface and
 * four detail lines use the light one. One flag governs the "Recommended" label for all rows, and
 * each job has its own interest mark. Clicks on a mark go to the shared markListener, which learns
 * the row from the mark's tag. updateJobs only swaps the list and may drop the recommended flag,
 * without notifying the list view.
 */
package com.talvabex.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.skillMap.onlineJobs.R;
import com.talvabex.models.JobPosting;

import java.util.List;

/**
 * Rows of the paged job list: title, company, location, experience and posting date, with a mark
 * on the jobs the user is interested in and, for a recommended list, a "Recommended" label.
 */
public class JobListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Typeface lightTypeface;
    private final Typeface boldTypeface;
    private final View.OnClickListener markListener;
    /**
     * Fixed for the adapter's whole life, unlike showRecommended.
     */
    private final boolean showInterest;
    private List<JobPosting> jobs;
    /**
     * Assigned only in the constructor and in updateJobs, which can only turn it from true to
     * false.
     */
    private boolean showRecommended;

    /**
     * @param markListener gets the clicks on a row's interest mark
     * @param showInterest whether the rows show the interest mark
     * @param showRecommended whether the rows show the "Recommended" label
     */
    public JobListAdapter(Context context, List<JobPosting> jobs, Typeface lightTypeface, Typeface boldTypeface,
                          View.OnClickListener markListener, boolean showInterest, boolean showRecommended) {
        this.inflater = LayoutInflater.from(context);
        this.jobs = jobs;
        this.lightTypeface = lightTypeface;
        this.boldTypeface = boldTypeface;
        this.markListener = markListener;
        this.showInterest = showInterest;
        this.showRecommended = showRecommended;
    }

    /**
     * Shows the given list (it may be the very list given before). With clear, the list no longer
     * comes from a recommendation (a new filter replaced it), so the "Recommended" label goes.
     */
    public void updateJobs(List<JobPosting> jobs, boolean clear) {
        this.jobs = jobs;
        if (clear) {
            showRecommended = false;
        }
    }

    @Override
    public int getCount() {
        return jobs.size();
    }

    @Override
    public JobPosting getItem(int position) {
        return jobs.get(position);
    }

    @Override
    public long getItemId(int position) {
        Integer id = jobs.get(position).getId();
        // A job without an id falls back to its position, so id-less jobs get ids 0, 1, 2 and so
        // on, which can coincide with real job ids.
        return id == null ? position : id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(R.layout.row_job_list, parent, false);
        JobPosting job = getItem(position);
        TextView title = row.findViewById(R.id.txtJobTitle);
        title.setTypeface(boldTypeface);
        title.setText(job.getTitle());
        setDetail(row.findViewById(R.id.txtCompany), job.getCompany());
        setDetail(row.findViewById(R.id.txtLocation), job.getLocation());
        setDetail(row.findViewById(R.id.txtExperience), job.getExperience());
        setDetail(row.findViewById(R.id.txtPostedOn), job.getPostedOn());
        // The label is all-or-nothing across rows; it does not depend on the job.
        row.findViewById(R.id.txtRecommended).setVisibility(showRecommended ? View.VISIBLE : View.GONE);
        ImageView mark = row.findViewById(R.id.imgInterested);
        // The mark shows only when both conditions hold: with showInterest true and
        // isJobInterested false, it is gone.
        mark.setVisibility(showInterest && job.isJobInterested() ? View.VISIBLE : View.GONE);
        // The tag carries the row position so the one shared markListener can tell which job's
        // mark was clicked; clicks reach it only while the mark is visible.
        mark.setTag(position);
        mark.setOnClickListener(markListener);
        return row;
    }

    private void setDetail(TextView view, String text) {
        view.setTypeface(lightTypeface);
        view.setText(text);
        // An empty or null detail hides its line, and a non-empty one shows it again, which a
        // recycled row needs.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
