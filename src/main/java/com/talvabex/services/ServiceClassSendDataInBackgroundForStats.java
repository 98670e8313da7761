package com.talvabex.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Background sync of the user's data for the regional (Hindi) screens, started when that language is
 * chosen ("intent_to_must_get_user_data_config"). The sync belongs to a later step; this reads what it
 * is asked and stops.
 */
public class ServiceClassSendDataInBackgroundForStats extends Service {

    private static final String TAG = ServiceClassSendDataInBackgroundForStats.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean getUserDataConfig = intent != null
                && intent.getBooleanExtra("intent_to_must_get_user_data_config", false);
        Log.d(TAG, "Asked for the user data config: " + getUserDataConfig);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
