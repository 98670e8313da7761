// Stand-in for Firebase Auth's PhoneAuthProvider (old callback API): verifyPhoneNumber asks the stub
// server (phone-auth/send) to text a code to the phone; the code is then read where the phone reads
// it (the server's SMS inbox) and typed in. Nothing retrieves it automatically, so the auto-retrieval
// timeout always fires. Callbacks run on the main looper, and not once the activity is destroyed.
// Not the real library.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    public static final String PROVIDER_ID = "phone";

    private static PhoneAuthProvider instance;

    private PhoneAuthProvider() {
    }

    public static synchronized PhoneAuthProvider getInstance() {
        if (instance == null) instance = new PhoneAuthProvider();
        return instance;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    public void verifyPhoneNumber(final String phoneNumber, final long timeout, final TimeUnit unit,
                                  final Activity activity, final OnVerificationStateChangedCallbacks callbacks) {
        final Handler main = new Handler(Looper.getMainLooper());
        AuthServer.EXECUTOR.execute(() -> {
            FirebaseException failure;
            try {
                JSONObject body = new JSONObject();
                body.put("phone", phoneNumber);
                AuthServer.Reply reply = AuthServer.post("phone-auth/send", body);
                final String verificationId = reply.body.optString("verificationId");
                if (reply.status == 200 && !verificationId.isEmpty()) {
                    main.post(() -> {
                        // Only destruction is checked, so a stopped activity still gets callbacks,
                        // while the real activity-scoped callbacks are detached when it stops.
                        if (!activity.isDestroyed()) callbacks.onCodeSent(verificationId, new ForceResendingToken());
                    });
                    main.postDelayed(() -> {
                        if (!activity.isDestroyed()) callbacks.onCodeAutoRetrievalTimeOut(verificationId);
                    }, unit.toMillis(timeout));
                    return;
                }
                String error = reply.body.optString("error", "HTTP " + reply.status);
                failure = reply.status == 429
                        ? new FirebaseTooManyRequestsException(error)
                        : new FirebaseException(error);
            } catch (IOException | JSONException e) {
                // Network trouble arrives as a plain FirebaseException, while the real provider
                // reports FirebaseNetworkException.
                failure = new FirebaseException("A network error has occurred: " + e.getMessage());
            }
            final FirebaseException exception = failure;
            main.post(() -> {
                if (!activity.isDestroyed()) callbacks.onVerificationFailed(exception);
            });
        });
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }
}
