// Stand-in for Firebase Remote Config's FirebaseRemoteConfigInfo (old API, not served).
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {
    FirebaseRemoteConfigSettings getConfigSettings();

    /** One of FirebaseRemoteConfig's LAST_FETCH_STATUS_ values. */
    int getLastFetchStatus();
}
