/*
 * Records one change to a page's layer stack as an operation code, a target layer index and,
 * depending on the operation, a layer or a collection of edited strokes. The static factories fill
 * the fields for each operation: add and replace carry a layer, delete carries neither, and edit
 * carries the context plus the ink flag. The JSONObject path encodes and decodes every field,
 * while the streaming writer and reader cover only the operation, index, flag and layer. Binary
 * plist encoding and decoding throw RuntimeException.
 */
package com.evernote.eninkcontrol.model;

import android.util.JsonReader;
import android.util.JsonWriter;

import com.evernote.eninkcontrol.bplist.BPListObject;
import com.evernote.eninkcontrol.bplist.IBPlistEncoded;
import com.evernote.eninkcontrol.util.IJSONEncoded;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *   PageEdit describes an individual change to a page's layers: adding, replacing, deleting or editing
 *   the layer at a given index. For edit operations the _editContext holds the edited strokes.
 */
public class PageEdit implements IJSONEncoded, IBPlistEncoded {

    public PageLayerObject _layer; // populated if we intend to add or replace in layer stack
    public int _operation;  // layer operation -- add, replace, delete or edit (populated in all edits)
    public int _layerIndex; // index of layer to add/edit/replace/delete
    public boolean _editClassIsInk; // true for ink_edit class edit
    /**
     * Kept as a raw Collection; decodeFromJSON fills it with VectorInkStroke objects and
     * encodeToJSON casts every element to VectorInkStroke, so any other element type ends in a
     * ClassCastException on encode.
     */
    public Collection _editContext; // populated if we are applying edits back to a list of layers/items

    public static final String META_ATTR_OPERATION = "op";
    public static final String META_ATTR_LAYERINDEX = "index";
    public static final String META_ATTR_EDITCLASSISINK = "isInk";
    public static final String META_ATTR_LAYER = "layer";
    public static final String META_ATTR_EDITCTX = "context";

    public static final int PAGEEDIT_OP_ADD = 1;
    public static final int PAGEEDIT_OP_DELETE = 2;
    public static final int PAGEEDIT_OP_REPLACE = 3;
    public static final int PAGEEDIT_OP_EDIT = 4;

    /**
     * The last argument is stored into _editClassIsInk; the add, replace and delete factories pass
     * false, and only the edit factory passes its caller's flag through.
     */
    public PageEdit(int operation, PageLayerObject layer, int layerIndex, Collection<Object> pageEditCtx, boolean isClearPrior) {
        _operation = operation;
        _layer = layer;
        _layerIndex = layerIndex;
        _editContext = pageEditCtx;
        _editClassIsInk = isClearPrior;
    }

    // ----------------------------------------------------
    // IBPlistEncoded
    // Parsing from BPList
    @Override
    public void decodeFromBPList(BPListObject dictObj) {
        throw new RuntimeException("PageEdit:decodeFromBPList() Not Supported yet");
    }

    // encoding to BPList
    @Override
    public BPListObject encodeToBPList() {
        throw new RuntimeException("PageEdit:encodeToBPList() Not Supported yet");
    }

    // ----------------------------------------------------
    // IJSONEncoded
    // Parsing from JSONObject
    public PageEdit(JSONObject jsonSrc) throws JSONException {
        // Fields whose keys are optional in JSON (layer, context) stay null when absent, since
        // nothing else sets them before decoding.
        decodeFromJSON(jsonSrc);
    }

    /**
     * Pass true when the caller has already consumed the opening brace; keys absent from the
     * stream leave their fields at 0, false or null.
     */
    public PageEdit(JsonReader reader, boolean bNoObjectBrackets) throws JSONException {
        readJSON(reader, bNoObjectBrackets);
    }

    @Override
    public void decodeFromJSON(JSONObject jsonSrcObj) throws JSONException {
        // getInt and getBoolean throw JSONException when a key is missing or not convertible, so
        // op, index and isInk are required, while layer and context are read with opt calls and
        // may be absent.
        _operation = jsonSrcObj.getInt(META_ATTR_OPERATION);
        _layerIndex = jsonSrcObj.getInt(META_ATTR_LAYERINDEX);
        _editClassIsInk = jsonSrcObj.getBoolean(META_ATTR_EDITCLASSISINK);
        JSONObject jsonObj = jsonSrcObj.optJSONObject(META_ATTR_LAYER);
        if (jsonObj != null) {
            _layer = PageLayerObject.createPageLayerFromJson(jsonObj);
        }
        JSONArray jsonArray = jsonSrcObj.optJSONArray(META_ATTR_EDITCTX);
        if (jsonArray != null) {
            // A fresh ArrayList is built with one VectorInkStroke per array element, in array
            // order; an empty array yields an empty list rather than null.
            _editContext = new ArrayList<>();
            for (int ii=0; ii<jsonArray.length(); ii++) {
                jsonObj = jsonArray.getJSONObject(ii);
                _editContext.add(new VectorInkStroke(jsonObj));
            }
        }
    }

    // encoding to JSONObject
    @Override
    public JSONObject encodeToJSON() throws JSONException {
        JSONObject jsonObj = new JSONObject();

        jsonObj.put(META_ATTR_OPERATION, _operation);
        jsonObj.put(META_ATTR_LAYERINDEX, _layerIndex);
        jsonObj.put(META_ATTR_EDITCLASSISINK, _editClassIsInk);
        // Layer and context keys are omitted when null, which matches the optional reads in
        // decodeFromJSON, so a delete edit encodes to just op, index and isInk.
        if (_layer != null) {
            jsonObj.put(META_ATTR_LAYER, _layer.encodeToJSON());
        }
        if (_editContext != null) {
            JSONArray jsonContext = new JSONArray();
            for (VectorInkStroke i : ((Collection<VectorInkStroke>)_editContext)) {
                jsonContext.put(i.encodeToJSON());
            }
            jsonObj.put(META_ATTR_EDITCTX, jsonContext);
        }
        return(jsonObj);
    }

