// Stand-in for Play services' ConnectionResult (what GoogleApiClient reports a failed connection
// with); not the real library.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;

    /**
     * There is no getErrorCode or resolution here, unlike the real class.
     */
    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }
}
