package com.talvabex.activities;

/**
 * The questions of a skill quiz (extra "intent_skill_category_id"); the question screen
 * {@link QuestionAnswerTest} serves it.
 */
public class AdaptiveQuestionAnswers extends QuestionAnswerTest {
}
