/*
 * Abstract base for a page layer that holds the layer's identity (a random UUID string), an
 * optional resource id, a dirty flag and an optional delegate. Its static factories build the only
 * concrete kind, PageLayerObjectImpl, in several ways: empty, as a copy, or from a binary plist
 * dictionary, InkML, a JSONObject or a streaming JsonReader. Subclass decoders and encoders call
 * these base versions first, so the uuid and resourceId keys are handled here and item data in the
 * subclass. Mutations follow a fixed order: notifyWillChange, change the state, mark dirty, then
 * notifyDidChangeWithInverseEditContext with data for undoing the change. Equality and hashing use
 * only the uuid.
 */
package com.evernote.eninkcontrol.model;

import android.util.JsonReader;
import android.util.JsonWriter;

import com.evernote.eninkcontrol.bplist.BPListDictObject;
import com.evernote.eninkcontrol.bplist.BPListObject;
import com.evernote.eninkcontrol.bplist.IBPlistEncoded;
import com.evernote.eninkcontrol.inkml.IInkMLEncoded;
import com.evernote.eninkcontrol.util.IJSONEncoded;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

public abstract class PageLayerObject implements IJSONEncoded, IBPlistEncoded, IInkMLEncoded {

    public static final String META_ATTR_UUID = "uuid";
    public static final String META_ATTR_RESOURCEID = "resourceId";
    public static final String META_ATTR_SIZE = "size";

    /**
     * Selects what PageLayerObjectImpl's copy constructor puts in the new layer. copyDeep clones
     * each item through PageLayerItemObject.createPageLayerItemObject, copyStrokeRefs shares the
     * source's item objects, and copyEmpty adds no items.
     */
    public enum LayerCopyType {
        copyDeep,
        copyStrokeRefs,
        copyEmpty,
    }

    /**
     * equals and hashCode read only this field, so it must be non-null before either is called.
     * Changing it through regenerateUuid or a decode also changes the hash, which breaks lookups
     * if the layer is already stored in a hashed collection.
     */
    public String _uuid;
    public String _resourceId;
    public PageLayerDelegate _delegate;
    /**
     * Raised by setDirty and by subclass mutations. Cleared by clearDirty and by the
     * decodeFromBPList, decodeFromJSON and decodeFromInkML methods, because freshly decoded data
     * matches its stored form.
     */
    public boolean _dirty;

//    =========================================================================

    public static interface PageLayerDelegate {
        /**
         * Called before the state changes, so the listener can still observe the old state.
         */
        public void pageLayerWillChange(PageLayerObject pageLayer);
        /**
         * PageLayerObjectImpl passes a copy of its item list taken before the change, while
         * setResourceId passes null.
         */
        public void pageLayerDidChangeWithInverseEditContext(PageLayerObject pageLayer, Collection inverseEditContext);
        public void pageLayerDidChangeSelection(PageLayerObject pageLayer);
    }

//    =========================================================================

    public PageLayerObject() {
        _uuid = UUID.randomUUID().toString();
        _resourceId = null;
        _dirty = false;
    }

    /**
     * The copy gets a fresh UUID, so it never equals its source, but it keeps the source's
     * resourceId. The delegate is not copied and stays null.
     */
    public PageLayerObject(PageLayerObject src) {
        _uuid = UUID.randomUUID().toString();
        _resourceId = src._resourceId;
        _dirty = false;
    }

//    =========================================================================

    public static PageLayerObject createPageLayer() {
        return new PageLayerObjectImpl();
    }

    /**
     * Returns null for a null layer, and also for any layer that is not a PageLayerObjectImpl,
     * since that is the only type this factory can copy.
     */
    public static PageLayerObject createPageLayerCopy(PageLayerObject layer, LayerCopyType type) {
        if (layer == null) {
            return null;
        }

        if (layer instanceof PageLayerObjectImpl) {
            return new PageLayerObjectImpl((PageLayerObjectImpl)layer, type);
        }
        return null;
    }

    public static PageLayerObject createPageLayerFromBPList(BPListDictObject obj) {
        if (obj == null) {
            return null;
        }

        return new PageLayerObjectImpl(obj);
    }

