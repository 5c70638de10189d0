/*
 * Holds one page layer as an ordered list of items and implements that layer's decoding, encoding,
 * hit testing, erasing and extraction on the list. Each constructor either copies another layer or
 * decodes from one of four sources: binary plist, JSON object, streaming JSON, or InkML through a
 * nested SAX handler. The superclass handles the layer-level fields before the item list is read
 * or written. The edit methods (add, replace, apply, erase, extract) follow one order:
 * notifyWillChange, snapshot the current list, mutate it, mark dirty, then
 * notifyDidChangeWithInverseEditContext with the snapshot. Erasing and extraction build the new
 * list aside and swap it in only when something changed.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.evernote.eninkcontrol.bplist.BPListArrayObject;
import com.evernote.eninkcontrol.bplist.BPListDictObject;
import com.evernote.eninkcontrol.bplist.BPListObject;
import com.evernote.eninkcontrol.inkml.NestedInkMLHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

public class PageLayerObjectImpl extends PageLayerObject {
    public static final String TAG = "PageLayerObjectImpl";
    /**
     * Key under which the item array is stored in the binary plist, the JSON object and the
     * streaming JSON forms alike.
     */
    public static final String META_ATTR_ITEMS = "items";
    public static final String META_ATTR_STROKE = "stroke";

    public static final int SHALLOW_COPY = 1;

    /**
     * The list is created empty at field initialization, so every decoding constructor can simply
     * append to it. List order is preserved by every edit and written out as is; stroke hit
     * testing scans it from the end.
     */
    public List<PageLayerItemObject> _items = new ArrayList<PageLayerItemObject>();

//    =========================================================================

    public PageLayerObjectImpl() {
        super();
    }

    public PageLayerObjectImpl(BPListObject obj) {
        // The superclass constructor runs implicitly before this; the decode then fills base
        // fields and appends the items.
        decodeFromBPList(obj);
    }

    public PageLayerObjectImpl(JSONObject dict) throws JSONException {
        decodeFromJSON(dict);
    }

    public PageLayerObjectImpl(JsonReader reader, boolean bNoObjectBrackets) throws JSONException {
        // When bNoObjectBrackets is true, the caller has already consumed the enclosing '{' and
        // will consume the '}'.
        readJSON(reader, bNoObjectBrackets);
    }

    public PageLayerObjectImpl(XMLReader parser,
                                   ContentHandler handler,
                                   String uri,
                                   String name,
                                   Attributes attributes) throws SAXException {
        // Items are not present on return; they are appended later as the nested handler receives
        // trace elements.
        decodeFromInkML(parser, handler, uri, name, attributes);
    }

 
    /**
     * This is a non-static inner class, so each parsed trace is appended to the enclosing layer's
     * _items.
     */
    public class LayerDataHandler extends NestedInkMLHandler {

        public LayerDataHandler(XMLReader parser, ContentHandler handler, String restoreUri) {
            super(parser, handler, restoreUri);
        }

        @Override
        public void startElement(String uri, String name,
                                 String qName, Attributes attributes) throws SAXException {
            // Only "trace" builds an item, passing the parser and this handler to VectorInkStroke.
            // An "items" wrapper element is passed over, and any other element aborts the parse
            // with a SAXException.
            if ("trace".equals(name)) {
                _items.add(new VectorInkStroke(_parser, this, name, qName, attributes));
            } else if ("items".equals(name)) {
                // ignore
            } else {
                throw new SAXException("startElement() called in PageDataHandler for name: " + name);
            }
        }
    }

    // Copies a layer: deep, by item references, or without items
    public PageLayerObjectImpl(PageLayerObjectImpl other, LayerCopyType copyType) {
        // The superclass copies the layer-level state; the switch decides only what happens to the
        // items.
        super(other);
        switch (copyType) {
            case copyDeep:
                for (PageLayerItemObject page : other._items) {
                    // The copyDeep case creates a new item per source item, so later edits to one
                    // layer's items leave the other's alone.
                    _items.add(PageLayerItemObject.createPageLayerItemObject(page));
                }
                break;
            case copyStrokeRefs:
                for (PageLayerItemObject page : other._items) {
                    // The copyStrokeRefs case shares the same item objects, so changing an item
                    // through either layer changes it in both.
                    _items.add(page);
                }
                break;
            case copyEmpty:
            default:
                break;
        }
    }

