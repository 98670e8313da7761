// Stand-in for Firebase Auth's FirebaseAuth: signInWithCredential checks a phone credential (the
// verification id and the typed code) at the stub server's phone-auth/verify, and accepts a Google
// credential that carries an id token. Not the real library.
package com.google.firebase.auth;

import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        // Needs no FirebaseApp here, while the real getInstance throws when the default app is not
        // initialized.
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public Task<AuthResult> signInWithCredential(final AuthCredential credential) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        final AuthResult result = new AuthResult() {
        };
        if (credential instanceof PhoneAuthCredential) {
            final PhoneAuthCredential phone = (PhoneAuthCredential) credential;
            AuthServer.EXECUTOR.execute(() -> {
                try {
                    JSONObject body = new JSONObject();
                    body.put("verificationId", phone.getVerificationId());
                    body.put("code", phone.getSmsCode());
                    AuthServer.Reply reply = AuthServer.post("phone-auth/verify", body);
                    if (reply.status == 200 && reply.body.optBoolean("ok")) {
                        // No signed-in user is kept after success, while the real call makes the
                        // user current.
                        source.setResult(result);
                    } else {
                        // A plain FirebaseException here, while the real class reports a wrong
                        // code as FirebaseAuthInvalidCredentialsException.
                        source.setException(new FirebaseException("The sms verification code is invalid."));
                    }
                } catch (IOException | JSONException e) {
                    source.setException(new FirebaseException("A network error has occurred: " + e.getMessage()));
                }
            });
        } else if (credential instanceof GoogleAuthCredential) {
            final boolean valid = !TextUtils.isEmpty(((GoogleAuthCredential) credential).getIdToken());
            AuthServer.EXECUTOR.execute(() -> {
                if (valid) source.setResult(result);
                else source.setException(new FirebaseException("The Google id token is missing."));
            });
        } else {
            source.setException(new FirebaseException("Unsupported credential"));
        }
        return source.getTask();
    }
}
