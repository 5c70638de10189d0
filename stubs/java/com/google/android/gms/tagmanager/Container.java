// Stand-in for Google Tag Manager's Container (GMS, not served).
package com.google.android.gms.tagmanager;

import java.util.Map;

/** A container's values by key; with no Tag Manager service none is ever loaded. */
public class Container {
    private final String containerId;
    private final Map<String, Object> values;
    private final boolean isDefault;
    private long lastRefreshTime;

    Container(String containerId, Map<String, Object> values, boolean isDefault) {
        this.containerId = containerId;
        this.values = values;
        this.isDefault = isDefault;
    }

    public String getContainerId() {
        return containerId;
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? "" : value.toString();
    }

    public long getLong(String key) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /** The obfuscated accessor the app calls: the time of the last refresh, in ms. */
    public long zzmn() {
        // lastRefreshTime is never assigned, so this always returns 0 rather than a refresh time.
        return lastRefreshTime;
    }
}
