// Stand-in for Firebase Remote Config (old API, not served): the config service is not available.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Set;

/** The config service is not reachable here: every fetch fails, so no value is ever fetched or active. */
public class FirebaseRemoteConfig {
    public static final String DEFAULT_VALUE_FOR_STRING = "";
    public static final int LAST_FETCH_STATUS_SUCCESS = -1;
    public static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;
    public static final int LAST_FETCH_STATUS_FAILURE = 1;

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
    private volatile int lastFetchStatus = LAST_FETCH_STATUS_NO_FETCH_YET;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * The argument is ignored and every call fails at once, recording LAST_FETCH_STATUS_FAILURE,
     * while the real client fetches unless its cached config is still fresh.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        lastFetchStatus = LAST_FETCH_STATUS_FAILURE;
        return Tasks.forException(new FirebaseRemoteConfigFetchException("Remote Config is not available"));
    }

    /** Nothing was fetched, so nothing is activated. */
    public boolean activateFetched() {
        return false;
    }

    /** No value is active, so every key has the default. */
    public String getString(String key) {
        return DEFAULT_VALUE_FOR_STRING;
    }

    /**
     * Empty for every prefix, while the real client returns matching keys.
     */
    public Set<String> getKeysByPrefix(String prefix) {
        return Collections.emptySet();
    }

    public FirebaseRemoteConfigInfo getInfo() {
        final FirebaseRemoteConfigSettings settings = configSettings;
        final int status = lastFetchStatus;
        return new FirebaseRemoteConfigInfo() {
            @Override
            public FirebaseRemoteConfigSettings getConfigSettings() {
                return settings;
            }

            @Override
            public int getLastFetchStatus() {
                return status;
            }
        };
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        configSettings = settings;
    }
}