//    =========================================================================
    @Override
    public void addLayerItem(PageLayerItemObject item) {
        notifyWillChange();
        // The snapshot taken before the add is the list applyEditContext would need to restore the
        // previous contents. For example, [a,b] plus c records [a,b].
        List<Object> inverseEditContext = new ArrayList<Object>(_items);
        _items.add(item);
        _dirty = true;
        notifyDidChangeWithInverseEditContext(inverseEditContext);
    }

    @Override
    public boolean replaceLayerItem(PageLayerItemObject oldItem, PageLayerItemObject newItem) {
        // indexOf matches by equals and takes the first occurrence. A missing item returns false
        // without sending any change notification.
        int replacePos = _items.indexOf(oldItem);
        if (replacePos < 0) {
            return false;
        }

        notifyWillChange();
        List<Object> inverseEditContext = new ArrayList<Object>(_items);

        // Removing and inserting at the same index keeps the replacement in the old item's place:
        // [a,b,c] with b replaced by d gives [a,d,c], and the snapshot [a,b,c] is recorded.
        _items.remove(replacePos);
        _items.add(replacePos, newItem);
        _dirty = true;
        notifyDidChangeWithInverseEditContext(inverseEditContext);
        return true;
    }

    @Override
    public void applyEditContext(Collection editContext) {
        notifyWillChange();
        // The whole list becomes exactly the given collection. The list it replaces is itself
        // recorded as the inverse, so applying a recorded snapshot reverses the previous change
        // and records another one.
        List<Object> inverseEditContext = new ArrayList<Object>(_items);
        _items.clear();
        _items.addAll(editContext);
        setDirty();
        notifyDidChangeWithInverseEditContext(inverseEditContext);
    }

//    =========================================================================

    @Override
    public boolean supportsEditOperations() { return false; }

    @Override
    public PageLayerObject drawableLayerForRect(PURectF rect) {
        return null;
    }

//    =========================================================================
    @Override
    public boolean containsItem(PageLayerItemObject item) {
        // Membership uses equals, like indexOf in replaceLayerItem.
        return _items.contains(item);
    }

//    =========================================================================

    @Override
    public void decodeFromBPList(BPListObject obj) {
        super.decodeFromBPList(obj);
        // The casts assume a plist dictionary whose items entry is an array. Every element is
        // decoded as a VectorInkStroke, whatever kind of item was written.
        BPListDictObject dict = (BPListDictObject)obj;
        BPListArrayObject itemArray = (BPListArrayObject)dict.getBPlistObject(META_ATTR_ITEMS);
        for (BPListObject elem : itemArray) {
            _items.add(new VectorInkStroke(elem));
        }
    }

    @Override
    public void decodeFromInkML(XMLReader parser,
                                ContentHandler handler,
                                String uri,
                                String name,
                                Attributes attributes) throws SAXException {
        super.decodeFromInkML(parser, handler, uri, name, attributes);
        // hitch call for nested elements
        _items.clear();
        new LayerDataHandler(parser, handler, uri);
    }

    @Override
    public void decodeFromJSON(JSONObject dict) throws JSONException {
        super.decodeFromJSON(dict);
        // getJSONArray throws JSONException when the key is absent or is not an array, so this
        // path requires the items key. Every entry is read as a stroke.
        JSONArray itemArray = dict.getJSONArray(META_ATTR_ITEMS);
        for (int index = 0; index < itemArray.length(); index++) {
            _items.add(new VectorInkStroke(itemArray.getJSONObject(index)));
        }
    }

