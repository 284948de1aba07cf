// Stand-in for Firebase Realtime Database (not the real library): why a read was cancelled. The
// in-memory database never cancels a read, so nothing creates one; it exists for
// ValueEventListener.onCancelled.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
