/*
 * Wraps a millisecond timestamp, as returned by Date.getTime, where 0 means unset. encodeToJSON
 * omits the key for an unset date, and decodeFromJSON's optLong gives 0 for a missing key, so an
 * unset date round-trips through a JSONObject as an absent key. The stream methods read and write
 * the raw number, including 0.
 */
package com.evernote.eninkcontrol.model;

import android.util.JsonReader;
import android.util.JsonWriter;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class PUDate {
    public long _date;

    public PUDate() {
        _date = 0;
    }

    public PUDate(long date) {
        _date = date;
    }

    public PUDate(JSONObject json, String key) throws JSONException {
        decodeFromJSON(json, key);
    }

    public PUDate(JsonReader reader) throws JSONException {
        readFromJSONStream(reader);
    }


    public void decodeFromJSON(JSONObject json, String key) throws JSONException {
        // org.json optLong also yields 0 when the value can't be read as a number, so such a date
        // reads as unset.
        _date = json.optLong(key);
    }

    public void encodeToJSON(JSONObject json, String key) throws JSONException {
        if (_date != 0) {
            json.put(key, _date);
        }
    }

    public boolean isSet() {
        return _date != 0;
    }

    public void readFromJSONStream(JsonReader reader) throws JSONException {
        try {
            _date = reader.nextLong();
        } catch (IOException e) {
            throw new JSONException("PUDate:readFromJSONStream: IOException");
        }
    }

    public void set(final PUDate otherDate) {
        // Copies only the number, so the two dates stay independent afterwards.
        this._date = otherDate._date;
    }

    public void setCurrentDate() {
        Date date = new Date();
        _date = date.getTime();
    }

    public void writeToJSONStream(JsonWriter writer) throws JSONException {
        try {
            writer.value(_date);
        } catch (IOException e) {
            throw new JSONException("PUDate:writeToJSONStream: IOException");
        }
    }

}
