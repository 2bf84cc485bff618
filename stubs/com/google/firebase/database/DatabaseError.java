// Part of the in-memory Realtime Database replacement (see FirebaseDatabase in this folder); the
// tree in memory never refuses a read, so nothing raises it here.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public Exception toException() {
        return new Exception(message);
    }
}
