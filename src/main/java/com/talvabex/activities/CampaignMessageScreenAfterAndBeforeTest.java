/*
 * Shows a campaign's message before or after its test and sends the user into the campaign's
 * assessment test. onCreate sets up the repositories, image loader and views, then looks up the
 * campaign id from the intent in the local campaign repository. If the campaign is not stored, a
 * request is sent, and the JSON reply is saved into the campaign, campaign-test, assessment-test
 * and skill repositories before the same display path runs. showCampaign chooses start or end
 * texts from the campaign's stored test status. The action button's label then decides in onClick
 * whether to open the test, open a link, or close the screen.
 */
package com.talvabex.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.helpers.FeedImageView;
import com.talvabex.constants.AppConstants;
import com.talvabex.constants.AppConstants2;
import com.talvabex.constants.IntentHelper;
import com.talvabex.exceptions.MissingExtraException;
import com.talvabex.models.AssessmentTest;
import com.talvabex.models.Campaign;
import com.talvabex.models.CampaignTest;
import com.talvabex.storage.campaigns.AssessmentTestRepository;
import com.talvabex.storage.campaigns.CampaignRepository;
import com.talvabex.storage.campaigns.CampaignTestRepository;
import com.talvabex.storage.campaigns.SkillRepository;
import com.talvabex.network.RemoteConfigKeys;
import com.talvabex.util.AppUtils;
import com.talvabex.util.BitmapCache;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.sql.SQLDataException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignMessageScreenAfterAndBeforeTest extends BaseActivity implements View.OnClickListener {

    private TextView iconView;

    private WebView messageWebView;

    private TextView errorMessageView;

    private Button actionButton;

    private RelativeLayout errorLayout;

    private LinearLayout imageContainer;

    private FeedImageView promotionImage;

    private RelativeLayout wholeScreenLayout;

    private ProgressDialog progressDialog;
    /**
     * Built in onCreate over a Volley request queue and a BitmapCache; showMessage uses it to load
     * the promotion image.
     */
    private ImageLoader imageLoader;

    /**
     * Set from the intent in loadCampaign and used as the key for every repository call,
     * preference key and request URL on this screen.
     */
    private int campaignId;

    private CampaignRepository campaignRepository;
    private AssessmentTestRepository assessmentTestRepository;
    private SkillRepository skillRepository;
    private CampaignTestRepository campaignTestRepository;

    private FirebaseRemoteConfig remoteConfig;
    /**
     * Set only in showCampaign when a stored campaign test exists; the START branch of onClick
     * hands it to handleCampaignTest.
     */
    private CampaignTest campaignTest;

    /**
     * Stored campaigns are shown at once, with no network call; otherwise the campaign is fetched.
     * A missing extra throws, which aborts onCreate.
     */
    private void loadCampaign() {

        if (getIntent() != null && getIntent().hasExtra("intent_campaign_id")) {
            campaignId = getIntent().getIntExtra("intent_campaign_id", 0);

            Campaign campaign = campaignRepository.getCampaign(campaignId);

            if (campaign != null) {
                showCampaign(campaign);
            } else {
                requestCampaignData();
            }
        } else {
            throw new MissingExtraException("Please send the campaign id in IntentHelper.INTENT_CAMPAIGN_ID key");
        }
    }

    private void requestCampaignData() {
        // The URL template comes from RemoteConfigKeys and is filled with the campaign id first
        // and the user id second, so the template's placeholders must follow that order; a tap on
        // the error layout also reruns this method as a retry.
        String url = String.format(RemoteConfigKeys.getCampaignMessageUrl(), campaignId, AppUtils.getUserId(this));

        sendRequest(url);
    }

    private void setupViews() {
        iconView = (TextView) findViewById(R.id.txtMessageIcon);
        messageWebView = (WebView) findViewById(R.id.txtMessage);
        errorMessageView = (TextView) findViewById(R.id.mTxtErrorMsg);
        actionButton = (Button) findViewById(R.id.buttonAction);
        errorLayout = (RelativeLayout) findViewById(R.id.mRlError);
        imageContainer = (LinearLayout) findViewById(R.id.llImage);
        promotionImage = (FeedImageView) findViewById(R.id.mImgPromotion);
        wholeScreenLayout = (RelativeLayout) findViewById(R.id.mRlWholeScreen);
        // Both the button and the error layout dispatch to this activity's onClick, which tells
        // them apart by view id.
        actionButton.setOnClickListener(this);

        errorLayout.setOnClickListener(this);
    }

    /**
     * Status 1 goes straight to the end texts. For any other status with a stored test, status 0
     * shows the campaign's start texts and status 2 shows the assessment test's start texts; other
     * statuses or test types leave the views unchanged. Example: status 0 with no stored test
     * writes status 1 and shows the end message.
     */
    private void showCampaign(Campaign campaign) {
        if (campaign.getTestStatus() != 1) {
            CampaignTest campaignTest = campaignTestRepository.getCampaignTest(campaignId);

            if (campaignTest != null) {
                this.campaignTest = campaignTest;

                if (campaign.getTestStatus() == 0) {
                    showMessage(campaign.getStartIcon(), campaign.getStartMessage(),
                            campaign.getStartButton(), campaign.getImgUrl());
                } else if (campaign.getTestStatus() == 2) {
                    String testType = campaignTest.getTestType();
                    int anyTestId = campaignTest.getAnyTestId();

                    if (testType.equalsIgnoreCase("ASSESSMENT_TEST")) {
                        AssessmentTest assessmentTest = assessmentTestRepository.getAssessmentTest(anyTestId);

                        // The start texts come from the assessment test, but the image still comes
                        // from the campaign.
                        showMessage(assessmentTest.getStartIcon(), assessmentTest.getStartMessage(),
                                assessmentTest.getStartButton(), campaign.getImgUrl());
                    }
                }

                // Returning here keeps the end message below from replacing the start message just
                // shown.
                return;
            } else {
                // With no test linked, the campaign is treated as finished, so status 1 is stored
                // before falling through to the end message.
                campaignRepository.setTestStatus(campaignId, 1);
            }
        }

        showMessage(campaign.getEndIcon(), campaign.getEndMessage(),
                campaign.getEndButton(), campaign.getImgUrl());
    }

    private void handleCampaignTest(CampaignTest campaignTest) {
        // Status 2 is written only when the campaign is not already at 1, so a finished campaign
        // is not moved back to in-progress.
        int campaignTestStatus = campaignRepository.getTestStatus(campaignId);
        if (campaignTestStatus != 1) {
            campaignRepository.setTestStatus(campaignId, 2);
        }

        String testType = campaignTest.getTestType();
        int anyTestId = campaignTest.getAnyTestId();

        if (testType.equalsIgnoreCase("ASSESSMENT_TEST")) {
            openTest(anyTestId);
        } else {
            campaignRepository.setTestStatus(campaignId, 1);
            // Status is now 1, so showCampaign skips the test lookup and shows the end texts.
            showCampaign(campaignRepository.getCampaign(campaignId));
        }
    }

    private void showMessage(String iconName, String messageText, String actionText, String imageUrl) {
        // An empty image URL shows the icon text and hides the image container; otherwise the
        // image is loaded and the icon is hidden, so only one of the two is ever visible.
        if (TextUtils.isEmpty(imageUrl)) {
            iconView.setText(iconName);
            imageContainer.setVisibility(View.GONE);
        } else {
            imageContainer.setVisibility(View.VISIBLE);
            promotionImage.setImageUrl(imageUrl, imageLoader);
            iconView.setVisibility(View.GONE);
        }

        messageWebView.getSettings().setJavaScriptEnabled(true);
        String text = AppConstants.formatHtml(messageText);
        // The message is first passed through AppConstants.formatHtml, then loaded as UTF-8 HTML
        // with no base URL.
        messageWebView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);

        // onClick later compares this label against DOWNLOAD, START, COMPLETE and DONE, so the
        // server-provided button text decides what a tap does.
        actionButton.setText(actionText);
    }

    /**
     * Each element of the array becomes one assessment test. A SQLDataException from any save is
     * printed, and the loop still goes on to the next save and the next test.
     */
    private void saveTests(JSONArray testsJsonArray) {
        for (int index = 0; index < testsJsonArray.length(); ++index) {
            JSONObject testJsonObject = testsJsonArray.optJSONObject(index);

            String name = testJsonObject.optString("name");
            int id = testJsonObject.optInt("id");
            try {
                // The campaign-test link is always saved with type ASSESSMENT_TEST, whatever the
                // test_type field says; handleCampaignTest and showCampaign branch on that stored
                // type.
                campaignTestRepository.saveCampaignTest(campaignId, id, "ASSESSMENT_TEST");
            } catch (SQLDataException e) {
                e.printStackTrace();
            }
            int isQuestionFixed = testJsonObject.optInt("is_question_fixed");
            int noOfQuestions = testJsonObject.optInt("number_of_questions");
            String startIcon = testJsonObject.optString("start_icon");
            String endIcon = testJsonObject.optString("end_icon");
            String startButton = testJsonObject.optString("start_button");
            String endButton = testJsonObject.optString("end_button");
            String startMessage = testJsonObject.optString("start_msg");
            String endMessage = testJsonObject.optString("end_msg");
            String testType = testJsonObject.optString("test_type");
            String testCategory = testJsonObject.optString("test_category");
            JSONArray jsonArray = testJsonObject.optJSONArray("test_skills");
            String instructionData = testJsonObject.optString("instruction_data");

            if (!TextUtils.isEmpty(instructionData)) {
                // openTest reads this same prefixed key; a non-empty value there sends the user to
                // the instruction screen instead of straight to the questions.
                AppUtils.saveString(this, IntentHelper.INSTRUCTION_DATA_PREFIX + id, instructionData);
            }

            try {
                // Only the first entry of test_skills is stored as the test's skill id.
                int skillId = jsonArray.optInt(0);
                assessmentTestRepository.saveAssessmentTest(id, name, testType, startButton, startMessage, startIcon,
                        endButton, endMessage, endIcon, isQuestionFixed, noOfQuestions, testCategory, skillId);
            } catch (SQLDataException exp) {
                exp.printStackTrace();
            }

            // Progress is recorded only when test_type is non-empty; the stored questions-done
            // count then comes from one of two sources.
            if (!TextUtils.isEmpty(testType)) {
                int noOfQuestionsDone = 0;

                // Non-fixed tests store one skill row per composition entry and sum their
                // num_ques_done values. Example: entries with 3 and 2 done give 5. A questionsType
                // of "adaptive", in any case, stores the adaptive flag as 1.
                if (isQuestionFixed == 0) {
                    JSONArray compositionJsonArray = testJsonObject.optJSONArray("composition");

                    for (int questionIndex = 0; questionIndex < compositionJsonArray.length(); ++questionIndex) {
                        JSONObject compositionJsonObject = compositionJsonArray.optJSONObject(questionIndex);

                        int skillId = compositionJsonObject.optInt("skill");
                        int numQuestions = compositionJsonObject.optInt("questioncount");
                        int numQuestionDone = compositionJsonObject.optInt("num_ques_done");
                        String questionType = compositionJsonObject.optString("questionsType");
                        int adaptive = 0;
                        if (questionType.equalsIgnoreCase("adaptive")) {
                            adaptive = 1;
                        }

                        try {
                            skillRepository.saveTestSkill(id, skillId, numQuestions, numQuestionDone, adaptive);
                        } catch (SQLDataException e) {
                            e.printStackTrace();
                        }

                        noOfQuestionsDone += numQuestionDone;
                    }
                } else if (isQuestionFixed == 1) {
                    JSONArray ids = testJsonObject.optJSONArray("quesion_ids_done");

                    // Fixed tests count the done question ids instead; any isQuestionFixed value
                    // other than 0 or 1 leaves the count at 0.
                    noOfQuestionsDone = ids.length();
                }

                assessmentTestRepository.setQuestionsDone(id, noOfQuestionsDone);
            }
        }
    }

    /**
     * Only a reply whose type equals "ok", ignoring case, is saved and shown; any other reply
     * leaves the screen as it was.
     */
    private void handleCampaignResponse(JSONObject jsonObject) {
        if (!AppConstants2.isEmpty(jsonObject)) {
            String type = jsonObject.optString("type");

            if (type.equalsIgnoreCase("ok")) {
                String name = jsonObject.optString("name");
                String startIcon = jsonObject.optString("start_icon");
                String endIcon = jsonObject.optString("end_icon");
                String startButton = jsonObject.optString("start_button");
                String endButton = jsonObject.optString("end_button");
                String startMessage = jsonObject.optString("start_msg");
                String endMessage = jsonObject.optString("end_msg");
                String imageUrl = jsonObject.optString("img_url");
                JSONArray testsArray = jsonObject.optJSONArray("tjobtests");
                JSONArray videoTestsArray = jsonObject.optJSONArray("tvideotests");

                campaignRepository.saveCampaign(campaignId, name, startIcon, endIcon, startButton, endButton, startMessage, endMessage, imageUrl);

                if (!AppConstants2.isEmpty(testsArray)) {
                    saveTests(testsArray);
                }

                if (!AppConstants2.isEmpty(videoTestsArray)) {
                    // Only a non-empty video test array sets this per-campaign preference.
                    AppUtils.saveBoolean(this, "is_campaign_has_video_test_" + campaignId, true);
                }

                // The campaign is read back from the repository, so the reply is displayed through
                // the same path as a stored campaign.
                showCampaign(campaignRepository.getCampaign(campaignId));
            }
        }
    }

    /**
     * The content and the error layout are toggled together, so exactly one of them is visible.
     */
    private void setContentVisible(boolean contentVisible) {
        if (contentVisible) {
            wholeScreenLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        } else {
            wholeScreenLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android only accepts window features requested before content is set, so this comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The repositories must exist before loadCampaign runs, because it reads and writes them.
        campaignRepository = CampaignRepository.getInstance(this);
        assessmentTestRepository = AssessmentTestRepository.getInstance(this);
        skillRepository = SkillRepository.getInstance(this);
        campaignTestRepository = CampaignTestRepository.getInstance(this);
        remoteConfig = FirebaseRemoteConfig.getInstance();

        BitmapCache imageCache = new BitmapCache();
        imageLoader = new ImageLoader(Volley.newRequestQueue(this), imageCache);

        setContentView(R.layout.campaign_message_screen_after_apply);

        setupViews();
        loadCampaign();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Each call creates a new dialog; hideProgress dismisses only the most recent one. The dialog
     * is cancelable, so the user can close it while the request runs.
     */
    public void showProgress() {
        progressDialog = new ProgressDialog(this);

        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    @Override
    public void onRequestError(VolleyError error, String tag) {
        // The error layout shown here is clickable, and tapping it reruns requestCampaignData.
        setContentVisible(false);

        String errorString = getString(R.string.noInternetIssue);

        // Timeouts get the slow-connection text. All other errors get the no-internet
        // text.
        if (error instanceof TimeoutError) {
            errorString = getString(R.string.connection_slow);
        }

        errorMessageView.setText(errorString);
    }

    @Override
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            showProgress();
        } else {
            hideProgress();
        }
    }

    @Override
    public void onPermissionResult(boolean isGranted, int requestCode) {

    }

    @Override
    public void onRequestSuccess(String response, String tag) {
        // Content is made visible even when the response is empty or fails to parse; a
        // JSONException is only printed.
        setContentVisible(true);

        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                handleCampaignResponse(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that exception is what produces the false result.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * open the test instructions
     */
    private void openInstructions(int testId) {
        Intent intentInstruction = new Intent(this, TestInstructionScreen.class);

        intentInstruction.putExtra("intent_test_id", testId);
        intentInstruction.putExtra("intent_campaign_id", campaignId);

        startActivity(intentInstruction);
        // Finishing removes this screen, so Back from the instructions does not return here.
        finish();
    }

    /**
     * Opens the instructions screen or the test itself, depending on the saved instruction data.
     */
    private void openTest(int testId) {
        String instructionData = AppUtils.getSavedString(this, IntentHelper.INSTRUCTION_DATA_PREFIX + testId);

        if (!AppConstants2.isEmpty(instructionData)) {
            openInstructions(testId);
        } else {
            // The extras copy the stored assessment test's fields, so the question screen gets its
            // totals and solved count without reading the repository itself.
            AssessmentTest assessmentTest = assessmentTestRepository.getAssessmentTest(testId);

            Intent intentCategory = new Intent(this, QuestionAnswerTest.class);
            intentCategory.putExtra("intent_test_id", testId);
            intentCategory.putExtra("intent_is_question_fixed", assessmentTest.getIsQuestionFixed());
            intentCategory.putExtra("intent_total_questions", assessmentTest.getNoOfQuestions());
            intentCategory.putExtra("intent_total_solved_questions", assessmentTest.getNoOfQuestionsDone());
            intentCategory.putExtra("intent_campaign_id", campaignId);
            intentCategory.putExtra("intent_test_category", assessmentTest.getTestCategory());
            intentCategory.putExtra("intent_skill_id", assessmentTest.getSkillId());

            startActivity(intentCategory);
            finish();
        }
    }

    /**
     * Handle the on click event for all the views
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // A tap on the button is decided by its current label. DOWNLOAD marks the video test done,
        // sets status 1, opens a link and closes the screen; START opens the test; COMPLETE and
        // DONE only close; any other label does nothing.
        if (viewId == R.id.buttonAction) {
            if (actionButton.getText().toString().equalsIgnoreCase("DOWNLOAD")) {
                AppUtils.saveBoolean(this, "is_campaign_video_test_done_" + campaignId, true);
                campaignRepository.setTestStatus(campaignId, 1);

                String googleUrl = remoteConfig.getString(RemoteConfigKeys.VIDEO_RESUME_DOWNLOAD_LINK);
                String fullUrl = googleUrl;

                // The app link from remote config is used when that package is installed;
                // otherwise the download link is kept.
                if (isPackageInstalled("com.videoresume")) {
                    fullUrl = remoteConfig.getString(RemoteConfigKeys.VIDEO_RESUME_APP_LINK);
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl)));
            } else if (actionButton.getText().toString().equalsIgnoreCase("START")) {
                handleCampaignTest(campaignTest);
                // Returning here skips the finish below; the test-opening paths call finish
                // themselves, and the non-assessment path redisplays this screen.
                return;
            } else if (actionButton.getText().toString().equalsIgnoreCase("COMPLETE") ||
                    actionButton.getText().toString().equalsIgnoreCase("DONE")) {
                // the screen is closed below
            } else {
                return;
            }

            finish();
        } else if (viewId == R.id.mRlError) {
            requestCampaignData();
        }
    }
}
