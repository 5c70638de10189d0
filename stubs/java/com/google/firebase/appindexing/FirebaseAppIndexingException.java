// Stand-in for Firebase App Indexing's FirebaseAppIndexingException (not served).
package com.google.firebase.appindexing;

import com.google.firebase.FirebaseException;

public class FirebaseAppIndexingException extends FirebaseException {
    public FirebaseAppIndexingException(String message) {
        super(message);
    }
}
