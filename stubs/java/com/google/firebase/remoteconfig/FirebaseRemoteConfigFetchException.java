// Stand-in for Firebase Remote Config's FirebaseRemoteConfigFetchException (old API, not served).
package com.google.firebase.remoteconfig;

import com.google.firebase.FirebaseException;

public class FirebaseRemoteConfigFetchException extends FirebaseException {
    public FirebaseRemoteConfigFetchException(String message) {
        super(message);
    }
}
