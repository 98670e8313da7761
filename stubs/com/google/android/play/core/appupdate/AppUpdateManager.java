// Stand-in for Play Core's AppUpdateManager: asks for, starts and completes in-app updates. Not the
// real library; AppUpdateManagerFactory's manager never has an update.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;

/**
 * Has no registerListener or unregisterListener for install states, unlike the real interface.
 */
public interface AppUpdateManager {

    /** Whether an update is available and how far its install is. */
    Task<AppUpdateInfo> getAppUpdateInfo();

    /** Starts an update flow of the type (1 immediate, 0 flexible); false when the info allows none. */
    boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity,
                                     int requestCode) throws IntentSender.SendIntentException;

    /** Installs a downloaded flexible update. */
    Task<Void> completeUpdate();
}
