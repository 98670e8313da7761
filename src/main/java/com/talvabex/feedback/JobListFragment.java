/*
 * Shows a paged list of job postings that JobSearchTask fetches and JobListAdapter draws, with
 * empty, offline and timeout states in the same layout. onCreate reads the arguments and opens the
 * stores. onCreateView binds the views and then either reuses the postings still held in memory or
 * requests a page. Every job search goes through loadJobs(), which builds the type, experience and
 * query from fields and preferences. Results return in onJobsLoaded(), which records the filters
 * and paging the task reports and appends or replaces rows. searchJobs(), resetFilters() and
 * reloadFromFirstPage() set reloadPending so the next non-empty result replaces the list, and
 * scrolling to the bottom asks for the next page while hasMorePages holds.
 */
package com.talvabex.feedback;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.skillMap.onlineJobs.R;
import com.talvabex.GetDataInBackgroundService;
import com.talvabex.activities.HomeActivity;
import com.talvabex.adapters.JobListAdapter;
import com.talvabex.base.BaseFragment;
import com.talvabex.helpers.ScrollInterfacedListView;
import com.talvabex.constants.AppConstants2;
import com.talvabex.models.City;
import com.talvabex.models.JobDetails;
import com.talvabex.models.JobPosting;
import com.talvabex.models.JobSection;
import com.talvabex.storage.AppliedJobsCounter;
import com.talvabex.storage.Analytics;
import com.talvabex.storage.EventLogger;
import com.talvabex.network.JobSearchTask;
import com.talvabex.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JobListFragment extends BaseFragment implements JobSearchTask.JobSearchListener, View.OnClickListener,
		AdapterView.OnItemClickListener, ScrollInterfacedListView.ScrollListener {

	/**
	 * Reports scroll start and stop to this fragment; onScrollStopped() measures its last child to
	 * detect the end of the list.
	 */
	private ScrollInterfacedListView jobListView;

	private View rootView;
	private JobListAdapter jobAdapter;
	private TextView networkIssueText;
	private TextView allExpSearchText;
	private TextView noJobText;
	private TextView refreshText;
	private TextView resetQueryText;
	private TextView changeFilterText;
	private ImageButton filterButton;

	private LinearLayout networkIssueLayout;
	private LinearLayout refreshLayout;
	/**
	 * Inflated once in bindViews() and added as a list footer only when a request fails while rows
	 * are already shown; each later result removes it again.
	 */
	private View noInternetFooter;

	private Typeface lightTypeface;
	private Typeface boldTypeface;

	/**
	 * Ids passed in the arguments. When non-empty they go to every search, scrolling no longer
	 * loads more pages, and an empty first page shows the expired-jobs text.
	 */
	private String jobIds;
	private RelativeLayout noJobSection;
	private String searchQuery;
	private String cityId;
	private Analytics listedJobStore;
	private AppliedJobsCounter jobStatusStore;
	private EventLogger interestedJobStore;
	/**
	 * Rows owned by this fragment and handed to the adapter. The field lives on the fragment
	 * instance, so it outlasts the view, and restoreCachedJobs() can reuse it when the view is
	 * created again.
	 */
	private List<JobPosting> jobs = new ArrayList<>();
	/**
	 * Set before a request whose results must replace the rows. Only a non-empty result clears it,
	 * so an empty page leaves the old rows and keeps the flag set.
	 */
	private boolean reloadPending = false;
	/**
	 * Taken from each result; onScrollStopped() requests another page only while it is true.
	 */
	private boolean hasMorePages = true;
	/**
	 * Replaced from the EventLogger store on each call of buildInterestedIds().
	 */
	private ArrayList<City> interestedJobs = new ArrayList<>();
	/**
	 * Page last requested; onJobsLoaded() then overwrites it with the page the task reports.
	 */
	private int pageNumber = 1;
	private String keywordFilter = null;
	private String titleFilter = null;
	private String experienceFilter = null;
	/**
	 * Initial experience level, restored by resetFilters() and otherwise taken from each result.
	 */
	private String experienceLevel = "c";
	private boolean showRecommended = false;
	private String sortBy;
	/**
	 * Passed to the adapter's updateJobs() with every page; only resetFilters() sets it true, and
	 * searchJobs() and readArguments() set it false.
	 */
	private boolean clearOnLoad = false;

	private void showTutorial() {
		// The shown flag is stored before the dialog opens, so the tutorial appears once even if
		// this runs again.
		if (AppUtils.shouldShowTutorial(getActivity())) {
			AppUtils.setTutorialShown(getActivity(), true);
			final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.listing_tutorial);
			dialog.setTitle(AppConstants2.EMPTY);
			dialog.setCancelable(true);
			((ImageView) dialog.findViewById(R.id.cross1)).setOnClickListener(v -> dialog.cancel());
			dialog.show();
		}
	}

	/**
	 * The in-memory list is used first, and the network is hit only when it is empty.
	 * HomeActivity.returnedFromJobDetail is consumed once, so the status of the job last opened is
	 * refreshed from the store after each return from its detail.
	 */
	private void loadInitialJobs() {
		// LOAD FROM CACHE
		if (!restoreCachedJobs()) {
			loadJobs(pageNumber);
		} else if (HomeActivity.returnedFromJobDetail) {
			HomeActivity.returnedFromJobDetail = false;
			updateInterestState();
		}
	}

	/**
	 * Runs in onCreate, before any view exists, so loadJobs() and updateInterestState() can rely
	 * on these stores.
	 */
	private void initStores() {
		jobStatusStore = new AppliedJobsCounter(getActivity());
		interestedJobStore = new EventLogger(getActivity());
		listedJobStore = new Analytics(getActivity());
	}

	private void loadTypefaces() {
		lightTypeface = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf");
		boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "roboto_bold.ttf");
	}

	/**
	 * Joins the ids in the EventLogger store with SEPARATOR. While ids is still empty the first id
	 * replaces it, and each later id is appended after a separator, so the separator sits only
	 * between ids.
	 */
	private String buildInterestedIds() {
		interestedJobs.clear();
		interestedJobs = interestedJobStore.getAll();
		String ids = AppConstants2.EMPTY;
		for (City interestedJob : interestedJobs) {
			if (ids.isEmpty()) {
				ids = AppConstants2.EMPTY + interestedJob.getId();
			} else {
				ids += AppConstants2.SEPARATOR + interestedJob.getId();
			}
		}
		return ids;
	}

	/**
	 * The adapter wraps the same jobs list object, so later addAll() and clear() calls on it show
	 * after notifyDataSetChanged(). showRecommended comes from readArguments().
	 */
	private void initAdapter() {
		jobAdapter = new JobListAdapter(getActivity(), jobs, lightTypeface, boldTypeface, this, true, showRecommended);
		jobListView.setAdapter(jobAdapter);
	}

	private void bindViews() {
		jobListView = rootView
				.findViewById(R.id.walkinlist);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with the list as parent for its layout params but not attached, so
		// showErrorState() can add it as a footer later.
		noInternetFooter = inflater.inflate(R.layout.no_internet_connection_footer, jobListView, false);

		noJobSection = rootView
				.findViewById(R.id.noJobAvailableSection);
		networkIssueLayout = rootView
				.findViewById(R.id.mLlNetworkIssueText);
		refreshLayout = rootView
				.findViewById(R.id.llRefresh);
		networkIssueText = rootView
				.findViewById(R.id.networkIssueText);
		resetQueryText = rootView
				.findViewById(R.id.resetQuery);
		changeFilterText = rootView
				.findViewById(R.id.changeFilter);
		allExpSearchText = rootView
				.findViewById(R.id.allExpSearch);
		noJobText = rootView
				.findViewById(R.id.noJobAvailableText);
		refreshText = rootView
				.findViewById(R.id.txtRefresh);
		filterButton = rootView.findViewById(R.id.btnFilterFloating);

		bindListeners();
	}


	/**
	 * All click targets share onClick(), which tells them apart by view identity.
	 */
	private void bindListeners() {
		jobListView.setOnItemClickListener(this);
		jobListView.setOnDetectScrollListener(this);
		noInternetFooter.setOnClickListener(this);
		refreshText.setOnClickListener(this);
		allExpSearchText.setOnClickListener(this);
		resetQueryText.setOnClickListener(this);
		changeFilterText.setOnClickListener(this);
		refreshLayout.setOnClickListener(this);
		filterButton.setOnClickListener(this);
	}

	/**
	 * Turns the host activity's floating action button into a search button; under any other host
	 * nothing changes.
	 */
	private void setupSearchAction() {
		if (getActivity() instanceof HomeActivity) {
			((HomeActivity) getActivity()).fabAction.setVisibility(View.VISIBLE);
			((HomeActivity) getActivity()).fabAction.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_white));
			((HomeActivity) getActivity()).fabAction.setOnClickListener(v -> {
				((HomeActivity) getActivity()).showSearch();
			});
		}
	}

	private void resetFlags() {
		if (isAdded()) {
			int countForUpdate = AppUtils.getLaunchCount(getActivity());
			if (!isFibonacci(countForUpdate) || countForUpdate % 2 != 0) {
				isFibonacci(countForUpdate);
			}
			// Bumps the launch count kept by AppUtils each time the view is created while the
			// fragment is attached.
			AppUtils.updateLaunchCount(getActivity());
		}
	}

	private void applyCityFilter(String query) {
		if (TextUtils.isEmpty(jobIds)) {
			if (!TextUtils.isEmpty(query)) {
				boolean isCityFilter = getActivity() instanceof HomeActivity;
			} else {
				boolean isCityFilter = getActivity() instanceof HomeActivity;
			}
		} else {
			boolean isCityFilter = getActivity() instanceof HomeActivity;
		}
	}

	/**
	 * Walks the sequence until it reaches or passes the number. For 5 it goes 1, 2, 3, 5 and
	 * returns true. For 4 it stops at 5 and returns false. For 0 the loop never runs and the
	 * result is true.
	 */
	private boolean isFibonacci(int number) {
		boolean found = true;
		int current = 0, previous = 0, next = 1;
		while (current < number) {
			current = previous + next;
			previous = next;
			next = current;
		}

		return current != number ? false : found;
	}

	/**
	 * Returns true after pushing the held rows to the adapter, and false when there are none, in
	 * which case the caller must request page 1. jobAdapter is only read when rows exist.
	 */
	public boolean restoreCachedJobs() {
		// LOAD CACHED VALUES FOR FIRST TIME INSTEAD OF NETWORK CALL
		if (!AppConstants2.isNullOrEmpty(jobs)) {
			jobAdapter.updateJobs(jobs, true);
			jobAdapter.notifyDataSetChanged();
			return true;
		}
		return false;
	}

	/**
	 * Looks up the status stored for HomeActivity.lastOpenedJobId and applies it to the first
	 * posting with that id only. A null status leaves every posting unchanged.
	 */
	public void updateInterestState() {
		// A null or empty list has no row to update.
		if (AppConstants2.isNullOrEmpty(jobs) || jobs.size() <= 0) {
			return;
		}

		int walkinId = HomeActivity.lastOpenedJobId;
		String status = jobStatusStore.getStatus(walkinId);
		if (status != null) {
			for (int i = 0; i < jobs.size(); i++) {
				if (jobs.get(i).getId().equals(walkinId)) {
					// SET_ALERT, APPLIED_JOB, COMPLETED_JOB and SEND_EMAIL mark the posting as
					// interested. Any other non-null status clears the mark.
					if (status != null && (status.equals(JobDetails.SET_ALERT) || status.equals(JobDetails.APPLIED_JOB)
							|| status.equals(JobDetails.COMPLETED_JOB) || status.equals(JobDetails.SEND_EMAIL))) {
						jobs.get(i).setIsJobInterested(true);
						jobAdapter.notifyDataSetChanged();
						break;
					} else {
						jobs.get(i).setIsJobInterested(false);
						break;
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.job_list, container, false);
		// Views are bound first because every later step reads them.
		bindViews();
		applyCityFilter(AppUtils.getSearchQuery(getActivity()));
		// Typefaces must exist before initAdapter() passes them to the adapter.
		loadTypefaces();
		// Runs before initAdapter(). On a first creation jobs is empty, so this only starts a
		// request and does not touch the adapter.
		loadInitialJobs();
		showTutorial();
		initAdapter();
		resetFlags();
		setupSearchAction();
		return rootView;
	}


	@Override
	public void onRequestError(VolleyError error, String tag) {

	}

	/**
	 * Shows nothing for a null error or one of any other type. An IOException hides the list even
	 * when rows exist. NoConnectionError and TimeoutError with rows add the footer once, guarded
	 * by the footer count. Without rows, NoConnectionError shows the network message and
	 * TimeoutError shows the refresh layout.
	 */
	@Override
	public void showErrorState(Exception error) {
		if (isAdded()) {

			if (error == null) {
				return;
			}

			if (error instanceof IOException) {
				noJobSection.setVisibility(View.GONE);
				jobListView.setVisibility(View.GONE);
				networkIssueLayout.setVisibility(View.VISIBLE);
				networkIssueText.setVisibility(View.VISIBLE);
			} else if (error instanceof NoConnectionError) {
				noJobSection.setVisibility(View.GONE);
				if (jobs.isEmpty()) {
					jobListView.setVisibility(View.GONE);
					networkIssueLayout.setVisibility(View.VISIBLE);
					networkIssueText.setVisibility(View.VISIBLE);
					refreshLayout.setVisibility(View.GONE);
				} else {
					if (jobListView.getFooterViewsCount() == 0) {
						jobListView.addFooterView(noInternetFooter);
					}
				}

			} else if (error instanceof TimeoutError) {
				noJobSection.setVisibility(View.GONE);
				if (jobs.isEmpty()) {
					jobListView.setVisibility(View.GONE);
					networkIssueLayout.setVisibility(View.GONE);
					networkIssueText.setVisibility(View.GONE);
					refreshLayout.setVisibility(View.VISIBLE);
				} else {
					if (jobListView.getFooterViewsCount() == 0) {
						jobListView.addFooterView(noInternetFooter);
					}
				}
			}
		}
	}

	@Override
	public void onRequestSuccess(String response, String url) {

	}

	/**
	 * The jobs parameter is the new page and shadows the field; this.jobs is the full list. The
	 * same goes for pageNumber, hasMorePages, keywordFilter, experienceFilter and sortBy.
	 */
	@Override
	public void onJobsLoaded(List<JobPosting> jobs, int pageNumber, boolean hasMorePages,
	                         String type, String expLevel, String keywordFilter,
	                         String experienceFilter, String sortBy) {
		// Runs before the isAdded() check, so the filter button is shown even when the rest is
		// skipped.
		animateFilterButton(true);
		if (isAdded()) {
			// Keyword and type are kept from earlier results when the new value is empty.
			// Experience filter, level and sort are always overwritten, even with null.
			if (!TextUtils.isEmpty(keywordFilter)) {
				this.keywordFilter = keywordFilter;
			}

			if (!TextUtils.isEmpty(type)) {
				this.titleFilter = type;
			}

			this.experienceFilter = experienceFilter;
			this.experienceLevel = expLevel;
			this.sortBy = sortBy;

			// Any result removes the offline footer, whether or not the page has rows.
			jobListView.removeFooterView(noInternetFooter);
			this.hasMorePages = hasMorePages;
			this.pageNumber = pageNumber;
			if (jobs.size() > 0) {
				noJobSection.setVisibility(View.GONE);
				networkIssueLayout.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.GONE);
				networkIssueText.setVisibility(View.GONE);
				jobListView.setVisibility(View.VISIBLE);
				// Replaces instead of appending, as the pending reload asked, and clears the flag.
				if (reloadPending) {
					reloadPending = false;
					this.jobs.clear();
				}
				this.jobs.addAll(jobs);
				jobAdapter.updateJobs(this.jobs, clearOnLoad);
				jobAdapter.notifyDataSetChanged();
				// Only a first page starts the background job-details service.
				if (pageNumber == 1) {
					// Fetch Job Details
					fetchJobDetails();
				}
			} else {// jobs.size() <= 0
				// An empty page after the first changes nothing, so the rows already shown stay.
				if (pageNumber == 1) {
					noJobSection.setVisibility(View.VISIBLE);
					String searchQuery = AppUtils.getSearchQuery(getActivity());
					String mLevel = AppUtils.getExperience(getActivity());

					allExpSearchText.setVisibility(View.GONE);
					resetQueryText.setVisibility(View.GONE);
					changeFilterText.setVisibility(View.GONE);
					// One message wins in this order: ids from arguments, then a stored experience
					// other than "Any Experience", then a non-empty saved query. With none of
					// these the section shows with no action text visible.
					if (!TextUtils.isEmpty(jobIds)) {
						resetQueryText.setVisibility(View.VISIBLE);
						noJobText.setVisibility(View.VISIBLE);
						noJobText.setText(getString(R.string.jobs_expired));
					} else if (!TextUtils.isEmpty(mLevel) && !mLevel.equalsIgnoreCase(
							"Any Experience")) {
						allExpSearchText.setVisibility(View.VISIBLE);
						noJobText.setVisibility(View.VISIBLE);
						noJobText.setText(getString(R.string.noWalkinsFound));
					} else if (!TextUtils.isEmpty(searchQuery)) {

						changeFilterText.setVisibility(View.VISIBLE);
						noJobText.setVisibility(View.VISIBLE);
						noJobText.setText(getString(R.string.noQueryResults));
					}
					jobListView.setVisibility(View.GONE);
					networkIssueLayout.setVisibility(View.GONE);
					refreshLayout.setVisibility(View.GONE);
					networkIssueText.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isAdded()) {
			boolean isCityFilter = getActivity() instanceof HomeActivity;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the screen name to BaseFragment on each resume.
		sendScreenName(getString(R.string.com_talvabex_FragmentPac_JobDataListing));
		if (getActivity() instanceof HomeActivity) {
			((HomeActivity) getActivity()).onSelectionChanged(JobSection.JOB_SEARCH);
			// Shows Saved and makes it open the saved jobs; the item is null until the menu is built
			if (((HomeActivity) getActivity()).savedMenuItem != null) {
				((HomeActivity) getActivity()).updateMenuVisibility("jobs");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are read before the stores open and before onCreateView(), so the first
		// request sees the ids, query and city.
		readArguments();
		initStores();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onScrollStarted() {

	}

	public void loadJobs(int pageNumber) {
		this.pageNumber = pageNumber;

		// Type precedence is city id, then title filter, then the interested ids. For example,
		// with no city and no title filter, the joined EventLogger ids are sent.
		String type = !TextUtils.isEmpty(cityId) ? cityId : TextUtils.isEmpty(
				titleFilter) ? buildInterestedIds() : titleFilter;

		String experience = AppUtils.getExperience(getActivity());
		if (TextUtils.isEmpty(searchQuery)) {
			// Falls back to the saved query only when none was set, so a query from searchJobs()
			// or the arguments wins.
			searchQuery = AppUtils.getSearchQuery(getActivity());
		}
		// The default query is compared ignoring case and is sent as EMPTY.
		String query = searchQuery.equalsIgnoreCase(AppConstants2.DEFAULT_QUERY) ? AppConstants2.EMPTY : searchQuery;
		applyCityFilter(query);
		// No reference to the task is kept; this fragment is passed as its listener and receives
		// the outcome in onJobsLoaded() or showErrorState().
		new JobSearchTask(getActivity(), getActivity(), this, type, experience, jobIds, query, pageNumber, keywordFilter,
				experienceFilter, experienceLevel, sortBy);
	}

	/**
	 * A new query drops city, ids and the keyword, experience and title filters, but keeps sortBy
	 * and experienceLevel. It requests page 1 and replaces the rows.
	 */
	public void searchJobs(String query) {
		reloadPending = true;
		clearOnLoad = false;
		searchQuery = query;
		cityId = jobIds = AppConstants2.EMPTY;
		keywordFilter = experienceFilter = titleFilter = null;
		loadJobs(1);
	}

	@Override
	public void onScrollStopped() {
		// Pages load by scroll only when no ids came in the arguments.
		if (TextUtils.isEmpty(jobIds)) {
			View view = jobListView.getChildAt(
					jobListView.getChildCount() - 1);
			// Zero when the last visible child's bottom meets the list's visible bottom. For
			// example, height 1200, scrollY 0 and a bottom of 1200 give 0, and the next page is
			// requested.
			int diff = (view.getBottom() - (jobListView.getHeight() + jobListView.getScrollY()));
			if (diff == 0 && hasMorePages) {
				// The counter is raised before the request, so a retry from the footer asks for
				// this same page.
				pageNumber++;
				loadJobs(pageNumber);
			}
		}
	}

	@Override
	public void setLoading(boolean refreshing) {

	}

	public void animateFilterButton(boolean isAllowed) {
		if (isAllowed) {
			// Animates in only from GONE, so repeated calls while the button is visible do
			// nothing.
			if (filterButton.getVisibility() == View.GONE) {
				filterButton.setVisibility(View.VISIBLE);
				ViewPropertyAnimatorCompat animator = ViewCompat.animate(filterButton);
				animator.scaleY(1.0f);
				animator.scaleX(1.0f);
				animator.start();
			}
		} else {
			ViewPropertyAnimatorCompat animator = ViewCompat.animate(filterButton);
			animator.scaleY(0.0f);
			animator.scaleX(0.0f);
			animator.start();
			filterButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Branches that return do not reload. The rest fall through to loadJobs() with the current
	 * page, which is the page last requested, so a footer click requests the failed page again.
	 */
	@Override
	public void onClick(View view) {
		if (view.equals(allExpSearchText)) {
			// Resets paging and stores "any experience", so the reload at the end starts from page
			// 1 without the experience limit.
			pageNumber = 1;
			AppUtils.setExperience(getActivity(), getString(R.string.any_experience_txt));
		} else if (view.equals(resetQueryText)) {
			if (getActivity() instanceof HomeActivity) {
				showAllCountries();
			}
			return;
		} else if (view.equals(changeFilterText)) {
			if (getActivity() instanceof HomeActivity) ((HomeActivity) getActivity()).openJobFilter();
			return;
		} else if (view.equals(refreshText)) {
			if (!(getActivity() instanceof HomeActivity)) {
				return;
			}
		} else if (view.equals(refreshLayout)) {
			if (!(getActivity() instanceof HomeActivity)) {
				return;
			}
		} else if (view.equals(noInternetFooter)) {
			if (!(getActivity() instanceof HomeActivity)) {
				return;
			}
		} else if (view.equals(filterButton)) {
			if (getActivity() instanceof HomeActivity) ((HomeActivity) getActivity()).openJobFilter();
			return;
		} else {
			return;
		}
		loadJobs(pageNumber);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		boolean isInterestJob = getActivity() instanceof HomeActivity;
		// The position indexes jobs directly; the id goes to JobDetailFragment under the "Id" key.
		String jobId = String.valueOf(jobs.get(position).getId());
		if (getActivity() instanceof HomeActivity) {
			Bundle bundle = new Bundle();
			bundle.putString("Id", jobId);
			((HomeActivity) getActivity()).showFragment(new JobDetailFragment(), bundle);
		}
	}

	/**
	 * loadJobs() records page 1 as the page requested; the results then set it from the value the
	 * task reports back.
	 */
	public void reloadFromFirstPage() {
		reloadPending = true;
		hasMorePages = true;
		loadJobs(1);
	}

	public void fetchJobDetails() {
		String jobIds = AppConstants2.EMPTY;
		// Joins the ids in the Analytics store with SEPARATOR in the same way as
		// buildInterestedIds(), then hands them to GetDataInBackgroundService under the details
		// extra.
		ArrayList<Integer> arrayList = listedJobStore.getJobIds();
		for (Integer jobId : arrayList) {
			if (jobIds.isEmpty()) {
				jobIds = String.valueOf(jobId.intValue());
			} else {
				jobIds += AppConstants2.SEPARATOR + jobId;
			}
		}
		Intent intentForDetails = new Intent(getActivity(), GetDataInBackgroundService.class);
		intentForDetails.putExtra("intent_start_service_for_details", jobIds);
		if (getActivity() != null) {
			getActivity().startService(intentForDetails);
		}
	}

	public void readArguments() {
		// A query or a city id in the arguments marks a reload so the first results replace any
		// held rows. Ids alone do not.
		if (getArguments() != null && getArguments().getString("intent_jobs_ids") != null) {
			jobIds = getArguments().getString("intent_jobs_ids");
		}
		if (getArguments() != null && getArguments().getString("query") != null) {
			reloadPending = true;
			clearOnLoad = false;
			searchQuery = getArguments().getString("query");
		}
		if (getArguments() != null && getArguments().getString("intent_city_id") != null) {
			reloadPending = true;
			clearOnLoad = false;
			cityId = getArguments().getString("intent_city_id");
		}
		// The recommended flag depends only on the key being present, not on its value.
		showRecommended = getArguments() != null && getArguments().getString(
				"intent_recommended") != null;
	}

	/**
	 * Clears every filter, including sortBy, restores the default level and sets clearOnLoad, then
	 * requests page 1 and replaces the rows.
	 */
	public void resetFilters() {
		reloadPending = true;
		jobIds = searchQuery = AppConstants2.EMPTY;
		clearOnLoad = true;
		cityId = AppConstants2.EMPTY;
		hasMorePages = true;
		keywordFilter = experienceFilter = titleFilter = sortBy = null;
		experienceLevel = "c";
		loadJobs(1);
	}

	public void showAllCountries() {
		// Empties the Analytics store and drops the argument ids, so the reload searches without
		// them.
		new Analytics(getActivity()).clear();
		jobIds = AppConstants2.EMPTY;
		String remoteLabel = String.format(getString(R.string.allCountry), AppUtils.getCountryName(getActivity()));
		reloadFromFirstPage();
	}
}