    // Writing to JSON
    @Override
    public boolean writeJSON(JsonWriter json, boolean bNoObjectBrackets) throws JSONException {
        // Must be called with true: the caller owns the enclosing braces and writes them around
        // this call. Only the scalars and the layer reach the stream; the edit context is written
        // only by encodeToJSON.
        try {
            if (!bNoObjectBrackets) {
                throw new JSONException("PageEdit:writeJSON save with bNoObjectBrackets=false for abstract class");
            }
            json.name(META_ATTR_OPERATION).value(_operation);
            json.name(META_ATTR_LAYERINDEX).value(_layerIndex);
            json.name(META_ATTR_EDITCLASSISINK).value(_editClassIsInk);
            if (_layer != null) {
                json.name(META_ATTR_LAYER);
                // The layer is written as its own nested object (false), so the reader can hand
                // that object to the layer factory.
                _layer.writeJSON(json, false);
            }
            return true;
        } catch (IOException e) {
            throw new JSONException("FloatArray:readJSON: IOException");
        }
    }

    /**
     * Names other than op, index, isInk and layer are skipped, so a context key in the stream
     * leaves _editContext untouched.
     */
    @Override
    public void readJSON(JsonReader reader, boolean bNoObjectBrackets) throws JSONException {
        try {
            if (!bNoObjectBrackets) {
                reader.beginObject();
            }
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals(META_ATTR_OPERATION)) {
                    _operation = reader.nextInt();
                } else if (name.equals(META_ATTR_LAYERINDEX)) {
                    _layerIndex = reader.nextInt();
                } else if (name.equals(META_ATTR_EDITCLASSISINK)) {
                    _editClassIsInk = reader.nextBoolean();
                } else if (name.equals(META_ATTR_LAYER)) {
                    _layer = PageLayerObject.createPageLayerFromJsonReader(reader);
                } else if (name.equals(META_ATTR_LAYER)) {
                    _layer = PageLayerObject.createPageLayerFromJsonReader(reader);
                } else {
                    reader.skipValue();
                }
            }
            if (!bNoObjectBrackets) {
                reader.endObject();
            }
        } catch (IOException e) {
            throw new JSONException("PageEdit:readJSON: IOException");
        }
    }

    public static PageEdit pageEditForAddingLayerAtIndex(PageLayerObject pageLayer, int layerIndex)
    {
        return new PageEdit(PAGEEDIT_OP_ADD, pageLayer, layerIndex, null, false);
    }

    /**
     * Takes the index first, the reverse of the add factory's argument order.
     */
    public static PageEdit pageEditForReplacingLayerAtIndex(int layerIndex, PageLayerObject pageLayer)
    {
        return new PageEdit(PAGEEDIT_OP_REPLACE, pageLayer, layerIndex, null, false);
    }

    /**
     * Delete carries no layer and no context, so only the index says what to remove.
     */
    public static PageEdit pageEditForDeletingLayerAtIndex(int layerIndex)
    {
        return new PageEdit(PAGEEDIT_OP_DELETE, null, layerIndex, null, false);
    }

    /**
     * Create a new edit that carries an editContext for an ink layer
     * @param layerIndex index of the layer to apply the edit to
     * @param editContext Collection of edited strokes
     * @param bClearPrior stored as the edit's ink-class flag
     * @return the new edit
     */
    public static PageEdit pageEditForEditingLayerAtIndex(int layerIndex, Collection<Object> editContext, boolean bClearPrior)
    {
        return new PageEdit(PAGEEDIT_OP_EDIT, null, layerIndex, editContext, bClearPrior);
    }

    /**
     * Unknown operation codes return null, which String.format prints as "null" in
     * terseDescription and toString.
     */
    public String operationAsString() {
        switch (_operation) {
            case PAGEEDIT_OP_ADD: return("add");
            case PAGEEDIT_OP_DELETE: return("delete");
            case PAGEEDIT_OP_REPLACE: return ("replace");
            case PAGEEDIT_OP_EDIT: return ("edit");
            default: break;
        }
        return null;
    }

    /**
     * Return a short string describing an operation
     * @return operation name, layer index and layer class
     */
    public String terseDescription() {
        StringBuffer buf = new StringBuffer();

        // For example a delete at index 2 gives "delete: index: 2"; only the layer's class name is
        // appended, never its contents.
        buf.append(String.format(Locale.US, "%s: index: %d", operationAsString(), _layerIndex));

        if (_layer != null) {
            buf.append(String.format("; layer =\n\t%s", _layer.getClass().getName()));
        }

        return buf.toString();
    }

    /**
     * Unlike terseDescription, this includes the layer's own toString and the whole edit context,
     * e.g. "<PageEdit operation:add: layerIndex:0; layer =\n\t...>".
     */
    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        buf.append(String.format(Locale.US, "<PageEdit operation:%s: layerIndex:%d",operationAsString(), _layerIndex));

        if (_layer != null) {
            buf.append(String.format("; layer =\n\t%s",_layer.toString()));
        }

        if (_editContext != null) {
            buf.append(String.format("; editContext =\n\t%s",_editContext.toString()));
        }

        buf.append(">");
        return buf.toString();
    }
}
