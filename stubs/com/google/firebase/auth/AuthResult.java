// Stand-in for Firebase Auth's AuthResult (the result type of a sign-in task; the app reads no member
// of it); not the real library.
package com.google.firebase.auth;

/**
 * Empty here, while the real interface offers getUser and getAdditionalUserInfo.
 */
public interface AuthResult {
}
