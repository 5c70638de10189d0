package com.evernote.client.tracker;

import androidx.annotation.NonNull;

import com.evernote.client.AppAccount;

import io.reactivex.Single;

/**
 * The flag query returns a Single so work can run off the caller's thread. The track methods
 * return nothing and report no failure. All string arguments are non-null.
 */
public interface EventTracker {

    /**
     * Tells whether events should be written to Google Analytics.
     * @return True if users events should be tracked. False otherwise.
     */
    Single<Boolean> isWriteEventsToGoogleAnalyticsEnabled(@NonNull AppAccount account);

    /**
     * Track an event.
     */
    void track(@NonNull String category, @NonNull String action, @NonNull String label);

    /**
     * Track an event with a value.
     */
    void track(@NonNull String category, @NonNull String action, @NonNull String label, long value);

    /**
     * Track a data warehouse event.
     */
    void trackDataWarehouseEvent(@NonNull String category, @NonNull String action, @NonNull String label);

    /**
     * Track a data warehouse event with a value.
     */
    void trackDataWarehouseEvent(@NonNull String category, @NonNull String action, @NonNull String label, long value);

    /**
     * Track a page view.
     */
    void trackPageView(@NonNull String screenName);
}
