/*
 * startDownload enqueues a DownloadManager request and records its id in downloads. When
 * registered for completion broadcasts, the receiver removes that id, asks DownloadManager for the
 * download's status and title, and shows a toast. The id set is the state the two share:
 * broadcasts for downloads this instance did not start are ignored, and each id is reported at
 * most once. Registering and unregistering the receiver is left to the screen that owns the
 * helper.
 */
package com.talvabex.helpers;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.talvabex.storage.EventLogger;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads documents with the system DownloadManager into a folder, under the file name that
 * EventLogger records for their URL. {@link #receiver} hears the downloads complete and tells the
 * user whether each of this helper's downloads succeeded.
 */
public class DownloadHelper {
    /**
     * Ids returned by enqueue whose completion has not yet been reported.
     */
    private final Set<Long> downloads = new HashSet<>();
    /** Whether {@link #receiver} is registered; the registering screen keeps it. */
    public boolean receiverRegistered;

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without an id reads as -1, which enqueue never put in the set, so the
            // next check drops it.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // remove both tests whether the id is present and clears it, so a repeated broadcast
            // for the same download produces no second toast.
            if (!downloads.remove(id)) return;
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            boolean done = false;
            String title = "";
            // try-with-resources closes the cursor. A null or empty cursor leaves done false and
            // the title empty, so the toast reports a failure.
            try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id))) {
                if (cursor != null && cursor.moveToFirst()) {
                    int status = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int name = cursor.getColumnIndex(DownloadManager.COLUMN_TITLE);
                    // getColumnIndex returns -1 for a missing column, so each index is checked
                    // before it is read.
                    done = status >= 0 && cursor.getInt(status) == DownloadManager.STATUS_SUCCESSFUL;
                    title = name >= 0 ? cursor.getString(name) : "";
                }
            }
            Toast.makeText(context, (done ? "Downloaded " : "Download failed: ") + title, Toast.LENGTH_SHORT).show();
        }
    };

    public DownloadHelper(Activity activity) {
    }

    /**
     * Starts the download of url into folder over the allowed networks
     * (DownloadManager.Request.NETWORK_*), with a notification while it runs and when it is done
     * if showNotification.
     */
    public void startDownload(Activity activity, String url, String folder, int allowedNetworkTypes,
                              boolean showNotification) {
        // The same name serves as the request title, which the receiver later shows in its toast,
        // and as the file name inside folder.
        String fileName = EventLogger.fileName(url);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(fileName)
                .setAllowedNetworkTypes(allowedNetworkTypes)
                .setDestinationUri(Uri.fromFile(new File(folder, fileName)))
                .setNotificationVisibility(showNotification
                        ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                        : DownloadManager.Request.VISIBILITY_HIDDEN);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The id from enqueue is the key the receiver matches against later.
        downloads.add(manager.enqueue(request));
    }
}
