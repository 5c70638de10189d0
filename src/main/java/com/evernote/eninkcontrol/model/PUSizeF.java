package com.evernote.eninkcontrol.model;

import android.util.JsonReader;
import android.util.JsonWriter;

import com.evernote.eninkcontrol.bplist.BPListDictObject;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Width is stored in x and height in y. The string form "{w,h}" and the exact-class equality come
 * from PUPointF.
 */
public class PUSizeF extends PUPointF {

    public PUSizeF() {
        super();
    }

    public PUSizeF(float width, float height) {
        super(width, height);
    }

    public PUSizeF(PUSizeF size) {
        // A null size copies as 0 x 0.
        super(size == null ? 0.0f : size.x, size == null ? 0.0f : size.y);
    }

    public PUSizeF(BPListDictObject bpListDict, String key) {
        super(bpListDict, key);
    }

    public PUSizeF(JSONObject jsonObject, String key) throws JSONException {
        super(jsonObject, key);
    }

    /**
     * Returns the width of this size.
     *
     * @return The width of the size.
     */
    public float width() {
        return this.x;
    }

    /**
     * Returns the height of this size.
     *
     * @return The height of the size.
     */
    public float height() {
        return this.y;
    }

    /**
     * Returns the bounds for this size based on our width and height.
     *
     * @return A newly created PURectF, where the origin is 0,0
     */
    public PURectF boundsFromSize() {
        // The result is a new object, so changing it does not change this size.
        return new PURectF(0, 0, this.x, this.y);
    }

    /**
     * Written as a two-element array, [width, height], which readFromJSONStream reads back in the
     * same order.
     */
    public void writeToJSONStream(JsonWriter jsonWriter) throws IOException {
        jsonWriter.beginArray();
        jsonWriter.value(this.x);
        jsonWriter.value(this.y);
        jsonWriter.endArray();
    }

    public void readFromJSONStream(JsonReader jsonReader) throws IOException {
        jsonReader.beginArray();
        this.x = (float) jsonReader.nextDouble();
        this.y = (float) jsonReader.nextDouble();
        jsonReader.endArray();
    }
}
