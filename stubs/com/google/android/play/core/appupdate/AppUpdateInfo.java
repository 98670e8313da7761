// Stand-in for Play Core's AppUpdateInfo: the availability of an update (UpdateAvailability: 0 unknown,
// 1 not available, 2 available, 3 developer-triggered update in progress) and the install status
// (InstallStatus: 0 unknown ... 11 downloaded). Not the real library.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {

    private final int updateAvailability;
    private final int installStatus;

    /**
     * Carries only two values, while the real info also offers isUpdateTypeAllowed and
     * availableVersionCode.
     */
    AppUpdateInfo(int updateAvailability, int installStatus) {
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int installStatus() {
        return installStatus;
    }
}
