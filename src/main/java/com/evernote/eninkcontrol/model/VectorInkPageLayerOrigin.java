/*
 * Holds an ordered list of ink items for one page layer and keeps every list edit undoable: a
 * mutating method announces the change, copies the current list as an inverse edit context,
 * rewrites the list, marks the layer dirty and then reports the copy, and applyEditContext can put
 * any such copy back. Items can be appended, replaced, copied in from another layer with an offset
 * or a matrix, extracted into a new layer, or partly erased by a path through
 * VectorInkStrokePathClipper. The list is read and written as a binary plist, a JSONObject or a
 * streamed JSON object under the "strokes" key, next to the fields the base layer encodes.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.evernote.eninkcontrol.bplist.BPListArrayObject;
import com.evernote.eninkcontrol.bplist.BPListDictObject;
import com.evernote.eninkcontrol.bplist.BPListObject;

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

public class VectorInkPageLayerOrigin extends PageLayer<VectorInkPageLayerOrigin>
{
    public static final String TAG = "VectorInkPageLayer";

    public static final String META_ATTR_STROKES = "strokes";

    /**
     * List order is draw order, so later entries lie on top, which is why getStrokesUnderPoint
     * walks from the end. getLayerItems hands out this same list, so changes made through it skip
     * the change notifications and the dirty flag.
     */
    public List<PageLayerItemObject> _items = new ArrayList<PageLayerItemObject>();

    public static final int SHALLOW_COPY = 1;

    public VectorInkPageLayerOrigin (PUSizeF sizeMax)
    {
        super(sizeMax);
    }

    @Override
    public boolean isVectorInkLayer()
    {
        return true;
    }

    @Override
    public void addLayerItem(PageLayerItemObject item)
    {
        notifyWillChange();
        // The copy is taken before the add, so the listener receives the list as it was; handing
        // it back to applyEditContext removes the new item again. The item objects are shared with
        // the copy, not duplicated.
        ArrayList<PageLayerItemObject> inverseEditContext = new ArrayList<PageLayerItemObject>(_items);

        _items.add(item);
        _dirty = true;

        notifyDidChangeWithInverseEditContext(inverseEditContext);
    }

    @Override
    public boolean replaceLayerItem (PageLayerItemObject origStrokes, PageLayerItemObject newStroke) {
        // Find index of stroke
        int idx = _items.indexOf(origStrokes);
        // indexOf matches by equals and only the first match is replaced; when nothing matches the
        // method returns before any notification, so no empty undo step is recorded.
        if(idx < 0){
            return false;
        }
        notifyWillChange();
        ArrayList<PageLayerItemObject> inverseEditContext = new ArrayList<PageLayerItemObject>(_items);
        // Removing and inserting at the same index keeps the replacement at the old item's place
        // in the draw order.
        _items.remove(idx);
        _items.add(idx, newStroke);
        _dirty = true;

        notifyDidChangeWithInverseEditContext(inverseEditContext);

        return true;
    }

    public void addStrokesFromLayerWithTranslationOffset(VectorInkPageLayerOrigin sourceLayer, float offsetX, float offsetY)
    {
        // Each moved item goes through addLayerItem, so a source layer with three items yields
        // three separate notifications and three snapshots rather than one; the source layer's
        // list is only read.
        for ( PageLayerItemObject item : sourceLayer._items )
        {
            final PageLayerItemObject modifiedStroke = item.itemWithTranslationOffset(offsetX, offsetY);
            addLayerItem(modifiedStroke);
        }
    }

    public void addStrokesFromLayerWithTransformation(VectorInkPageLayerOrigin sourceLayer, Matrix matrix, float[] quadDstBdryPts)
    {
        for ( PageLayerItemObject item : sourceLayer._items )
        {
            // itemWithTransformation receives the matrix and the destination quad points as given,
            // once per source item.
            final PageLayerItemObject modifiedStroke = item.itemWithTransformation(matrix, quadDstBdryPts);
            addLayerItem(modifiedStroke);
        }
    }

    @Override
    public boolean supportsEditOperations()
    {
        return false;
    }

    @Override
    public void applyEditContext(Collection strokes)
    {
        notifyWillChange();

        // The list being replaced is itself copied, so calling this with an earlier snapshot
        // reverses that change, and the snapshot it reports can be fed back here to reverse it
        // again.
        ArrayList<PageLayerItemObject> inverseEditContext = new ArrayList<PageLayerItemObject>(_items);

        _items.clear();
        _items.addAll((Collection<? extends PageLayerItemObject>) strokes);

        setDirty();
        notifyDidChangeWithInverseEditContext(inverseEditContext);
    }

    @Override
    public boolean containsItem(PageLayerItemObject item) {
        return _items.contains(item);
    }

    public enum LayerCopyType {
        // Deep copy the items
        copyDeep,
        // Copy the references.
        copyStrokeRefs,
        // Create an empty object
        copyEmpty
    }

    /**
     * super(src) copies the base layer state in every case; the type only decides the items:
     * copyDeep passes each through createPageLayerItemObject, copyStrokeRefs puts the same item
     * objects in both layers so a change to one item shows in both, and copyEmpty leaves the list
     * empty.
     */
    public VectorInkPageLayerOrigin(VectorInkPageLayerOrigin src, LayerCopyType type)
    {
        super(src);
        switch (type) {
            case copyDeep:
                for(PageLayerItemObject item : src._items)
                    _items.add(PageLayerItemObject.createPageLayerItemObject(item));
                break;
            case copyStrokeRefs:
                for(PageLayerItemObject item : src._items)
                    _items.add(item);
                break;
            case copyEmpty:
            default:
                break;
        }
    }

    /**
     * Unlike the copy constructor, these decoding constructors start from an empty list and fill
     * the base fields and the items from the encoded form.
     */
    public VectorInkPageLayerOrigin(BPListObject plistObject)
    {
        decodeFromBPList(plistObject);
    }

    public VectorInkPageLayerOrigin (JSONObject jsonObject) throws JSONException
    {
        decodeFromJSON(jsonObject);
    }

    public VectorInkPageLayerOrigin (JsonReader reader, boolean skipObjectCheck) throws JSONException
    {
        readJSON(reader, skipObjectCheck);
    }

    @Override
    public boolean pointInsideLayer(float x, float y)
    {
        return false;
    }

    @Override
    public void encodeToInkML(XmlSerializer serializer)  throws IOException
    {
    }

    @Override
    public void decodeFromInkML(XMLReader parser, ContentHandler inner_handler,
        String uri, String localName, Attributes attrs) throws SAXException
    {
    }

    @Override
    public BPListObject encodeToBPList()
    {
        // The base class builds the dictionary and this method adds the items array to it, so the
        // cast relies on the base encoding being a dictionary.
        BPListDictObject super_plist = (BPListDictObject)super.encodeToBPList();
        BPListArrayObject strokes = new BPListArrayObject();
        for (PageLayerItemObject item : _items)
        {
            strokes.add(item.encodeToBPList());
        }
        super_plist.putBPListObject(META_ATTR_STROKES, strokes);
        return super_plist;
    }

    @Override
    public void decodeFromBPList(BPListObject plistObject)
    {
        super.decodeFromBPList(plistObject);
        BPListDictObject dict = (BPListDictObject)plistObject;
        BPListArrayObject strokes = (BPListArrayObject)dict.getBPlistObject(META_ATTR_STROKES);
        // Every encoded entry is decoded as a VectorInkStroke whatever kind of item was written,
        // and entries are appended to the current list rather than replacing it.
        for (BPListObject stroke_plist : strokes)
        {
            VectorInkStroke sks = new VectorInkStroke(stroke_plist);
            _items.add(sks);
        }
    }

    @Override
    public JSONObject encodeToJSON() throws JSONException
    {
        JSONObject super_jobject = super.encodeToJSON();
        JSONArray strokes = new JSONArray();
        for (PageLayerItemObject item : _items)
        {
            strokes.put(item.encodeToJSON());
        }
        super_jobject.put(META_ATTR_STROKES, strokes);

        return super_jobject;
    }

    @Override
    public void decodeFromJSON(JSONObject jsonObject) throws JSONException
    {

        super.decodeFromJSON(jsonObject);
        // getJSONArray throws JSONException when the key is absent, so here an object without
        // "strokes" fails, while readJSON below just leaves the list empty.
        JSONArray strokes = jsonObject.getJSONArray(META_ATTR_STROKES);
        for(int i=0;i<strokes.length();i++)
        {
            JSONObject stroke = strokes.getJSONObject(i);
            VectorInkStroke sks = new VectorInkStroke(stroke);
            _items.add(sks);
        }
    }

    @Override
    public void readJSON (JsonReader reader, boolean skipObjectCheck) throws JSONException
    {
        // The list is cleared first, so reading into a layer replaces its items; keys may come in
        // any order.
        _items.clear();

        try
        {
            // With skipObjectCheck the caller has already consumed the opening brace and will
            // consume the closing one, which lets base and subclass fields share one JSON object.
            if (!skipObjectCheck)
                reader.beginObject();

            while (reader.hasNext())
            {
                String name = reader.nextName();
                if (name.equals(META_ATTR_STROKES))
                {
                    reader.beginArray();
                    while (reader.hasNext())
                    {
                        VectorInkStroke stroke = new VectorInkStroke(reader, false);
                        _items.add(stroke);
                    }
                    reader.endArray();
                }
                else
                {
                    // Keys other than "strokes" go to the base class, and keys it does not
                    // recognise are skipped, so unknown fields do not stop parsing.
                    boolean handled = super.readJSONValue(reader, name);
                    if(!handled){
                        reader.skipValue();
                    }
                }
            }

            if (!skipObjectCheck)
                reader.endObject();
        }
        catch (IOException e)
        {
            // The IOException is wrapped so callers deal with a single exception type; its message
            // is not kept.
            throw new JSONException("InkPageLayer:readJSON: IOException");
        }
    }

    @Override
    public boolean writeJSON(JsonWriter writer, boolean skipObjectWrap) throws JSONException
    {
        try
        {
            if (!skipObjectWrap)
                writer.beginObject();

            // Passing true makes the base class write its fields into this same object instead of
            // a nested one.
            super.writeJSON(writer, true);

            // An empty layer writes no "strokes" key; readJSON then leaves the list empty.
            if (!_items.isEmpty())
            {
                writer.name(META_ATTR_STROKES);
                writer.beginArray();
                for (PageLayerItemObject item : _items)
                {
                    item.writeJSON(writer, false);
                }
                writer.endArray();
            }

            if (!skipObjectWrap)
                writer.endObject();
        }
        catch (IOException e)
        {
            throw new JSONException("InkPageLayer:writeJSON: IOException");
        }

        return true;
    }

    public boolean getStrokesUnderPoint(PURectF rectBounds, boolean deep, ArrayList<PageLayerStrokeObject> inkStrokes)
    {
        // Find the topmost object, break on first occurence
        for(int i = _items.size()-1; i >=0; --i){
            PageLayerItemObject item = _items.get(i);
            // Only stroke items are tested and at most one stroke is added; the caller's list is
            // appended to, not cleared.
            if (item.isStroke() && item.isUnderPoint(rectBounds)) {
                PageLayerStrokeObject stroke = (PageLayerStrokeObject)item;
                inkStrokes.add(stroke);
                return true;
            }
        }
        return false;
    }

    public boolean isEmptyInPath(SegmentedPath strokeBdryPath, Set<PURectF> affectedStrokes)
    {
        // A rectangle test only: when the union of the item rectangles overlaps the path's
        // rectangle it reports false, even if no stroke actually touches the path.
        PURectF ouroundingRect = getBoundingRect();
        boolean ok = RectF.intersects(ouroundingRect, strokeBdryPath._boundingRect);

        return !ok;
    }

    public List<? extends PageLayerItemObject> getLayerItems()
    {
        return _items;
    }

    public VectorInkPageLayerOrigin extractItemsFromLayer(List<? extends PageLayerStrokeObject> layerItemsToExtract)
    {
        ArrayList<PageLayerItemObject> itemsToExtract = new ArrayList<PageLayerItemObject>();
        ArrayList<PageLayerItemObject> retainedItems = new ArrayList<PageLayerItemObject>();
        boolean found = false;
        // Matching uses contains, which compares by equals; each match is also removed from
        // layerItemsToExtract, so afterwards the caller's list holds only the entries not found in
        // this layer.
        for (PageLayerItemObject item : _items)
        {
            if (layerItemsToExtract.contains(item))
            {
                itemsToExtract.add(item);
                layerItemsToExtract.remove(item);
                found = true;
            }
            else
            {
                retainedItems.add(item);
            }
        }

        VectorInkPageLayerOrigin resultingLayer = null;
        // When nothing matched, no notification is sent and null is returned. Otherwise the new
        // layer copies this layer's base state and holds the extracted items in their original
        // order, while this layer keeps the rest.
        if (found)
        {
            // Create the new layer with the strokes to be removed
            resultingLayer = new VectorInkPageLayerOrigin(this, LayerCopyType.copyEmpty);
            resultingLayer._items.addAll(itemsToExtract);

            notifyWillChange();

            ArrayList<PageLayerItemObject> inverseEditContext = new ArrayList<PageLayerItemObject>(_items);

            _items.clear();
            _items.addAll(retainedItems);

            setDirty();
            notifyDidChangeWithInverseEditContext(inverseEditContext);
        }

        return resultingLayer;
    }

    /**
     * Erases ink under an eraser path. The result is the union of the bounds of the erased pieces,
     * or a freshly constructed rectangle when nothing was erased; removedInk, when not null, is an
     * out parameter whose first slot receives a layer of the erased pieces or null.
     */
    public PURectF invalidRectByRemovingInkInPath(SegmentedPath strokeBdryPath, Collection<PURectF> dirtyRepaint, PageLayer[] removedInk)
    {
        ArrayList<PageLayerItemObject> retainedItems = new ArrayList<PageLayerItemObject>();
        ArrayList<VectorInkStroke> clippedStrokes = new ArrayList<VectorInkStroke>();

        VectorInkStrokePathClipper clipper = new VectorInkStrokePathClipper(strokeBdryPath);
        List<VectorInkStroke> resultingStrokes;
        List<VectorInkStroke> newStrokes;
        int firstInBoundCommandIndex;
        boolean removedAnyStrokes = false;

        // Starts as the path's own rectangle for the quick overlap test below; it is replaced by a
        // new rectangle before any union, so the path's rectangle is never enlarged.
        PURectF invalidRect = strokeBdryPath._boundingRect;

        // Attempt to clip each stroke item in the list with the path; other items are kept as they are
        for (PageLayerItemObject item : _items) {
            if (!item.isStroke()) {
                retainedItems.add(item);
                continue;
            }
            
            final VectorInkStroke stroke = (VectorInkStroke)item;

            // Strokes whose bounds miss the path's bounds are kept without clipping; for the rest,
            // the clipper finds the first command near the path, and -1 means none is.
            if (!RectF.intersects(stroke.getBoundingRect(), invalidRect)) {
                retainedItems.add(stroke);
                continue;
            }

            firstInBoundCommandIndex = clipper.getFirstInBoundCommand(stroke);
            
            if (firstInBoundCommandIndex >= 0) {
                newStrokes = new ArrayList<VectorInkStroke>();
                resultingStrokes = clipper.clipStroke(stroke, firstInBoundCommandIndex, newStrokes);
                // A null result means no piece of the stroke fell inside the path, so the original
                // stroke object is kept; otherwise the outside pieces take its place in the list
                // and the inside pieces are gathered as erased ink.
                if (resultingStrokes != null) {
                    retainedItems.addAll(resultingStrokes);
                    removedAnyStrokes = true;
                    clippedStrokes.addAll(newStrokes);
                } else {
                    retainedItems.add(stroke);
                }
            } else {
                retainedItems.add(stroke);
            }
        }

        // The list is rewritten only when something was erased. In that case, items that are not
        // strokes are carried over unchanged.
        if (removedAnyStrokes) {

            // Only the erased pieces' bounds need repainting, not the whole area of the path.
            invalidRect = new PURectF();
            for(VectorInkStroke stroke : clippedStrokes){
                invalidRect.union(stroke.getBoundingRect());
            }

            if (removedInk != null) {
                if (clippedStrokes.size() > 0) {
                    // Layer that contains the removed Ink objects
                    VectorInkPageLayerOrigin resultingLayer = new VectorInkPageLayerOrigin(this, LayerCopyType.copyEmpty);
                    resultingLayer._items.addAll(clippedStrokes);
                    removedInk[0] = resultingLayer;
                } else {
                    removedInk[0] = null;
                }
            }
            
            notifyWillChange();

            ArrayList<PageLayerItemObject> inverseEditContext = new ArrayList<PageLayerItemObject>(_items);

            _items.clear();
            _items.addAll(retainedItems);

            setDirty();

            notifyDidChangeWithInverseEditContext(inverseEditContext);
        } else {
            if (removedInk != null)
                removedInk[0] = null;
            invalidRect = new PURectF();
        }

        return invalidRect;
    }

    public boolean selectElementsUnderPoint(PURectF elementBdryRect)
    {
        for (PageLayerItemObject item : _items)
        {
            // Items are tested from the start of the list and only the first hit has its selection
            // toggled, so a second call on the same spot toggles it back.
            if (item.isUnderPoint(elementBdryRect))
            {
                item.setSelected(!item.isSelected());
                return true;
            }
        }
        return false;
    }

    @Override
    public void setSelection(boolean isSelected)
    {
        // Sets every item to the same state, unlike selectElementsUnderPoint, which toggles a
        // single item.
        for (PageLayerItemObject item : _items)
        {
            item.setSelected(isSelected);
        }
    }

    public boolean isEmpty()
    {
        return _items.isEmpty();
    }

    @Override
    public PURectF getBoundingRect()
    {
        // Built anew on each call from the item rectangles, so it follows the current list; an
        // empty layer returns the newly constructed rectangle unchanged.
        PURectF unionBdryRect = new PURectF();
        for (PageLayerItemObject item : _items)
        {
            PURectF itemBdry = item.getBoundingRect();
            unionBdryRect.union(itemBdry);
        }
        return unionBdryRect;
    }

    public void scaleTraceWidths(float scale)
    {
        // Each item is scaled in place without any change notification or dirty flag, unlike the
        // list edits above.
        for (PageLayerItemObject item : _items)
        {
            item.scaleTraceWidths(scale);
        }
    }

    @Override
    public PageLayer drawableLayerForRect(PURectF updateRect)
    {
        return null;
    }
}
