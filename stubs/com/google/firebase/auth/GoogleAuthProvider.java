// Stand-in for Firebase Auth's GoogleAuthProvider: wraps a Google id token as a credential; not the
// real library.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        // The access token is ignored, unlike in the real provider.
        return new GoogleAuthCredential(idToken);
    }
}
