/*
 * Contract for objects that serialize two ways: by streaming through JsonWriter/JsonReader with a
 * caller-chosen bWithHeader flag, and as whole JSONObject trees. Every method may throw
 * JSONException.
 */
package com.evernote.eninkcontrol.util;

import android.util.JsonReader;
import android.util.JsonWriter;

import org.json.JSONException;
import org.json.JSONObject;

public interface IJSONEncoded {
    boolean writeJSON(JsonWriter out, boolean bWithHeader) throws JSONException;
    void readJSON(JsonReader in, boolean bWithHeader) throws JSONException;

    JSONObject encodeToJSON() throws JSONException;
    void decodeFromJSON(JSONObject pJO) throws JSONException;
}
