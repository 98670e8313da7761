// Stand-in for Firebase's FirebaseException; not the real library.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        // Has no check here, while the real constructor rejects an empty message.
        super(message);
    }
}
