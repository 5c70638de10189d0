// Stand-in for Firebase App Indexing's FirebaseUserActions (not served): action logging is not available.
package com.google.firebase.appindexing;

import com.google.android.gms.tasks.Task;

public class FirebaseUserActions {
    private static FirebaseUserActions instance;

    public static synchronized FirebaseUserActions getInstance() {
        if (instance == null) {
            instance = new FirebaseUserActions();
        }
        return instance;
    }

    public Task<Void> start(Action action) {
        // Always a failed task, where the library records the action.
        return FirebaseAppIndex.unavailable();
    }

    public Task<Void> end(Action action) {
        return FirebaseAppIndex.unavailable();
    }
}
