/*
 * Sends the bookmark event through JobActionSyncer.postStatus, so it reaches the server as a
 * status does but is never written to the saved-status store.
 */
package com.talvabex.network;

import android.content.Context;

/**
 * Tells the server that the user bookmarked a job or removed its bookmark.
 */
public class BookmarkTracker {
    private final Context context;

    public BookmarkTracker(Context context) {
        this.context = context.getApplicationContext();
    }

    /** event is JobDetails.BOOKMARKED or BOOKMARKED_REMOVED. */
    public void logBookmarkEvent(int jobId, String event) {
        JobActionSyncer.postStatus(context, jobId, event);
    }
}
