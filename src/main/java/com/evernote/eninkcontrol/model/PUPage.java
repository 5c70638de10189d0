/*
 * Holds one ink page as a list of layers, where index 0 is the top layer, and keeps a name, a
 * size, a blank date and a version with it. Every change to the layers (adding, removing,
 * replacing, erasing, extracting, pasting) records an inverse PageEdit through pushInverseEdit,
 * but only while beginTransaction's list exists. endTransactionGetRemovedResourceIds hands that
 * list back, and rollbackTransaction applies it. Each layer gets this page as its delegate, so
 * layer-level changes also reach the inverse list through pageLayerWillChange and
 * pageLayerDidChangeWithInverseEditContext. The page reads and writes JSON (tree and streaming),
 * binary plists and InkML. InkML is parsed by the inner PageDataHandler, which fills the page's
 * fields as SAX events arrive; a pen-kit page keeps its trace group as a binary file rather than
 * as layers.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;
import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.bplist.BPListArrayObject;
import com.evernote.eninkcontrol.bplist.BPListDictObject;
import com.evernote.eninkcontrol.bplist.BPListObject;
import com.evernote.eninkcontrol.bplist.IBPlistEncoded;
import com.evernote.eninkcontrol.inkml.IInkMLEncoded;
import com.evernote.eninkcontrol.inkml.NestedInkMLHandler;
import com.evernote.eninkcontrol.inkml.SAXHelper;
import com.evernote.eninkcontrol.util.IJSONEncoded;
import com.evernote.eninkcontrol.util.InkPageSignature;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

/**
 * Ink page: an ordered list of page layers, the top layer first.
 */
public class PUPage implements IJSONEncoded, IBPlistEncoded, IInkMLEncoded, PageLayerObject.PageLayerDelegate {

    public static final String TAG = "PUPage";

    /**
     * Set to a random UUID string by the size constructor and by regenerateName; the decoders
     * overwrite it.
     */
    public String _name;
    /**
     * Width and height of the page; InkML stores them as integer hundredths, the other formats as
     * a PUSizeF value.
     */
    public PUSizeF _size;
    /**
     * Milliseconds since the epoch from setCurrentBlankDate, reset whenever the page is cleared or
     * an erase or extraction leaves it empty; 0 means unset, and every encoder then leaves the
     * field out.
     */
    public long _blankDate;
    /**
     * Written by every encoder; the decoders replace it with the stored value. The InkML handler,
     * however, only reads the stored version into its own mFromVersion.
     */
    public int _version = CURRENT_PAGE_VERSION;
    public List<PageLayerObject> _pageLayers = new ArrayList<>();
    /**
     * On pen-kit pages only its size matters: one entry is added per traceGroup, and isEmpty
     * counts these entries instead of layers.
     */
    public List<Integer> _pagePenkits = new ArrayList<>();
    public boolean _dirty;
    /**
     * Only a flag for callers; pushInverseEdit tests whether _inverseEditList is null, not this
     * field.
     */
    public boolean _inTransaction = false;
    /**
     * Null outside a transaction. Entries are inserted at the front, so the list runs newest first
     * and applying it in order undoes the changes in reverse.
     */
    public List<PageEdit> _inverseEditList;
    /**
     * Resource ids of layers deleted or replaced by applyEditList during the current transaction;
     * endTransactionGetRemovedResourceIds filters out ids still in use.
     */
    public Set<String> _removedResources;
    /**
     * Set from the InkML context's penKit attribute; it changes how isEmpty, the InkML handler and
     * encodeToInkML treat the page.
     */
    public boolean isPenKitCanvas = false;
    /**
     * Receives the decoded bytes of a pen-kit trace group while parsing, and is read back as
     * Base64 text when encoding InkML.
     */
    public File penKitBinaryFile;
    public static final int CURRENT_PAGE_VERSION = 3;

    public static final String META_ATTR_PAGE = "page";
    public static final String META_ATTR_LAYERS = "pageLayers";
    public static final String META_ATTR_LAYER = "pageLayer";
    public static final String META_ATTR_NAME = "name";
    public static final String META_ATTR_VERSION = "version";
    public static final String META_ATTR_PEN_KIT = "penKit";
    public static final String META_ATTR_SIZE = "size";
    public static final String META_ATTR_SIZE_WIDTH = "sizeWidth";
    public static final String META_ATTR_SIZE_HEIGHT = "sizeHeight";
    public static final String META_ATTR_BLANKDATE = "blankdate";

    /**
     * Sums the footprint that each affected layer reports. ADD and REPLACE count the whole layer.
     * EDIT counts only ink-class edits, and only their edit context. DELETE and any other
     * operation add nothing.
     */
    public static long footprintOfEditList(Collection<PageEdit> editList) {
        long totalFootprint = 0;
        for (PageEdit edit : editList) {
            switch (edit._operation) {
                case PageEdit.PAGEEDIT_OP_ADD: // add layer
                    totalFootprint += edit._layer.footprint();
                    break;
                case PageEdit.PAGEEDIT_OP_REPLACE: // replace layer
                    totalFootprint += edit._layer.footprint();
                    break;
                case PageEdit.PAGEEDIT_OP_EDIT: // edits on layer
                    if (edit._editClassIsInk)
                        totalFootprint += edit._layer.footprintForEditContext(edit._editContext);
                    break;
                default:
                    break;
            }
        }

        return totalFootprint;
    }

    /**
     * A random version-4 UUID as text, so two pages created independently get different names.
     */
    public static String uniquePageName() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    /**
     * A new page starts with no layers, a fresh random name and the current time as its blank
     * date.
     */
    public PUPage(PUSizeF size) {
        _name = uniquePageName();
        _size = new PUSizeF(size);
        setCurrentBlankDate();
    }

    /**
     * readJSON silently skips missing keys, so name and size are checked afterwards and a page
     * without either is rejected.
     */
    public PUPage(JsonReader reader) throws JSONException {
        readJSON(reader, false);
        if (null == _name) {
            throw new JSONException("PUPage:readJSON: _name==null  after readJSON");
        }
        if (null == _size) {
            throw new JSONException("PUPage: _size==null after readJSON");
        }
    }

    public PUPage(JSONObject jsonDictionary) throws JSONException {
        decodeFromJSON(jsonDictionary);
    }

    public PUPage(BPListObject plist) throws JSONException {
        decodeFromBPList(plist);
    }

