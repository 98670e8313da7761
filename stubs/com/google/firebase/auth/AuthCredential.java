// Stand-in for Firebase Auth's AuthCredential (what FirebaseAuth.signInWithCredential takes); not the
// real library.
package com.google.firebase.auth;

public abstract class AuthCredential {

    /**
     * There is no getSignInMethod, unlike the real class.
     */
    AuthCredential() {
    }

    /** The provider id, e.g. "phone" or "google.com". */
    public abstract String getProvider();
}
