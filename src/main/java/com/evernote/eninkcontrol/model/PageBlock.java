package com.evernote.eninkcontrol.model;

import android.util.JsonReader;
import android.util.JsonWriter;

import com.evernote.eninkcontrol.bplist.BPListObject;
import com.evernote.eninkcontrol.bplist.IBPlistEncoded;
import com.evernote.eninkcontrol.util.IJSONEncoded;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PageBlock holds an ordered list of page layers; the first layer in the list is the top one.
 */
public class PageBlock implements  IJSONEncoded, IBPlistEncoded {

    /**
     * New blocks start at the current version. readJSON replaces it with the stored value;
     * decodeFromJSON leaves it unchanged.
     */
    public int _version = PAGE_BLOCK_CURRENT_VERSION;
    /**
     * Index 0 is the top layer and the last index the bottom. drawOrderLayerEnumerator and
     * getStrokesUnderPoint both depend on this order.
     */
    public List<PageLayerObject> _pageLayers;

    public static final String META_ATTR_VERSION = "version";
    public static final String META_ATTR_LAYERS = "layers";

    public static final int PAGE_BLOCK_CURRENT_VERSION = 1;

    public PageBlock() {
        super();
        _pageLayers = new ArrayList<>();
    }

    public PageBlock(JSONObject jsonSrc) throws JSONException {
        super();
        _pageLayers = new ArrayList<>();
        decodeFromJSON(jsonSrc);
    }

    /**
     *  Add a new layer object onto the bottom of the layerstack for the page
     * @param pageLayerObject  the layerObject to add
     */
    public void addPageLayerToBottom(PageLayerObject pageLayerObject) {
        // Clearing the delegate means the layer no longer reports changes to whatever it was
        // attached to before joining this block.
        pageLayerObject.setDelegate(null);
        _pageLayers.add(pageLayerObject);
    }

    /**
     *  Add a new layer object onto the top of the layerstack for the page
     * @param pageLayerObject  the layerObject to add
     */
    public void addPageLayerToTop(PageLayerObject pageLayerObject) {
        pageLayerObject.setDelegate(null);
        // Inserting at index 0 pushes every existing layer one place down, so the new layer
        // becomes the top one.
        _pageLayers.add(0, pageLayerObject);
    }

    /**
     * Return the boundingRect of all the layers in the page block
     * @return a rect enclosing everything in my layers
     */
    public PURectF boundingRect() {
        // With no layers the result is the rect from PURectF's no-argument constructor.
        PURectF newRect = new PURectF();

        for (PageLayerObject layer : _pageLayers) {
            newRect.union(layer.getBoundingRect());
        }

        return newRect;
    }

    // ----------------------------------------------------
    // IBPlistEncoded

    // Parsing from BPList
    @Override
    public void decodeFromBPList(BPListObject dictObj) {
        throw new RuntimeException("PageBlock:decodeFromBPList() Not Supported yet");
    }

    // encoding to BPList
    @Override
    public BPListObject encodeToBPList() {
        throw new RuntimeException("PageBlock:encodeToBPList() Not Supported yet");
    }

    // ----------------------------------------------------
    // IJSONEncoded
    @Override
    public void decodeFromJSON(JSONObject jsonSrc) throws JSONException {
        // The value is not kept. The call only makes a missing or non-integer version fail the
        // decode with a JSONException.
        jsonSrc.getInt(META_ATTR_VERSION);
        JSONArray layers = jsonSrc.getJSONArray(META_ATTR_LAYERS);
        // Decoded layers are appended after any layers already held. Unlike readJSON, this method
        // does not clear the list first.
        for (int ii=0; ii<layers.length(); ii++) {
            JSONObject jsonObj = layers.getJSONObject(ii);
            PageLayerObject nextObj = PageLayerObject.createPageLayerFromJson(jsonObj);
            _pageLayers.add(nextObj);
        }
    }

    // encoding to JSON
    @Override
    public JSONObject encodeToJSON() throws JSONException {
        JSONObject jsonPageBlock = new JSONObject();
        jsonPageBlock.put(META_ATTR_VERSION, _version);

        JSONArray jsonLayers = new JSONArray();
        for (PageLayerObject layer : _pageLayers)
        {
            JSONObject jsonLayer = layer.encodeToJSON();
            jsonLayers.put(jsonLayer);
        }
        jsonPageBlock.put(META_ATTR_LAYERS, jsonLayers);

        return jsonPageBlock;
    }

    // Writing to JSON
    @Override
    public boolean writeJSON(JsonWriter json, boolean bNoObjectBrackets) throws JSONException {
        try {
            // When bNoObjectBrackets is true, the caller has already opened the enclosing object
            // and these names are written into it.
            if (!bNoObjectBrackets) {
                json.beginObject();
            }

            json.name(META_ATTR_VERSION).value(_version);
            // An empty block writes no layers key. readJSON accepts that and leaves the list
            // empty, but decodeFromJSON requires the key.
            if (!_pageLayers.isEmpty())
            {
                json.name(META_ATTR_LAYERS);
                json.beginArray();

                for (PageLayerObject layer : _pageLayers)
                {
                    layer.writeJSON(json, false);
                }

                json.endArray();
            }

            if (!bNoObjectBrackets) {
                json.endObject();
            }
            return true;
        } catch (IOException e) {
            throw new JSONException("InkPageLayer:writeJSON: IOException");
        }
    }

