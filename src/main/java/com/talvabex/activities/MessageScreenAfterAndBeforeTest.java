/*
 * Shows one message screen either before a test starts or after it ends, with an icon glyph, a
 * message and one action button. readIntentExtras first checks that three required extras are
 * present. It then takes the texts from the Intent, from test JSON cached in CustomTestStore, or
 * from a server request whose response is cached and parsed. parseTestJson fills the shared
 * fields, stores paragraph and per-skill data, and counts solved questions. It then calls
 * showScreen, which substitutes defaults for empty texts. On the start screen the button opens
 * AdaptiveNormalQuestionTestAnswer and hands all the texts and counts on to it; on the end screen
 * it only finishes.
 */
package com.talvabex.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.constants.IntentHelper;
import com.talvabex.exceptions.MissingExtraException;
import com.talvabex.storage.CustomTestStore;
import com.talvabex.util.AppUtils;

import com.android.volley.VolleyError;
import com.talvabex.network.RemoteConfigKeys;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageScreenAfterAndBeforeTest extends BaseActivity implements View.OnClickListener {

    private TextView iconText,messageText;
    private ProgressDialog progressDialog;
    private Button actionButton;
    private int testId;
    private CustomTestStore testDataStore;
    /**
     * Both the start and the end texts are kept even on the start screen, because openTestAnswer
     * forwards the end texts to the next activity.
     */
    private String startMessage,endMessage,startIconFont,endIconFont,startButtonText,endButtonText;
    /**
     * This default of true is always overwritten in readIntentExtras before anything is rendered.
     */
    private boolean isStartScreen = true;
    /**
     * questionFixed comes from the server JSON as 0 or 1 and decides how solvedQuestions is
     * counted; paragraphId is only used to build a storage key.
     */
    private int questionFixed, totalQuestions, solvedQuestions, paragraphId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The store must exist before readIntentExtras, which may look up cached test details in
        // it.
        testDataStore = new CustomTestStore(MessageScreenAfterAndBeforeTest.this);
        setContentView(R.layout.message_screen_after_apply);
        bindViews();
        // Views are bound first because readIntentExtras can call showScreen synchronously, and
        // showScreen writes to those views.
        readIntentExtras();
    }

    /**
     * Each required key is checked with hasExtra because the typed getters below would hide a
     * missing key behind their defaults. Any missing key throws MissingExtraException and aborts
     * onCreate.
     */
    private void readIntentExtras() {
        if (getIntent() != null && getIntent().hasExtra("intent_previous_screen_gave_data_for_messages")) {
        } else{
            throw new MissingExtraException("Please send the information from calling screen that messages data is coming or need to request from server , So send information in boolean  in this key IntentHelper.INTENT_PREVIOUS_SCREEN_GAVE_DATA_FOR_MESSAGES.");
        }

        if (getIntent() != null && getIntent().hasExtra("intent_is_start_screen")) {
        } else{
            throw new MissingExtraException("Tell that screen will be start screen or end screen , and send boolean value in " +
                    "IntentHelper.INTENT_IS_START_SCREEN key");
        }

        if (getIntent() != null && getIntent().hasExtra("intent_test_id")) {
        } else{
            throw new MissingExtraException("Please send the test id in IntentHelper.INTENT_TEST_ID key");
        }

        // The fallback values are never used, since all three keys were proven present above.
        testId = getIntent().getIntExtra("intent_test_id",0);
        boolean isDataAvailable = getIntent().getBooleanExtra("intent_previous_screen_gave_data_for_messages",false);
        isStartScreen = getIntent().getBooleanExtra("intent_is_start_screen",true);

        // If the caller supplied the texts, they are used as they are. Otherwise the cached JSON
        // for this testId is parsed, and only an empty or null cache entry triggers a network
        // request.
        if(isDataAvailable){
            showIntentData();
        }
        else{
            String testDetails = testDataStore.getTestDetails(testId);
            if(TextUtils.isEmpty(testDetails)){
                fetchTestData();
            } else{
                parseTestJson(testDetails);
            }
        }
    }

    /**
     * Any of these extras may be absent and come back null; showScreen then falls back to its
     * built-in defaults.
     */
    private void showIntentData() {
        startIconFont = getIntent().getStringExtra("intent_start_icon_font");
        startMessage = getIntent().getStringExtra("intent_start_message");
        startButtonText = getIntent().getStringExtra("intent_start_button");
        endIconFont = getIntent().getStringExtra("intent_end_icon_font");
        endMessage = getIntent().getStringExtra("intent_end_message");
        endButtonText = getIntent().getStringExtra("intent_end_button");
        if(isStartScreen) {
            showScreen(startIconFont, startMessage, startButtonText);
        } else{
            showScreen(endIconFont,endMessage,endButtonText);
        }
    }

    /**
     * The URL format string takes testId and then userId; the response comes back through
     * onRequestSuccess or onRequestError.
     */
    private void fetchTestData() {
        String userId = AppUtils.getUserId(MessageScreenAfterAndBeforeTest.this);
        sendRequest(String.format(RemoteConfigKeys.getTestMessageUrl(), testId, userId));
    }

    @Override
    public void onRequestError(VolleyError error, String url) {

    }

    /**
     * Maps the base class's loading flag onto the progress dialog.
     */
    @Override
    public void setLoading(boolean isProgress) {
        if (isProgress) {
            showProgress();
        } else {
            dismissProgress();
        }
    }

    public void showProgress() {
        // Each call creates a new dialog and replaces the reference, so dismissProgress can only
        // reach the most recent one.
        progressDialog = new ProgressDialog(MessageScreenAfterAndBeforeTest.this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onRequestSuccess(String response, String url) {
        // The response is cached before it is parsed, so later visits to this screen read it from
        // the store. An empty response is neither cached nor rendered.
        if(!TextUtils.isEmpty(response)){
            testDataStore.saveTestDetails(testId,response);
            parseTestJson(response);
        }
    }

    @Override
    public void onPermissionResult(boolean isGranted, int requestCode) {

    }


    /**
     * paragraphId is not forwarded, because its data was already saved under a prefixed key.
     * finish() removes this screen from the back stack.
     */
    private void openTestAnswer() {
        Intent intent = new Intent(MessageScreenAfterAndBeforeTest.this, AdaptiveNormalQuestionTestAnswer.class);
        intent.putExtra("intent_start_button",startButtonText);
        intent.putExtra("intent_start_message",startMessage);
        intent.putExtra("intent_start_icon_font",startIconFont);
        intent.putExtra("intent_end_button",endButtonText);
        intent.putExtra("intent_test_id",testId);
        intent.putExtra("intent_end_message",endMessage);
        intent.putExtra("intent_end_icon_font",endIconFont);
        intent.putExtra("intent_is_question_fixed",questionFixed);
        intent.putExtra("intent_total_questions",totalQuestions);
        intent.putExtra("intent_total_solved_questions",solvedQuestions);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.buttonAction:
                // On the end screen both branches finish the activity, whatever the label says.
                if(isStartScreen){
                    openTestAnswer();
                }
                else if(actionButton.getText().toString().equalsIgnoreCase("COMPLETE")){
                    finish();
                } else {
                    finish();
                }
                break;

        }
    }


    private void bindViews() {
        iconText = (TextView) findViewById(R.id.txtMessageIcon);
        messageText = (TextView) findViewById(R.id.txtMessage);
        actionButton = (Button) findViewById(R.id.buttonAction);

        actionButton.setOnClickListener(this);
    }

    /**
     * Although the parameters are named start*, showScreen is called with either the start or the
     * end set. Which defaults apply depends on isStartScreen. For example, an end screen with an
     * empty message shows "Thank you, you will receive a call if shortlisted." with the button
     * "DONE".
     */
    private void showScreen(String startIconFont, String startMessage, String startButton) {
        if(isStartScreen){
            if(TextUtils.isEmpty(startIconFont)){
                startIconFont = "K";
            }
            if(TextUtils.isEmpty(startMessage)){
                startMessage = "You need to answer a few questions in order to apply for this job.";
            }
            if(TextUtils.isEmpty(startButton)){
                startButton = "START";
            }
            iconText.setText(startIconFont);
            messageText.setText(startMessage);
            actionButton.setText(startButton);
        } else{
            if(TextUtils.isEmpty(startIconFont)){
                startIconFont = "E";
            }
            if(TextUtils.isEmpty(startMessage)){
                startMessage = "Thank you, you will receive a call if shortlisted.";
            }
            if(TextUtils.isEmpty(startButton)){
                startButton = "DONE";
            }
            iconText.setText(startIconFont);
            messageText.setText(startMessage);
            actionButton.setText(startButton);
        }
    }

    /**
     * The opt* getters return "" or 0 for missing keys, so absent fields end up as empty texts and
     * showScreen's defaults apply. If test_type is empty, nothing is stored or rendered.
     */
    private void parseTestJson(String testDetails) {
        try {
            JSONObject jsonObject = new JSONObject(testDetails);
            String typeOfOperation = jsonObject.optString("test_type");

            if(!TextUtils.isEmpty(typeOfOperation)){


                startIconFont = jsonObject.optString("start_icon");
                startMessage = jsonObject.optString("start_msg");
                startButtonText = jsonObject.optString("start_button");
                endIconFont = jsonObject.optString("end_icon");
                endMessage = jsonObject.optString("end_msg");
                endButtonText = jsonObject.optString("end_button");
                totalQuestions = jsonObject.optInt("number_of_questions");
                questionFixed = jsonObject.optInt("is_question_fixed");
                paragraphId = jsonObject.optInt("paragraph_id");
                String paragraphData = jsonObject.optString("paragraphData");
                // Paragraph text is saved only when both the id and the text are present. For
                // example, paragraph_id 7 is stored under PARAGRAPH_KEY_PREFIX + 7.
                if(paragraphId != 0 && !TextUtils.isEmpty(paragraphData)){
                    AppUtils.saveString(MessageScreenAfterAndBeforeTest.this,IntentHelper.PARAGRAPH_KEY_PREFIX+paragraphId,paragraphData);
                }

                // Any value of questionFixed other than 0 or 1 leaves solvedQuestions at its
                // previous value, which is 0 on first parse.
                if (questionFixed == 0) {
                    // questions not fixed: store the per-skill composition and count the solved ones

                    JSONArray compositionArray = jsonObject.optJSONArray("composition");

                    int totalNumberOfQuestionsCompleted = 0;
                    // A missing composition array skips the loop, so solvedQuestions becomes 0.
                    for (int i = 0; compositionArray != null && i < compositionArray.length(); i++) {

                        JSONObject compositionObject = compositionArray.optJSONObject(i);
                        int skillId = compositionObject.optInt("skill");
                        // This local shadows the totalQuestions field, so the field keeps the
                        // value of number_of_questions.
                        int totalQuestions = compositionObject.optInt("questioncount");
                        int numberOfQuestionsDone = compositionObject.optInt("num_ques_done");
                        int isAdaptive = 0;
                        // optString returns "" when the key is missing, so a composition entry
                        // without questionsType is stored as non-adaptive.
                        if (compositionObject.optString("questionsType").equalsIgnoreCase("adaptive")) {
                            isAdaptive = 1;
                        }
                        testDataStore.saveSkillComposition(testId, skillId, totalQuestions, numberOfQuestionsDone, isAdaptive);
                        // For example, entries with num_ques_done 3 and 2 give solvedQuestions 5.
                        totalNumberOfQuestionsCompleted = totalNumberOfQuestionsCompleted + numberOfQuestionsDone;

                    }
                    solvedQuestions = totalNumberOfQuestionsCompleted;
                } else if (questionFixed == 1) {
                    JSONArray questionIdsArray = jsonObject.optJSONArray("quesion_ids_done");
                    // For fixed tests, the solved count is the length of the done-ids array; for
                    // example, four ids give 4.
                    solvedQuestions = questionIdsArray == null ? 0 : questionIdsArray.length();


                }
                if(isStartScreen) {
                    showScreen(startIconFont, startMessage, startButtonText);
                } else{
                    showScreen(endIconFont,endMessage,endButtonText);
                }


            }
        } catch (JSONException e) {
            // Malformed JSON is only logged, and the views keep the texts from the layout.
            e.printStackTrace();
        }
    }
}
