/*
 * Lists regional jobs in a RecyclerView. The fragment and RegionalJobAdapter share one jobs list.
 * On view creation it reuses rows still held, or else requests a first batch at offset 0 for the
 * stored keyword id. The adapter reports paging through onLoadMore(), which appends the next
 * batch. Tapping a row opens RegionalJobDetailFragment for that job.
 */
package com.talvabex.feedback;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.skillMap.onlineJobs.R;
import com.talvabex.activities.HomeActivity;
import com.talvabex.adapters.RegionalJobAdapter;
import com.talvabex.base.BaseFragment;
import com.talvabex.constants.AppConstants2;
import com.talvabex.models.RegionalJob;
import com.talvabex.helpers.PaginationListener;
import com.talvabex.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Regional job list. Rows come from the regional jobs URL via sendRequest() and are parsed in
 * onRequestSuccess(). Requests are paged 10 at a time.
 */
public class RegionalJobListFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, PaginationListener {

    private RecyclerView jobRecyclerView;

    private View rootView;
    private RegionalJobAdapter jobAdapter;
    private TextView allExpSearchText;
    private TextView refreshText;
    private TextView resetQueryText;
    private TextView changeFilterText;
    private ImageButton filterButton;

    private LinearLayout refreshLayout;

    /**
     * The adapter gets this same list object, so rows added or cleared here appear after
     * refresh(). It lives on the fragment instance and so outlasts the view.
     */
    private List<RegionalJob> jobs = new ArrayList<>();
    /**
     * Taken in onCreateView() and used for the adapter and the first keyword lookup.
     */
    private Context context;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_job_listing_regional, container, false);
        context = getContext();
        bindViews();
        initAdapter();
        // Held rows are only redrawn; with none, the first batch is requested as a refresh.
        if (jobAdapter != null && jobs != null && !jobs.isEmpty()) {
            jobAdapter.refresh();
        } else {
            loadJobs(AppUtils.getKeywordId(context), ""+0, true);
        }
        return rootView;
    }

    private void bindViews() {
        jobRecyclerView = rootView
                .findViewById(R.id.walkinlist);
        // Rows are stacked vertically, top to bottom.
        jobRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        RelativeLayout noJobSection = rootView
                .findViewById(R.id.noJobAvailableSection);
        LinearLayout networkIssueLayout = rootView
                .findViewById(R.id.mLlNetworkIssueText);
        refreshLayout = rootView
                .findViewById(R.id.llRefresh);
        TextView networkIssueText = rootView
                .findViewById(R.id.networkIssueText);
        resetQueryText = rootView
                .findViewById(R.id.resetQuery);
        changeFilterText = rootView
                .findViewById(R.id.changeFilter);
        allExpSearchText = rootView
                .findViewById(R.id.allExpSearch);
        TextView noJobText = rootView
                .findViewById(R.id.noJobAvailableText);
        refreshText = rootView
                .findViewById(R.id.txtRefresh);
        filterButton = rootView.findViewById(R.id.btnFilterFloating);
        // The filter button is hidden for this list.
        filterButton.setVisibility(View.GONE);

        bindListeners();
    }

    private void initAdapter() {
        jobAdapter = new RegionalJobAdapter(jobs, context);
        jobRecyclerView.setAdapter(jobAdapter);
        // This fragment receives both the adapter's paging calls and its row taps.
        jobAdapter.setListener(this);
        jobAdapter.setOnItemClickListener(this);
    }


    private void bindListeners() {
        refreshText.setOnClickListener(this);
        allExpSearchText.setOnClickListener(this);
        resetQueryText.setOnClickListener(this);
        changeFilterText.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
        filterButton.setOnClickListener(this);
    }


    @Override
    public void onRequestError(VolleyError error, String tag) {

    }

    /**
     * Responses for other URLs are ignored. Each row is appended, and the adapter is refreshed
     * after every single row. A reply without the "response" array adds no row.
     */
    @Override
    public void onRequestSuccess(String response, String url) {
        // The url is matched against the regional jobs URL from the inherited endpoints.
        if (url.equals(endpoints.getRegionalJobsUrl())) {
            try {
                JSONObject object = new JSONObject(response);
                JSONArray array = object.optJSONArray("response");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    // optInt() yields 0 when "jobId" is missing or not a number, so such a row
                    // gets id "0".
                    String id = String.valueOf(jsonObject.optInt("jobId"));
                    String date = AppConstants2.EMPTY;
                    String type = AppConstants2.EMPTY;
                    String location = AppConstants2.EMPTY;
                    String company = AppConstants2.EMPTY;
                    String experience = AppConstants2.EMPTY;
                    // Each field missing from the object stays EMPTY.
                    if (jsonObject.has("whenPosted")) {
                        date = jsonObject.optString("whenPosted");
                    }
                    if (jsonObject.has("jobTitle")) {
                        type = jsonObject.optString("jobTitle");
                    }
                    if (jsonObject.has("workLoc")) {
                        location = jsonObject.optString("workLoc");
                    }
                    if (jsonObject.has("company")) {
                        company = jsonObject.optString("company");
                    }
                    if (jsonObject.has("experience")) {
                        experience = jsonObject.optString("experience");
                    }

                    RegionalJob job = new RegionalJob(id, experience, date, type, location, company);
                    jobs.add(job);
                    jobAdapter.refresh();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A refresh clears the list only when getActivity() is non-null. Otherwise the new rows are
     * appended to what is there.
     */
    public void loadJobs(String keywordId, String offset, boolean isRefresh) {
        // Clearing and redrawing first empties the screen before the new batch arrives.
        if (getActivity() != null && isRefresh) {
            jobs.clear();
            jobAdapter.refresh();
        }
        Map<String, String> params = new HashMap<>();
        params.put("keywordId", keywordId);
        params.put("cityId", AppUtils.getCityId(getContext()));
        // Batch size 10; offSet is sent as the string passed in, "0" for the first batch.
        params.put("limit", "10");
        params.put("offSet", offset);
        sendRequest(endpoints.getRegionalJobsUrl(), params);

    }

    @Override
    public void onLoadMore(int page) {
        // Sends page + 1 as the offset, for example page 1 gives "2", and appends instead of
        // clearing.
        loadJobs(AppUtils.getKeywordId(getActivity()), String.valueOf(page + 1), false);
    }

    @Override
    public void setLoading(boolean refreshing) {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getActivity() instanceof HomeActivity) {
            Bundle bundle = new Bundle();
            // The position indexes jobs directly, and the id goes to the detail under the "jobId"
            // key.
            bundle.putString("jobId", jobs.get(position).getId());
            ((HomeActivity) getActivity()).showFragment(new RegionalJobDetailFragment(), bundle);
        }
    }
}