    /**
     * decodeFromInkML must run before parse, because it installs the handler that receives the
     * parser's events; sanitize then drops layers that parsed empty. An IOException is rethrown as
     * a SAXException.
     */
    public PUPage(XMLReader parent, InputStream in) throws SAXException {
        decodeFromInkML(parent, null, null, null, null);

        try {
            parent.parse(new InputSource(in));

        } catch (IOException e) {
            throw new SAXException("PUPage: IOException on getting InputSource");
        }

        sanitize();
    }

    public PUPage(XMLReader parent, InputStream in, File saveV) throws SAXException {

        // Set before parsing, because the handler writes pen-kit trace bytes to this file when a
        // traceGroup closes during parse.
        penKitBinaryFile = saveV;

        decodeFromInkML(parent, null, null, null, null);

        try {
            parent.parse(new InputSource(in));

        } catch (IOException e) {
            throw new SAXException("PUPage: IOException on getting InputSource");
        }

        sanitize();
    }

    /**
     * Removes empty layers.
     */
    public final boolean sanitize() {
        // Walks from the end so that removing index i does not shift the layers still to be
        // visited. Removals here push no inverse edit, and the method returns false in every case.
        for (int i = _pageLayers.size() - 1; i >= 0; i--) {
            PageLayerObject layer = _pageLayers.get(i);
            if (layer.isEmpty()) {
                _pageLayers.remove(i);
            }
        }
        return false;
    }

    public ImagePageLayer addImageWithFrame(String resourceId, PURectF frame, float naturalWidth, float naturalHeight) {

        // The new layer goes on top at index 0, and its insertion is recorded as an inverse delete
        // at index 0.
        ImagePageLayer imageLayer = (ImagePageLayer) createAndAddNewLayerAtIndex(0);
        imageLayer.setResourceId(resourceId);
        imageLayer._frameType = 1;
        imageLayer.setNaturalImageSize(naturalWidth, naturalHeight);
        imageLayer.setImageFrame(frame);
        setDirty(true);

        return imageLayer;
    }

    /**
     * A second call before the transaction ends is only logged; the new empty lists replace the
     * old ones, and any inverse edits not yet collected are lost.
     */
    public void beginTransaction() {
        if (_inTransaction)
        {
            Logger.v("============= beginTransaction(): ");
        }

        _inTransaction = true;
        _inverseEditList = new ArrayList<PageEdit>();
        _removedResources = new HashSet<String>();
        // pageLayerWillChange snapshots only a layer that is not dirty, so clearing the flags here
        // lets each layer be copied on its first change in this transaction.
        clearDirtyForLayers();
    }

    public final void clearDirtyForLayers() {
	for(PageLayerObject layer : _pageLayers) {
	    layer.clearDirty();
	}
    }

    /**
     * The edit goes to the front. For example, inserting a layer at 0 and then removing the layer
     * at 2 leaves [add-back at 2, delete at 0]. Applying that list in order undoes the removal
     * first. When no transaction is open, the edit is dropped.
     */
    public void pushInverseEdit(PageEdit edit) {
	if (_inverseEditList != null) {
	    _inverseEditList.add(0, edit);
	}
    }

    /**
     * Each operation pushes its own inverse, so applying a list during a transaction builds the
     * matching redo list. A DELETE or REPLACE also records the outgoing layer's resource id in
     * _removedResources. An EDIT whose index is past the end is skipped. The page is marked dirty
     * even for an empty list.
     */
    public void applyEditList(List<PageEdit> editList) {
        for(PageEdit pgEdit : editList) {
            switch (pgEdit._operation) {
                case PageEdit.PAGEEDIT_OP_ADD: // add layer
                    PageLayerObject layerToAdd = pgEdit._layer;
                    layerToAdd.setDelegate(this);
                    _pageLayers.add(pgEdit._layerIndex, layerToAdd);
                    pushInverseEdit(PageEdit.pageEditForDeletingLayerAtIndex(pgEdit._layerIndex));
                    break;

                case PageEdit.PAGEEDIT_OP_DELETE: // delete layer
                    PageLayerObject layerToDelete = _pageLayers.get(pgEdit._layerIndex);
                    _pageLayers.remove(pgEdit._layerIndex);
                    pushInverseEdit(PageEdit.pageEditForAddingLayerAtIndex(layerToDelete, pgEdit._layerIndex));
                    if (layerToDelete._resourceId != null) {
                        _removedResources.add(layerToDelete._resourceId);
                    }
                    break;

                case PageEdit.PAGEEDIT_OP_REPLACE: // replace layer
                    PageLayerObject layerToReplace = _pageLayers.get(pgEdit._layerIndex);
                    PageLayerObject replacementLayer = pgEdit._layer;
                    replacementLayer.setDelegate(this);
                    _pageLayers.set(pgEdit._layerIndex, replacementLayer);
                    pushInverseEdit(PageEdit.pageEditForReplacingLayerAtIndex(pgEdit._layerIndex, layerToReplace));
                    if (layerToReplace._resourceId != null) {
                        _removedResources.add(layerToReplace._resourceId);
                    }
                    break;

                case PageEdit.PAGEEDIT_OP_EDIT: // edits on layer
                    int layerIndex = pgEdit._layerIndex;
                    if (layerIndex < _pageLayers.size()) {
                        PageLayerObject layerForEdit = _pageLayers.get(pgEdit._layerIndex);
                        layerForEdit.applyEditContext(pgEdit._editContext);
                    }
                    break;

                default:
                    break;
            }
        }
        setDirty(true);
    }

    /**
     * The loop removes index 0 until no layers are left, pushing "add at 0" each time. For [A,B,C]
     * the inverse list becomes [add C, add B, add A], all at 0. Applying it rebuilds C, then B,C,
     * then A,B,C in the original order.
     */
    public void clearPage() {
        setCurrentBlankDate();
        while (_pageLayers.size() > 0) {
            PageLayerObject layer = _pageLayers.get(0);
            removePageLayer(layer);
        }
        setDirty(true);
    }

    /**
     * The index is found with indexOf before the removal, so the inverse edit can restore the
     * layer in the same slot. A null or absent layer returns null and pushes nothing. This method
     * does not mark the page dirty.
     */
    public PageLayerObject removePageLayer(PageLayerObject removeLayer) {
        if (removeLayer == null) {
            return null;
        }
        int layerIndexAffected = _pageLayers.indexOf(removeLayer);
        if (layerIndexAffected < 0) {
            return null;
        }
        pushInverseEdit(PageEdit.pageEditForAddingLayerAtIndex(removeLayer, layerIndexAffected));
        return _pageLayers.remove(layerIndexAffected);
    }

