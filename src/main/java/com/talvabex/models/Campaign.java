/*
 * Immutable campaign value whose every field is set once in the constructor and only read back
 * through getters, so changing a campaign means building a new one. testStatus is a plain int
 * rather than an enum, and nothing here checks that it is one of the three listed values.
 */
package com.talvabex.models;

/**
 * A campaign as stored on the device: its start and end messages (icon glyph, HTML text, button
 * label), its promotion image and the status of its test: 0 not started, 2 in progress, 1 finished.
 */
public class Campaign {
    private final String startIcon;
    private final String startMessage;
    private final String startButton;
    private final String endIcon;
    private final String endMessage;
    private final String endButton;
    private final String imgUrl;
    /**
     * The order of the status values matters: 2 means in progress and 1 finished, so any test of
     * testStatus > 0 covers both.
     */
    private final int testStatus;

    public Campaign(String startIcon, String startMessage, String startButton, String endIcon, String endMessage,
                    String endButton, String imgUrl, int testStatus) {
        this.startIcon = startIcon;
        this.startMessage = startMessage;
        this.startButton = startButton;
        this.endIcon = endIcon;
        this.endMessage = endMessage;
        this.endButton = endButton;
        this.imgUrl = imgUrl;
        this.testStatus = testStatus;
    }

    public int getTestStatus() {
        return testStatus;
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

    public String getEndIcon() {
        return endIcon;
    }

    public String getEndMessage() {
        return endMessage;
    }

    public String getEndButton() {
        return endButton;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
