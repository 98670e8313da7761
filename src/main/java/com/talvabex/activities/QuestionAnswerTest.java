package com.talvabex.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;

/**
 * The question screen of a test. It serves the campaign and instruction screens (test id, whether
 * the questions are fixed, total and solved counts, campaign, category, skill), the skill quizzes
 * ({@link AdaptiveQuestionAnswers}: skill category id) and the custom tests
 * ({@link AdaptiveNormalQuestionTestAnswer}: test id, counts and the start/end messages). For now it
 * shows the question layout with the test's progress; asking the questions comes later.
 */
public class QuestionAnswerTest extends BaseActivity {
    protected int testId;
    protected int isQuestionFixed;
    protected int totalQuestions;
    protected int solvedQuestions;
    protected int campaignId;
    protected String testCategory;
    protected int skillId;
    protected int skillCategoryId;
    protected String startButton;
    protected String startMessage;
    protected String startIcon;
    protected String endButton;
    protected String endMessage;
    protected String endIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_answer_test);
        readExtras();
        showProgress();
        Button closeButton = findViewById(R.id.questionNext);
        closeButton.setOnClickListener(view -> finish());
    }

    private void readExtras() {
        testId = getIntent().getIntExtra("intent_test_id", 0);
        isQuestionFixed = getIntent().getIntExtra("intent_is_question_fixed", 0);
        totalQuestions = getIntent().getIntExtra("intent_total_questions", 0);
        solvedQuestions = getIntent().getIntExtra("intent_total_solved_questions", 0);
        campaignId = getIntent().getIntExtra("intent_campaign_id", 0);
        testCategory = getIntent().getStringExtra("intent_test_category");
        skillId = getIntent().getIntExtra("intent_skill_id", 0);
        skillCategoryId = getIntent().getIntExtra("intent_skill_category_id", 0);
        startButton = getIntent().getStringExtra("intent_start_button");
        startMessage = getIntent().getStringExtra("intent_start_message");
        startIcon = getIntent().getStringExtra("intent_start_icon_font");
        endButton = getIntent().getStringExtra("intent_end_button");
        endMessage = getIntent().getStringExtra("intent_end_message");
        endIcon = getIntent().getStringExtra("intent_end_icon_font");
    }

    /** "Question n of total" while questions remain, the "all done" text when none do. */
    private void showProgress() {
        TextView progressText = findViewById(R.id.questionProgress);
        TextView titleText = findViewById(R.id.questionTitle);
        titleText.setText(TextUtils.isEmpty(testCategory) ? getString(R.string.question_screen_title) : testCategory);
        if (totalQuestions > 0 && solvedQuestions >= totalQuestions) {
            progressText.setText(R.string.question_all_done);
        } else if (totalQuestions > 0) {
            progressText.setText(getString(R.string.question_progress, solvedQuestions + 1, totalQuestions));
        }
    }

    @Override
    public void onRequestError(VolleyError error, String tag) {

    }

    @Override
    public void onRequestSuccess(String response, String tag) {

    }

    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public void onConnectionChanged(boolean isConnected, int connectionType) {

    }
}
