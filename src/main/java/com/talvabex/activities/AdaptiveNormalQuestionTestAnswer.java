package com.talvabex.activities;

/**
 * The questions of a custom test, started from its start message with the test's counts and its
 * start and end messages; the question screen {@link QuestionAnswerTest} serves it.
 */
public class AdaptiveNormalQuestionTestAnswer extends QuestionAnswerTest {
}
