/*
 * Keeps request header names and values in insertion order for copying onto a request.
 */
package com.belnenix.lib.network;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request headers of a kit request, kept in the order they were added.
 */
public final class Headers {

    private final Map<String, String> values = new LinkedHashMap<>();

    public Headers add(String name, String value) {
        // Adding a name again replaces its value but keeps its first position, as LinkedHashMap
        // does on re-insert.
        values.put(name, value);
        return this;
    }

    public Map<String, String> toMap() {
        // A read-only view rather than a copy, so later adds show through it.
        return Collections.unmodifiableMap(values);
    }
}
