// Stand-in for Play services' SignInHubActivity, the screen that Auth.GoogleSignInApi's sign-in intent
// opens: it signs in with the first Google ("com.google") account that the device's AccountManager
// holds and finishes at once with RESULT_OK and the account, or, when the device holds none, with
// RESULT_CANCELED and the status SIGN_IN_FAILED. The id token it makes is not signed by Google: it is
// the JSON {"aud", "sub", "email"} in URL-safe Base64 after "stand-in.". Not the real library.
package com.google.android.gms.auth.api.signin.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SignInHubActivity extends Activity {

    public static final String ACCOUNT_TYPE = "com.google";
    /** Extras of the sign-in intent (what the options ask for). */
    static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    static final String EXTRA_REQUEST_EMAIL = "requestEmail";
    /** Extras of the result. */
    static final String EXTRA_ACCOUNT = "googleSignInAccount";
    static final String EXTRA_STATUS = "googleSignInStatus";

    /** The intent that opens this screen for the options. */
    public static Intent signInIntent(Context context, GoogleSignInOptions options) {
        if (options == null) options = GoogleSignInOptions.DEFAULT_SIGN_IN;
        return new Intent(context, SignInHubActivity.class)
                .putExtra(EXTRA_SERVER_CLIENT_ID, options.getServerClientId())
                .putExtra(EXTRA_REQUEST_EMAIL, options.isEmailRequested());
    }

    /** The result that this screen answered with; a failure when the data holds none. */
    public static GoogleSignInResult resultFrom(Intent data) {
        if (data == null) return new GoogleSignInResult(null, GoogleSignInResult.SIGN_IN_FAILED);
        GoogleSignInAccount account = data.getParcelableExtra(EXTRA_ACCOUNT);
        int status = data.getIntExtra(EXTRA_STATUS, GoogleSignInResult.SIGN_IN_FAILED);
        return new GoogleSignInResult(account, status);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_STATUS, GoogleSignInResult.SIGN_IN_FAILED));
        } else {
            Intent request = getIntent();
            String email = accounts[0].name;
            // The id is worked out from the e-mail address, so the same device account always gets
            // the same id; the real id comes from Google's servers, not from the address.
            String id = String.valueOf(UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8))
                    .getMostSignificantBits() & Long.MAX_VALUE);
            String clientId = request.getStringExtra(EXTRA_SERVER_CLIENT_ID);
            GoogleSignInAccount account = new GoogleSignInAccount(id,
                    request.getBooleanExtra(EXTRA_REQUEST_EMAIL, false) ? email : null,
                    clientId == null ? null : idToken(clientId, id, email));
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT, account)
                    .putExtra(EXTRA_STATUS, GoogleSignInResult.SUCCESS));
        }
        finish();
    }

    private static String idToken(String clientId, String id, String email) {
        try {
            JSONObject claims = new JSONObject().put("aud", clientId).put("sub", id).put("email", email);
            return "stand-in." + Base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
