/*
 * Builds one feed entry straight from a JSON object. Every field is read with opt calls, so a
 * missing key gives 0, an empty string or false instead of throwing. Only opened can change after
 * construction.
 */
package com.talvabex.models;

import org.json.JSONObject;

/**
 * An item of the user's feed: a notification, about a content page, a test or a job (its target), or
 * a plain message; whether the user has opened it.
 */
public class FeedItem {
    /**
     * Expected values of kind; the constructor does not check them, so any other string from the
     * server is kept as it is.
     */
    public static final String KIND_CONTENT = "content";
    public static final String KIND_TEST = "test";
    public static final String KIND_JOB = "job";

    private final int id;
    private final String kind;
    private final String targetId;
    private final String title;
    private final String message;
    private final String date;
    private boolean opened;

    public FeedItem(JSONObject json) {
        id = json.optInt("id");
        kind = json.optString("kind");
        // targetId is read as a string whatever its JSON type, so a numeric target arrives as its
        // decimal text, e.g. 42 becomes "42".
        targetId = json.optString("targetId");
        title = json.optString("title");
        message = json.optString("message");
        date = json.optString("date");
        // opened starts from the JSON, and setOpened changes only this object's field.
        opened = json.optBoolean("opened");
    }

    public int getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }
}
