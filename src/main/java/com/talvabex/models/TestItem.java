/*
 * Row value for the skill-test list; all fields except the certificate message are fixed at
 * construction. rank, rankDelta and totalSolved arrive as ready-made text, while totalQuestions,
 * listShowPriority and anyTestId are ints that are not checked here.
 */
package com.talvabex.models;

/**
 * One row of the skill-test list: a practice test, a custom test or a campaign, with the user's
 * rank and progress in it.
 */
public class TestItem {
    /** Where the test comes from; each kind opens its own screen. */
    public enum TestType {
        /**
         * The constants are lower case, so name() yields these exact words and valueOf accepts
         * only them; for example, valueOf("Practice") throws.
         */
        practice, custom, campaign
    }

    private final String name;
    private final String rank;
    private final String rankDelta;
    private final String totalSolved;
    private final int totalQuestions;
    private final int listShowPriority;
    private final int anyTestId;
    private final TestType testType;
    /**
     * The only mutable field; it starts null, which reads as no certificate message, until
     * setCertificationMinMsg is called.
     */
    private String certificationMinMsg;

    public TestItem(String name, String rank, String rankDelta, String totalSolved, int totalQuestions,
                    int listShowPriority, int anyTestId, TestType testType) {
        this.name = name;
        this.rank = rank;
        this.rankDelta = rankDelta;
        this.totalSolved = totalSolved;
        this.totalQuestions = totalQuestions;
        this.listShowPriority = listShowPriority;
        this.anyTestId = anyTestId;
        this.testType = testType;
    }

    public String getName() {
        return name;
    }

    public String getRank() {
        return rank;
    }

    /** Positive when the rank number fell (the user moved up) since the last stored rank. */
    public String getRankDelta() {
        return rankDelta;
    }

    public String getTotalSolved() {
        return totalSolved;
    }

    public int getTotalQuestions() {
        return totalQuestions;
    }

    /**
     * An int order key; nothing in this class sorts by it or checks its range.
     */
    public int getListShowPriority() {
        return listShowPriority;
    }

    /** The test id, or the campaign id for a campaign. */
    public int getAnyTestId() {
        return anyTestId;
    }

    public TestType getTestType() {
        return testType;
    }

    /** How many more questions the user must solve for the certificate, as text; null when none. */
    public String getCertificationMinMsg() {
        return certificationMinMsg;
    }

    public void setCertificationMinMsg(String certificationMinMsg) {
        this.certificationMinMsg = certificationMinMsg;
    }
}
