// Stand-in for Play services' GoogleSignInApi (Auth.GoogleSignInApi): the sign-in intent and the
// result it answers with. Not the real library.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The real API also has silentSignIn, signOut and revokeAccess.
 */
public interface GoogleSignInApi {
    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
