// Stand-in for Google Tag Manager's DataLayer (GMS, not served).
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

/** Holds the pushed values; with no Tag Manager service no tag reads them. */
public class DataLayer {
    private final Map<String, Object> model = new HashMap<>();

    public synchronized void push(String key, Object value) {
        // Keys are stored flat, where the library treats dotted keys as nested maps.
        model.put(key, value);
    }

    public synchronized Object get(String key) {
        return model.get(key);
    }
}