    @Override
    public void readJSON(JsonReader reader, boolean bNoObjectBrackets) throws JSONException {
        // The list is cleared first so the block holds only what the stream describes. If reading
        // fails part-way, the layers read so far remain.
        _pageLayers.clear();

        try {
            if (!bNoObjectBrackets) {
                reader.beginObject();
            }
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals(META_ATTR_VERSION)) {
                    _version = reader.nextInt();
                }
                else if (name.equals(META_ATTR_LAYERS)) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        PageLayerObject layer = PageLayerObject.createPageLayerFromJsonReader(reader);
                        _pageLayers.add(layer);
                    }
                    reader.endArray();
                } else {
                    // Names other than version and layers are skipped, so extra attributes in the
                    // stream do not stop the read.
                    reader.skipValue();
                }
            }
            if (!bNoObjectBrackets) {
                reader.endObject();
            }
        } catch (IOException e) {
            throw new JSONException("InkPageLayer:readJSON: IOException");
        }
    }

    /**
     * Returns an Iterable over the layerstack in reverse order for use in for-in loops
     * @return reverse order iterable
     */
    public Iterable<PageLayerObject> drawOrderLayerEnumerator()
    {
        // Reversed so the bottom layer is drawn first and the top layer last, over the others.
        return(new ReversedIterator<>(_pageLayers));
    }

    /**
     * This is the live list. Layers added through it keep their delegate, unlike layers added with
     * addPageLayerToTop or addPageLayerToBottom.
     */
    public List<PageLayerObject> getPageLayersRef()
    {
        return _pageLayers;
    }

    /**
     * Search through my layers and return the stroke items of the first layer that has any under point
     * @param point a PURectF referencing a convenient hit-test region to test items
     * @param bSelectable passed through to each layer's hit test
     * @return a list of PageLayerStrokeObject's or null if no items are found
     */
    public List<PageLayerStrokeObject> getStrokesUnderPoint(PURectF point, boolean bSelectable)
    {
        // Layers are tried from top to bottom, and only the first layer with any hits contributes.
        // Each layer must be a PageLayerObjectImpl or the cast throws ClassCastException.
        ArrayList<PageLayerStrokeObject> rval = new ArrayList<>();

        for (PageLayerObject layer : _pageLayers) {
            ((PageLayerObjectImpl)layer).getStrokesUnderPoint(point, bSelectable, rval);
            if (rval.size() > 0)
            {
                return rval;
            }
        }

        // No hits in any layer, including a block with no layers, gives null rather than an empty
        // list.
        return null;
    }

	public boolean isEmpty() {
		// True only when there are no layers. A block whose layers hold no strokes is not empty.
		return _pageLayers.size() == 0;
	}

    /**
     * Return a set of unique layerIds in my blocks.  Does not enforce global uniqueness
     * @return a HashSet containing the layerIds
     */
    public Set<String> layerIds() {
        // Layers with a null uuid are left out, and equal uuids collapse into one entry.
        HashSet<String> rval = new HashSet<>();
        for (PageLayerObject layer : _pageLayers)
            if (layer._uuid!=null)
                rval.add(layer._uuid);
        return rval;
    }

    /**
     * Generate new Uuids for all my layers
     */
    public void regenerateLayerUuids() {
        // Changes what layerIds returns and, through PageLayer.equals and hashCode, the identity
        // of every layer.
        for (PageLayerObject layer : _pageLayers)
            layer.regenerateUuid();
    }

    /**
     * Return the resourceIds for all my layers
     * @return a set of my layer resourceIds
     */
    public Set<String> resourceIds() {
        HashSet<String> rval = new HashSet<>();
        for (PageLayerObject layer : _pageLayers)
            if (layer._resourceId!=null)
                rval.add(layer._resourceId);
        return rval;
    }

    /**
     * Enable/disable selection for all items in all layers on this pageblock
     * @param bFlag true to select all items in all layers in this block, false to deselect
     */
    public void setSelection(boolean bFlag)
    {
        for (PageLayerObject layer : _pageLayers) {
            layer.setSelection(bFlag);
        }
    }

    /**
     * Return my contents as a string
     * @return a formatted string representing my layers
     */
    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        // Locale.US keeps the layer count in ASCII digits whatever the device locale.
        buf.append(String.format(Locale.US, "<%s: ; %d layers", this.getClass().getName(), _pageLayers.size()));

        if (_pageLayers.size()>0) {
            for (PageLayerObject layer : _pageLayers) {
                buf.append(String.format("\n\t%s",layer.toString()));
            }
            buf.append("\n");
        }

        buf.append(">");

        return buf.toString();
    }
}
