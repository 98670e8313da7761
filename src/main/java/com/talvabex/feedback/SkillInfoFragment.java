/*
 * Loads the user's skill tests from the server, merges the reply with locally cached counts and
 * shows them as one list sorted by display priority. onResume, pull-to-refresh or a tap on the
 * error layout calls fetchSkillInfo. onRequestSuccess fills the shared tests list through three
 * parse methods, one each for free, custom and campaign tests, and each reads and updates its own
 * local store before displayTests sorts the list and binds it. onRequestError shows the error
 * layout for no-connection and timeout errors. Item taps open a practice, custom-test or campaign
 * screen by test type, and the add button passes the free-test ids kept in selectedIds to the
 * skill picker.
 */
package com.talvabex.feedback;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.skillMap.onlineJobs.R;
import com.talvabex.activities.AdaptiveQuestionAnswers;
import com.talvabex.activities.AddSkills;
import com.talvabex.activities.CampaignMessageScreenAfterAndBeforeTest;
import com.talvabex.activities.HomeActivity;
import com.talvabex.activities.MessageScreenAfterAndBeforeTest;
import com.talvabex.adapters.TestAdapter;
import com.talvabex.base.BaseFragment;
import com.talvabex.network.RemoteConfigKeys;
import com.talvabex.constants.AppConstants;
import com.talvabex.constants.AppConstants2;
import com.talvabex.helpers.ScrollInterfacedListView;
import com.talvabex.models.TestItem;
import com.talvabex.storage.CustomTestStore;
import com.talvabex.storage.TestCache;
import com.talvabex.storage.campaigns.CampaignRepository;
import com.talvabex.util.AppUtils;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkillInfoFragment extends BaseFragment implements View.OnClickListener,
        ScrollInterfacedListView.ScrollListener, SwipeRefreshLayout.OnRefreshListener {

    private ScrollInterfacedListView listView;
    private RelativeLayout errorLayout;
    private SwipeRefreshLayout swipeRefresh;
    private TextView networkIssueText;
    private ImageButton addButton;

    /**
     * Holds the parsed tests for the three parse methods, displayTests and the item click handler.
     * It is cleared only by an "ok" response, and onResume treats it being empty as a reason to
     * fetch.
     */
    private ArrayList<TestItem> tests = new ArrayList<>();

    //for adding skills
    private static String selectedIds = AppConstants2.DEFAULT_STRING;
    /**
     * Static, so any caller can ask the next onResume() to fetch even when tests are already loaded. It
     * is cleared before that fetch, so one set causes one reload.
     */
    public static boolean forceReload = false;


    private TestCache testCache;
    private CustomTestStore customTestStore;
    private CampaignRepository campaignStore;

    private FirebaseRemoteConfig remoteConfig;
    private ProgressDialog progressDialog;


    public SkillInfoFragment() {
    }

    public static SkillInfoFragment newInstance() {
        return new SkillInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The stores are created before initViews, and are in place before any response or click
        // can reach the parse methods or openTestMessage.
        View root = inflater.inflate(R.layout.my_skill_info, container, false);
        testCache = new TestCache(getActivity());
        customTestStore = new CustomTestStore(getActivity());
        campaignStore = CampaignRepository.getInstance(getActivity());
        remoteConfig = FirebaseRemoteConfig.getInstance();
        initViews(root);
        // The refresh indicator is turned on through post rather than directly, so it is set from
        // the view's message queue once the view is set up. updateErrorState turns it off again.
        swipeRefresh.post(() -> swipeRefresh.setRefreshing(true));
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onScrollStarted() {

    }

    @Override
    public void onScrollStopped() {

        int lastItem = listView.getChildCount() - 1;
        int lastItemBottom = listView.getChildAt(lastItem).getBottom();
        int listHeight = listView.getHeight();
        int scrollPosition = listView.getScrollY();
    }

    @Override
    public void setLoading(boolean isBusy) {
        if (isBusy) {
            // Each call to showProgressDialog creates a new dialog, and dismissProgressDialog acts
            // on the one stored last.
            showProgressDialog();
        } else dismissProgressDialog();
    }

    @Override
    public void onRefresh() {
        // Callbacks that arrive while isAdded() is false are dropped so that no view is touched.
        if (!isAdded()) {
            return;
        }
        fetchSkillInfo();
    }

    private void showProgressDialog() {
        // The dialog is cancelable, so the user can close it with back before a response arrives.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        //This will show animated circle

        progressDialog.show();

    }

    @Override
    public void onRequestError(VolleyError error, String url) {
        // A callback that arrives while the fragment is not added returns here and touches no
        // view.
        if (!isAdded()) {
            return;
        }

        dismissProgressDialog();
        // Only no-connection and timeout errors switch to the error layout. Any other error leaves
        // the layouts, the message text and the refresh indicator as they are.
        if (error instanceof NoConnectionError) {
            updateErrorState(true, AppConstants.ERROR_NO_INTERNET);
        } else if (error instanceof TimeoutError) {
            updateErrorState(true, AppConstants.ERROR_CONNECTION);
        } else {
            return;
        }
    }

    @Override
    public void onRequestSuccess(String response, String url) {
        if (!isAdded()) {
            return;
        }

        // The error layout is hidden, the list is shown and the refresh indicator is stopped
        // before the body is checked, so this also happens for an empty response.
        updateErrorState(false, AppConstants.ERROR_NONE);
        dismissProgressDialog();
        // An empty, non-"ok" or unparsable response keeps the current list and selectedIds. An
        // "ok" one clears both before parsing, and its list is then shown.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject mainObject = new JSONObject(response);
                if (mainObject.optString("type").equalsIgnoreCase("ok")) {
                    selectedIds = AppConstants2.DEFAULT_STRING;
                    tests.clear();
                    JSONObject payloadObject = mainObject.optJSONObject("payload");
                    JSONArray freeTests = payloadObject.optJSONArray("freeTest");
                    if (!AppConstants2.isEmpty(freeTests)) {
                        parsePracticeTests(freeTests);
                    }
                    JSONArray customTests = payloadObject.optJSONArray("customTest");
                    if (!AppConstants2.isEmpty(customTests)) {
                        parseCustomTests(customTests);
                    }
                    JSONArray campaignTests = payloadObject.optJSONArray("campaigns");
                    if (!AppConstants2.isEmpty(campaignTests)) {
                        parseCampaignTests(campaignTests);
                    }
                    displayTests(tests);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This runs for any non-empty response, including one that is not "ok" or that fails
            // to parse. An empty response leaves the add button as it was.
            setAddButtonVisible(true);
        }
    }

    private void parsePracticeTests(JSONArray freeTests) {
        for (int i = 0; i < freeTests.length(); i++) {
            JSONObject freeTestObject = freeTests.optJSONObject(i);
            int testId = freeTestObject.optInt("testId");
            int serverTotalSolved = freeTestObject.optInt("totalSolved");
            String skillName = freeTestObject.optString("testName");
            int totalQuestions = freeTestObject.optInt("totalQuestion");
            String minimumScore = freeTestObject.optString("certificationMin");
            // Joins the ids of the free tests in response order. When selectedIds is empty the
            // first id stands alone; otherwise each id is added after SEPARATOR, so ids 4 then 9
            // give "4", then "4" + SEPARATOR + "9".
            selectedIds = selectedIds.isEmpty() ? String.valueOf(testId) :
                    (selectedIds + AppConstants2.SEPARATOR + testId);
            double percentile = freeTestObject.optDouble("percentile");
            int ratingRank = freeTestObject.optInt("ratingRank", 0);
            // This is read before insertTestStats, so it reflects the cache as it was before this
            // response. This method writes the stats only for a test not cached yet.
            int prevRank = testCache.getRatingRank(testId);
            double rating = freeTestObject.optDouble("userRating");
            if (!testCache.contains(testId)) {
                testCache.insertTestStats(testId, percentile, ratingRank, rating);
            }
            // Keeps the larger of the cached and server solved counts. For example, cached 5 and
            // server 7 stores and uses 7, while cached 9 and server 7 keeps 9 without a write.
            // Equal values are written again.
            int totalSolved = testCache.getTotalSolved(testId);
            if (totalSolved <= serverTotalSolved) {
                totalSolved = serverTotalSolved;
                testCache.setTotalSolved(testId, totalSolved);
            }
            if (totalSolved > 0) {
                // The test name is cached only once at least one question counts as solved.
                testCache.setTestName(testId, skillName);
            }

            // A positive delta means the rank number went down. For example, a cached rank of 12
            // and a new rank of 8 give 4. A cached rank of 0 counts as no history and gives 0.
            int rankDelta = (prevRank == 0) ? 0 : prevRank - ratingRank;

            TestItem freeTest = new TestItem(skillName, String.valueOf(ratingRank),
                    String.valueOf(rankDelta), String.valueOf(totalSolved), totalQuestions,
                    AppConstants.PRIORITY_PRACTICE, testId, TestItem.TestType.practice);
            String certificationFormat = remoteConfig.getString(RemoteConfigKeys.CERTIFICATION_MIN_MSG);
            // Skips a missing minimum and the literal text "null". For example, a minimum of 20
            // with 14 solved gives 6, which fills the remote-config format. A result of 0 or less
            // sets no message.
            if (!TextUtils.isEmpty(minimumScore) && !minimumScore.equals("null")) {
                int needToScore = Integer.parseInt(minimumScore) - totalSolved;
                if (needToScore > 0) {
                    freeTest.setCertificationMinMsg(String.format(certificationFormat, String.valueOf(needToScore)));
                }
            }
            tests.add(freeTest);
        }
    }

    private void parseCustomTests(JSONArray customTests) {
        for (int i = 0; i < customTests.length(); i++) {
            JSONObject customTestObject = customTests.optJSONObject(i);
            int testId = customTestObject.optInt("testId");
            int userSolved = customTestObject.optInt("totalSolved");
            int totalQuestions = customTestObject.optInt("totalQuestion");
            String customTestName = customTestObject.optString("testName");

            // As with practice tests, the larger of the local and server solved counts wins. For
            // example, local 10, server 8 and 10 questions give total 10, so the test is marked
            // completed in the store.
            int total = customTestStore.getSolvedCount(testId);

            total = (total > userSolved) ? total : userSolved;

            int priority;
            if (total == totalQuestions) {
                customTestStore.setStatus(testId, CustomTestStore.STATUS_COMPLETED);
                priority = AppConstants.PRIORITY_CUSTOM_COMPLETED;
            } else {
                priority = AppConstants.PRIORITY_CUSTOM;
            }
            // Custom tests carry "0" for rank and rank delta, so the adapter gets the same string
            // fields as for practice tests.
            TestItem customTest = new TestItem(customTestName, String.valueOf(0),
                    String.valueOf(0), String.valueOf(total), totalQuestions, priority,
                    testId, TestItem.TestType.custom);
            tests.add(customTest);
        }
    }

    private void parseCampaignTests(JSONArray campaignTests) {
        int priority;
        for (int i = 0; i < campaignTests.length(); i++) {
            JSONObject campaignObj = campaignTests.optJSONObject(i);
            int campaignId = campaignObj.optInt("testId");
            String campaignName = campaignObj.optString("testName");
            // A stored status of 1 sorts the campaign as completed. The item click handler then
            // shows a toast instead of opening it.
            int solutionStatus = campaignStore.getTestStatus(campaignId);
            if (solutionStatus == 1) {
                priority = AppConstants.PRIORITY_CAMPAIGN_COMPLETED;
            } else {
                priority = AppConstants.PRIORITY_CAMPAIGN;
            }
            // Campaign rows carry zero for rank, delta, solved and question counts, and only the
            // name, id and priority come from the data.
            TestItem campaignTest = new TestItem(campaignName, String.valueOf(0),
                    String.valueOf(0), String.valueOf(0), 0, priority,
                    campaignId, TestItem.TestType.campaign);
            tests.add(campaignTest);
        }
    }

    private void displayTests(ArrayList<TestItem> tests) {
        // Sorts the field list in place, and the click handler indexes that same list by position.
        // Collections.sort is stable, so tests with equal priority keep their parse order: free,
        // then custom, then campaign.
        Collections.sort(tests, new ListShowPriorityComparator());
        TestAdapter testAdapter = new TestAdapter(getActivity(), tests);
        listView.setAdapter(testAdapter);
    }

    private void dismissProgressDialog() {
        // Dismisses only a dialog that is showing, and only while isAdded() holds.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                if (isAdded()) {
                    progressDialog.dismiss(); //to dismiss the progress dialog window
                }
            }
        }
    }

    public void setAddButtonVisible(boolean isVisible) {
        if (isVisible) {
            // The button is made visible before it scales back to full size. This matters because
            // initViews and onResume leave it GONE.
            addButton.setVisibility(View.VISIBLE);
            ViewPropertyAnimatorCompat vp = ViewCompat.animate(addButton);
            vp.scaleY(1f);
            vp.scaleX(1f);
            vp.start();
        } else {
            ViewPropertyAnimatorCompat vp = ViewCompat.animate(addButton);
            vp.scaleY(0f);
            vp.scaleX(0f);
            vp.start();
            // Hiding starts the shrink animation and then sets GONE at once.
            addButton.setVisibility(View.GONE);
        }
    }

    private void updateErrorState(boolean isVisible, int errorState) {
        if (!isAdded()) {
            return;
        }
        // For an unknown errorState with isVisible true, the layouts are still swapped, but the
        // method returns before setting text, so the previous message stays.
        int errMsg = 0;
        // The refresh indicator is turned off on every path that passes the isAdded check, whether
        // the error layout is shown or hidden.
        swipeRefresh.post(() -> swipeRefresh.setRefreshing(false));
        if (isVisible) {
            errorLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            if (errorState == AppConstants.ERROR_NO_INTERNET) {
                errMsg = R.string.noInternetIssue;
            } else if (errorState == AppConstants.ERROR_CONNECTION) {
                errMsg = R.string.couldnt_connect_internet;
            } else {
                return;
            }
            networkIssueText.setText(getString(errMsg));
        } else {
            errorLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void initViews(View root) {
        listView = root.findViewById(R.id.mLsvSkillInfo);
        networkIssueText = root.findViewById(R.id.networkIssueText);
        addButton = root.findViewById(R.id.btnAddSkillFloating);
        // The add button starts hidden and appears only when a non-empty response arrives.
        addButton.setVisibility(View.GONE);
        errorLayout = root.findViewById(R.id.rlErrorCase);
        swipeRefresh = root.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        addButton.setOnClickListener(this);
        errorLayout.setOnClickListener(this);
        boolean testSeries = getActivity() instanceof HomeActivity;
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Positions are looked up in tests, the list that displayTests sorted and passed to
            // the adapter. Custom and campaign items are routed here, and any other type opens the
            // adaptive question screen with its id as the skill category.
            if (tests.get(position).getTestType() == TestItem.TestType.custom) {
                openTestMessage(tests.get(position).getAnyTestId());
                return;
            } else if (tests.get(position).getTestType() == TestItem.TestType.campaign) {
                if (tests.get(position).getListShowPriority() == AppConstants.PRIORITY_CAMPAIGN_COMPLETED) {
                    Toast.makeText(getActivity(), getString(R.string.tst_cplt_msg), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getActivity(), CampaignMessageScreenAfterAndBeforeTest.class);
                intent.putExtra("intent_campaign_id", tests.get(position).getAnyTestId());
                startActivity(intent);
                return;
            }
            Intent intent = new Intent(getActivity(), AdaptiveQuestionAnswers.class);
            intent.putExtra("intent_skill_category_id", tests.get(position).getAnyTestId());
            startActivity(intent);
        });
        listView.setOnDetectScrollListener(this);
    }

    private void openTestMessage(int customTestId) {
        // A custom test marked completed, by parseCustomTests or elsewhere, only shows a toast.
        // Otherwise the message screen opens as its start screen, without message data from an
        // earlier screen.
        if (customTestStore.getStatus(customTestId).equals(CustomTestStore.STATUS_COMPLETED)) {
            Toast.makeText(getActivity(), getString(R.string.tst_cplt_msg), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(getActivity(), MessageScreenAfterAndBeforeTest.class);
        intent.putExtra("intent_test_id", customTestId);
        intent.putExtra("intent_previous_screen_gave_data_for_messages", false);
        intent.putExtra("intent_is_start_screen", true);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        //Send Screen Event
        String screenName = getString(R.string.com_talvabex_FragmentPac_MySkillsTestInformation);
        sendScreenName(screenName);

        // A fetch is needed when nothing is loaded yet or when forceReload is set. Otherwise the
        // kept list is shown again without a request, and the add button stays hidden until the
        // next successful response.
        if (tests.isEmpty() || forceReload) {
            forceReload = false;
            fetchSkillInfo();
        } else {
            updateErrorState(false, AppConstants.ERROR_NONE);
            addButton.setVisibility(View.GONE);
            displayTests(tests);
        }

    }

    @Override
    public void onClick(View view) {
        int btnId = view.getId();
        if (btnId == R.id.btnAddSkillFloating) {
            Intent intent = new Intent(getActivity(), AddSkills.class);
            // Hands over the ids of the free tests from the last "ok" response. The activity, not
            // this fragment, starts the picker, so the result is delivered to the activity.
            intent.putExtra("intent_selected_skills", selectedIds);
            getActivity().startActivityForResult(intent, AppConstants.REQUEST_ADD_SKILLS);
        } else if (btnId == R.id.rlErrorCase) {
            // Tapping the error layout retries the same request.
            fetchSkillInfo();
        }
    }

    /**
     * Static like selectedIds, so callers can read the ids without holding this fragment. The
     * value lasts across instances until the next "ok" response resets it.
     */
    public static String getSelectedIds() {
        return selectedIds;
    }

    void fetchSkillInfo() {
        Map<String, String> params = new HashMap<>();
        // The only parameter is the user id from AppUtils, sent as uid. No dialog or refresh state
        // is changed here.
        params.put("uid", AppUtils.getUserId(getActivity()));
        sendRequest(endpoints.getMySkillsUrl(), params);
    }

    static class ListShowPriorityComparator implements Comparator<TestItem> {
        @Override
        public int compare(TestItem lhs, TestItem rhs) {
            // Compares the boxed priorities rather than subtracting them, so the order stays
            // correct for any int values. Lower priority values come first.
            return ((Integer) lhs.getListShowPriority()).compareTo(rhs.getListShowPriority());
        }
    }
}