    public static PageLayerObject createPageLayerFromInkML(XMLReader parser,
                                                                 ContentHandler handler,
                                                                 String uri,
                                                                 String name,
                                                                 Attributes attributes) throws SAXException {
        return new PageLayerObjectImpl(parser, handler, uri, name, attributes);
    }

    public static PageLayerObject createPageLayerFromJson(JSONObject dict) throws JSONException {
        if (dict == null) {
            return null;
        }

        return new PageLayerObjectImpl(dict);
    }

    /**
     * Expects the reader to be positioned at the start of an object. The layer is built with
     * bNoObjectBrackets true because beginObject has already been consumed here.
     * PageLayerObjectImpl.readJSON reads until the object has no more names, so the skip loop
     * normally finds nothing before endObject closes the object. An IOException from the reader is
     * rethrown as a JSONException.
     */
    public static PageLayerObject createPageLayerFromJsonReader(JsonReader reader) throws JSONException {

        try {

            // starts on {, ends on }

            reader.beginObject();

            PageLayerObjectImpl pageLayer = new PageLayerObjectImpl(reader, true);

            while (reader.hasNext()) {
                reader.nextName();
                reader.skipValue();
            }

            reader.endObject();

            return pageLayer;

        } catch (IOException e) {
            throw new JSONException("FloatArray:readJSON: " + "IOException");
        }
    }

//    =========================================================================

    public abstract void addLayerItem(PageLayerItemObject item);

    public abstract boolean replaceLayerItem(PageLayerItemObject oldItem, PageLayerItemObject newItem);

    /**
     * Base layers ignore edit contexts. PageLayerObjectImpl overrides this to replace its items
     * with the collection, which is how a snapshot handed to the delegate is restored.
     */
    public void applyEditContext(Collection<Object> editContext) {
        // Nothing to do here
    }

//    =========================================================================

    public abstract boolean containsItem(PageLayerItemObject item);

//    =========================================================================

    public boolean supportsEditOperations() { return false; }

    public abstract PageLayerObject drawableLayerForRect(PURectF rect);

//    =========================================================================

    public void clearDirty() {
        _dirty = false;
    }

//    =========================================================================

    @Override
    public void decodeFromBPList(BPListObject obj) {
        BPListDictObject dict = (BPListDictObject)obj;
        _uuid = dict.getString(META_ATTR_UUID);
        _resourceId = dict.optString(META_ATTR_RESOURCEID, null);
        _dirty = false;
    }

    @Override
    public void decodeFromInkML(XMLReader parser, ContentHandler handler, String uri, String name, Attributes attributes) throws SAXException {
        _dirty = false;
    }

    @Override
    public void decodeFromJSON(JSONObject dict) throws JSONException {
        // JSONObject.getString throws JSONException when uuid is missing, whereas optString
        // returns the null fallback for a missing resourceId.
        _uuid = dict.getString(META_ATTR_UUID);
        _resourceId = dict.optString(META_ATTR_RESOURCEID, null);
        _dirty = false;
    }

//    =========================================================================

    @Override
    public BPListObject encodeToBPList() {
        BPListDictObject dict = new BPListDictObject();
        dict.putString(META_ATTR_UUID, _uuid);
        // resourceId is written only when set, matching the decoders, which default it to null
        // when the key is absent.
        if (_resourceId != null) {
            dict.putString(META_ATTR_RESOURCEID, _resourceId);
        }
        return dict;
    }

    @Override
    public void encodeToInkML(XmlSerializer serializer) throws IOException {
    }

    @Override
    public JSONObject encodeToJSON() throws JSONException {
        JSONObject dict = new JSONObject();
        dict.put(META_ATTR_UUID, _uuid);
        if (_resourceId != null) {
            dict.put(META_ATTR_RESOURCEID, _resourceId);
        }
        return dict;
    }

//    =========================================================================

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof PageLayerObject)) {
            return false;
        }
        // Layers are equal when their uuids match, regardless of their items or resourceId.
        return _uuid.equals(((PageLayerObject)obj)._uuid);
    }

    /**
     * Goes through setResourceId, so the change is announced to the delegate and the layer is
     * marked dirty.
     */
    public void generateResourceId() {
        String resourceId = UUID.randomUUID().toString();
        setResourceId(resourceId);
    }

    public String getId() {
        return _uuid;
    }

    @Override
    public int hashCode() {
        return _uuid.hashCode();
    }

