/*
 * An immutable record of one stored test. Every field is final and is set by the single
 * constructor, and the getters only read them. Flags and counts stay plain ints, so callers
 * compare isQuestionFixed with 1 or 0 themselves.
 */
package com.talvabex.models;

/**
 * An assessment test as stored on the device: its start message, whether its questions are a
 * fixed list (1) or drawn per skill (0), how many it has and how many the user has done, its
 * category and its skill.
 */
public class AssessmentTest {
    private final String startIcon;
    private final String startMessage;
    private final String startButton;
    /**
     * Stored as given; nothing here limits it to 1 or 0.
     */
    private final int isQuestionFixed;
    private final int noOfQuestions;
    /**
     * Nothing here ties this count to noOfQuestions; both are returned exactly as they were
     * stored.
     */
    private final int noOfQuestionsDone;
    private final String testCategory;
    private final int skillId;

    public AssessmentTest(String startIcon, String startMessage, String startButton, int isQuestionFixed,
                          int noOfQuestions, int noOfQuestionsDone, String testCategory, int skillId) {
        this.startIcon = startIcon;
        this.startMessage = startMessage;
        this.startButton = startButton;
        this.isQuestionFixed = isQuestionFixed;
        this.noOfQuestions = noOfQuestions;
        this.noOfQuestionsDone = noOfQuestionsDone;
        this.testCategory = testCategory;
        this.skillId = skillId;
    }

    public String getStartIcon() {
        return startIcon;
    }

    public String getStartMessage() {
        return startMessage;
    }

    public String getStartButton() {
        return startButton;
    }

    public int getIsQuestionFixed() {
        return isQuestionFixed;
    }

    public int getNoOfQuestions() {
        return noOfQuestions;
    }

    public int getNoOfQuestionsDone() {
        return noOfQuestionsDone;
    }

    public String getTestCategory() {
        return testCategory;
    }

    public int getSkillId() {
        return skillId;
    }
}
