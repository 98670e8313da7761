/*
 * Binds RegionalJob rows into a RecyclerView and drives paging. Binding the last row checks
 * whether the list holds a whole number of pages and, if that row count hasn't yet triggered a
 * request, calls the PaginationListener. requestedAtCount is the state shared between
 * onBindViewHolder, which sets it, and refresh, which resets it when the list has shrunk. The list
 * is the caller's own, and changes to it appear through refresh.
 */
package com.talvabex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.skillMap.onlineJobs.R;
import com.talvabex.helpers.PaginationListener;
import com.talvabex.models.RegionalJob;

import java.util.List;

/**
 * Rows of the regional job list. When the last row of a full page is shown, the listener is asked
 * once for the next page; a row tap goes to the item-click listener.
 */
public class RegionalJobAdapter extends RecyclerView.Adapter<RegionalJobAdapter.JobHolder> {
    /** Rows per page, as the list asks the server for them. */
    public static final int PAGE_SIZE = 10;

    private final List<RegionalJob> jobs;
    private final LayoutInflater inflater;
    private PaginationListener listener;
    private AdapterView.OnItemClickListener itemClickListener;
    /** The row count at which the next page was last asked for. */
    private int requestedAtCount = 0;

    public RegionalJobAdapter(List<RegionalJob> jobs, Context context) {
        this.jobs = jobs;
        this.inflater = LayoutInflater.from(context);
    }

    public void setListener(PaginationListener listener) {
        this.listener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /** Redraws the rows after the list changed. */
    public void refresh() {
        // A shrunken list resets the marker. For example, after paging reached 30 and the list is
        // cleared to 0, reaching 10, 20 and 30 rows again asks for more.
        if (jobs.size() < requestedAtCount) {
            requestedAtCount = 0;
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public JobHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new JobHolder(inflater.inflate(R.layout.row_regional_job, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull JobHolder holder, int position) {
        RegionalJob job = jobs.get(position);
        holder.title.setText(job.getTitle());
        holder.company.setText(job.getCompany());
        holder.location.setText(job.getLocation());
        holder.experience.setText(job.getExperience());
        holder.postedOn.setText(job.getDate());
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (itemClickListener != null && at != RecyclerView.NO_POSITION) {
                // The holder's position is read at tap time; a tap on a row no longer in the
                // adapter (NO_POSITION) is dropped. The position is passed as both position and
                // id, with a null parent.
                itemClickListener.onItemClick(null, v, at, at);
            }
        });
        // With 20 rows, binding position 19 finds 20 % 10 == 0 and 20 != requestedAtCount, so it
        // stores 20 and calls onLoadMore(1); rebinding row 19 on later scrolls asks nothing more.
        // If the next page brings 5 rows, 25 isn't a multiple of 10 and no request follows; if it
        // brings none, the count stays 20 and nothing repeats.
        int count = jobs.size();
        if (listener != null && position == count - 1 && count % PAGE_SIZE == 0 && count != requestedAtCount) {
            requestedAtCount = count;
            listener.onLoadMore(count / PAGE_SIZE - 1);
        }
    }

    @Override
    public int getItemCount() {
        return jobs.size();
    }

    static class JobHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView company;
        final TextView location;
        final TextView experience;
        final TextView postedOn;

        JobHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txtJobTitle);
            company = itemView.findViewById(R.id.txtCompany);
            location = itemView.findViewById(R.id.txtLocation);
            experience = itemView.findViewById(R.id.txtExperience);
            postedOn = itemView.findViewById(R.id.txtPostedOn);
        }
    }
}
