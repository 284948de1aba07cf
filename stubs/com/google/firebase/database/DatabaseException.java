// Stand-in for Firebase Realtime Database (not the real library): a database failure as an exception.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }
}
