package com.talvabex;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Background work that screens start and forget: indexing of the leaderboards and report cards
 * ("intent_app_indexing_leaderboard_report_card"), of the filtered jobs
 * ("intent_app_indexing_for_multiple_jobs"), and fetching the details of listed jobs
 * ("intent_start_service_for_details", their ids). That work belongs to a later step; this reads
 * what it is asked and stops.
 */
public class GetDataInBackgroundService extends Service {

    private static final String TAG = GetDataInBackgroundService.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            boolean indexReports = intent.getBooleanExtra("intent_app_indexing_leaderboard_report_card", false);
            boolean indexJobs = intent.getBooleanExtra("intent_app_indexing_for_multiple_jobs", false);
            String jobIds = intent.getStringExtra("intent_start_service_for_details");
            Log.d(TAG, "Asked: reports " + indexReports + ", jobs " + indexJobs + ", details of " + jobIds);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