    /**
     * Only the first layer that contains the item is tried. If its replacement fails, the search
     * stops and returns false without looking at lower layers.
     */
    public boolean replaceItem(PageLayerItemObject itemToReplace, PageLayerItemObject replacementItem) {
        for (PageLayerObject layer : _pageLayers) {
            if (layer.containsItem(itemToReplace)) {
                if (layer.replaceLayerItem(itemToReplace, replacementItem)) {
                    setDirty(true);
                    return true;
                } else {
                    break;
                }
            }
        }
        return false;
    }

    /**
     * The delegate is set before insertion so that later changes to the layer reach this page; the
     * inverse edit deletes whatever is at atIndex. The page is not marked dirty here.
     */
    public PageLayerObject addPageLayerAtIndex(PageLayerObject newLayer, int atIndex) {
        newLayer.setDelegate(this);
        _pageLayers.add(atIndex, newLayer);
        pushInverseEdit(PageEdit.pageEditForDeletingLayerAtIndex(atIndex));
        return newLayer;
    }

    public void addStroke(PageLayerStrokeObject stroke, PenStyle style) {
        // topLayer creates a layer when the page has none, so a stroke always has a layer to go
        // into.
        PageLayerObject layer = topLayer();
        layer.addLayerItem(stroke);
        setDirty(true);
    }

    /**
     * A page with no layers gets a new empty layer at index 0, and that insertion is recorded as
     * an inverse edit.
     */
    public PageLayerObject topLayer() {
        if (_pageLayers.isEmpty()) {
            createAndAddNewLayerAtIndex(0);
        }
        return _pageLayers.get(0);
    }

    public PageLayerObject createAndAddNewLayerAtIndex(int atIndex) {
        PageLayerObject newLayer = PageLayerObject.createPageLayer();
        return addPageLayerAtIndex(newLayer, atIndex);
    }

    /**
     * Gathers the non-null resource ids of all layers; layers that share an id add it only once.
     */
    public Set<String> resourceIds() {
        Set<String> resourceIdSet = new HashSet<String>();
        for(PageLayerObject layer : _pageLayers) {
            if (layer._resourceId != null) {
                resourceIdSet.add(layer._resourceId);
            }
        }
        return resourceIdSet;
    }

