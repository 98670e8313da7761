/*
 * Immutable pair naming a test linked to a campaign; the type string tells which kind of test
 * anyTestId refers to, and neither value is checked.
 */
package com.talvabex.models;

/**
 * A test linked to a campaign: its type (e.g. "ASSESSMENT_TEST") and the id of the test.
 */
public class CampaignTest {
    private final String testType;
    private final int anyTestId;

    public CampaignTest(String testType, int anyTestId) {
        this.testType = testType;
        this.anyTestId = anyTestId;
    }

    public String getTestType() {
        return testType;
    }

    public int getAnyTestId() {
        return anyTestId;
    }
}
