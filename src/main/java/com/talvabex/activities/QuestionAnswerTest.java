/*
 * readExtras fills the fields from the intent, then loadQuestions asks for the questions by skill
 * category or by test id. onRequestSuccess routes each ok reply by its tag: the answers URL goes
 * to showResult, anything else to showQuestions. showQuestions resets the position and shows the
 * first question; each Next tap appends the chosen option to answers and moves current on, and
 * after the last one postAnswers sends them all. setLoading disables Next while a request runs,
 * and questions, current and answers carry this state between taps.
 */
package com.talvabex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.network.RemoteConfigKeys;
import com.talvabex.storage.CustomTestStore;
import com.talvabex.storage.campaigns.CampaignRepository;
import com.talvabex.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The question screen of a test. It serves the campaign and instruction screens (test id, whether
 * the questions are fixed, total and solved counts, campaign, category, skill), the skill quizzes
 * ({@link AdaptiveQuestionAnswers}: skill category id) and the custom tests
 * ({@link AdaptiveNormalQuestionTestAnswer}: test id, counts and the start/end messages). It asks
 * the server for the questions the user has still to answer, shows them one at a time with their
 * options, posts the answers, and then shows the result: a custom test its end message, any other
 * test the result screen. A campaign's test done marks the campaign finished.
 */
public class QuestionAnswerTest extends BaseActivity {
    protected int testId;
    protected int isQuestionFixed;
    protected int totalQuestions;
    /**
     * Questions done before this visit; it offsets the number shown for each question.
     */
    protected int solvedQuestions;
    protected int campaignId;
    protected String testCategory;
    protected int skillId;
    protected int skillCategoryId;
    /**
     * The six start and end message fields are only passed on to the message screen in showResult.
     */
    protected String startButton;
    protected String startMessage;
    protected String startIcon;
    protected String endButton;
    protected String endMessage;
    protected String endIcon;

    private TextView titleText;
    private TextView progressText;
    private TextView questionText;
    private RadioGroup optionsGroup;
    private Button nextButton;

