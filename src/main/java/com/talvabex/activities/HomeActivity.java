/*
 * Hosts the app's main screen, where a bottom navigation bar swaps feed, test, jobs and profile
 * fragments in and out of the single fl_home container and opens chat as a separate activity.
 * onCreate runs a fixed order of steps. It prepares the Firebase profile node and local
 * repositories, seeds a saved location and applies the saved locale. It then picks the first
 * screen from the launching intent: first login, Hindi locale, deep link URI or notification
 * extras, in that priority. Fragments and other screens navigate through the public open/show
 * methods here, and activities started for a result report back through one onActivityResult keyed
 * by request code. Back presses are routed by locale and by the fragment currently in fl_home,
 * with a two-second double press needed to leave the app.
 */
package com.talvabex.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.skillMap.onlineJobs.R;
import com.talvabex.GetDataInBackgroundService;
import com.talvabex.feedback.FeedFragment;
import com.talvabex.feedback.FeedTestFragment;
import com.talvabex.feedback.JobDetailFragment;
import com.talvabex.feedback.JobListFragment;
import com.talvabex.feedback.ProfileFragment;
import com.talvabex.feedback.RegionalJobDetailFragment;
import com.talvabex.feedback.RegionalJobListFragment;
import com.talvabex.feedback.ReportCardFragment;
import com.talvabex.feedback.SavedJobsFragment;
import com.talvabex.feedback.TestTabFragment;
import com.talvabex.base.BaseActivity;
import com.talvabex.helpers.LocaleHelper;
import com.talvabex.helpers.WebServiceHelper;
import com.talvabex.constants.AppConstants;
import com.talvabex.constants.AppConstants2;
import com.talvabex.constants.FirebasePaths;
import com.talvabex.constants.RequestCodes;
import com.talvabex.models.Campaign;
import com.talvabex.models.JobDetails;
import com.talvabex.models.JobSection;
import com.talvabex.models.TagModel;
import com.talvabex.network.RemoteConfigKeys;
import com.talvabex.storage.AppliedJobsCounter;
import com.talvabex.storage.CustomTestStore;
import com.talvabex.storage.EventLogger;
import com.talvabex.storage.campaigns.CampaignRepository;
import com.talvabex.network.ApiRequest;
import com.talvabex.network.BookmarkTracker;
import com.talvabex.util.AppUtils;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.sql.SQLDataException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Set from the launching intent's "intent_jobs_ids" by loadSavedLocation and emptied after a
     * job filter result. openJobsScreen reads it: a value containing AppConstants2.ID_SEPARATOR is
     * treated as several job ids, and any other non-empty value as one job id.
     */
    public String jobIdsExtra;
    private RelativeLayout searchLayout;
    /**
     * Listens for local "open_the_specific_page_of_view_pager" broadcasts. It is created in the
     * constructor so it already exists when onResume registers it and onDestroy unregisters it.
     */
    private BroadcastReceiver pageChangeReceiver;
    private RelativeLayout jobKeywordLayout, jobLocationLayout;
    public static int lastOpenedJobId;

    /**
     * Read by routeInitialScreen, which uses it to choose between the default jobs screen and the
     * feed on a plain launch, and by updateSearchLayoutVisibility.
     */
    private boolean isFirstLaunch = true;
    private BottomNavigationView bottomNavigation;
    public FloatingActionButton fabAction;
    public String savedLocation;

    /**
     * Static, so every instance shares one value. Both back handlers read it and reset it to false
     * after one use, so the next back press from a job detail screen opens the home list instead
     * of the usual back behaviour.
     */
    public static boolean shouldReturnToHome = false;
    private FrameLayout fragmentContainer;
    public static boolean returnedFromJobDetail = false;
    /**
     * Keywords the user picked in TagSearch. They are sent back as already selected each time the
     * keyword layout is tapped and replaced by the TAG_SEARCH result.
     */
    private ArrayList<TagModel> selectedTags = new ArrayList<>();
    private Button searchJobsButton;

    /**
     * True only during the 2000 ms after a first back press. A second press inside that window
     * finishes the task's activities.
     */
    private Boolean backPressedOnce = false;

    /**
     * Both stay null until onCreateOptionsMenu runs, so updateMenuVisibility must not be called
     * before the menu has been created.
     */
    public MenuItem savedMenuItem, appliedMenuItem;
    private ProgressDialog progressDialog;
    private FirebaseDatabase firebaseDatabase;
    private CustomTestStore testRepository;
    private AppliedJobsCounter bookmarkRepository;
    private EventLogger locationRepository;
    private CampaignRepository testStatusHelper;

    public NestedScrollView nestedScrollView;
    private WebServiceHelper apiClient;
    private CardView cardView;

    @SuppressWarnings("deprecation")
    public HomeActivity() {
        // The receiver only acts when the fragment in fl_home is a TestTabFragment at the moment
        // the broadcast arrives. With any other fragment, the page request is dropped.
        pageChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null && action.equalsIgnoreCase("open_the_specific_page_of_view_pager")) {
                    // A broadcast without a page number falls back to
                    // AppConstants.DEFAULT_VIEW_PAGER_PAGE.
                    int pageNo = intent.getIntExtra("view_pager_page_no", AppConstants.DEFAULT_VIEW_PAGER_PAGE);
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_home);
                    if (fragment instanceof TestTabFragment) {
                        ((TestTabFragment) fragment).selectTab(pageNo);
                    }
                }
            }
        };
    }

    AppUpdateManager appUpdateManager;
    /**
     * Request code for the update flows started with this constant. onActivityResult re-runs
     * checkAppUpdate whenever a result under this code is not RESULT_OK.
     */
    private static final int APP_UPDATE_REQUEST_CODE = 1533;

    /**
     * Finishes only this activity. This differs from finishAffinity, which the double back press
     * uses to close the whole affinity stack.
     */
    private void closeScreen() {
        finish();
    }

    private void handleNotificationId() {
        // Send the opened notification's id to the server
        if (getIntent().hasExtra("notificationId")) {
            // The id is reported whenever the extra is present. If building the JSON fails, the
            // request is still sent, only without the "id" field.
            int notificationId = getIntent().getIntExtra("notificationId", AppConstants.DEFAULT_NOTIFICATION_ID);
            JSONObject secondaryParams = new JSONObject();
            try {
                secondaryParams.put("id", notificationId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            apiClient.sendRequest(RemoteConfigKeys.getNotificationOpenedUrl(), secondaryParams, false);
        }
    }

    @SuppressWarnings("deprecation")
    private List<String> getAccountEmails() {
        List<String> emails = new ArrayList<>();
        // Accounts are read without asking on devices older than M, and on M and later only when
        // READ_CONTACTS is already granted. In every other case an empty list is returned, so
        // callers check its size before taking the first email.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            return loadAccounts();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return loadAccounts();
        }
        return emails;
    }


    private void syncUserProfile() {
        final String userId = AppUtils.getUserId(this);
        final String userName = AppUtils.getUserName(this);
        // The user's node key is the user id with FirebasePaths.USER_KEY_SUFFIX appended. The same
        // key is rebuilt below as a writable reference, because a Query cannot be written to.
        final Query userRef = firebaseDatabase.getReference(FirebasePaths.ROOT_NODE).child(FirebasePaths.APP_NODE)
                .child(FirebasePaths.USERS_NODE).child(userId + FirebasePaths.USER_KEY_SUFFIX);

        // A single-value read, so it runs once and does not keep listening. It seeds the
        // basic-info values only when the user node does not exist yet, which means a returning
        // user's stored profile is never overwritten here.
        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Log.d(TAG, " User in db confirmed.");
                } else {
                    // Push basic values into database
                    DatabaseReference databaseReference = firebaseDatabase.getReference(FirebasePaths.ROOT_NODE).child(FirebasePaths.APP_NODE)
                            .child(FirebasePaths.USERS_NODE).child(userId + FirebasePaths.USER_KEY_SUFFIX).child(FirebasePaths.PROFILE_NODE)
                            .child(FirebasePaths.SECTIONS_NODE).child(FirebasePaths.BASIC_INFO_NODE).child(FirebasePaths.BASIC_VALUES_NODE);
                    Map<String, Object> values = new HashMap<>();
                    values.put("firstName", userName);
                    values.put("skillMapUserId", userId);
                    values.put("email", AppUtils.getUserEmail(HomeActivity.this));
                    values.put("phoneNumber", AppUtils.getPhoneNumber(HomeActivity.this));
                    values.put("city", AppUtils.getCityName(HomeActivity.this));
                    values.put("jobType", AppUtils.getJobType(HomeActivity.this));
                    // updateChildren merges these keys into basic values and leaves any other
                    // children at that path untouched.
                    databaseReference.updateChildren(values);
                    Log.d(TAG, "Basic user values pushed");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, " DATABASE ERROR OCCURRED");
            }
        });

        // Mark the basic job definition fields as completed
        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // This second read ignores the snapshot. On every launch it marks the five
                // job-definition fields as completed, storing the string "1" rather than a number
                // or boolean.
                DatabaseReference databaseReference = firebaseDatabase.getReference(FirebasePaths.ROOT_NODE).child(FirebasePaths.APP_NODE)
                        .child(FirebasePaths.USERS_NODE).child(userId + FirebasePaths.USER_KEY_SUFFIX).child(FirebasePaths.PROFILE_NODE)
                        .child(FirebasePaths.SECTIONS_NODE).child(FirebasePaths.JOB_DEFINITION_NODE).child(FirebasePaths.JOB_DEFINITION_FIELDS_NODE);
                Map<String, Object> values = new HashMap<>();
                values.put("completed", "1");
                databaseReference.child("jobDefName").updateChildren(values);
                databaseReference.child("jobDefCurrentLocation").updateChildren(values);
                databaseReference.child("jobDefHighestQualification").updateChildren(values);
                databaseReference.child("jobDefEmail").updateChildren(values);
                databaseReference.child("jobDefPhoneNo").updateChildren(values);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Service method call
     */
    private void sendUserIdToServer() {
        // The reply is parsed by onRequestSuccess, which pulls the chat bot screen name from the
        // returned portal accounts.
        JSONObject mParam = new JSONObject();
        String userId = AppUtils.getUserId(this);
        try {
            mParam.put("id", userId);
            // The request is inside the try block, so a JSON failure while adding the id means no
            // request is sent at all.
            sendRequest(RemoteConfigKeys.getUserPortalAccountsUrl(), mParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Here we initialize all repositories
     */
    private void initServices() {
        // These repositories must exist before ensureLocationSaved, toggleBookmark, openTestIntro
        // and openCampaignTest use them, which is why onCreate calls this method early.
        testRepository = new CustomTestStore(getApplicationContext());
        bookmarkRepository = new AppliedJobsCounter(getApplicationContext());
        locationRepository = new EventLogger(getApplicationContext());
        testStatusHelper = CampaignRepository.getInstance(this);
    }

    /**
     * This is our main initial screen route method
     */
    private void routeInitialScreen() {
        // The branches below are checked in priority order, and only the first match runs. A first
        // login beats the Hindi locale, which beats a deep link, which beats the notification
        // extras.
        boolean isStoredCredentialsLogin = getIntent().getBooleanExtra("firstLogin", false);
        String localeLang = AppUtils.getPreference(this, "locale");
        // Case first login
        if (isStoredCredentialsLogin) {
            // Open the chat for the passed job id directly
            openChatForJob();
            // Now, check whether it is hindi language selected by user
        } else if (localeLang.equalsIgnoreCase("hi")) {
            // Open regional jobs screen fragment
            Fragment fragment = new RegionalJobListFragment();
            replaceFragment(fragment);
            //Check whether it was a deep linked screen request or not
        } else if (!handleDeepLinkIntent()) {
            Bundle bundle = new Bundle();
            if (getIntent().hasExtra("intent_action_to_open_screen")) {

                // The opened notification is reported for every screen name before the target
                // screen is chosen, not only for notification_screen.
                handleNotificationId();

                // Check whether direct job view was requested or not
                String openDetailsScreen = getIntent().getStringExtra("intent_screen_name_to_open_from_main");
                // An empty or missing screen name means a plain job notification. It opens the
                // detail of the job in the "Id" extra.
                if (TextUtils.isEmpty(openDetailsScreen)) {

                    String jobId = getIntent().getStringExtra("Id");
                    bundle.putString("Id", jobId);
                    bundle.putBoolean("intent_action_from_notification_or_deep_linking", true);
                    showFragment(new JobDetailFragment(), bundle);
                } else if (openDetailsScreen.equalsIgnoreCase("open_suggested_jobs")) {
                    String jobsIds = getIntent().getStringExtra("intent_jobs_ids");
                    bundle.putString("intent_jobs_ids", jobsIds);
                    bundle.putString("intent_recommended", "intent_recommended");
                    showFragment(new JobListFragment(), bundle);
                } else if (openDetailsScreen.equalsIgnoreCase("my_skill")) {
                    // my_skill opens the second pager page (index 1). The other feed/test routes
                    // below open page 0.
                    bundle.putInt("intent_view_pager_page_no", 1);
                    showFragment(new FeedTestFragment(), bundle);
                } else if (openDetailsScreen.equalsIgnoreCase("search_screen")) {
                    // Nothing to open here
                } else if (openDetailsScreen.equalsIgnoreCase("notification_screen")) {
                    if (getIntent().hasExtra("notificationId")) {
                        int notificationId = getIntent().getIntExtra("notificationId", AppConstants.DEFAULT_NOTIFICATION_ID);
                        bundle.putInt("notificationId", notificationId);
                    }
                    bundle.putInt("intent_view_pager_page_no", 0);
                    showFragment(new FeedTestFragment(), bundle);

                } else if (openDetailsScreen.equalsIgnoreCase("video_app")) {
                    getSupportFragmentManager().findFragmentById(R.id.fl_home);
                } else if (openDetailsScreen.equalsIgnoreCase("intent_open_test")) {
                    if (getIntent().hasExtra("intent_test_id")) {
                        // The test id arrives as a string extra and must be a plain decimal
                        // integer for parseInt to succeed.
                        int testId = Integer.parseInt(getIntent().getStringExtra("intent_test_id"));
                        bundle.putInt("intent_view_pager_page_no", 0);
                        showFragment(new FeedTestFragment(), bundle);
                        openTestIntro(testId);
                    } else {
                        // A campaign id is used only when no test id is given. If neither extra is
                        // present, nothing is opened for this screen name.
                        if (getIntent().hasExtra("intent_campaign_id")) {
                            int testId = Integer.parseInt(getIntent().getStringExtra("intent_campaign_id"));
                            bundle.putInt("intent_view_pager_page_no", 0);
                            showFragment(new FeedTestFragment(), bundle);
                            openCampaignTest(testId);
                        }
                    }
                } else if (openDetailsScreen.equalsIgnoreCase("my_report_card")) {
                    String categoryIds = getIntent().getStringExtra("intent_category_ids");
                    openReportCard(categoryIds);
                } else if (openDetailsScreen.equalsIgnoreCase("intent_open_feedback_dialog")) {
                    String jobId = getIntent().getStringExtra("Id");
                    bundle.putString("Id", jobId);
                    bundle.putBoolean("intent_action_from_notification_or_deep_linking", true);
                    boolean openFeedBackDialog = getIntent().getBooleanExtra("intent_open_feedback_dialog", Boolean.FALSE);
                    bundle.putBoolean("intent_open_feedback_dialog", openFeedBackDialog);
                    showFragment(new JobDetailFragment(), bundle);
                } else if (openDetailsScreen.equalsIgnoreCase("intent_open_interview_feedback")) {
                    String id = getIntent().getStringExtra("Id");
                    bundle.putInt("intent_view_pager_page_no", 0);
                    showFragment(new FeedTestFragment(), bundle);
                    openInterviewFeedback(id);
                }
            } else {
                // A launch with no special extras lands here: a first launch gets the jobs screen,
                // any later launch gets page 0 of the feed/test screen.
                if (isFirstLaunch) {
                    openDefaultScreen();
                } else {
                    bundle.putInt("intent_view_pager_page_no", 0);
                    showFragment(new FeedTestFragment(), bundle);
                }
            }
        }
    }

    /**
     * The work is delegated to openJobsScreen, which relies on jobIdsExtra having been loaded by
     * loadSavedLocation beforehand.
     */
    public void openDefaultScreen() {
        getSupportFragmentManager().findFragmentById(R.id.fl_home);
        openJobsScreen();
    }

    public String loadSavedLocation() {
        // Besides returning the location, this captures the launching intent's job ids into
        // jobIdsExtra. onCreate therefore calls it before routeInitialScreen.
        jobIdsExtra = getIntent().getStringExtra("intent_jobs_ids");
        savedLocation = AppUtils.getSavedLocation(this);
        // A stored AppConstants2.NO_LOCATION or an empty value is replaced by "a". That value is
        // both persisted and returned, so later reads see "a" too.
        if (savedLocation.equalsIgnoreCase(AppConstants2.NO_LOCATION) || savedLocation.isEmpty()) {
            AppUtils.setSavedLocation(this, "a");
            savedLocation = "a";
            return savedLocation;
        }
        return savedLocation;
    }

    /**
     * Governs all the deep link we support over this app
     *
     * @param uri : URI whose value need to be routed to specific screens
     */
    private boolean handleDeepLink(Uri uri) {
        // Routing depends on the path segments. Paths containing neither "a" nor "e" are only
        // handled when they contain "l" and carry a query. Otherwise the second segment is decoded
        // as a job id or as "name-id-suffix". The method returns true only when a screen was
        // opened.
        if (uri.toString().contains("/")) {
            Bundle bundle = new Bundle();
            // Check whether url has path or not
            List<String> paths = uri.getPathSegments();
            if (paths.size() > 0) {
                // Now check for our specified path segments
                if (!paths.contains("a") && !paths.contains("e")) {
                    if (paths.contains("l")) {
                        String query = uri.getQuery();

                        if (query != null && !query.isEmpty()) {
                            // Query keys are checked in order "l", "cid", "vid", and the first one
                            // present wins. Each of these opens another activity and finishes this
                            // one.
                            Map<String, String> queryParams = parseQuery(query);
                            // Case of normal url deep linking
                            if (queryParams.containsKey("l")) {
                                String actualUrl = (String) parseQuery(query).get("l");
                                Intent intent = new Intent(HomeActivity.this, SkillMapJobWebView.class);
                                intent.putExtra("intent_deep_linking", Boolean.TRUE);
                                intent.putExtra("originalUrl", actualUrl);
                                startActivity(intent);
                                finish();
                                return true;
                            }
                            if (queryParams.containsKey("cid")) {
                                // Case of content deep linking
                                String contentId = (String) parseQuery(query).get("cid");
                                // Open this web view content in details screen
                                Intent intent = new Intent(HomeActivity.this, SkillMapJobWebView.class);
                                intent.putExtra("intent_deep_linking", Boolean.TRUE);
                                // A non-numeric "cid" throws NumberFormatException here.
                                // handleDeepLinkIntent catches it and falls back to the normal
                                // home routing.
                                intent.putExtra("intent_content_id", Integer.parseInt(contentId));
                                startActivity(intent);
                                finish();
                                return true;
                            }
                            if (queryParams.containsKey("vid")) {
                                // Case of video deep linking
                                String videoId = (String) parseQuery(query).get("vid");
                                Intent intent = new Intent(HomeActivity.this, SkillVideos.class);
                                intent.putExtra("intent_video_id", videoId);
                                intent.putExtra("intent_for_deep", Boolean.TRUE);
                                startActivity(intent);
                                finish();
                                return true;
                            }
                            // A query with none of the three known keys is not handled, so the
                            // caller goes on to the notification extras.
                            return false;
                        }
                    }
                } else if (paths.size() > 1) {
                    String data = paths.get(1);
                    if (data.contains("-")) {
                        // The suffix is everything after the last hyphen. For example,
                        // "driver-jobs-4521" gives "4521", and "mumbai-7-c" gives "c". A
                        // non-numeric suffix leaves jobId at 0 and falls through to the named
                        // suffixes below.
                        String suffix = data.substring(data.lastIndexOf("-") + 1);
                        int jobId = 0;
                        try {
                            jobId = Integer.parseInt(suffix);
                        } catch (Exception ignored) {
                        }

                        // A numeric, non-zero suffix is a job id. "driver-jobs-4521" therefore
                        // opens JobDetailFragment with Id "4521".
                        if (jobId != 0) {
                            // Open the job details screen
                            String id = String.valueOf(jobId);
                            bundle.putString("Id", id);
                            bundle.putBoolean("intent_action_from_notification_or_deep_linking", true);
                            showFragment(new JobDetailFragment(), bundle);
                            return true;
                        } else if (suffix.equalsIgnoreCase("c")) {
                            String[] dataArray = data.split("-");
                            String cityId = dataArray[dataArray.length - 2];
                            openCityJobs(cityId, null);
                            return true;
                        } else if (suffix.equalsIgnoreCase("tc")) {
                            String[] dataArray = data.split("-");
                            String cityId = dataArray[dataArray.length - 2];
                            String jobType = dataArray[0];
                            jobType = jobType.replace("_", " ");
                            openCityJobs(cityId, jobType);
                            return true;
                        } else if (suffix.equalsIgnoreCase("skill")) {
                            String[] dataArray = data.split("-");
                            String categoryId = dataArray[dataArray.length - 2];
                            openSkillQuestions(categoryId);
                            return true;
                        } else if (suffix.equalsIgnoreCase("test")) {
                            String[] dataArray = data.split("-");
                            // As with the other named suffixes, the id is the part just before the
                            // suffix: "5-test" splits into ["5", "test"] and opens test 5. A
                            // non-numeric id throws NumberFormatException, which is caught by
                            // handleDeepLinkIntent.
                            int id = Integer.parseInt(dataArray[dataArray.length - 2]);
                            bundle.putInt("intent_view_pager_page_no", 0);
                            showFragment(new FeedTestFragment(), bundle);
                            openTestIntro(id);
                            return true;
                        } else if (suffix.equalsIgnoreCase("t")) {
                            String[] dataArray = data.split("-");
                            int id = Integer.parseInt(dataArray[dataArray.length - 2]);
                            bundle.putInt("intent_view_pager_page_no", 0);
                            showFragment(new FeedTestFragment(), bundle);
                            openCampaignTest(id);
                            return true;
                        } else if (suffix.equalsIgnoreCase("rc")) {
                            String[] dataArray = data.split("-");
                            String categoryId = dataArray[dataArray.length - 2];
                            openReportCard(categoryId);
                            return true;
                        } else if (suffix.equalsIgnoreCase("lb")) {
                            String[] dataArray = data.split("-");
                            String categoryId = dataArray[dataArray.length - 2];
                            bundle.putInt("intent_view_pager_page_no", 0);
                            showFragment(new FeedTestFragment(), bundle);
                            openUsersRating(categoryId);
                            return true;
                        } else if (suffix.equalsIgnoreCase("pn")) {
                            String[] dataArray = data.split("-");
                            int id = Integer.parseInt(dataArray[dataArray.length - 2]);
                            bundle.putInt("intent_view_pager_page_no", 0);
                            showFragment(new FeedTestFragment(), bundle);
                            openCampaignTest(id);
                            return true;
                        }
                        // A hyphenated segment whose suffix is neither numeric nor one of the
                        // known names is not handled.
                        return false;
                    }
                    // A segment without a hyphen must be the whole job id: "/a/4521" opens the
                    // chat for job 4521. A non-numeric segment or "0" is not handled.
                    int jobId;
                    try {
                        jobId = Integer.parseInt(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        jobId = 0;
                    }
                    if (jobId != 0) {
                        // Open the chat for this job
                        bundle.putString("Id", String.valueOf(jobId));
                        bundle.putBoolean("intent_action_from_notification_or_deep_linking", true);
                        Intent intent = new Intent(this, ChatActivity.class);
                        intent.putExtra("job_data_id", jobId);
                        // Only the intent is used to open the chat. Unlike the other deep links,
                        // the activity is not finished here, so home stays beneath the chat.
                        startActivity(intent);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Ensure location saved for user so that atleast one location is there for them
     */
    private void ensureLocationSaved() {
        String cityName, cityId, stateName, stateId;
        // Only acts when no location has been saved yet. A city is preferred over a state, and
        // either one needs both its name and its id. The id is parsed as an int, so it must be
        // numeric.
        if (locationRepository.getSavedLocations().isEmpty()) {
            cityName = AppUtils.getCityName(getApplicationContext());
            cityId = AppUtils.getCityId(getApplicationContext());
            stateName = AppUtils.getStateName(getApplicationContext());
            stateId = AppUtils.getStateId(getApplicationContext());

            if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(cityId)) {
                locationRepository.addLocation(Integer.parseInt(cityId), cityName);
            } else if (!TextUtils.isEmpty(stateName) && !TextUtils.isEmpty(stateId)) {
                locationRepository.addLocation(Integer.parseInt(stateId), stateName);
            }
        }
    }

    /**
     * Despite the name, this hides or shows the whole action bar. Passing false hides it, which
     * the test tab does because TestTabFragment is opened without it.
     */
    private void setUpButtonVisible(boolean isRootFragment) {
        if (!isRootFragment) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        } else {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    }

    /**
     * Routes the deep link of the launching intent, if there is one
     */
    private boolean handleDeepLinkIntent() {
        Uri deepLinkedUri = null;
        try {
            // getData is wrapped so that a failure reading the intent is treated the same as
            // having no link.
            deepLinkedUri = getIntent().getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (deepLinkedUri != null) {
            // A link whose id is not a number names no screen, so home opens as it does without one
            try {
                return handleDeepLink(deepLinkedUri);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void syncJobsAndRequestLocation() {
        // The skip flag is used up here. When it is set, this launch clears it and skips the sync
        // and location request, and the next launch syncs again.
        if (!AppUtils.isSyncSkipped(HomeActivity.this)) {
            syncAppliedJobs(bookmarkRepository);
            apiClient.refreshUserData();
            syncSavedJobs(bookmarkRepository);
            String location = AppUtils.getCurrentLocation(this);
            // Location is requested only when no current location is stored, so an existing value
            // never triggers a new request.
            if (location.isEmpty()) {
                requestLocation();
            }
        } else {
            AppUtils.setSyncSkipped(this, false);
        }
    }

    private void dismissProgressDialog() {
        // Safe to call when no dialog was ever created, or when it was already dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void checkAppUpdate() {
        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(HomeActivity.this);

        // Checks whether an update is available.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == 2) {
                // Request the update.
                if (RemoteConfigKeys.isImmediateUpdateEnabled()) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, this, APP_UPDATE_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                } else if (appUpdateInfo.installStatus() == 11) {
                    // Update already downloaded, offer to install it.
                    showUpdateSnackbar();
                } else {
                    try {
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 0, this, 1);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void setLoading(boolean isLoading) {

    }


    /**
     * Only a JobDetailFragment can be toggled, and any other fragment is ignored. The stored
     * status is flipped, and the apply status is reset to AppConstants.DEFAULT_APPLY_STATUS in
     * both directions.
     */
    public void toggleBookmark(Fragment fragment) {
        if (fragment instanceof JobDetailFragment) {
            JobDetailFragment jobDetailFragment = (JobDetailFragment) fragment;
            int jobId = jobDetailFragment.jobId;
            int bookMarkedStatus = bookmarkRepository.getBookmarkStatus(jobId);
            if (bookMarkedStatus == AppConstants.BOOKMARKED) {
                try {
                    bookmarkRepository.updateBookmarkStatus(jobId, AppConstants.NOT_BOOKMARKED, AppConstants.DEFAULT_APPLY_STATUS);
                } catch (SQLDataException e) {
                    e.printStackTrace();
                    // If the database write fails, the method returns before the toast and the
                    // analytics event, so neither fires for an unchanged bookmark.
                    return;
                }
                Toast.makeText(this, getResources().getString(R.string.bookmark_removed), Toast.LENGTH_SHORT).show();
                // Log an event for bookmark remove
                BookmarkTracker bookmarkHelper = new BookmarkTracker(HomeActivity.this);
                bookmarkHelper.logBookmarkEvent(jobId, JobDetails.BOOKMARKED_REMOVED);
            } else {
                try {
                    bookmarkRepository.updateBookmarkStatus(jobId, AppConstants.BOOKMARKED, AppConstants.DEFAULT_APPLY_STATUS);
                } catch (SQLDataException e) {
                    e.printStackTrace();
                    return;
                }
                Toast.makeText(HomeActivity.this, getResources().getString(R.string.bookmarked), Toast.LENGTH_SHORT).show();
                //Log an event for bookmark
                BookmarkTracker bookmarkLogHelper = new BookmarkTracker(HomeActivity.this);
                bookmarkLogHelper.logBookmarkEvent(jobId, JobDetails.BOOKMARKED);
            }
        }
    }

    /**
     * Here every time we will be called when response from server comes successfully
     *
     * @param response :Response string
     * @param url:     The request URL
     */
    @Override
    public void onRequestSuccess(String response, String url) {
        // Store the chat bot screen name from the user's portal accounts
        try {
            JSONObject responseObject = new JSONObject(response);
            // Only a response whose successOrErrorCode equals 101 is read. Any other code, or a
            // missing code (optInt gives 0), is ignored. The url parameter is not consulted, so
            // every success passing through here is parsed the same way.
            Integer result = Integer.valueOf(responseObject.optInt("successOrErrorCode"));
            if (result.intValue() == 101) {
                JSONObject responseJsonObject = responseObject.optJSONObject("response");
                JSONArray portals = responseJsonObject.optJSONArray("userPortalAcctColl");
                if (portals != null) {
                    // Every portal named "whatsappbotChatUser" writes the screen name. If several
                    // match, the last one in the array is the one stored.
                    for (int i = 0; i < portals.length(); i++) {
                        JSONObject portal = portals.optJSONObject(i);
                        final String name = portal.optString("portalName");
                        if (name.equalsIgnoreCase("whatsappbotChatUser")) {
                            String screenName = portal.optString("screenName");
                            AppUtils.setChatBotScreenName(this, screenName);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike showFragment, this takes no arguments and first hides every fragment the manager
     * knows about. Each hide is committed in its own transaction before the replacement is added
     * to the back stack.
     */
    @SuppressWarnings("deprecation")
    public void replaceFragment(Fragment fragment) {
        // We need to hide all other fragments at that time
        for (Fragment fragmentN : getSupportFragmentManager().getFragments()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.hide(fragmentN);
            fragmentTransaction.commit();
        }
        fragmentContainer.setVisibility(View.VISIBLE);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        fragmentTransaction.replace(R.id.fl_home, fragment);
        fragmentTransaction.addToBackStack(null);
        // commitAllowingStateLoss lets the switch run even after the activity state has been
        // saved, for example from network callbacks. The cost is that the switch can be lost if
        // the activity is recreated.
        fragmentTransaction.commitAllowingStateLoss();
    }


    /**
     * Does nothing unless the jobs list is the current fragment. In that case it hides all
     * fragments, opens the filter for request code 1, shows the scroll view and hides the fab. The
     * filter result is handled in onActivityResult.
     */
    public void showJobSearch() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_home);
        if (fragment instanceof JobListFragment) {
            for (Fragment fragmentN : getSupportFragmentManager().getFragments()) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.hide(fragmentN);
                fragmentTransaction.commit();
            }
            openJobFilter();
            nestedScrollView.setVisibility(View.VISIBLE);
            fabAction.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the job search; the query it returns comes back under RequestCodes.REQUEST_SEARCH
     */
    public void showSearch() {
        Intent intent = new Intent(this, JobSearch.class);
        intent.putExtra("search_screen_open", true);
        startActivityForResult(intent, RequestCodes.REQUEST_SEARCH);
    }

    public void hideFab() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_home);
        // The fab is hidden only while a job detail is shown. No branch here makes it visible
        // again.
        if (fragment instanceof JobDetailFragment) {
            fabAction.setVisibility(View.GONE);
        }
    }

    public void openJobFilter() {
        // The result comes back under request code 1. onActivityResult treats it as a filter
        // change: it clears the saved location and resets the list's filters.
        Intent jobFilter = new Intent(this, JobFilter.class);
        startActivityForResult(jobFilter, 1);
    }

    @Override
    public void onRequestError(VolleyError error, String tag) {
        Log.e(tag, error.toString());
    }

    /**
     * Always add the screen for which we are calling in this method
     *
     * @param openScreenCategory : Passed the screen name
     */
    public void updateMenuVisibility(String openScreenCategory) {
        // "profile" hides the saved item, and "jobs" shows it and routes its click to
        // SavedJobsFragment; both then hide the applied item. "job_data_detail" only shows the
        // saved item. Any other value returns without touching the menu.
        if (openScreenCategory.equalsIgnoreCase("profile")) {
            savedMenuItem.setVisible(false);
        } else if (openScreenCategory.equalsIgnoreCase("jobs")) {
            savedMenuItem.setVisible(true);
            // Because this listener returns true, Android treats the click as handled and does not
            // pass it on to onOptionsItemSelected.
            savedMenuItem.setOnMenuItemClickListener(menuItem -> {
                replaceFragment(new SavedJobsFragment());
                return true;
            });
        } else {
            if (openScreenCategory.equalsIgnoreCase("job_data_detail")) {
                savedMenuItem.setVisible(true);
            }
            return;
        }
        // Hide the applied menu item
        appliedMenuItem.setVisible(false);
    }

    public void showFragment(Fragment fragment, Bundle bundle) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        // Arguments are attached before the replace, so the fragment receives them when it is
        // created. Callers fill the bundle before calling this method.
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.fl_home, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void openCityJobs(String cityId, String jobType) {
        // The fragment is opened only after the city lookup succeeds. An empty response, malformed
        // JSON, a missing "city_name" or a request error all finish the activity.
        ApiRequest apiRequest = new ApiRequest(this, new ApiRequest.ApiCallback() {
            @Override
            public void onStart() {
                // Called when the API request begins
            }
            @Override
            public void onSuccess(String response) {
                // Handle the API response
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject cityDetails = new JSONObject(response);
                        // Getting city and state name from response
                        String cityName = cityDetails.getString("city_name");
                        try {
                            String stateName = cityDetails.getString("state_name");
                            AppUtils.setStateName(HomeActivity.this, stateName);
                            AppUtils.setCityName(HomeActivity.this, cityName);
                        } catch (Exception e) {
                            AppUtils.setStateName(HomeActivity.this, cityName);
                            AppUtils.setCityName(HomeActivity.this, AppConstants2.EMPTY);
                        }
                        // Open the jobs list for this city
                        Bundle bundle = new Bundle();
                        bundle.putString("intent_city_id", cityId);
                        // Without a job type, the list searches with AppConstants2.DEFAULT_QUERY.
                        // A "tc" deep link passes its job type as the query instead.
                        bundle.putString("query", TextUtils.isEmpty(jobType) ? AppConstants2.DEFAULT_QUERY : jobType);
                        showFragment(new JobListFragment(), bundle);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        finish();
                    }
                } else {
                    finish();
                }
            }

            @Override
            public void onError(Exception e) {
                // Handle the error
                finish();
            }
        });
        apiRequest.fetch(cityId); // Fetch the city details
    }

    public void openInterviewFeedback(String id) {
        Intent intent = new Intent(this, InterviewFeedBack.class);
        // The id travels as a string but is handed on as an int, so it must be numeric.
        intent.putExtra("Id", Integer.parseInt(id));
        startActivity(intent);
    }

    public void onSelectionChanged(JobSection jobSection) {

    }

    public void openRecommendedFragment(String cityId) {
        // Need to load regional jobs fragment
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_home);
        // When the regional list is already showing, it is reloaded in place, and only for a
        // non-empty city id. In that case the keyword id is passed, and cityId is used only to
        // test for emptiness. Otherwise a new regional list replaces the current screen.
        if (fragment instanceof RegionalJobListFragment) {
            // Update list if city not empty
            if (!TextUtils.isEmpty(cityId))
                ((RegionalJobListFragment) fragment).loadJobs(AppUtils.getKeywordId(this), "0", true);
        } else {    // Open regional job fragment
            fragment = new RegionalJobListFragment();
            replaceFragment(fragment);
        }
    }

    @Override
    public void onPermissionResult(boolean isGranted, int requestCode) {

    }

    public void openCampaignTest(int campaignId) {
        Campaign testStatus = testStatusHelper.getCampaign(campaignId);
        // A campaign whose stored test status is 1 shows the "already given" toast. A missing
        // campaign or any other status opens the campaign message screen.
        if (testStatus != null && testStatus.getTestStatus() == 1) {
            Toast.makeText(this, "You have given this test", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, CampaignMessageScreenAfterAndBeforeTest.class);
            intent.putExtra("intent_campaign_id", campaignId);
            startActivity(intent);
        }
    }

    public void searchJobs(String query) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_home);
        // An existing jobs list runs the search in place, and there an empty query does nothing.
        // Otherwise a new list opens, carrying the query as an argument only when the query is
        // non-empty.
        if (fragment instanceof JobListFragment) {
            // Now search jobs in updated list
            if (!TextUtils.isEmpty(query)) {
                ((JobListFragment) fragment).searchJobs(query);
            }
        } else {
            if (TextUtils.isEmpty(query)) {
                fragment = new JobListFragment();
                replaceFragment(fragment);
            } else {    // Case query not empty, load list with this search
                Bundle bundle = new Bundle();
                bundle.putString("query", query);
                fragment = new JobListFragment();
                showFragment(fragment, bundle);
            }
        }
    }

    public void openTestIntro(int testId) {
        String testStatus = testRepository.getStatus(testId);
        // Only a status equal to CustomTestStore.STATUS_COMPLETED blocks the test. Every other
        // status opens the intro screen as the start screen.
        if (testStatus.equals(CustomTestStore.STATUS_COMPLETED)) {
            Toast.makeText(this, "You have given this test", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, MessageScreenAfterAndBeforeTest.class);
            intent.putExtra("intent_test_id", testId);
            intent.putExtra("intent_previous_screen_gave_data_for_messages", false);
            intent.putExtra("intent_is_start_screen", true);
            startActivity(intent);
        }
    }

    public void openUsersRating(String testId) {
        Intent intent = new Intent(this, UsersRating.class);
        intent.putExtra("intent_skill_category_id", Integer.parseInt(testId));
        startActivity(intent);
    }

    public void requestPermissionScreen(int permissionType) {
        Intent intent = new Intent(HomeActivity.this, PermissionHelperScreen.class);
        intent.putExtra("intent_run_time_permission_id", permissionType);
        // The permission type doubles as the request code. A call-permission explainer
        // (AppConstants.PERMISSION_CALL) therefore returns to the matching branch in
        // onActivityResult, which then asks Android for the permission.
        startActivityForResult(intent, permissionType);
    }

    private void openSkillQuestions(String categoryId) {
        Intent intent = new Intent(this, AdaptiveQuestionAnswers.class);
        intent.putExtra("intent_skill_category_id", Integer.parseInt(categoryId));
        startActivity(intent);
        // Unlike the other deep-link targets shown as fragments, this one finishes the home screen
        // after starting the questions activity.
        finish();
    }

    public void openReportCard(String categoryIds) {
        Bundle bundle = new Bundle();
        bundle.putString("intent_category_ids", categoryIds);
        showFragment(new ReportCardFragment(), bundle);
    }

    public void clearBookmark(int jobId) {
        bookmarkRepository.getBookmarkStatus(jobId);
        int bookmarkedStatus = AppConstants.BOOKMARKED;
    }

    public void setActionBarTitle(String tabTitle) {
        ActionBar actionBar = getSupportActionBar();
        // Without an action bar, for example while the test tab has hidden it, the title is not
        // changed.
        if (actionBar != null) {
            actionBar.setTitle(tabTitle);
        }
    }

    private void refreshAfterReturn() {
        onLocationSettingsResult();
    }

    private void refreshAfterSelection() {
        onLocationPermissionResult();
    }

    /**
     * Shows the update snackbar
     */
    private void showUpdateSnackbar() {
        // LENGTH_INDEFINITE keeps the snackbar on screen until it is dismissed or its action is
        // used, so the install offer cannot time out.
        Snackbar snackbar = Snackbar.make(
                findViewById(R.id.cl_home),
                "New app is ready!",
                Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Install", view -> {
            // completeUpdate is only meaningful once checkAppUpdate has created the manager. The
            // null check covers a snackbar shown before that.
            if (appUpdateManager != null) {
                appUpdateManager.completeUpdate();
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.green));
        snackbar.show();
    }

    private void startIndexingService() {
        Intent indexAppIntent = new Intent(getApplicationContext(),
                GetDataInBackgroundService.class);
        // The service is started with this boolean flag. The flag is the only input it receives
        // from this screen.
        indexAppIntent.putExtra("intent_app_indexing_leaderboard_report_card", Boolean.TRUE);
        startService(indexAppIntent);
    }

    /**
     * Here we will initialize our views and layout and add required methods to them
     */
    private void initViews() {
        nestedScrollView = findViewById(R.id.nsv_home);

        searchJobsButton = findViewById(R.id.btn_search_jobs);
        searchJobsButton.setOnClickListener(view -> {
            Toast.makeText(HomeActivity.this, "CHECK", Toast.LENGTH_SHORT).show();
        });

        fragmentContainer = findViewById(R.id.fl_home);

        bottomNavigation = findViewById(R.id.home_nav_bottom);
        // setSelectedItemId in onCreate behaves like a tap, so this listener also runs at startup
        // and opens the jobs list before routeInitialScreen decides the first screen.
        bottomNavigation.setOnNavigationItemSelectedListener(item -> {
            Fragment selectedFragment = null;
            switch (item.getItemId()) {
                case R.id.action_home_feed:
                    selectedFragment = new FeedFragment();
                    replaceFragment(selectedFragment);
                    setUpButtonVisible(true);
                    setActionBarTitle(item.getTitle().toString());
                    fabAction.setVisibility(View.GONE);
                    break;
                case R.id.action_home_test:
                    setActionBarTitle(item.getTitle().toString());
                    // The test tab hides the action bar, and the other fragment tabs show it
                    // again.
                    setUpButtonVisible(false);
                    selectedFragment = new TestTabFragment();
                    replaceFragment(selectedFragment);
                    break;
                case R.id.action_home_jobs:
                    setUpButtonVisible(true);
                    setActionBarTitle(item.getTitle().toString());
                    // These hides are repeated inside replaceFragment, so for the jobs tab every
                    // fragment is hidden twice.
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.hide(fragment);
                        fragmentTransaction.commit();
                    }
                    selectedFragment = new JobListFragment();
                    replaceFragment(selectedFragment);
                    break;
                case R.id.action_home_profile:
                    setUpButtonVisible(true);
                    setActionBarTitle(item.getTitle().toString());
                    selectedFragment = new ProfileFragment();
                    replaceFragment(selectedFragment);
                    break;
                case R.id.action_home_chat:
                    // Chat opens as a separate activity, so fl_home keeps its current fragment.
                    openChatScreen();
                    break;
            }
            // Returning true for every id, chat included, marks the tapped item as selected in the
            // bar.
            return true;
        });
        TextView locationEditText = findViewById(R.id.et_home_location);
        TextView jobEditText = findViewById(R.id.et_home_job);
        jobKeywordLayout = findViewById(R.id.rl_home_job_keyword);
        jobLocationLayout = findViewById(R.id.rl_home_job_location);

        jobLocationLayout.setOnClickListener(v -> {
        });

        jobKeywordLayout.setOnClickListener(v -> {
            // Here we will open tag search screen
            Intent intent = new Intent(HomeActivity.this, TagSearch.class);
            intent.putExtra("intent_tag_remote_config_param", "get_occupation_list");
            // The current selection is passed in so TagSearch can show it pre-selected. The new
            // selection returns under RequestCodes.TAG_SEARCH.
            intent.putExtra("intent_already_selected_tags", selectedTags);
            intent.putExtra("intent_tags_selection_top_header", "SELECT KEYWORDS");
            startActivityForResult(intent, RequestCodes.TAG_SEARCH);
        });

        // Now, assign values to the fab action
        fabAction = findViewById(R.id.fab_home);
        fabAction.setOnClickListener(view -> {
            // Only has an effect while the jobs list is showing, because showJobSearch checks the
            // current fragment.
            showJobSearch();
        });
    }


    /**
     * Opens the chat for the job id passed in the intent
     */
    private void openChatForJob() {
        String jobId = getIntent().getStringExtra("intent_jobs_ids");
        Intent chatIntent = new Intent(this, ChatActivity.class);
        // The job ids extra must hold exactly one integer here. A separator-joined list or a
        // missing value makes Integer.valueOf throw.
        chatIntent.putExtra("job_data_id", Integer.valueOf(jobId));
        startActivity(chatIntent);
    }

    /**
     * Opens the chat screen, flagging the first visit after registration
     */
    private void openChatScreen() {
        // The post-registration flag is cleared right after the chat starts, so only the first
        // chat opened after registering carries "isComingPostReg".
        if (AppUtils.isComingPostRegistration(this)) {
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("isComingPostReg", true);
            startActivity(intent);
            AppUtils.setComingPostRegistration(this, false);
        } else {
            startActivity(new Intent(this, ChatActivity.class));
        }

    }

    /**
     * After the first launch, shows the search layout instead of the card
     */
    private void updateSearchLayoutVisibility() {
        // Only acts after the first launch: the card is hidden and the search layout is shown.
        if (!isFirstLaunch) {
            cardView.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the feed screen on its first page
     */
    private void openFeedScreen() {
        Bundle bundle = new Bundle();
        bundle.putInt("intent_view_pager_page_no", 0);
        showFragment(new FeedFragment(), bundle);
    }

    /**
     * Open jobs screen according to valid data saved
     */
    private void openJobsScreen() {
        Bundle bundle = new Bundle();
        Fragment jobFragment = getSupportFragmentManager().findFragmentById(R.id.fl_home);
        // Nothing happens when the jobs list is already showing. Otherwise several ids open a
        // list, a single id opens that job's detail, and no ids open a plain jobs list.
        if (!(jobFragment instanceof JobListFragment)) {
            if (!TextUtils.isEmpty(jobIdsExtra)
                    && jobIdsExtra.contains(AppConstants2.ID_SEPARATOR)) {
                // Open the job list with these job ids
                showFragment(new JobListFragment(), bundle);
                bundle.putString("intent_jobs_ids", jobIdsExtra);
            } else if (!TextUtils.isEmpty(jobIdsExtra)) {
                bundle.putString("Id", jobIdsExtra);
                showFragment(new JobDetailFragment(), bundle);
            } else {
                replaceFragment(new JobListFragment());
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the steps below matters. Firebase and the repositories must exist before
        // syncUserProfile and ensureLocationSaved use them, apiClient before routeInitialScreen
        // may report a notification, the views before the bottom navigation is selected, and
        // jobIdsExtra before the first screen is chosen.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        FirebaseRemoteConfig.getInstance();

        // Create a reference to the database
        firebaseDatabase = FirebaseDatabase.getInstance();
        syncUserProfile();

        initServices();

        ensureLocationSaved();

        // Must exist before routeInitialScreen, whose notification path sends a request through
        // it, and before syncJobsAndRequestLocation refreshes user data.
        apiClient = new WebServiceHelper(this);

        // Get the Resources object from the Context
        Resources resources = getBaseContext().getResources();

        // Load the saved locale
        String localeLanguage = AppUtils.getPreference(this, "locale");

        // Apply the saved locale
        LocaleHelper.setLocale(resources, localeLanguage);

        initViews();
        // Selecting the jobs item runs the navigation listener, which opens a JobListFragment.
        // routeInitialScreen may replace it right after.
        bottomNavigation.setSelectedItemId(R.id.action_home_jobs);

        // Loads jobIdsExtra from the intent, which openJobsScreen needs during routeInitialScreen.
        loadSavedLocation();

        sendUserIdToServer();

        routeInitialScreen();

        syncJobsAndRequestLocation();

        // Creates appUpdateManager, which onResume relies on.
        checkAppUpdate();

        setUpToolbar();

        updateSearchLayoutVisibility();

        startIndexingService();

        // Runs last, and only has an effect if a jobs list is the current fragment at this point.
        showJobSearch();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home_action_bar, menu);
        // These two fields are only set here. updateMenuVisibility and the applied-item handling
        // depend on the menu having been inflated.
        savedMenuItem = menu.findItem(R.id.action_home_saved);
        appliedMenuItem = menu.findItem(R.id.action_home_applied);
        appliedMenuItem.setVisible(false);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity goes away, and the page receiver registered
        // in onResume is removed.
        dismissProgressDialog();
        // Unregister receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pageChangeReceiver);
        super.onDestroy();
    }

    /*---------------------BUTTONS MANAGEMENT-----------------------------*/

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_home_saved) {
            // check for currently open screen
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_home);
            // Tapping saved while the saved list is already showing does nothing, which avoids
            // stacking duplicate copies on the back stack.
            if (!(fragment instanceof SavedJobsFragment)) {
                fragment = new SavedJobsFragment();
                replaceFragment(fragment);
            }
            return true;
        } else if (id == R.id.action_home_applied) {
            Toast.makeText(this, item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        // Every item is reported as handled, including ids not matched above, so none reach the
        // default handling.
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The first else-if chain handles filters, skills, location, Play services, feed, tags and
        // the call permission. A second, independent chain handles search, key selection and
        // state/city and passes everything else to super, including codes already handled by the
        // first chain. The app-update check runs after both.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK
                && data != null) {
            // A new filter drops the ids the activity was launched with, so openJobsScreen will
            // not reopen them.
            jobIdsExtra = AppConstants2.EMPTY;
            AppUtils.clearSavedLocation(this);
            String city = AppUtils.getCityName(this);
            String state = AppUtils.getStateName(this);
            String cityID = AppUtils.getCityId(HomeActivity.this);
            String stateID = AppUtils.getStateId(HomeActivity.this);
            if (TextUtils.isEmpty(city)
                    && TextUtils.isEmpty(state)
                    && TextUtils.isEmpty(cityID)
                    && stateID != null && stateID.equals("0")) {
                String savedCountryName = AppUtils.getCountryName(HomeActivity.this);
                String.format(getString(R.string.allCountry), savedCountryName);
            }

            // Need to update the filters on your screen
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_home);
            // The filters are reset only when the jobs list is the current fragment. Otherwise the
            // new filter waits until a list is opened.
            if (fragment instanceof JobListFragment) {
                ((JobListFragment) fragment).resetFilters();
            }

        } else if (requestCode == AppConstants.REQUEST_CODE_ADD_SKILLS && resultCode == Activity.RESULT_OK && data != null) {
            // Here need to manage test list or just refresh current test list
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_home);
            // The skills screen is expected to return this extra. The test list is refreshed to
            // its first page only when the extra equals AppConstants.SKILLS_ADDED and the tests
            // tab is current.
            String isCategoryVisible = data.getStringExtra("intent_is_new_skills_added");
            // Case category added, now load list again and switch the tabs to first page
            if (fragment instanceof TestTabFragment && isCategoryVisible.equalsIgnoreCase(AppConstants.SKILLS_ADDED)) {
                ((TestTabFragment) fragment).refreshPage(0);
            }
        } else if (requestCode == AppConstants.REQUEST_CODE_LOCATION_SETTINGS && resultCode == Activity.RESULT_OK && data != null) {
            refreshAfterReturn();
        } else if (requestCode == AppConstants.REQUEST_CODE_LOCATION_PERMISSION && resultCode == Activity.RESULT_OK && data != null) {
            refreshAfterSelection();
        } else if (requestCode == AppConstants.REQUEST_CODE_PLAY_SERVICES && resultCode == Activity.RESULT_OK && data != null) {
            onPlayServicesResult();
        } else if (requestCode == RequestCodes.REQUEST_FEED_DETAIL && resultCode == Activity.RESULT_OK && data != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_home);
            // The feed fragment is refreshed only when the detail screen reports a page change. A
            // plain return leaves it as it was.
            boolean isPageChange = data.getBooleanExtra("intent_view_pager_page_change", false);
            if (fragment instanceof FeedTestFragment && isPageChange) {
                ((FeedTestFragment) fragment).refreshCurrentFragment();
            }
        } else if (requestCode == RequestCodes.TAG_SEARCH && resultCode == Activity.RESULT_OK && data != null) {
            // The picked keywords are offered as already selected the next time
            selectedTags = (ArrayList<TagModel>) data.getSerializableExtra("intent_after_selected_tags");
        } else if (requestCode == AppConstants.PERMISSION_CALL && resultCode == Activity.RESULT_OK && data != null
                && "yes".equals(data.getStringExtra("value"))) {
            // The user agreed on the explainer: now ask Android for the call permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, AppConstants.PERMISSION_CALL);
        }

        // Search results reach here through showSearch, which starts JobSearch with
        // RequestCodes.REQUEST_SEARCH.
        if (requestCode == RequestCodes.REQUEST_SEARCH && resultCode == Activity.RESULT_OK && data != null) {
            String query = data.getStringExtra("query");
            searchJobs(query);
        } else if (requestCode == RequestCodes.REQUEST_KEY_SELECTION && resultCode == Activity.RESULT_OK && data != null) {
            int id = data.getIntExtra("keyId", 0);
            Toast.makeText(this, "ID IS " + id, Toast.LENGTH_SHORT).show();
            // The recommended city id decides whether an already-shown regional list is reloaded;
            // see openRecommendedFragment.
            openRecommendedFragment(AppUtils.getRecommendedCityId(this));
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            // Case we recieve a valid state city from user
            Log.i(TAG, "DATA FROM STATE/CITY SELECTION IS " + data.toString());
            String stateName = data.getStringExtra("state_name");
            Toast.makeText(this, "State name is " + stateName, Toast.LENGTH_SHORT).show();

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Checked after both chains, so an update result first goes to super and then, if it was
        // not RESULT_OK, the update check starts again with a newly created manager.
        if (requestCode == APP_UPDATE_REQUEST_CODE) {

            if (resultCode != RESULT_OK) {
                Crashlytics.log("Update flow failed! Result code: " + resultCode);
                // If the update is cancelled or fails,
                // you can request to start the update again.
                checkAppUpdate();
            }
        }

    }

    private void handleBackPress() {
        // Used for the Hindi locale. On a regional job detail, unregistered users go to
        // registration, the return-to-home flag or a back stack of one opens the regional list,
        // and deeper stacks pop. The saved list pops as well, and every other screen needs a
        // double press to exit.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_home);
        if (fragment instanceof RegionalJobDetailFragment) {
            if (!AppUtils.isUserRegistered(getApplicationContext())) {
                Intent intent = new Intent(HomeActivity.this, DeferredStartScreen.class);
                intent.putExtra("registerUser", "yes");
                String walkInIdSelected = ((RegionalJobDetailFragment) fragment).getWalkinId();
                intent.putExtra("walkInIdSelected", walkInIdSelected);
                // The first device account email, when one can be read, is passed along to
                // pre-fill registration.
                List<String> accountEmails = getAccountEmails();
                if (accountEmails.size() > 0) {
                    intent.putExtra("userEmail", accountEmails.get(0));
                }
                startActivity(intent);
                // This screen is finished so that backing out of registration does not return to
                // the job detail.
                finish();
                return;
            }
            if (shouldReturnToHome) {
                openRecommendedFragment(AppUtils.getRecommendedCityId(this));
                shouldReturnToHome = false;
                return;
            }
            // With at most one back stack entry, popping alone would leave an empty container, so
            // the regional list is opened afterwards.
            if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                getSupportFragmentManager().popBackStack();
                openRecommendedFragment(AppUtils.getRecommendedCityId(this));
                return;
            }
        } else if (!(fragment instanceof SavedJobsFragment)) {
            if (backPressedOnce) {
                // finishAffinity closes this activity and every activity below it with the same
                // affinity, which exits the app's task.
                androidx.core.app.ActivityCompat.finishAffinity(this);
            } else {
                Toast.makeText(HomeActivity.this, getResources().getString(R.string.press_back_again), Toast.LENGTH_SHORT).show();
                backPressedOnce = true;
                // The handler clears the flag after 2000 ms. A second press 1.5 s after the first
                // exits, while one 2.5 s later shows the toast again.
                new Handler().postDelayed(() -> backPressedOnce = false, 2000);
            }
            return;
        }
        // Reached only from the saved jobs list, or from a regional detail with more than one back
        // stack entry.
        getSupportFragmentManager().popBackStack();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the system back stack is popped only where this
        // method or handleBackPress pops it explicitly.
        String localeLanguage = AppUtils.getPreference(this, "locale");

        if (localeLanguage.equalsIgnoreCase("hi")) {
            handleBackPress();
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_home);
            if (fragment instanceof JobDetailFragment) {
                // An unregistered user on a job detail is sent to registration with the walk-in id
                // and a first account email, and home is finished.
                if (!AppUtils.isUserRegistered(getApplicationContext())) {
                    Intent intent = new Intent(HomeActivity.this, DeferredStartScreen.class);
                    intent.putExtra("registerUser", "yes");
                    String walkInIdSelected = ((JobDetailFragment) fragment).getWalkinId();
                    intent.putExtra("walkInIdSelected", walkInIdSelected);
                    List<String> accountEmails = getAccountEmails();
                    if (accountEmails.size() > 0) {
                        intent.putExtra("userEmail", accountEmails.get(0));
                    }
                    startActivity(intent);
                    finish();
                } else {
                    if (shouldReturnToHome) {
                        openFeedScreen();
                        shouldReturnToHome = false;
                    } else if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                        getSupportFragmentManager().popBackStack();
                        openFeedScreen();
                    } else {
                        ((JobDetailFragment) fragment).openHomeJobTab();
                    }
                }
            } else if (fragment instanceof SavedJobsFragment) {
                getSupportFragmentManager().popBackStack();
            } else if (fragment instanceof ReportCardFragment || fragment instanceof JobListFragment) {
                // From the report card or the jobs list, back finishes only this activity. It does
                // not require the double press that other screens use.
                closeScreen();
            } else {
                if (backPressedOnce) {
                    androidx.core.app.ActivityCompat.finishAffinity(this);
                } else {
                    Toast.makeText(HomeActivity.this, getResources().getString(R.string.press_back_again), Toast.LENGTH_SHORT).show();
                    backPressedOnce = true;
                    new Handler().postDelayed(() -> backPressedOnce = false, 2000);
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        // The page receiver is registered on every resume and removed only in onDestroy.
        super.onResume();
        // Register receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(pageChangeReceiver, new IntentFilter("open_the_specific_page_of_view_pager"));

        // appUpdateManager is guaranteed to be set here, because onCreate always calls
        // checkAppUpdate before the first onResume.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {

            // The flow is restarted with APP_UPDATE_REQUEST_CODE, so a failed or cancelled resumed
            // update is retried by onActivityResult just like a fresh one.
            if (appUpdateInfo.updateAvailability() == 3) {
                // If an in-app update is already running, resume the update.
                try {
                    appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            1,
                            this,
                            APP_UPDATE_REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
