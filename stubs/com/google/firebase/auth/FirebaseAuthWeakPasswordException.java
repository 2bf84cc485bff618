// Stand-in for Firebase Authentication's error when a new account's password is too short (see FirebaseAuth in this folder).
package com.google.firebase.auth;

/**
 * Extends Exception, not FirebaseAuthException as in Firebase.
 */
public class FirebaseAuthWeakPasswordException extends Exception {
    public FirebaseAuthWeakPasswordException(String message) {
        super(message);
    }
}
