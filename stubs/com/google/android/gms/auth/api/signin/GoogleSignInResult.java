// Stand-in for Play services' GoogleSignInResult: the account of a finished sign-in and its status
// code (0 on success, GoogleSignInStatusCodes' 12500 SIGN_IN_FAILED otherwise). Not the real library.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {

    public static final int SUCCESS = 0;
    public static final int SIGN_IN_FAILED = 12500;

    private final GoogleSignInAccount account;
    private final int statusCode;

    /**
     * Takes a bare int status code here, while the real constructor takes a Status object.
     */
    public GoogleSignInResult(GoogleSignInAccount account, int statusCode) {
        this.account = account;
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS && account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
