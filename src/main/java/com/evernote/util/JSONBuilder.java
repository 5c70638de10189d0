/*
 * Fluent wrapper around org.json's JSONObject. Nested builders passed as values are turned into
 * their JSONObject, and JSONException is rethrown as an unchecked RuntimeException. build returns
 * the same live object, so later puts still change it.
 */
package com.evernote.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONBuilder {
    public final JSONObject jsonObject = new JSONObject();

    public static JSONObject build(String key, Object value) {
        return start().put(key, value).build();
    }

    public static JSONBuilder start() {
        return new JSONBuilder();
    }

    /**
     * Lets callers nest JSONBuilder instances without calling build on them first.
     */
    public final Object actualValue(Object value) {
        return value instanceof JSONBuilder ? ((JSONBuilder) value).build() : value;
    }

    public final void handleException(JSONException e) {
        // At this moment, we are just throwing exception immediately.
        throw new RuntimeException(e);
    }

    public JSONBuilder put(String name, Object value) {
        try {
            jsonObject.put(name, actualValue(value));
        } catch (JSONException e) {
            handleException(e);
        }
        return this;
    }

    /**
     * Per org.json, putOpt does nothing when the name or value is null, so optional fields can be
     * passed without checks.
     */
    public JSONBuilder putOpt(String name, Object value) {
        try {
            jsonObject.putOpt(name, actualValue(value));
        } catch (JSONException e) {
            handleException(e);
        }
        return this;
    }

    public JSONObject build() {
        return jsonObject;
    }

}
