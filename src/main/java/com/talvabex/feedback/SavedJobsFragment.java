/*
 * Shows the bookmarked jobs by placing a JobListFragment child whose argument holds the ids read
 * from AppliedJobsCounter, joined with AppConstants2.ID_SEPARATOR. When there are none, the empty
 * note is shown instead. The ids are read again each time the view is created.
 */
package com.talvabex.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.skillMap.onlineJobs.R;
import com.talvabex.constants.AppConstants2;
import com.talvabex.storage.AppliedJobsCounter;

import java.util.List;

/**
 * The jobs the user bookmarked: the job list of their ids (JobListFragment with "intent_jobs_ids"),
 * or a note when there are none.
 */
public class SavedJobsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_saved_jobs, container, false);
        TextView emptyText = rootView.findViewById(R.id.tv_saved_jobs_empty);

        List<Integer> jobIds = new AppliedJobsCounter(getActivity()).getBookmarkedJobIds();
        if (jobIds.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
        } else if (savedInstanceState == null) {
            emptyText.setVisibility(View.GONE);
            Bundle bundle = new Bundle();
            // For example, ids 12 and 40 become "12", the separator, then "40".
            bundle.putString("intent_jobs_ids", TextUtils.join(AppConstants2.ID_SEPARATOR, jobIds));
            Fragment jobList = new JobListFragment();
            jobList.setArguments(bundle);
            getChildFragmentManager().beginTransaction().replace(R.id.fl_saved_jobs, jobList).commit();
        }
        return rootView;
    }
}
