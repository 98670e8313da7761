/*
 * Shows the saved instruction text for an assessment test and, when Continue is tapped, opens
 * QuestionAnswerTest and closes itself. onCreate reads the test and campaign ids from the intent,
 * using 0 when they are absent, binds the views and shows the text saved for that test id.
 * openTest looks the test up in AssessmentTestRepository when the button is tapped and copies its
 * details into the extras for the next screen.
 */
package com.talvabex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.constants.IntentHelper;
import com.talvabex.models.AssessmentTest;
import com.talvabex.storage.campaigns.AssessmentTestRepository;
import com.talvabex.network.RemoteConfigKeys;
import com.talvabex.util.AppUtils;

import com.android.volley.VolleyError;

public class TestInstructionScreen extends BaseActivity {
    private TextView instructionText;
    private int testId;
    private int campaignId;
    private AssessmentTestRepository testRepository;

    private void setupViews() {
        instructionText = (TextView) findViewById(R.id.mTxtInstruction);
        Button continueButton = (Button) findViewById(R.id.mContinue);
        // The lambda reads the fields at tap time, so it uses the ids set in onCreate.
        continueButton.setOnClickListener(view -> openTest(testId, campaignId));
    }

    private void openTest(int testId, int campaignId) {
        // Looked up at tap time, so the extras carry the stored values as they are at that moment,
        // such as the number of questions already done.
        AssessmentTest assessmentTest = testRepository.getAssessmentTest(testId);
        Intent intent = new Intent(this, QuestionAnswerTest.class);
        intent.putExtra("intent_test_id", testId);
        intent.putExtra("intent_is_question_fixed", assessmentTest.getIsQuestionFixed());
        intent.putExtra("intent_total_questions", assessmentTest.getNoOfQuestions());
        intent.putExtra("intent_total_solved_questions", assessmentTest.getNoOfQuestionsDone());
        intent.putExtra("intent_campaign_id", campaignId);
        intent.putExtra("intent_test_category", assessmentTest.getTestCategory());
        intent.putExtra("intent_skill_id", assessmentTest.getSkillId());
        startActivity(intent);
        // Finishing removes this screen from the back stack, so going back from the test does not
        // return here.
        finish();
    }

    private void showInstruction(String instruction) {
        instructionText.setText(instruction);
    }

    @Override
    public void onRequestError(VolleyError error, String tag) {

    }

    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public void onPermissionResult(boolean isGranted, int requestCode) {

    }

    @Override
    public void onRequestSuccess(String response, String tag) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instruction_screen);
        testRepository = AssessmentTestRepository.getInstance(this);
        webServices = new RemoteConfigKeys(this);
        testId = getIntent().getIntExtra("intent_test_id", 0);
        campaignId = getIntent().getIntExtra("intent_campaign_id", 0);
        setupViews();
        // Instructions are stored under the prefix plus the id, e.g. test 42 reads
        // IntentHelper.INSTRUCTION_DATA_PREFIX + "42". setupViews must run first to bind
        // instructionText.
        showInstruction(AppUtils.getSavedString(this, IntentHelper.INSTRUCTION_DATA_PREFIX + testId));
    }


}
