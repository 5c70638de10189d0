/*
 * Extends RectF with a text form, a JSON array form and a few geometry helpers used by the ink
 * model. The text form written by toString and read by fromString stores origin and size, and the
 * BPList and key-based JSON encoders reuse it. The streaming JSON methods store the four edges
 * directly, so the two formats are not interchangeable. union treats an all-zero rect as empty, so
 * a rect can be grown from nothing one point at a time. Both mapRect variants transform only the
 * two stored corners, in place.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.evernote.eninkcontrol.bplist.BPListDictObject;

import java.io.IOException;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class PURectF extends RectF {

    /**
     * A null string yields a zero rect rather than null, because fromString returns false before
     * touching any field.
     */
    public static PURectF createFromString(String string) {
        PURectF retVal = new PURectF();
        retVal.fromString(string);

        return retVal;
    }

    // Constructors

    public PURectF() {
        super(0.0f, 0.0f, 0.0f, 0.0f);
    }

    public PURectF(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }

    public PURectF(RectF rectF) {
        super(rectF);
    }

    public PURectF(Rect rect) {
        super(rect.left, rect.top, rect.right, rect.bottom);
    }

    public PURectF(BPListDictObject bpListDict, String key) {
        super();
        decodeFromBPList(bpListDict, key);
    }

    public PURectF(JSONObject jsonObject, String key) throws JSONException {
        super();
        decodeFromJSON(jsonObject, key);
    }

    public boolean decodeFromBPList(BPListDictObject bpListDict, String key) {
        return this.fromString(bpListDict.getString(key));
    }

    /**
     * getString throws JSONException when the key is missing, and that exception is rethrown
     * unchanged. A value that is not four numbers fails inside fromString instead.
     */
    public void decodeFromJSON(JSONObject jsonAttributes, String key) throws JSONException {
        try {
            this.fromString(jsonAttributes.getString(key));
        } catch (JSONException e) {
            throw e;
        }
    }

    // Public instance methods

    public void encodeToBPList(BPListDictObject bpListDict, String key) {
        String point = toString();
        bpListDict.putString(key, point);
    }

    public void encodeToJSON(JSONObject jsonAttributes, String key) throws JSONException {
        try {
            jsonAttributes.put(key, toString());
        } catch (JSONException e) {
            throw e;
        }
    }

    public void union(PUPointF pt) {
        union(pt.x, pt.y);
    }

    /**
     * An all-zero rect counts as empty, so the first point becomes a degenerate rect at that
     * point. For example, union(3,4) gives left 3, top 4, right 3, bottom 4, and a later
     * union(5,-2) widens it to left 3, top -2, right 5, bottom 4.
     */
    @Override
    public void union(float x, float y) {
        if (this.top == 0 && this.left == 0 && this.right == 0 && this.bottom == 0) {
            // A first point at the origin would leave the rect all zero and still empty, so right
            // and bottom are nudged to 0.00001 to mark it as started.
            if (x == 0 && y == 0) {
                this.right = 0.00001f;
                this.bottom = 0.00001f;
            } else {
                this.set(x, y, x, y);
            }
        } else {
            if (this.left > x) {
                this.left = x;
            }
            if (this.right < x) {
                this.right = x;
            }
            if (this.top > y) {
                this.top = y;
            }
            if (this.bottom < y) {
                this.bottom = y;
            }
        }
    }

    /**
     * Reads the array as rows of four and applies only its 2D affine part: indices 0, 1 and 3 for
     * x, and 4, 5 and 7 for y. With a scale of 2 in [0] and [5] and a shift of 10 in [3], the rect
     * (1,1,3,3) becomes (12,2,16,6).
     */
    public boolean mapRect(float[] transform) {
        if (transform == null || transform.length < 16)
            return false;

        float x1 = transform[0] * left + transform[1] * top + transform[3];
        float y1 = transform[4] * left + transform[5] * top + transform[7];

        left = x1;
        top = y1;

        // right and bottom were not touched by the lines above, so overwriting left and top first
        // does not disturb this corner. Only the two corners are mapped, so a rotation or mirror
        // can leave left above right; normalize puts them back in order.
        float x2 = transform[0] * right + transform[1] * bottom + transform[3];
        float y2 = transform[4] * right + transform[5] * bottom + transform[7];

        this.right = x2;
        this.bottom = y2;

        return true;
    }

    /**
     * The scratch array must hold exactly four floats, the two corners as x,y pairs, which lets
     * callers reuse one buffer across calls.
     */
    public boolean mapRect(Matrix matrix, float[] tempMatrix) {
        if (matrix == null || tempMatrix == null || tempMatrix.length != 4)
            return false;

        tempMatrix[0] = left;
        tempMatrix[1] = top;

        tempMatrix[2] = right;
        tempMatrix[3] = bottom;

        matrix.mapPoints(tempMatrix);

        left = tempMatrix[0];
        top = tempMatrix[1];

        right = tempMatrix[2];
        bottom = tempMatrix[3];

        return true;
    }

    /**
     * Uses the same emptiness test that union applies.
     */
    public boolean isZero() {
        return top == 0 && left == 0 && right == 0 && bottom == 0;
    }

    /**
     * For example, an array of length 6 with index 3 leaves three slots, so it returns false
     * without reading; index 2 reads elements 2 to 5.
     */
    public boolean fromFloats(float[] array, int index) {
        // Lets do the following clamping before asking for an ArrayIndexOutOfBoundsException
        if (array.length - index < 4) {
            return false;
        }

        this.left = array[index + 0];
        this.top = array[index + 1];
        this.right = array[index + 2];
        this.bottom = array[index + 3];

        return true;
    }

    /**
     * Expects origin then size, as toString writes them: "{1,2,3,4}" gives left 1, top 2, right 4,
     * bottom 6. Braces, commas and spaces all separate tokens, and fewer than four numbers throws
     * NoSuchElementException from the tokenizer.
     */
    public boolean fromString(String string) {
        if (string == null)
            return false;

        StringTokenizer st = new StringTokenizer(string, ",{} ");

        left = Float.parseFloat(st.nextToken());
        top = Float.parseFloat(st.nextToken());

        right = left + Float.parseFloat(st.nextToken());
        bottom = top + Float.parseFloat(st.nextToken());

        return true;
    }

    @Override
    public String toString() {
        // Writes origin then size, left, top, width and height, with six decimals in Locale.US.
        return String.format(Locale.US, "{%f,%f,%f,%f}", left, top, right - left, bottom - top);
    }

    /**
     * Writes edges rather than origin and size, in the order fromFloats reads them, so the two
     * round-trip.
     */
    public boolean toFloats(float[] array, int index) {
        // Lets do the following clamping before asking for an ArrayIndexOutOfBoundsException
        if (array.length - index < 4) {
            return false;
        }

        array[index + 0] = this.left;
        array[index + 1] = this.top;
        array[index + 2] = this.right;
        array[index + 3] = this.bottom;

        return true;
    }

    /**
     * Swaps edges so that left <= right and top <= bottom; for example, (5,1,2,4) becomes
     * (2,1,5,4).
     */
    public void normalize() {
        float temp;

        if (this.left > this.right) {
            temp = this.left;
            this.left = this.right;
            this.right = temp;
        }

        if (this.top > this.bottom) {
            temp = this.top;
            this.top = this.bottom;
            this.bottom = temp;
        }
    }

    /**
     * Expects a four-number array of edges in the order writeToJSONStream produces, which differs
     * from the origin-and-size string form.
     */
    public void readFromJSONStream(JsonReader jsonReader) throws IOException {
        jsonReader.beginArray();
        this.left = (float) jsonReader.nextDouble();
        this.top = (float) jsonReader.nextDouble();
        this.right = (float) jsonReader.nextDouble();
        this.bottom = (float) jsonReader.nextDouble();
        jsonReader.endArray();
    }

    public void writeToJSONStream(JsonWriter jsonWriter) throws IOException {
        jsonWriter.beginArray();
        jsonWriter.value(this.left);
        jsonWriter.value(this.top);
        jsonWriter.value(this.right);
        jsonWriter.value(this.bottom);
        jsonWriter.endArray();
    }

    // Object overrides

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Because the classes must match exactly, a plain RectF with the same edges is never equal
        // to a PURectF.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        RectF rect = (RectF) obj;
        return this.left == rect.left && this.top == rect.top && this.right == rect.right && this.bottom == rect.bottom;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Both +0.0f and -0.0f compare equal to +0.0f, so both hash to 0, matching equals, which
        // also treats them as equal.
        hash = hash * 31 + (left != +0.0f ? Float.floatToIntBits(left) : 0);
        hash = hash * 31 + (top != +0.0f ? Float.floatToIntBits(top) : 0);
        hash = hash * 31 + (right != +0.0f ? Float.floatToIntBits(right) : 0);
        hash = hash * 31 + (bottom != +0.0f ? Float.floatToIntBits(bottom) : 0);
        return hash;
    }

}
