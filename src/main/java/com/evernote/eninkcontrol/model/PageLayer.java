/*
 * Base for page layers, holding the uuid, optional resource id and size shared by every layer
 * type. Static factories read the type string first and build a vector ink or image layer from a
 * binary plist dictionary, a JSONObject or a JsonReader. Subclasses rely on the base encoders to
 * write the type, uuid, resourceId and size, and on readJSONValue to consume those three names
 * while streaming. Changes made through setResourceId are bracketed by will-change and did-change
 * calls to the optional delegate. Equality and hashing use the uuid alone.
 */
package com.evernote.eninkcontrol.model;

import android.util.JsonReader;
import android.util.JsonWriter;

import com.evernote.eninkcontrol.bplist.BPListDictObject;
import com.evernote.eninkcontrol.bplist.BPListObject;
import com.evernote.eninkcontrol.bplist.IBPlistEncoded;
import com.evernote.eninkcontrol.util.IJSONEncoded;

import java.io.IOException;
import java.util.Collection;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PageLayer<T> extends PageLayerObject implements IJSONEncoded, IBPlistEncoded {

    public static final String META_ATTR_UUID = "uuid";
    public static final String META_ATTR_RESOURCEID = "resourceId";
    public static final String META_ATTR_SIZE = "size";
    public static final String META_ATTR_LAYERTYPE = "type";
    public static final String LAYER_TYPE_VECTOR_INK = "VectorInkPageLayer";
    public static final String LAYER_TYPE_IMAGE = "ImagePageLayer";

    public PUSizeF _size;

    public PageLayer() {
        super();
        _size = new PUSizeF();
    }

    /**
     * The copy gets the source's size and resource id but a new random uuid, so under equals it
     * never matches its source; it starts clean.
     */
    public PageLayer(PageLayer src) {
        super();
        _size = new PUSizeF();
        _size.set(src._size);
        _uuid = UUID.randomUUID().toString();
        _resourceId = src._resourceId;
        _dirty = false;
    }

    /**
     * A brand-new layer of the given size, with a fresh uuid and no resource id.
     */
    public PageLayer(PUSizeF srcSize) {
        super();
        _size = new PUSizeF();
        _size.set(srcSize);
        _uuid = UUID.randomUUID().toString();
        _resourceId = null;
        _dirty = false;
    }

    // ----------------------------------------------------
    // Page Layer Object factory
    public static PageLayer createPageLayerFromBPList(BPListDictObject dictObj)
    {
        // Null input, a missing type or an unrecognised type all yield null.
        if (dictObj == null) {
            return null;
        }

        PageLayer pageLayer = null;
        // The null default and the constant-first equals let a missing type fall through to null
        // without a NullPointerException.
        String type = dictObj.optString(META_ATTR_LAYERTYPE, null);
        if (LAYER_TYPE_VECTOR_INK.equals(type)) {
            pageLayer = new VectorInkPageLayerOrigin(dictObj);
        }
        else if (LAYER_TYPE_IMAGE.equals(type)) {
            pageLayer = new ImagePageLayer(dictObj);
        }
        return pageLayer;
    }

    // Only vector ink layers can be created from a JSONObject
    public static PageLayer createPageLayerFromJson(JSONObject json) throws JSONException
    {
        if (json == null) {
            return null;
        }

        PageLayer pageLayer = null;
        // Without a default, optString returns an empty string for a missing key, which matches no
        // type and gives null.
        String type = json.optString(META_ATTR_LAYERTYPE);
        if (LAYER_TYPE_VECTOR_INK.equals(type)) {
            pageLayer = new VectorInkPageLayerOrigin(json);
        }
        return pageLayer;
    }

    public static PageLayer createPageLayerFromJsonReader(JsonReader reader) throws JSONException
    {
        try {
            // This factory opens the object itself, and the type must be its first name because
            // the subclass is chosen before any other attribute is read;
            // {"type":"ImagePageLayer","uuid":...} works, while {"uuid":...,"type":...} throws.
            reader.beginObject();
            String name = reader.nextName();
            if (!name.equals(META_ATTR_LAYERTYPE)) {
                throw new JSONException("PageLayer:createPageLayerFromJsonReader: layer type is not the first attr in the object");
            }
            String type = reader.nextString();

            PageLayer pageLayer = null;
            if (LAYER_TYPE_VECTOR_INK.equals(type)) {
                // True because the object was already opened here; the subclass reads the
                // remaining attributes without braces.
                pageLayer = new VectorInkPageLayerOrigin(reader, true);
            }
            else if (LAYER_TYPE_IMAGE.equals(type)) {
                pageLayer = new ImagePageLayer(reader, true);
            }
            else {
                return(null); // unknown layer type
            }

            // skip any attributes the layer did not consume
            while (reader.hasNext()) {
                name = reader.nextName();
                reader.skipValue();
            }
            reader.endObject();

            return pageLayer;

        } catch (IOException e) {
            throw new JSONException("FloatArray:readJSON: IOException");
        }
    }

    @Override
    public void clearDirty() {
        _dirty = false;
    }

    @Override
    public abstract PageLayer drawableLayerForRect(PURectF rcTouch);

    // ----------------------------------------------------
    // IBPlistEncoded
    @Override
    public void decodeFromBPList(BPListObject dictObj) {
        // The argument must be a BPListDictObject or the cast throws; uuid is read with getString
        // while resourceId is optional and stays null when absent.
        BPListDictObject _justDecoded = (BPListDictObject) dictObj;

        // Decode attrs in our base class
        _uuid = _justDecoded.getString(META_ATTR_UUID);
        _resourceId = _justDecoded.optString(META_ATTR_RESOURCEID, null);
        _size = new PUSizeF(_justDecoded, META_ATTR_SIZE);

        // A freshly decoded layer counts as unchanged.
        _dirty = false;
    }

    @Override
    public BPListObject encodeToBPList() {
        BPListDictObject bplistDict = new BPListDictObject();

        // The base isVectorInkLayer and isImageLayer both return false, so a subclass overriding
        // neither writes no type key and the factories would return null for it.
        if (isVectorInkLayer()) {
            bplistDict.putString(META_ATTR_LAYERTYPE, LAYER_TYPE_VECTOR_INK);
        }
        else if (isImageLayer()) {
            bplistDict.putString(META_ATTR_LAYERTYPE, LAYER_TYPE_IMAGE);
        }

        bplistDict.putString(META_ATTR_UUID, _uuid);
        if (_resourceId != null) {
            bplistDict.putString(META_ATTR_RESOURCEID, _resourceId);
        }
        bplistDict.putPUSize(META_ATTR_SIZE, _size);

        return bplistDict;
    }

    @Override
    public long footprint() {
         return 0;
    }

    @Override
    public long footprintForEditContext(Collection<LayerRect> editContext) {
        return 0;
    }

    // ----------------------------------------------------
    // IJSONEncoded
    @Override
    public void decodeFromJSON(JSONObject jsonSrcObj) throws JSONException {
        _uuid = jsonSrcObj.getString(META_ATTR_UUID);
        // As in decodeFromBPList, a missing resourceId is left null here, so encodeToJSON
        // does not write it back and PageBlock.resourceIds leaves it out.
        _resourceId = jsonSrcObj.optString(META_ATTR_RESOURCEID, null);
        _size = new PUSizeF(jsonSrcObj, META_ATTR_SIZE);

        _dirty = false;
    }

    /**
     * The type is written so createPageLayerFromJson can pick the subclass; resourceId is left out
     * when null.
     */
    @Override
    public JSONObject encodeToJSON() throws JSONException {
        JSONObject jsonObj = new JSONObject();

        if (isVectorInkLayer()) {
            jsonObj.put(META_ATTR_LAYERTYPE, LAYER_TYPE_VECTOR_INK);
        }
        else if (isImageLayer()) {
            jsonObj.put(META_ATTR_LAYERTYPE, LAYER_TYPE_IMAGE);
        }

        jsonObj.put(META_ATTR_UUID, _uuid);
        if (_resourceId != null) {
            jsonObj.put(META_ATTR_RESOURCEID, _resourceId);
        }
        _size.encodeToJSON(jsonObj, META_ATTR_SIZE);

        return(jsonObj);
    }

    /**
     * Must be called with true: the subclass opens the object and closes it. Type is written
     * before any other name, matching the first-attribute rule in createPageLayerFromJsonReader.
     */
    @Override
    public boolean writeJSON(JsonWriter json, boolean bNoObjectBrackets) throws JSONException {
        try {
            if (!bNoObjectBrackets) {
                throw new JSONException("PageEdit:writeJSON save with bNoObjectBrackets=false for abstract class");
            }

            if (isVectorInkLayer()) {
                json.name(META_ATTR_LAYERTYPE).value(LAYER_TYPE_VECTOR_INK);
            }
            else if (isImageLayer()) {
                json.name(META_ATTR_LAYERTYPE).value(LAYER_TYPE_IMAGE);
            }

            json.name(META_ATTR_UUID).value(_uuid);
            if (_resourceId != null) {
                json.name(META_ATTR_RESOURCEID).value(_resourceId);
            }
            json.name(META_ATTR_SIZE);
            _size.writeToJSONStream(json);

            return true;
        } catch (IOException e) {
            throw new JSONException("FloatArray:readJSON: IOException");
        }
    }

    /**
     * Streaming input goes through createPageLayerFromJsonReader and readJSONValue instead.
     */
    @Override
    public void readJSON(JsonReader reader, boolean bNoObjectBrackets) throws JSONException {
        throw new JSONException("PageLayer:readJSON: not supported ");
    }

    /**
     * Returns true only when the name is uuid, resourceId or size and its value has been consumed;
     * on false the value is still unread in the stream.
     */
    @Override
    public boolean readJSONValue(JsonReader reader, String name) throws IOException {
        boolean rval=false;

        if (name.equals(META_ATTR_UUID)) {
            _uuid = reader.nextString();
            rval = true;
        } else if (name.equals(META_ATTR_RESOURCEID)) {
            _resourceId = reader.nextString();
            rval = true;
        } else if (name.equals(META_ATTR_SIZE)) {
            _size.readFromJSONStream(reader);
            rval = true;
        }
        return rval;
    }

    /**
     * Requires a non-null _uuid on this layer; two layers with the same uuid are equal whatever
     * their contents, consistent with hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof PageLayer)) {
            return false;
        }
        return _uuid.equals(((PageLayer)obj)._uuid);
    }

    @Override
    public void applyEditContext(Collection<Object> bPlist) {

    }

    public boolean isImageLayer() {
        return false;
    }

    /**
     * Without a delegate these notifications do nothing; PageBlock clears the delegate on layers
     * it adds.
     */
    @Override
    public void notifyDidChangeSelection() {
        if (_delegate != null) {
            _delegate.pageLayerDidChangeSelection(this);
        }
    }

    @Override
    public void notifyDidChangeWithInverseEditContext(Collection inverseEdits) {
        if (_delegate != null) {
            _delegate.pageLayerDidChangeWithInverseEditContext(this, inverseEdits);
        }
    }

    @Override
    public void notifyWillChange() {
        if (_delegate != null) {
            _delegate.pageLayerWillChange(this);
        }
    }

    @Override
    public void setSelection(boolean bSelectState) {

    }

    public boolean isVectorInkLayer() {
        return false;
    }

    public void cook() {

    }

    @Override
    public abstract boolean pointInsideLayer(float x, float y);

    @Override
    public abstract boolean isEmpty();

    @Override
    public abstract PURectF getBoundingRect();

    @Override
    public int hashCode() {
        return _uuid.hashCode();
    }

    @Override
    public void setDirty() {
        _dirty = true;
    }

    @Override
    public boolean isDirty() {
        return _dirty;
    }

    @Override
    public void setDelegate(PageLayerDelegate delegate) {
        _delegate = delegate;
    }

    /**
     * A null argument throws NullPointerException at the equals call. When the id changes, the
     * order is will-change, assign, mark dirty, then did-change with a null inverse context; an
     * equal id returns before any notification.
     */
    @Override
    public void setResourceId(String resourceId) {
        if (resourceId.equals(_resourceId)) {
            return;
        }
        notifyWillChange();
        _resourceId = resourceId;
        setDirty();
        notifyDidChangeWithInverseEditContext(null);
    }

    @Override
    public void generateResourceId() {
        // A random UUID string will almost surely differ from the current id, so this normally
        // notifies and marks the layer dirty.
        setResourceId(UUID.randomUUID().toString());
    }

    /**
     * Changes the value equals and hashCode use, so a layer held in a hash-based set or map must
     * be removed before this call; no notification is sent and the dirty flag is not set.
     */
    @Override
    public void regenerateUuid() {
        _uuid = UUID.randomUUID().toString();
    }

    @Override
    public boolean supportsEditOperations() {
        return false;
    }

    @Override
    public boolean selectElementsUnderPoint(PURectF point) {
        return false;
    }

    @Override
    public String getId() {
        return _uuid;
    }

    /**
     * For a layer with only a uuid the result reads "<ClassName: ;; uuid = ...>", the doubled
     * semicolon coming from the fixed prefix.
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append(String.format("<%s: ;", this.getClass().getName()));
        if (_uuid!=null) {
            buf.append(String.format("; uuid = %s", _uuid));
        }
        if (_resourceId!=null) {
            buf.append(String.format("; resourceId = %s", _resourceId));
        }

        buf.append(">");

        return buf.toString();
    }

}
