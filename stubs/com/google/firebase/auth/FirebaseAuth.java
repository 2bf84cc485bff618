// Stand-in for Firebase Authentication (a sign-in service that can't run here): accounts are kept
// in memory for the life of the process. Only the members this app calls.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    /**
     * Lost when the process ends, while Firebase keeps the signed-in user across restarts.
     */
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Creates the account and signs it in. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // There is no email format check here, while Firebase rejects a malformed email with
        // FirebaseAuthInvalidCredentialsException.
        if (password.length() < 6) {
            return fail(new FirebaseAuthWeakPasswordException("The password must be 6 characters long or more."));
        }
        if (users.containsKey(email)) {
            return fail(new FirebaseAuthUserCollisionException("The email address is already in use by another account."));
        }
        passwords.put(email, password);
        users.put(email, new FirebaseUser(UUID.randomUUID().toString()));
        return signInWithEmailAndPassword(email, password);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!password.equals(passwords.get(email))) {
            return fail(new FirebaseAuthInvalidCredentialsException("The email address or the password is wrong."));
        }
        currentUser = users.get(email);
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        // The result carries no user, while Firebase's AuthResult gives getUser().
        source.setResult(new AuthResult() { });
        return source.getTask();
    }

    /** No mail leaves this stand-in; it only tells a known email from an unknown one. */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!users.containsKey(email)) {
            return fail(new FirebaseAuthInvalidCredentialsException("There is no user with this email address."));
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    private static <T> Task<T> fail(Exception e) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setException(e);
        return source.getTask();
    }
}
