// Stand-in for Firebase Auth's GoogleAuthCredential (made by GoogleAuthProvider.getCredential); not
// the real library.
package com.google.firebase.auth;

public class GoogleAuthCredential extends AuthCredential {

    private final String idToken;

    GoogleAuthCredential(String idToken) {
        this.idToken = idToken;
    }

    @Override
    public String getProvider() {
        return GoogleAuthProvider.PROVIDER_ID;
    }

    String getIdToken() {
        return idToken;
    }
}
