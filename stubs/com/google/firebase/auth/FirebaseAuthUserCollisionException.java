// Stand-in for Firebase Authentication's error when the email already has an account (see FirebaseAuth in this folder).
package com.google.firebase.auth;

/**
 * Extends Exception, not FirebaseAuthException as in Firebase.
 */
public class FirebaseAuthUserCollisionException extends Exception {
    public FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
