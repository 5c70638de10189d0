/*
 * Holds a block of ink samples as flat (x, y, pressure) triples in a FloatArray, tagged with a
 * page-unit rect and a dirty flag. Every method that removes samples walks the triples backwards
 * in steps of 3, so removeValuesAtIndex never shifts a triple not yet visited, and sets _dirty;
 * clearDirty resets it. Selection by path, rect or circle first narrows the mask rects to those
 * touching the search area with buildMaskListForRect, and points inside any remaining mask are
 * left alone. Extracted or copied points are placed in a new LayerRect that shares this one's
 * _rect object. Values and rect are serialized through plist, JSONObject and streaming JSON.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.RectF;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.evernote.eninkcontrol.bplist.BPListDictObject;
import com.evernote.eninkcontrol.bplist.BPListObject;
import com.evernote.eninkcontrol.bplist.IBPlistEncoded;
import com.evernote.eninkcontrol.util.FloatArray;
import com.evernote.eninkcontrol.util.GraphicsHelper;
import com.evernote.eninkcontrol.util.IJSONEncoded;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LayerRect  implements IJSONEncoded, IBPlistEncoded {
    /**
     * Null after decodeFromJSON or readJSON when the rect key is absent; the JSON encoders then
     * omit it.
     */
    public PURectF _rect;
    @SuppressWarnings("CanBeFinal")
    public FloatArray _values;
    /**
     * New instances start false and copies don't carry it over; only clearDirty resets it.
     */
    public boolean _dirty;

    public static final String META_ATTR_RECT = "rect";
    public static final String META_ATTR_VALUES16 = "values16";
    public static final String META_ATTR_VALUES = "values";

    /**
     * Stores the given rect object itself, not a copy.
     */
    public LayerRect(PURectF rect) {
        _values = new FloatArray(100, 50);
        _rect = rect;
    }

    public LayerRect(LayerRect other, boolean bCloneValues) {
        // The rect is copied; how the values are duplicated is left to FloatArray's handling of
        // bCloneValues.
        _rect = new PURectF(other._rect);
        _values = new FloatArray(other._values, bCloneValues);
    }

    public LayerRect(JSONObject dict) throws JSONException {
        // The array must exist before decoding, because decodeFromJSON fills _values in place.
        this._values = new FloatArray(100, 50);
        decodeFromJSON(dict);
    }

    public LayerRect(JsonReader reader, boolean skipBegin) throws JSONException {
        this._values = new FloatArray(100, 50);
        readJSON(reader, skipBegin);
    }

    public LayerRect(BPListObject dict) {
        this._values = new FloatArray(100, 50);
        decodeFromBPList(dict);
    }

    /**
     * Returns true on the first rect containing the point; an empty collection gives false.
     * Callers check for a null list before calling this.
     */
    public static boolean pointInMaskSet(float xf, float yf, Collection<PURectF> maskRects) {
        Iterator<PURectF> rectIter = maskRects.iterator();
        PURectF nextRect;
        boolean bFound = false;
        while (rectIter.hasNext()) {
            nextRect = rectIter.next();
            if (nextRect.contains(xf, yf)) {
                bFound = true;
                break;
            }
        }

        return bFound;
    }

    public void addPoint(float x, float y, float pressure) {
        // Appends one triple to the end, so addition order is kept.
        _values.put(x, y, pressure);
        _dirty = true;
    }

    // Returns copies of the mask rects that intersect the window rect, or null if there are none.
    // An ink point in the window but in none of these rects is a candidate for deleting or copying.
    public Collection<PURectF> buildMaskListForRect(Collection<PURectF> maskList, PURectF windowRectPageSpace) {
        // Null and empty input both give null, as does a list with no overlap, so callers only
        // need to test for null. Results are copies, so changing them leaves maskList untouched.
        if (maskList == null || maskList.size() <= 0) {
            return null;
        }

        ArrayList<PURectF> rlist = new ArrayList<>();

        for (PURectF maskRectPageSpace : maskList) {
            if (RectF.intersects(maskRectPageSpace, windowRectPageSpace)) {
                rlist.add(new PURectF(maskRectPageSpace));
            }
        }

        if (rlist.size() > 0) {
            return rlist;
        }

        return null;
    }

    public void clearDirty() {
        _dirty = false;
    }

    public void contributeToBoundingRect(PURectF bounds) {
        // Returns early when bounds already contains _rect, which assumes every point lies within
        // _rect.
        if (bounds == null || isEmpty()) {
            return;
        }
        if (bounds.contains(_rect)) {
            return;
        }
        int i = 0;
        // A zero bounds is seeded from the first point and the loop starts at the second, so the
        // origin isn't pulled in. With points (5,5) and (8,2), bounds becomes (5,5,5,5), then
        // (5,2,8,5).
        if (bounds.isZero()) {
            bounds.set(_values.get(0), _values.get(1), _values.get(0), _values.get(1));
            i = 3;
        }

        while (i < _values.size()) {
            bounds.union(_values.get(i), _values.get(i + 1));
            i += 3;
        }
    }

    @Override
    public void decodeFromBPList(BPListObject dict) {
        BPListDictObject dictInternal = (BPListDictObject) dict;
        // The triples are nested in their own dictionary under the values key; the cast requires
        // it to be a dictionary.
        BPListDictObject valuesDict = (BPListDictObject) dictInternal.getBPlistObject(META_ATTR_VALUES);
        _values.decodeFromBPList(valuesDict);
        _rect = dictInternal.getPURect(META_ATTR_RECT);
    }

    @Override
    public void decodeFromJSON(JSONObject json) throws JSONException {
        JSONObject dict = json.getJSONObject(META_ATTR_VALUES);
        _values.decodeFromJSON(dict);
        // The rect is optional in JSON, and a missing one becomes null.
        _rect = json.has(META_ATTR_RECT) ? new PURectF(json, META_ATTR_RECT) : null;
    }

    @Override
    public BPListObject encodeToBPList() {
        BPListDictObject dict = new BPListDictObject();
        dict.putBPListObject(META_ATTR_VALUES, _values.encodeToBPList());
        dict.putPURect(META_ATTR_RECT, _rect);

        return dict;
    }

    @Override
    public JSONObject encodeToJSON() throws JSONException {
        JSONObject dict = new JSONObject();
        dict.put(META_ATTR_VALUES, _values.encodeToJSON());
        if (_rect != null) {
            _rect.encodeToJSON(dict, META_ATTR_RECT);
        }
        return dict;
    }

    public long footprint() {
        // Counts floats, not points: three per point.
        return _values.size();
    }

    public float inkDensityNearbyPoint(float x, float y, float radius) {
        // Each point closer than radius adds 1 - distance/radius. A point at the center adds 1,
        // one at half the radius adds 0.5, and one at or beyond the radius adds nothing; a radius
        // of 0 always yields 0.
        float result = 0;
        float distance = 0.0F;
        for (int i = _values.size() - 3; i >= 0; i -= 3) {
            distance = (float) GraphicsHelper.distance(_values.get(i), _values.get(i + 1), x, y);
            if (distance < radius) {
                result += 1.0 - (distance / radius);
            }
        }

        return result;
    }

    public boolean isEmpty() {
        // Any stored float makes the rect non-empty.
        return _values.size() < 1;
    }

    public boolean isEmptyInPath(SegmentedPath segmentedPath, Collection<PURectF> maskRects) {
        // Returns true without scanning when the path's bounds miss _rect. Otherwise it returns
        // false at the first point that is inside the path and not masked.
        PURectF boundingRect = segmentedPath.getBoundingRect();

        // If the intersection of our bounding rectSelectionPath and the boundingrect is empty, then so are we
        if (!RectF.intersects(boundingRect, _rect)) {
            return true;
        }

        Collection<PURectF> rMaskList = buildMaskListForRect(maskRects, boundingRect);
        for (int i = 0; i < _values.size(); i += 3) {
            float x = _values.get(i);
            float y = _values.get(i + 1);

            // If we point intersect this area, then return false.  Notice that we're relying on fact that the
            // mask regions would not forcibly remove points if the point is outside of the bounding rectSelectionPath
            // but could conceivably remove points inside the bounding rectSelectionPath.  So we've got to double check
            // our points.
            if ((rMaskList == null || !pointInMaskSet(x, y, rMaskList)) && (segmentedPath.containsPoint(x, y))) {
                return false;
            }
        }

        return true;
    }

    public LayerRect layerRectByCopyingPointsInPath(SegmentedPath segmentedPath, Collection<PURectF> maskRects) {
        // Scans forward, so the copy keeps the original point order, and this rect is left
        // unchanged.
        Collection<PURectF> rMaskList = buildMaskListForRect(maskRects, segmentedPath.getBoundingRect());

        FloatArray newValues = new FloatArray(_values.size(), 12);

        int i = 0;
        while (i < _values.size()) {
            float x = _values.get(i);
            float y = _values.get(i + 1);

            if ((rMaskList == null || !pointInMaskSet(x, y, rMaskList)) && (segmentedPath.containsPoint(x, y))) {
                newValues.put(x, y, _values.get(i + 2));
            }
            i += 3;
        }

        if (newValues.size() > 0) {
            // The new rect shares this one's _rect object and takes ownership of newValues.
            return new LayerRect(_rect, newValues);
        }

        return null;
    }

    public LayerRect layerRectByExtractingPointsInPath(SegmentedPath segmentedPath, Collection<PURectF> maskRects) {
        // Matching points are removed from this rect and appended in reverse of their original
        // order. Null is returned when nothing matched, though nothing has been removed in that
        // case either.
        Collection<PURectF> rMaskList = buildMaskListForRect(maskRects, segmentedPath.getBoundingRect());
        FloatArray newValues = new FloatArray(_values.size(), 0);

        int i = _values.size() - 3;
        while (i >= 0) {
            float x = _values.get(i);
            float y = _values.get(i + 1);

            if ((rMaskList == null || !pointInMaskSet(x, y, rMaskList)) && segmentedPath.containsPoint(x, y)) {
                newValues.put(x, y, _values.get(i + 2));
                _values.removeValuesAtIndex(i, 3);
                _dirty = true;
            }
            i -= 3;
        }

        if (newValues.size() > 0) {
            return new LayerRect(_rect, newValues);
        }

        return null;
    }

    public LayerRect layerRectByExtractingPointsInRect(PURectF rectWindow, Collection<PURectF> maskRects) {
        // Like path extraction, but the test is containment in rectWindow; both the moved points
        // and their reverse order follow the same rules.
        Collection<PURectF> rMaskList = buildMaskListForRect(maskRects, rectWindow);
        FloatArray newValues = new FloatArray(_values.size(), 0);

        int i = _values.size() - 3;
        while (i >= 0) {
            float x = _values.get(i);
            float y = _values.get(i + 1);

            if (rectWindow.contains(x, y) && (rMaskList == null || !pointInMaskSet(x, y, rMaskList))) {
                newValues.put(x, y, _values.get(i + 2));
                _values.removeValuesAtIndex(i, 3);
                _dirty = true;
            }

            i -= 3;
        }

        if (newValues.size() > 0) {
            return new LayerRect(_rect, newValues);
        }

        return null;
    }

    public PointW pointAtIndex(int i) {
        // i is a point index, not a float index: i = 2 reads floats 6 to 8.
        int idx = i * 3;
        PointW p;

        p = _values.getPointW(idx);

        return p;
    }

    public int pointCount() {
        // Integer division drops any incomplete trailing triple.
        return _values.size() / 3;
    }

    @Override
    public void readJSON(JsonReader reader, boolean skipBegin) throws JSONException {
        // Both fields are reset before reading, so keys missing from the stream leave empty values
        // and a null rect rather than stale data.
        _values.clear();
        _rect = null;
        try
        {
            if (!skipBegin)
            {
                reader.beginObject();
            }

            while (reader.hasNext())
            {
                String name = reader.nextName();
                if (name.equals(META_ATTR_VALUES))
                {
                    _values.readJSON(reader, false);
                }
                else if (name.equals(META_ATTR_RECT))
                {
                    _rect = new PURectF();
                    _rect.readFromJSONStream(reader);
                }
                else
                {
                    reader.skipValue();
                }
            }

            if (!skipBegin)
            {
                reader.endObject();
            }

        } catch (IOException e)
        {
            throw new JSONException("layerRect:readJSON: IOException");
        }
    }

    public void removeAllPoints() {
        // Marks the rect dirty only when there was something to remove.
        if (_values.size() > 0) {
            _values.clear();
            _dirty = true;
        }
    }

    /**
     * Uses a box of side 2·radius first, then a strict squared-distance test that avoids a square
     * root. With center (0,0) and radius 10, point (8,8) is inside the box but 128 ≥ 100, so it
     * stays; (6,6) gives 72 and is removed. Masked points are kept, and the result is true if any
     * point was removed.
     */
    public boolean removePointsInCircleAtPoint(float x, float y, float radius, Collection<PURectF> maskRects) {
        float xf, yf;
        PURectF boundingRect = new PURectF(x - radius, y - radius, x + radius, y + radius);

        Collection<PURectF> rMaskList = buildMaskListForRect(maskRects, boundingRect);
        boolean result = false;
        int i = _values.size() - 3;
        while (i >= 0) {
            xf = _values.get(i);
            yf = _values.get(i + 1);

            if (boundingRect.contains(xf, yf) && (rMaskList == null || !pointInMaskSet(xf, yf, rMaskList))) {
                xf = xf - x;
                yf = yf - y;

                if ((xf * xf + yf * yf) < radius * radius) {
                    _values.removeValuesAtIndex(i, 3);
                    _dirty = true;
                    result = true;
                }
            }
            i -= 3;
        }
        return result;
    }

    /**
     * Ignores masks and leaves _rect unchanged. Under RectF.contains, points lying exactly on the
     * right or bottom edge count as outside and are removed.
     */
    public boolean removePointsOutsideRect(PURectF rectSelectionRect) {
        boolean result = false;

        for (int i = _values.size() - 3; i >= 0; i -= 3) {
            if (!rectSelectionRect.contains(_values.get(i), _values.get(i + 1))) {
                _values.removeValuesAtIndex(i, 3);
                _dirty = true;
                result = true;
            }
        }

        return result;
    }

    public String toString() {
        return String.format(Locale.US, "<%s: ; rect = (%f, %f, %f, %f); point count = %d>", this.getClass().getName(),
                _rect.left, _rect.top, _rect.right, _rect.bottom, _values.size() / 3);
    }

    @Override
    public boolean writeJSON(JsonWriter writer, boolean skipBegin) throws JSONException {
        try
        {
            if (!skipBegin)
            {
                writer.beginObject();
            }

            // Values are always written and the rect only when non-null, matching readJSON, which
            // accepts either case.
            writer.name(META_ATTR_VALUES);
            _values.writeJSON(writer, false);

            if (_rect != null)
            {
                writer.name(META_ATTR_RECT);
                _rect.writeToJSONStream(writer);
            }

            if (!skipBegin)
            {
                writer.endObject();
            }

        } catch (IOException e)
        {
            throw new JSONException("layerRect:writeJSON: IOException");
        }

        return true;
    }

    /**
     * Keeps both references as given; the extraction and copy methods use it to wrap their new
     * value arrays.
     */
    public LayerRect(PURectF rect, FloatArray values) {
        _rect = rect;
        _values = values;
    }

}
