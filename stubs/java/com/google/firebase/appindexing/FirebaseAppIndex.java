// Stand-in for Firebase App Indexing's FirebaseAppIndex (not served): the on-device index is not available.
package com.google.firebase.appindexing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Google Play services are not installed here, so every index change fails. */
public class FirebaseAppIndex {
    private static FirebaseAppIndex instance;

    public static synchronized FirebaseAppIndex getInstance() {
        if (instance == null) {
            instance = new FirebaseAppIndex();
        }
        return instance;
    }

    /**
     * Fails even for empty or malformed input with the base exception, where the library reports
     * bad indexables as FirebaseAppIndexingInvalidArgumentException.
     */
    public Task<Void> update(Indexable... indexables) {
        return unavailable();
    }

    public Task<Void> remove(String... urls) {
        return unavailable();
    }

    public Task<Void> removeAll() {
        return unavailable();
    }

    static Task<Void> unavailable() {
        return Tasks.forException(new FirebaseAppIndexingException("App Indexing is not available"));
    }
}