    public boolean hasImageResources() {
        for (ImagePageLayer imageLayer : imagePageLayers()) {
            if (imageLayer._resourceId != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps page order, so the first element is the topmost image layer.
     */
    public List<ImagePageLayer> imagePageLayers() {
        List<ImagePageLayer> imageLayers = new ArrayList<>();
        for(PageLayerObject pageLayer : _pageLayers) {
            if (pageLayer instanceof ImagePageLayer) {
                imageLayers.add((ImagePageLayer) pageLayer);
            }
        }
        return imageLayers;
    }

    public PageBlock pageBlockByExtractingInkStrokes(List<PageLayerStrokeObject> strokesToExtract) {
        // A null or empty request returns null, not an empty block.
        if (strokesToExtract == null || strokesToExtract.isEmpty()) {
            return null;
        }
        PageBlock extractedBlock = new PageBlock();
        List<PageLayerObjectImpl> layersToDelete = new ArrayList<>();
        // A working copy of the requested strokes is handed to each layer in turn, top to bottom,
        // so the caller's list is not passed to the layers.
        List<PageLayerStrokeObject> pendingStrokesToExtract = new ArrayList<>(strokesToExtract);
        // Every layer is cast to PageLayerObjectImpl. Layers that become empty are collected and
        // removed only after the loop, because removing from _pageLayers inside this for-each
        // would throw ConcurrentModificationException.
        for(PageLayerObject pfLayer : _pageLayers) {
            PageLayerObjectImpl extractedLayer = ((PageLayerObjectImpl)pfLayer).extractItemsFromLayer(pendingStrokesToExtract);
            if (extractedLayer != null) {
                // Adding each later (lower) layer to the bottom keeps the block's layers in the
                // same relative order as on the page.
                extractedBlock.addPageLayerToBottom(extractedLayer);
            }
            if (pfLayer.isEmpty()) {
                layersToDelete.add((PageLayerObjectImpl)pfLayer);
            }
        }

        for(PageLayerObjectImpl pfLayer : layersToDelete) {
            removePageLayer(pfLayer);
        }

        if (!extractedBlock.isEmpty()) {
            setDirty(true);
        }
        // When the extraction leaves the page empty, the blank date is reset to now.
        if (isEmpty())
        {
            setCurrentBlankDate();
        }
        return extractedBlock;
    }

    /**
     * Returns only the strokes of the first layer, from the top, that yields any; a page with no
     * matching stroke returns null rather than an empty list.
     */
    public List<PageLayerStrokeObject> getStrokesUnderPoint(PURectF targetRect, boolean rejectIfPartiallyEnclosed) {
        ArrayList<PageLayerStrokeObject> allStrokes = new ArrayList<>();
        for(PageLayerObject layer : _pageLayers) {
            PageLayerObjectImpl layerImpl = (PageLayerObjectImpl) layer;
            layerImpl.getStrokesUnderPoint(targetRect,rejectIfPartiallyEnclosed,allStrokes);
            if (allStrokes.size() > 0) {
                return allStrokes;
            }
        }
        return null;
    }

    /**
     * Checks image layers from the top down and returns the first whose area holds the point, or
     * null.
     */
    public ImagePageLayer imageLayerAtPoint(float x, float y) {
        List<ImagePageLayer> imageLayers = imagePageLayers();

        for (ImagePageLayer imageLayer : imageLayers) {
            if (imageLayer.pointInsideLayer(x,y)) {
                return imageLayer;
            }
        }
        return null;
    }

    /**
     * Matching layers are moved whole into the block, keeping page order, and are removed after
     * the loop. Each removal pushes an inverse add.
     */
    public PageBlock pageBlockByExtractingLayersWithIds(Collection<String> layerIds) {
        PageBlock pageBlock = new PageBlock();
        List<PageLayerObject> layersToDelete = new ArrayList<>();
        for(PageLayerObject pfLayer : _pageLayers) {
            if (layerIds.contains(pfLayer._uuid)) {
                pageBlock.addPageLayerToBottom(pfLayer);
                layersToDelete.add(pfLayer);
            }
        }

        for(PageLayerObject pfLayer : layersToDelete) {
            removePageLayer(pfLayer);
        }

        if (!pageBlock.isEmpty()) {
            setDirty(true);
        }

        if (isEmpty()) {
            setCurrentBlankDate();
        }

        return pageBlock;
    }

    public PageBlock pageBlockByExtractingPointsInPath(SegmentedPath targetPath)
    {
        return pageBlockByExtractingPointsInPath(targetPath, _pageLayers);
    }

    /**
     * A null path or layer list returns null. Layers in intersectingLayers that are not on this
     * page are still cut, but removePageLayer ignores them.
     */
    public PageBlock pageBlockByExtractingPointsInPath(SegmentedPath targetPath, List<PageLayerObject> intersectingLayers) {
        if (targetPath == null || intersectingLayers == null) {
            return null;
        }
        PageBlock pageBlock = new PageBlock();
        Set<PURectF> missSet = new HashSet<>();
        List<PageLayerObject> layersToDelete = new ArrayList<>();

        for(PageLayerObject layer : intersectingLayers) {
            // One-element array used as an out-parameter that the layer fills with the ink it cut
            // out.
            PageLayerObject[] extractedLayer = new PageLayerObject[] { null };
            PURectF invalidRect = ((PageLayerObjectImpl)layer).invalidRectByRemovingInkInPath(targetPath,missSet,extractedLayer);

            if (layer.isEmpty())
            {
                layersToDelete.add(layer);
            }

            // A layer whose invalid rect is zero lost no ink, so it adds nothing to the block.
            if (!invalidRect.isZero())
            {
                pageBlock.addPageLayerToBottom(extractedLayer[0]);
            }
        }

        for(PageLayerObject layer : layersToDelete) {
            removePageLayer(layer);
        }

        if (!pageBlock.isEmpty())
        {
            setDirty(true);
        }
        if (isEmpty())
        {
            setCurrentBlankDate();
        }
        return pageBlock;
    }

    /**
     * Returns the union of the areas each layer invalidated, padded outward when not empty;
     * missSet is shared by all layers in one call.
     */
    public PURectF invalidRectByRemovingInkInCircleAtPoint(float x, float y, float radius, float padding) {
        Set<PURectF> missSet = new HashSet<>();
        PURectF invalidRect = new PURectF();

        List<PageLayerObjectImpl> layersToRemove = new ArrayList<>();

        for(PageLayerObject layer : _pageLayers) {
            PageLayerObjectImpl layerImpl = (PageLayerObjectImpl)layer;
            // The same circle path is rebuilt for every layer inside the loop.
            SegmentedPath eraserPath = SegmentedPath.segmentedPathForCircleWithCenter(x,y,radius);
            PURectF layerRect = layerImpl.invalidRectByRemovingInkInPath(eraserPath,missSet,null);

            if (layerImpl.isEmpty()) {
                layersToRemove.add(layerImpl);
            }

            invalidRect.union(layerRect);
        }

        for(PageLayerObjectImpl layer : layersToRemove) {
            removePageLayer(layer);
        }

        if (!invalidRect.isEmpty()) {
            // A negative inset grows the rect on every side; for example, left 10 and right 20
            // with padding 2 become 8 and 22.
            invalidRect.inset(-padding,-padding);
            setDirty(true);
        }

        if (isEmpty()) {
            setCurrentBlankDate();
        }

        return invalidRect;

    }

    /**
     * Erases along the path that segmentedPathForSubsequentCircle builds from the two circles
     * (x0,y0,r0) and (x1,y1,r1). The result is padded and marked dirty in the same way as the
     * single-circle eraser.
     */
    public PURectF invalidRectByRemovingInkInSubsequentCircle(float x0, float y0, float r0, float x1, float y1, float r1, float padding) {
        Set<PURectF> missSet = new HashSet<>();
        PURectF invalidRect = new PURectF();

        List<PageLayerObjectImpl> layersToRemove = new ArrayList<>();

        for(PageLayerObject pageLayer : _pageLayers) {
            PageLayerObjectImpl layer = (PageLayerObjectImpl)pageLayer;
            SegmentedPath eraserPath = SegmentedPath.segmentedPathForSubsequentCircle(x0,y0,r0,x1,y1,r1);
            // When no path can be built, no layer is touched and the returned rect stays empty.
            if (eraserPath != null) {
                PURectF layerRect = layer.invalidRectByRemovingInkInPath(eraserPath, missSet, null);
                if (layer.isEmpty()) {
                    layersToRemove.add(layer);
                }
                invalidRect.union(layerRect);
            }
        }

        for(PageLayerObjectImpl layer : layersToRemove) {
            removePageLayer(layer);
        }

        if (!invalidRect.isEmpty()) {
            invalidRect.inset(-padding,-padding);
            setDirty(true);
        }

        if (isEmpty())
        {
            setCurrentBlankDate();
        }

        return invalidRect;
    }

    /**
     * Stops at the first layer that reports ink inside the path; missSet is shared across the
     * layers checked.
     */
    public boolean hasInkWithinPath(SegmentedPath targetPath) {
        HashSet<PURectF> missSet = new HashSet<>();

        for(PageLayerObject layer : _pageLayers) {
            boolean isEmpty = ((PageLayerObjectImpl)layer).isEmptyInPath(targetPath,missSet);
            if (!isEmpty) {
                return true;
            }
        }
        return false;
    }

    public int getAdjustedShapePoint(float x, float y, float radius, int lastSegment, float[] adjustedPointRef) {
        // Scans from the last layer and, within each layer, from the last item, which is the
        // reverse of page order. The first stroke that returns a non-zero index wins, and 0 means
        // no stroke adjusted the point. adjustedPointRef is passed to the stroke as an
        // out-parameter.
        for (int i = _pageLayers.size() - 1; i >= 0; i--) {
            List<? extends PageLayerItemObject> layerItems = _pageLayers.get(i).getLayerItems();
            for (int j = layerItems.size() - 1; j >= 0; j--) {
                PageLayerItemObject item = layerItems.get(j);
                if (item.isStroke()) {
                    int adjustedIndex = ((PageLayerStrokeObject) item).getAdjustedShapePoint(x,y,radius,lastSegment,adjustedPointRef);
                    if (adjustedIndex != 0) {
                        return adjustedIndex;
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Union of every layer's bounding rect; a page with no layers returns a new PURectF().
     */
    public PURectF getBoundingRect() {
        PURectF rect = new PURectF();
        for(PageLayerObject layer : _pageLayers) {
            rect.union(layer.getBoundingRect());
        }
        return rect;
    }

    public InkPageSignature getPageSignature() {
        return new InkPageSignature(_name,_size.x,_size.y);
    }

    /**
     * Collects the layers in front of the match, which are the ones above it. For [A,B,C] and B's
     * id the result is [A]. A null or unknown id returns every layer.
     */
    public List<PageLayerObject> pageLayersAboveLayerWithId(String layerUUID) {
        List<PageLayerObject> pageLayers = new ArrayList<>();
        for (PageLayerObject layer : _pageLayers) {
            if (layerUUID != null && layerUUID.equals(layer._uuid)) {
                break;
            }
            pageLayers.add(layer);
        }
        return pageLayers;
    }

    /**
     * Same as pageLayersAboveLayerWithId but matches by identity; a null or absent layer returns
     * every layer.
     */
    public List<PageLayerObject> pageLayersAboveLayer(PageLayerObject layer) {
        List<PageLayerObject> pageLayers = new ArrayList<PageLayerObject>();
        for(PageLayerObject pageLayer : _pageLayers) {
            if (layer != null && pageLayer == layer) {
                break;
            }
            pageLayers.add(pageLayer);
        }
        return pageLayers;
    }

    public PageLayerObject layerWithId(String layerUUID) {
        for (PageLayerObject layer : _pageLayers) {
            // Returns the first layer whose uuid equals the given id, or null.
            if (layer._uuid.equals(layerUUID)) {
                return layer;
            }
        }
        return null;
    }

    public List<PageLayerObject> pastePageBlockWithTranslationOffset(PageBlock pageBlock, float offsetX, float offsetY) {
        // Pastes on top of the page, at layer index 0.
        return pasteInkPageBlockAtLayerIndexWithTranslationOffset(pageBlock,0,offsetX,offsetY);
    }

    public List<PageLayerObject> pasteInkPageBlockAtLayerIndexWithTranslationOffset(PageBlock pageBlock, int layerIndex, float offsetX, float offsetY) {
        List<PageLayerObject> pastedLayers = new ArrayList<>();
        // Each pasted layer is inserted at the same index, pushing earlier ones down. Enumerating
        // B1 then B2 therefore leaves B2 above B1. Adding each to the front of pastedLayers gives
        // [B2,B1], which matches their page order.
        for(PageLayerObject layerToPaste : pageBlock.drawOrderLayerEnumerator()) {
            // With no offset, each layer is copied with stroke references, inserted directly and
            // given its own inverse delete. Any offset builds a fresh layer instead, through
            // createAndAddNewLayerAtIndex, which pushes the inverse, and the new layer takes the
            // source layer's uuid. The test is an exact comparison with 0.
            if (offsetX == 0 && offsetY == 0) {
                layerToPaste = PageLayerObject.createPageLayerCopy(layerToPaste, PageLayerObject.LayerCopyType.copyStrokeRefs);
                layerToPaste.setDelegate(this);
                _pageLayers.add(layerIndex, layerToPaste);
                pastedLayers.add(0, layerToPaste);
                pushInverseEdit(PageEdit.pageEditForDeletingLayerAtIndex(layerIndex));
            } else {
                PageLayerObjectImpl layerImpl = (PageLayerObjectImpl)createAndAddNewLayerAtIndex(layerIndex);
                layerImpl._uuid = layerToPaste._uuid;
                layerImpl.addStrokesFromLayerWithTranslationOffset((PageLayerObjectImpl) layerToPaste, offsetX, offsetY);
                pastedLayers.add(0, layerImpl);
            }
        }
        if (!pageBlock.isEmpty()) {
            setDirty(true);
        }
        return pastedLayers;
    }

    public List<PageLayerObject> pastePageBlockWithTransformation(PageBlock pageBlock, Matrix transformation, float[] invalidRect, float padding) {
        return pasteInkPageBlockAtLayerIndexWithTransformation(pageBlock,0,transformation,invalidRect,padding);
    }

    public List<PageLayerObject> pasteInkPageBlockAtLayerIndexWithTransformation(PageBlock pageBlock, int layerIndex, Matrix transformation, float[] invalidRect, float padding) {
        List<PageLayerObject> pastedLayers = new ArrayList<>();
        for(PageLayerObject layerToPaste : pageBlock.drawOrderLayerEnumerator()) {
            // A null matrix means no transform, so the layer is copied with stroke references.
            // Otherwise the strokes are transformed into a fresh layer that keeps the source uuid,
            // and invalidRect is passed to the layer along with the matrix.
            if (transformation == null) {
                layerToPaste = PageLayerObject.createPageLayerCopy(layerToPaste, PageLayerObject.LayerCopyType.copyStrokeRefs);
                layerToPaste.setDelegate(this);
                _pageLayers.add(layerIndex, layerToPaste);
                pastedLayers.add(0, layerToPaste);
                pushInverseEdit(PageEdit.pageEditForDeletingLayerAtIndex(layerIndex));
            } else {
                PageLayerObjectImpl layerImpl = (PageLayerObjectImpl)createAndAddNewLayerAtIndex(layerIndex);
                layerImpl._uuid = layerToPaste._uuid;
                layerImpl.addStrokesFromLayerWithTransformation((PageLayerObjectImpl) layerToPaste, transformation, invalidRect);
                pastedLayers.add(0, layerImpl);
            }
        }
        if (!pageBlock.isEmpty()) {
            setDirty(true);
        }
        return pastedLayers;
    }

    public boolean selectElementsUnderPoint(PURectF intersectRect) {
        // Stops at the first layer that reports a selection under the rect.
        for(PageLayerObject layer : _pageLayers) {
            if (layer.selectElementsUnderPoint(intersectRect)) {
                return true;
            }
        }
        return false;
    }

    public boolean isPointInsideImage(float pointX, float pointY) {
        for (ImagePageLayer imagePageLayer : imagePageLayers()) {
            if (imagePageLayer.pointInsideLayer(pointX,pointY)) {
                return true;
            }
        }
        return false;
    }

    public void scaleTraceWidths(float scale) {
        for(PageLayerObject layer : _pageLayers) {
            layer.scaleTraceWidths(scale);
        }
    }

    public boolean isInTransaction() {
        return _inTransaction;
    }

    public void setCurrentBlankDate() {
        _blankDate = new Date().getTime();
    }

    public boolean isDirty() {
        return _dirty;
    }

    public void setDirty(boolean dirty) {
        // Only stores the value; no listener is notified.
        if (_dirty != dirty) {
            _dirty = dirty;
        }
    }

    /**
     * The live list; changes made through it push no inverse edits and set no delegates.
     */
    public List<PageLayerObject> getPageLayersRef() {
        return _pageLayers;
    }

    public boolean isEmpty() {
        // Pen-kit pages keep their traces in a file instead of layers, so their emptiness comes
        // from the _pagePenkits entries.
        return (isPenKitCanvas) ? (_pagePenkits.size() == 0) : (_pageLayers.size() == 0);
    }

    public List<String> layerIds() {
        List<String> layerIdArray = new ArrayList<>();
        for (PageLayerObject layer : _pageLayers) {
            layerIdArray.add(layer._uuid);
        }
        return layerIdArray;
    }

    public String regenerateName() {
	UUID uuid = UUID.randomUUID();
	_name = uuid.toString();
        return _name;
    }

    /**
     * Ends the transaction and clears the layers' dirty flags. The caller gets the inverse list
     * (newest first), and both transaction fields are reset.
     */
    public List<PageEdit> endTransactionGetRemovedResourceIds(Set<String> removedResourceIds) {
        _inTransaction = false;
        clearDirtyForLayers();
        if (removedResourceIds != null) {
            removedResourceIds.clear();
            if (_removedResources != null) {
                // Ids still used by a layer are dropped. For example, if {r1,r2} were removed and
                // a layer still uses r2, the caller receives only r1.
                _removedResources.removeAll(resourceIds());
                removedResourceIds.addAll(_removedResources);
                _removedResources = null;
            }
        }
        List<PageEdit> returnArray = _inverseEditList;
        _inverseEditList = null;

        return returnArray;
    }

    /**
     * The inverse list is taken and nulled before it is applied, so the edits applyEditList pushes
     * while undoing are dropped. The page ends with the layers it had when the transaction began,
     * and it stays marked dirty.
     */
    public void rollbackTransaction() {
        _inTransaction = false;
        List<PageEdit> inverseEditArray = _inverseEditList;
        _inverseEditList = null;
        applyEditList(inverseEditArray);
        clearDirtyForLayers();
        _removedResources = null;
    }

    /**
     * Overwrites the file with the whole array; any failure is printed and not thrown, so the
     * caller cannot tell that the write failed.
     */
    public final void saveByte(byte[] nRet,File file) {
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(nRet, 0, nRet.length);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the file in one read into an array sized by available(). It returns the bytes as
     * Base64 text, which with Base64.DEFAULT breaks into lines, or null after any exception.
     */
    public String readEncodeFromFile(File file) {
        String encodeStr = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            byte[] nRet = new byte[fis.available()];
            fis.read(nRet);
            fis.close();
            encodeStr = Base64.encodeToString(nRet, Base64.DEFAULT);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return encodeStr;
    }

    /**
     * Being an inner class, the handler writes straight into the enclosing page's fields as SAX
     * events arrive.
     */
    public class PageDataHandler extends NestedInkMLHandler {

        /**
         * Collects the Base64 text of a pen-kit traceGroup across characters() calls, since SAX
         * may split text into several chunks.
         */
        public StringBuffer buffer = new StringBuffer();

        /**
         * Set only when a pen-kit traceGroup starts; characters() appends text only when it is
         * set.
         */
        public String tagName;

        public PageDataHandler(XMLReader parser, ContentHandler parent, String stopAtNamespace) {
            super(parser, parent, stopAtNamespace);
        }

        /**
         * Version and source id read from the context and inkSource elements; endDocument uses
         * them to decide whether to convert older pages.
         */
        public int mFromVersion = -1;
        public String mFromSource = null;

        @Override
        public void startDocument() throws SAXException {
        }

        @Override
        public void endDocument() throws SAXException {
            // A version-2 page whose source id is the one encodeToInkML writes has its trace
            // widths scaled by width / 2000. For example, a 1000-wide page scales by 0.5.
            if (mFromVersion == 2 && "evernote-android".equals(mFromSource)) {
                Logger.v("============= convert old version (2) to next (3) ");
                float scale = _size.width() / 2000.0f;
                scaleTraceWidths(scale);
            }
        }

        @Override
        public void endElement(String namespaceURI, String localName, String qName)
                throws SAXException {

            // When a pen-kit traceGroup closes, the buffered Base64 text is decoded and written
            // over penKitBinaryFile; a later traceGroup replaces the earlier file contents.
            if ("traceGroup".equals(localName)) {
                if(PUPage.this.isPenKitCanvas){
                    // pen kit pages keep their trace group as a Base64 binary blob
                    saveByte(Base64.decode(buffer.toString(),Base64.DEFAULT),penKitBinaryFile);
                }
            }
        }

        @Override
        public void startElement(String namespaceURI,
                                 String localName,
                                 String qName,
                                 Attributes attributes) throws SAXException {
            // Page attributes are read from the ink namespace. A failure to read penKit is only
            // logged, and the page then stays a non-pen-kit page.
            if ("context".equals(localName)) {
                String pageNamspace = "http://www.evernote.com/2013/InkNote";
                _name = SAXHelper.getString(attributes,pageNamspace,META_ATTR_NAME);
                try{
                    isPenKitCanvas = SAXHelper.getBoolean(attributes,pageNamspace,META_ATTR_PEN_KIT);
                }catch (Exception e){
                    Logger.i("PUPage e = " + e.getMessage());
                }
                mFromVersion = SAXHelper.getInt(attributes,pageNamspace,META_ATTR_VERSION);
                // Stored sizes are integer hundredths, so sizeWidth 76845 gives 768.45. A missing
                // blankdate defaults to 0.
                _size = new PUSizeF(SAXHelper.getInt(attributes,pageNamspace,META_ATTR_SIZE_WIDTH)/100.0f,SAXHelper.getInt(attributes,pageNamspace,META_ATTR_SIZE_HEIGHT)/100.0f);
                _blankDate = SAXHelper.optLong(attributes,pageNamspace,META_ATTR_BLANKDATE,0l);
            } else if ("inkSource".equals(localName)) {
                mFromSource = SAXHelper.getString(attributes, null, "id");
            } else if("traceGroup".equals(localName)){
                // Starts a fresh buffer and adds a marker entry so that isEmpty sees the pen-kit
                // page as non-empty. Other pages hand the element to the layer factory, with this
                // handler as parent, and append the layer in document order.
                if(PUPage.this.isPenKitCanvas){
                    buffer = new StringBuffer();
                    tagName = localName;
                    _pagePenkits.add(1);
                }else{
                    PageLayerObject layer = PageLayerObject.createPageLayerFromInkML(_parser, this, localName, qName, attributes);
                    if (layer != null) {
                        layer.setDelegate(PUPage.this);
                        _pageLayers.add(layer);
                    }
                }
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            if("traceGroup".equals(tagName)){
                if(PUPage.this.isPenKitCanvas){
                    String temp = new String(ch,start,length);
                    buffer.append(temp);
                }
            }
        }
    }

    @Override
    public void pageLayerWillChange(PageLayerObject changingLayer) {
        // Layers that cannot record fine-grained edits are snapshotted whole, with shared stroke
        // references, before their first change in a transaction. The snapshot is pushed as a
        // replace at the layer's current index. A layer that is already dirty was copied earlier
        // and is skipped.
        if (!changingLayer.supportsEditOperations() && !changingLayer.isDirty()) {
                PageLayerObject layerCopy = PageLayerObject.createPageLayerCopy(changingLayer,PageLayerObject.LayerCopyType.copyStrokeRefs);
                int layerIndex = _pageLayers.indexOf(changingLayer);
                pushInverseEdit(PageEdit.pageEditForReplacingLayerAtIndex(layerIndex, layerCopy));
        }
    }

    @Override
    public void pageLayerDidChangeSelection(PageLayerObject page) {

    }

    @Override
    public void pageLayerDidChangeWithInverseEditContext(PageLayerObject changedLayer, Collection inverseEditContext) {
        // Layers that support edit operations report an inverse edit context instead of a
        // snapshot. It is pushed as an EDIT at the layer's current index, and a null context
        // records nothing.
        int layerIndex = _pageLayers.indexOf(changedLayer);
        if (changedLayer.supportsEditOperations() && inverseEditContext != null) {
            pushInverseEdit(PageEdit.pageEditForEditingLayerAtIndex(layerIndex,inverseEditContext,false));
        }
    }

    @Override
    public JSONObject encodeToJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(META_ATTR_NAME, _name);
        jsonObject.put(META_ATTR_VERSION, _version);
        _size.encodeToJSON(jsonObject,META_ATTR_SIZE);

        // Zero means no blank date, so the key is left out; the layers array is always written,
        // even when it is empty.
        if (_blankDate != 0) {
            jsonObject.put(META_ATTR_BLANKDATE, _blankDate);
        }

        JSONArray layerArray = new JSONArray();
        for (PageLayerObject layer : _pageLayers) {
            layerArray.put(layer.encodeToJSON());
        }
        jsonObject.put(META_ATTR_LAYERS,layerArray);
        return jsonObject;
    }

    @Override
    public void decodeFromJSON(JSONObject jsonObject) throws JSONException {
        // getString, getInt and getJSONArray throw JSONException when their key is missing. Layers
        // are appended without clearing the list, and any layer the factory returns as null is
        // skipped.
        _name = jsonObject.getString(META_ATTR_NAME);
        _version = jsonObject.getInt(META_ATTR_VERSION);
        _size = new PUSizeF(jsonObject,META_ATTR_SIZE);
        _blankDate = jsonObject.optLong(META_ATTR_BLANKDATE,0);

        JSONArray layerArray = jsonObject.getJSONArray(META_ATTR_LAYERS);
        for(int i = 0 ; i < layerArray.length() ; i++) {
            PageLayerObject layer = PageLayerObject.createPageLayerFromJson(layerArray.getJSONObject(i));
            if (layer != null) {
                layer.setDelegate(this);
                _pageLayers.add(layer);
            }
        }
    }

    @Override
    public boolean writeJSON(JsonWriter jsonWriter, boolean b) throws JSONException {
        try {
            // When b is true the caller has already opened the enclosing object, so only the
            // fields are written and the object is not closed.
            if (!b) {
                jsonWriter.beginObject();
            }

            jsonWriter.name(META_ATTR_VERSION).value(_version);
            jsonWriter.name(META_ATTR_NAME).value(_name);
            jsonWriter.name(META_ATTR_SIZE);
            _size.writeToJSONStream(jsonWriter);

            if (_blankDate != 0) {
                jsonWriter.name(META_ATTR_BLANKDATE).value(_blankDate);
            }

            // Unlike encodeToJSON, the layers key is left out when there are no layers; readJSON
            // then just leaves the list empty.
            if (!_pageLayers.isEmpty()) {
                jsonWriter.name(META_ATTR_LAYERS);
                jsonWriter.beginArray();
                for(PageLayerObject layer : _pageLayers) {
                    layer.writeJSON(jsonWriter,false);
                }
                jsonWriter.endArray();
            }

            if (!b) {
                jsonWriter.endObject();
            }
            return true;

        } catch (IOException e) {
            throw new JSONException("InkPageLayer:writeJSON: IOException");
        }
    }

    @Override
    public void readJSON(JsonReader jsonReader, boolean b) throws JSONException {
        // Cleared first so that a repeated read does not append to the layers of an earlier one.
        _pageLayers.clear();

        try {
            if (!b) {
                jsonReader.beginObject();
            }

            while (jsonReader.hasNext()) {
                String key = jsonReader.nextName();
                if (key.equals(META_ATTR_VERSION)) {
                    _version = jsonReader.nextInt();
                } else if (key.equals(META_ATTR_BLANKDATE)) {
                    _blankDate = jsonReader.nextLong();
                } else if (key.equals(META_ATTR_NAME)) {
                    _name = jsonReader.nextString();
                } else if (key.equals(META_ATTR_SIZE)) {
                    // An existing _size object is reused and filled from the stream.
                    if (null == _size) {
                        _size = new PUSizeF();
                    }
                    _size.readFromJSONStream(jsonReader);

                } else if (key.equals(META_ATTR_LAYERS)) {
                    jsonReader.beginArray();
                    while (jsonReader.hasNext()) {
                        PageLayerObject layer = PageLayerObject.createPageLayerFromJsonReader(jsonReader);
                        if (layer != null) {
                            layer.setDelegate(this);
                            _pageLayers.add(layer);
                        } else {
                            Logger.v("============= readJSON(): layer = null!!!");
                        }
                    }
                    jsonReader.endArray();

                } else {
                    // Unknown keys have their values skipped so that the reader stays aligned on
                    // the next name.
                    jsonReader.skipValue();
                }
            }

            if (!b) {
                jsonReader.endObject();
            }

        } catch (IOException e) {
            throw new JSONException("PUPage:readJSON: IOException");
        }
    }

    @Override
    public void decodeFromInkML(XMLReader parser, ContentHandler parent, String stopAtNamespace, String localName, Attributes attributes) throws SAXException {
        // Cleared so that the layers parsed next are not appended to earlier ones.
        _pageLayers.clear();
        // the handler takes over the parser's content events
        new PageDataHandler(parser, parent, stopAtNamespace);
    }

    @Override
    public void encodeToInkML(XmlSerializer serializer) throws IOException {

        serializer.startTag("", "ink");

        serializer.attribute("", "xmlns", "http://www.w3.org/2003/InkML");
        serializer.attribute("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        serializer.attribute("", "xsi:schemaLocation", "http://www.w3.org/TR/2011/REC-InkML-20110920/inkml.xsd");

        serializer.attribute("", "xmlns:enink", "http://www.evernote.com/2013/InkNote");

        serializer.startTag("", "context");

        serializer.attribute("", "enink:name", _name);
        serializer.attribute("", "enink:penKit", String.valueOf(isPenKitCanvas));
        serializer.attribute("", "enink:version", Integer.toString(_version));

        // Sizes are written as truncated hundredths; for example, a width of 768.456 becomes 76845
        // and reads back as 768.45.
        serializer.attribute("", "enink:sizeWidth", Integer.toString((int)(_size.x * 100.0f)));
        serializer.attribute("", "enink:sizeHeight", Integer.toString((int)(_size.y * 100.0f)));

        if (_blankDate != 0) {
            serializer.attribute("", "enink:blankdate", Long.toString(_blankDate));
        }
        serializer.startTag("", "inkSource");
        // This id is the source that PageDataHandler.endDocument checks before converting
        // version-2 trace widths.
        serializer.attribute("", "xml:id", "evernote-android");

        serializer.startTag("", "traceFormat");

        serializer.startTag("", "channel");
        serializer.attribute("", "name", "X");
        serializer.attribute("", "type", "decimal");
        serializer.endTag("", "channel");

        serializer.startTag("", "channel");
        serializer.attribute("", "name", "Y");
        serializer.attribute("", "type", "decimal");
        serializer.endTag("", "channel");

        serializer.startTag("", "channel");
        serializer.attribute("", "name", "W");
        serializer.attribute("", "type", "decimal");
        serializer.endTag("", "channel");

        serializer.endTag("", "traceFormat");

        serializer.startTag("", "activeArea");
        serializer.attribute("", "width", Float.toString(_size.width()));
        serializer.attribute("", "height", Float.toString(_size.height()));
        serializer.endTag("", "activeArea");

        serializer.endTag("", "inkSource");

        serializer.endTag("", "context");

        serializer.startTag("", "traceGroup");

        // A pen-kit page whose binary file exists writes that file's Base64 text as the whole
        // trace group; any other page writes its layers in order.
        if (isPenKitCanvas && penKitBinaryFile != null && penKitBinaryFile.exists()) {
            serializer.text(readEncodeFromFile(penKitBinaryFile));
        }else {
            for (PageLayerObject layer : _pageLayers) {
                layer.encodeToInkML(serializer);
            }
        }

        serializer.endTag("", "traceGroup");

        serializer.endTag("", "ink");
    }

    @Override
    public BPListObject encodeToBPList() {
        BPListDictObject bpObject = new BPListDictObject();

        bpObject.putString(META_ATTR_NAME, _name);
        bpObject.putInt(META_ATTR_VERSION,_version);
        bpObject.putPUSize(META_ATTR_SIZE,_size);

        if (_blankDate != 0) {
            bpObject.putDate(META_ATTR_BLANKDATE,_blankDate);
        }

        // Layers are stored only when there are any, and decodeFromBPList treats a missing layers
        // entry as no layers.
        if (!_pageLayers.isEmpty()) {
            BPListArrayObject layerArray = new BPListArrayObject();
            for(PageLayerObject layer : _pageLayers) {
                BPListObject layerObject = layer.encodeToBPList();
                layerArray.add(layerObject);
            }
            bpObject.putBPListObject(META_ATTR_LAYERS,layerArray);
        }
        return bpObject;
    }

    @Override
    public void decodeFromBPList(BPListObject bpListObject) {
        BPListDictObject bpObject = (BPListDictObject)bpListObject;
        _name = bpObject.getString(META_ATTR_NAME);
        _version = bpObject.getInt(META_ATTR_VERSION);
        _size = bpObject.getPUSize(META_ATTR_SIZE);

        // The plist stores the blank date as a Date; a missing entry decodes to 0, which the
        // encoders treat as unset.
        Date blankDateObject = bpObject.optDate(META_ATTR_BLANKDATE,null);
        _blankDate = (blankDateObject != null) ? blankDateObject.getTime() : 0;

        _pageLayers.clear();
        BPListArrayObject layerArray = (BPListArrayObject)bpObject.optBPlistObject(META_ATTR_LAYERS,null);
        if (layerArray != null) {
            for(BPListObject layerObject : layerArray) {
                PageLayerObject layer = PageLayerObject.createPageLayerFromBPList((BPListDictObject)layerObject);
                if (layer != null) {
                    layer.setDelegate(this);
                    _pageLayers.add(layer);
                }
            }
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        // Locale.US keeps the header's number formatting fixed; each layer then follows on its own
        // tab-indented line.
        sb.append(String.format(Locale.US, "<%s: ; %d layers",getClass().getName(),_pageLayers.size()));
        if (_pageLayers.size() > 0) {
            for (PageLayerObject layer : _pageLayers) {
                sb.append(String.format("\n\t%s", layer.toString()));
            }
            sb.append("\n");
        }

        sb.append(">");

        return sb.toString();
    }
}