    /** The questions still to answer; null until the server gave them. */
    private JSONArray questions;
    /**
     * Index of the question shown; it equals the list's length once the last one is answered.
     */
    private int current;
    /** "questionId:option" of each question answered here, joined by ",". */
    private final StringBuilder answers = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_answer_test);
        readExtras();
        titleText = findViewById(R.id.questionTitle);
        progressText = findViewById(R.id.questionProgress);
        questionText = findViewById(R.id.questionText);
        optionsGroup = findViewById(R.id.questionOptions);
        nextButton = findViewById(R.id.questionNext);
        // A category from the extras wins over the name the server sends.
        titleText.setText(TextUtils.isEmpty(testCategory) ? getString(R.string.question_screen_title) : testCategory);
        nextButton.setOnClickListener(view -> onNext());
        loadQuestions();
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

    /** A skill quiz is asked by its category, a test by its id. */
    private boolean isSkillQuiz() {
        // A nonzero category makes the screen a skill quiz even when a test id is also given.
        return skillCategoryId != 0;
    }

    private void loadQuestions() {
        String template = isSkillQuiz() ? RemoteConfigKeys.getSkillQuestionsUrl() : RemoteConfigKeys.getTestQuestionsUrl();
        // Both templates take the id first and the user id second.
        sendRequest(String.format(template, isSkillQuiz() ? skillCategoryId : testId, AppUtils.getUserId(this)));
    }

    private String getAnswersUrl() {
        String template = isSkillQuiz() ? RemoteConfigKeys.getSkillAnswersUrl() : RemoteConfigKeys.getTestAnswersUrl();
        // Built the same way each time, so the URL also serves as the tag that onRequestSuccess
        // compares to recognise the answers reply.
        return String.format(template, isSkillQuiz() ? skillCategoryId : testId);
    }

    private void postAnswers() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.getUserId(this));
        params.put("answers", answers.toString());
        requestWithParams(getAnswersUrl(), params);
    }

    /** Next keeps the picked option and moves on; the last one posts. Not loaded yet, it loads again. */
    private void onNext() {
        // Tapping Next before the questions came, or after a load failed, asks for them again.
        if (questions == null) {
            loadQuestions();
        } else if (questions.length() == 0) {
            finish();
        } else if (current >= questions.length()) {
            postAnswers();
        } else {
            // When nothing is checked the checked id is -1 and the lookup finds no view, so the
            // toast asks for an answer.
            View picked = optionsGroup.findViewById(optionsGroup.getCheckedRadioButtonId());
            if (picked == null) {
                Toast.makeText(this, R.string.question_pick_an_answer, Toast.LENGTH_SHORT).show();
                return;
            }
            if (answers.length() > 0) answers.append(',');
            // The option is its zero-based position in the group; question 17 with its third
            // option picked adds "17:2", and a second answer gives for example "17:2,18:0".
            answers.append(questions.optJSONObject(current).optInt("id")).append(':').append(optionsGroup.indexOfChild(picked));
            current++;
            if (current < questions.length()) {
                showQuestion();
            } else {
                postAnswers();
            }
        }
    }

    private void showQuestion() {
        JSONObject question = questions.optJSONObject(current);
        // With 3 solved before, the first question here shows as 4 of the total.
        progressText.setText(getString(R.string.question_progress, solvedQuestions + current + 1, totalQuestions));
        questionText.setText(question.optString("text"));
        // Clearing the check before removing the buttons means no old choice carries over to the
        // new options.
        optionsGroup.clearCheck();
        optionsGroup.removeAllViews();
        JSONArray options = question.optJSONArray("options");
        for (int i = 0; options != null && i < options.length(); i++) {
            RadioButton option = new RadioButton(this);
            // Each option gets a unique id, which getCheckedRadioButtonId returns when it is
            // picked.
            option.setId(View.generateViewId());
            option.setText(options.optString(i));
            optionsGroup.addView(option);
        }
        // The last question's button reads Submit.
        nextButton.setText(current + 1 < questions.length() ? R.string.question_next : R.string.question_submit);
    }

    private void showQuestions(JSONObject reply) {
        questions = reply.optJSONArray("questions");
        // A reply without a "questions" array counts as nothing left to answer.
        if (questions == null) questions = new JSONArray();
        // The server's counts replace those from the extras only when present.
        totalQuestions = reply.optInt("total", totalQuestions);
        solvedQuestions = reply.optInt("done", solvedQuestions);
        if (TextUtils.isEmpty(testCategory) && !TextUtils.isEmpty(reply.optString("name"))) {
            titleText.setText(reply.optString("name"));
        }
        current = 0;
        if (questions.length() > 0) {
            showQuestion();
        } else {
            progressText.setText(R.string.question_all_done);
            nextButton.setText(R.string.close);
        }
    }

    /** A custom test goes on to its end message, any other test to the result screen. */
    private void showResult(JSONObject result) {
        if (campaignId != 0) {
            // Set on any ok reply to the answers, before the screen leaves, whether or not all
            // questions were answered.
            CampaignRepository.getInstance(this).setTestStatus(campaignId, 1);
        }
        Intent intent;
        // A custom test is known by the presence of the end-message extra, not by the class that
        // was started.
        if (getIntent().hasExtra("intent_end_message")) {
            // Marked completed only when the server counts at least the total answered: 8 of 10
            // leaves the status alone, while a reply with neither count gives 0 of 0 and marks it.
            if (result.optInt("answered") >= result.optInt("total")) {
                new CustomTestStore(this).setStatus(testId, CustomTestStore.STATUS_COMPLETED);
            }
            intent = new Intent(this, MessageScreenAfterAndBeforeTest.class);
            intent.putExtra("intent_test_id", testId);
            intent.putExtra("intent_previous_screen_gave_data_for_messages", true);
            // The message screen is asked for the end message and gets all six message values
            // along with the flag.
            intent.putExtra("intent_is_start_screen", false);
            intent.putExtra("intent_start_icon_font", startIcon);
            intent.putExtra("intent_start_message", startMessage);
            intent.putExtra("intent_start_button", startButton);
            intent.putExtra("intent_end_icon_font", endIcon);
            intent.putExtra("intent_end_message", endMessage);
            intent.putExtra("intent_end_button", endButton);
        } else {
            intent = new Intent(this, ResultScreen.class);
            intent.putExtra("intent_result_message", result.optString("message"));
            intent.putExtra("intent_result_image_url", result.optString("image_url"));
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onRequestError(VolleyError error, String tag) {
        // Errors show in the progress line; Next stays usable, so a tap retries the load or the
        // post.
        progressText.setText(error instanceof TimeoutError ? R.string.connection_slow : R.string.noInternetIssue);
    }

    @Override
    public void onRequestSuccess(String response, String tag) {
        try {
            JSONObject reply = new JSONObject(response);
            // A reply whose type is not "ok", in any case, is ignored and the screen stays as it
            // was.
            if (!reply.optString("type").equalsIgnoreCase("ok")) return;
            if (tag.equals(getAnswersUrl())) {
                showResult(reply);
            } else {
                showQuestions(reply);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Disabled while a request runs, so a second tap cannot post the answers twice.
        nextButton.setEnabled(!isLoading);
    }

    @Override
    public void onPermissionResult(boolean isGranted, int requestCode) {

    }
}
