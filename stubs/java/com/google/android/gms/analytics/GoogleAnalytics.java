// Stand-in for Google Analytics for Android (GMS, not served): the analytics service is not available.
package com.google.android.gms.analytics;

import android.content.Context;

/** Google Play services are not installed here: trackers are made, but no hit leaves the device. */
public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context);
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public Tracker newTracker(int configResId) {
        // Takes the resource's entry name as the tracking id, where GMS reads tracker settings
        // from that XML resource.
        return new Tracker(context.getResources().getResourceEntryName(configResId));
    }

    /** No hit is ever stored for dispatch, so there is nothing to send. */
    public void dispatchLocalHits() {
    }
}