//    =========================================================================

    @Override
    public BPListObject encodeToBPList() {
        // The base dictionary is extended in place, so the layer fields and the items share one
        // plist dictionary.
        BPListDictObject dict = (BPListDictObject)super.encodeToBPList();
        BPListArrayObject items = new BPListArrayObject();
        for (PageLayerItemObject item : _items) {
            items.add(item.encodeToBPList());
        }
        dict.putBPListObject(META_ATTR_ITEMS, items);
        return dict;
    }

    @Override
    public void encodeToInkML(XmlSerializer serializer) throws IOException {
        // Only the items are written, each emitting its own InkML. The superclass is not called,
        // so no layer-level element or attribute comes from this method.
        for (PageLayerItemObject item : _items) {
            item.encodeToInkML(serializer);
        }
    }

    @Override
    public JSONObject encodeToJSON() throws JSONException {
        // The base JSON object gets the items array added under the same key the decoders read.
        JSONObject dict = super.encodeToJSON();
        JSONArray items = new JSONArray();
        for (PageLayerItemObject item : _items) {
            items.put(item.encodeToJSON());
        }
        dict.put(META_ATTR_ITEMS, items);
        return dict;
    }

//    =========================================================================
    @Override
    public List<? extends PageLayerItemObject> getLayerItems() {
        // The live list is returned, not a copy, so callers that modify it bypass the
        // notifications and the dirty flag.
        return _items;
    }
    
    @Override
    public PURectF getBoundingRect() {
        // The bounds start as an empty rect and grow to cover each item's bounds. An empty layer
        // yields an empty rect.
        PURectF bounds = new PURectF();
        for (PageLayerItemObject item : _items) {
            bounds.union(item.getBoundingRect());
        }
        return bounds;
    }

    public boolean getStrokesUnderPoint(PURectF pathRect,
                                        boolean bTouchupLastPass,
                                        ArrayList<PageLayerStrokeObject> retList) {
        // 2 passes
        for (int pass = 0; pass < 2; pass++) {
            // Scanning from the last item means the most recently added stroke that the rect
            // touches is the one returned. Non-stroke items are never reported.
            for (int index = _items.size() - 1; index >= 0; index--) {
                PageLayerItemObject item = _items.get(index);
                if (item.isStroke()) {
                    if (item.isUnderPoint(pathRect)) {
                        PageLayerStrokeObject stroke = (PageLayerStrokeObject)item;
                        retList.add(stroke);
                        // At most one stroke is added to retList, and the method returns at the
                        // first hit.
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Unlike stroke lookup, this scans from the first item and considers items of any kind.
     */
    @Override
    public boolean selectElementsUnderPoint(PURectF pathRect) {
        // toggle the first item hit
        for (PageLayerItemObject item : _items) {
            if (item.isUnderPoint(pathRect)) {
                // Only the first item hit flips its selection; items further down the list keep
                // their state.
                item.setSelected(!item.isSelected());
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean pointInsideLayer(float x, float y) {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return _items.isEmpty();
    }

    @Override
    public void setSelection(boolean selected) {
        for (PageLayerItemObject item : _items) {
            item.setSelected(selected);
        }
    }

    /**
     * Clip LayerItems (strokes) by the SegmentedPath. Erased parts are returned
     * as a new layer. Items that are not strokes are kept as they are.
     * @param path
     * @param excludedPaths
     * @param out_pNewLayer
     * @return the rect enclosing the erased parts, empty if nothing changed
     */
    public PURectF invalidRectByRemovingInkInPath(SegmentedPath path,
                                                      Collection<PURectF> excludedPaths,
                                                      PageLayerObject[] out_pNewLayer) {
        List<PageLayerItemObject> retainedList = new ArrayList<PageLayerItemObject> ();
        List<VectorInkStroke> erasedList = new ArrayList<VectorInkStroke>();
        // The clipper is built once per call from the erase path and reused for every stroke.
        VectorInkStrokePathClipper clipper = new VectorInkStrokePathClipper(path);

        boolean changed = false;
        PURectF pathRect = path._boundingRect;

        for (PageLayerItemObject item : _items) {
            if (item.isStroke()) {
                VectorInkStroke stroke = (VectorInkStroke)item;
                // A cheap bounds test comes first. Strokes whose rect misses the path's rect are
                // kept unchanged without running the clipper.
                if (RectF.intersects(stroke.getBoundingRect(), pathRect)) {
                    // A negative result means no command of the stroke falls inside the path, so
                    // the stroke is kept whole.
                    int cmdNum = clipper.getFirstInBoundCommand(stroke);
                    if (cmdNum >= 0) {
                        ArrayList<VectorInkStroke> eraseList = new ArrayList<VectorInkStroke>();
                        // A null result means clipping left the stroke unchanged. Otherwise the
                        // surviving pieces take the stroke's place in list order, and the cut-away
                        // pieces go to eraseList.
                        List<VectorInkStroke> clippedList = clipper.clipStroke(stroke, cmdNum, eraseList);
                        if (clippedList != null) {
                            changed = true;
                            retainedList.addAll(clippedList);
                            erasedList.addAll(eraseList);
                        } else {
                            retainedList.add(stroke);
                        }
                    } else {
                        retainedList.add(stroke);
                    }
                } else {
                    retainedList.add(stroke);
                }
            } else {
                retainedList.add(item);
            }
        }

        if (changed) {
            PURectF invalidRect = new PURectF();
            for (VectorInkStroke stroke : erasedList) {
                // The invalid rect covers only the erased pieces, not the surviving ones. For
                // example, erased pieces with bounds (0,0,10,10) and (20,0,30,5) give (0,0,30,10).
                invalidRect.union(stroke.getBoundingRect());
            }
            if (out_pNewLayer != null) {
                if (erasedList.size() > 0) {
                    // The erased pieces go into a layer that copies this layer's base state but
                    // starts with no items.
                    PageLayerObjectImpl sLayer = new PageLayerObjectImpl(this, LayerCopyType.copyEmpty);
                    sLayer._items.addAll(erasedList);
                    out_pNewLayer[0] = sLayer;
                }
                else {
                    // A change can leave nothing erased; the output slot is still cleared so
                    // callers never see a stale layer.
                    out_pNewLayer[0] = null;
                }
            }

            // broadcast the change
            notifyWillChange();
            // The retained list replaces the contents in a single notified edit, however many
            // strokes were cut.
            List<Object> inverseEditContext = new ArrayList<Object>(_items);
            _items.clear();
            _items.addAll(retainedList);
            setDirty();
            notifyDidChangeWithInverseEditContext(inverseEditContext);

            return invalidRect;

        }
        else {
            // always return correct value for caller
            if (out_pNewLayer != null) {
                // When nothing changed, the layer is not touched and no notification is sent.
                out_pNewLayer[0] = null;
            }
            return new PURectF();
        }
    }

    public boolean isEmptyInPath(SegmentedPath path, Set<PURectF> excludedPaths) {
        PURectF pathRect = path._boundingRect;
        PURectF layerRect = getBoundingRect();
        // This is a rect-level test only: it returns true when the layer's overall bounds miss the
        // path's bounds, without looking at individual strokes.
        return !RectF.intersects(layerRect, pathRect);
    }

    public PageLayerObjectImpl extractItemsFromLayer(List<? extends PageLayerStrokeObject> itemsToRemove) {

        List<PageLayerItemObject> newItems = new ArrayList<PageLayerItemObject>();
        List<PageLayerItemObject> removedItems = new ArrayList<PageLayerItemObject>();

        boolean changed = false;
        for (PageLayerItemObject item : _items) {
            // Matching uses equals. Each match is also removed from the caller's list, so on
            // return itemsToRemove holds only the items that were not found.
            if (itemsToRemove.contains(item)) {
                changed = true;
                removedItems.add(item);
                // For example, with items [a,b,c] and itemsToRemove [b], the new layer holds [b],
                // this layer keeps [a,c], and itemsToRemove ends empty.
                itemsToRemove.remove(item);
            }
            else {
                newItems.add(item);
            }
        }

        if (changed) {
            // return the items
            PageLayerObjectImpl newLayer = new PageLayerObjectImpl(this, LayerCopyType.copyEmpty);
            newLayer._items.addAll(removedItems);

            // broadcast the change
            notifyWillChange();
            // The remaining items replace the list in one notified edit.
            List<Object> inverseEditContext = new ArrayList<Object>(_items);
            _items.clear();
            _items.addAll(newItems);
            setDirty();
            notifyDidChangeWithInverseEditContext(inverseEditContext);

            return newLayer;
        }
        else {
            // Null means no item matched. In that case the layer and its listeners are left
            // untouched.
            return null;
        }
    }

    /** Adds the items of a layer to this layer, each moved by the given offset. */
    public void addStrokesFromLayerWithTranslationOffset(PageLayerObjectImpl layer, float xOffset, float yOffset) {
        for (PageLayerItemObject layerObj : layer._items) {
            // Each item goes through addLayerItem, so every item produces its own notification and
            // snapshot. The source layer's list is only read.
            addLayerItem(layerObj.itemWithTranslationOffset(xOffset, yOffset));
        }
    }

    /**
     * Copy strokes from a layer, add them to this layer while transforming
     * them according to the matrix passed in.
     *
     * @param layer
     *        layer whose strokes are to be transformed by the transform
     * @param transform
     *        this is the transform to apply to the stroke
     */
    public void addStrokesFromLayerWithTransformation(PageLayerObjectImpl layer,
                                                      Matrix transform,
                                                      float[] pageSize) {
        for (PageLayerItemObject layerObj : layer._items) {
            // As with the translation variant, each transformed item is added through
            // addLayerItem, one notification each. pageSize is passed on to every item.
            addLayerItem(layerObj.itemWithTransformation(transform, pageSize));
        }
    }

    @Override
    public void scaleTraceWidths(float delta) {
        for (PageLayerItemObject pageItem : _items) {
            if (pageItem.isStroke()) {
                // Only stroke items are scaled; other items keep their widths.
                pageItem.scaleTraceWidths(delta);
            }
        }
    }

    @Override
    public void readJSON(JsonReader reader, boolean bNoObjectBrackets) throws JSONException {

        // The list is cleared first, so a missing or empty items key leaves an empty layer.
        _items.clear();

        try {

            if (!bNoObjectBrackets) {
                reader.beginObject();
            }

            String name;
            while (reader.hasNext()) {
                name = reader.nextName();
                if (name.equals(META_ATTR_ITEMS)) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // Each array element is read as a full object (false means the stroke
                        // reads its own brackets).
                        _items.add(new VectorInkStroke(reader, false));
                    }
                    reader.endArray();
                }
                else {
                    // Any key other than items is offered to the superclass. If it is not claimed
                    // there, skipValue consumes it so the reader stays positioned on the next
                    // name.
                    if (!super.readJSONValue(reader, name)) {
                        reader.skipValue();
                    }
                }
            }

            if (!bNoObjectBrackets) {
                reader.endObject();
            }

        } catch (IOException e) {
            // The IOException becomes a JSONException that carries only a fixed message, not the
            // cause.
            throw new JSONException("InkPageLayer:readJSON: " + "IOException");
        }
    }

//    =========================================================================

    @Override
    public boolean writeJSON(JsonWriter writer, boolean bNoObjectBrackets) throws JSONException {
        try {

            if (!bNoObjectBrackets) {
                writer.beginObject();
            }

            // Passing true makes the superclass write its fields into this same object without
            // opening its own.
            super.writeJSON(writer, true);

            // An empty layer writes no items key; readJSON reads such output back as an empty
            // layer.
            if (!_items.isEmpty()) {
                writer.name(META_ATTR_ITEMS);
                writer.beginArray();
                for (PageLayerItemObject item : _items) {
                    // Each item writes its own object brackets, matching the false that readJSON
                    // passes when reading items back.
                    item.writeJSON(writer, false);
                }
                writer.endArray();
            }

            if (!bNoObjectBrackets) {
                writer.endObject();
            }

            return true;

        } catch (IOException e) {
            throw new JSONException("InkPageLayer:writeJSON: " + "IOException");
        }

    }

}