//    =========================================================================

    public abstract boolean isEmpty();

    public boolean isDirty() {
        return  _dirty;
    }

//    =========================================================================

    public void notifyDidChangeSelection() {
        if (_delegate != null) {
            _delegate.pageLayerDidChangeSelection(this);
        }
    }

    public void notifyDidChangeWithInverseEditContext(Collection inverseEditContext) {
        if (_delegate != null) {
            _delegate.pageLayerDidChangeWithInverseEditContext(this, inverseEditContext);
        }
    }

    public void notifyWillChange() {
        if (_delegate != null) {
            _delegate.pageLayerWillChange(this);
        }
    }

//    =========================================================================

    @Override
    public void readJSON(JsonReader reader, boolean bNoObjectBrackets) throws JSONException {
        // The abstract base cannot read a whole object. PageLayerObjectImpl reads its own keys and
        // passes every other name to readJSONValue.
        throw new JSONException("PageLayerObject:readJSON: " + "not supported ");
    }

    /** @return true if the name %name% is found, even if the value read is empty! */
    public boolean readJSONValue(JsonReader reader, String name) throws IOException {
        // A value is consumed only for uuid or resourceId. For any other name nothing is read, so
        // the caller must skip the value itself, as PageLayerObjectImpl.readJSON does.
        if (name.equals(META_ATTR_UUID)) {
            _uuid = reader.nextString();
            return true;
        } else if (name.equals(META_ATTR_RESOURCEID)) {
            _resourceId = reader.nextString();
            return true;
        }
        return false;
    }

    @Override
    public boolean writeJSON(JsonWriter writer, boolean bNoObjectBrackets) throws JSONException {
        try {
            // only the members of this class are written; the subclass writes the brackets
            if (!bNoObjectBrackets) {
                // Calling with false always throws, so this can only be used by a subclass that
                // has already opened the enclosing object.
                throw new JSONException("PageEdit:writeJSON save with bNoObjectBrackets=false for abstract class");
            }
            writer.name(META_ATTR_UUID).value(_uuid);
            if (_resourceId != null) {
                writer.name(META_ATTR_RESOURCEID).value(_resourceId);
            }
            return true;
        } catch (IOException e) {
            throw new JSONException("FloatArray:readJSON: " + "IOException");
        }
    }

//    =========================================================================

    public void regenerateUuid() {
        _uuid = UUID.randomUUID().toString();
    }

    public void setDelegate(PageLayerDelegate delegate) {
        _delegate = delegate;
    }

    public void setDirty() {
        _dirty = true;
    }

    /**
     * resourceId must be non-null, because equals is called on it. Setting the current value
     * returns early with no notifications and no dirty flag. The delegate receives null as the
     * inverse context, so the previous resourceId is not passed along.
     */
    public void setResourceId(String resourceId) {
        if (resourceId.equals(_resourceId)) {
            return;
        }
        notifyWillChange();
        _resourceId = resourceId;
        setDirty();
        notifyDidChangeWithInverseEditContext(null);
    }

//    =========================================================================

    @Override
    public String toString() {
        // For a layer with only a uuid this yields "<ClassName: ;; uuid = X>", because the opening
        // part ends with ";" and each field part starts with "; ". Null fields are left out.
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("<%s: ;", this.getClass().getName()));

        if(_uuid != null) {
            sb.append(String.format("; uuid = %s", _uuid));
        }
        if(_resourceId != null) {
            sb.append(String.format("; resourceId = %s", _resourceId));
        }
        sb.append(">");

        return sb.toString();
    }


//    =========================================================================

    public abstract PURectF getBoundingRect();

    public abstract boolean pointInsideLayer(float x, float y);

    public long footprint() { return 0; }
    
    public abstract List<? extends PageLayerItemObject> getLayerItems();

    public void setSelection(boolean selected) {
        // nothing to do
    }

    /**
     * Toggles the selection of an item under the given rect.
     * @param pathRect - rect to consider
     * @return true if a selection was changed; always false for this base class
     */
    public boolean selectElementsUnderPoint(PURectF pathRect) {
        return false;
    }

    public abstract void scaleTraceWidths(float delta);
    
    public long footprintForEditContext(Collection<LayerRect> layerRects) {
        return 0;
    }

}
