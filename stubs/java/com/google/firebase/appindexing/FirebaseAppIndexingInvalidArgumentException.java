// Stand-in for Firebase App Indexing's FirebaseAppIndexingInvalidArgumentException (not served).
package com.google.firebase.appindexing;

public class FirebaseAppIndexingInvalidArgumentException extends FirebaseAppIndexingException {
    public FirebaseAppIndexingInvalidArgumentException(String message) {
        super(message);
    }
}
