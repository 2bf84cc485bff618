// Stand-in for Firebase Authentication's error when the email or password is not known (see FirebaseAuth in this folder).
package com.google.firebase.auth;

/**
 * Extends Exception, not FirebaseAuthException as in Firebase.
 */
public class FirebaseAuthInvalidCredentialsException extends Exception {
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
