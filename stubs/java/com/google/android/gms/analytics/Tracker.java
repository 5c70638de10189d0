// Stand-in for Google Analytics' Tracker (GMS, not served).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Keeps the fields set on it; sent hits are dropped, since the analytics service is not available. */
public class Tracker {
    private final Map<String, String> fields = new HashMap<>();
    private final String trackingId;
    private boolean advertisingIdCollection;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void set(String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    public String get(String key) {
        return fields.get(key);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    /** The analytics service is not installed, so the hit goes nowhere. */
    public void send(Map<String, String> params) {
    }
}
