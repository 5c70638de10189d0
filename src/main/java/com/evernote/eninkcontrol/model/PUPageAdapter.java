/*
 * Adapts a PUPage to the PageObject contract by holding one PUPage and forwarding each page
 * operation, serialization call and transaction call to it. Each constructor builds that PUPage
 * from a different source: a size, an InkML stream read through a SAX reader, a binary plist, a
 * JSONObject or a streaming JsonReader. This class never reassigns the PUPage after construction.
 * Many getters and setters read or write PUPage fields directly instead of calling methods, so the
 * adapter and anyone else holding the PUPage share one state. The page number is the only value
 * the adapter keeps for itself.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.evernote.eninkcontrol.bplist.BPListObject;
import com.evernote.eninkcontrol.bplist.IBPlistEncoded;
import com.evernote.eninkcontrol.inkml.IInkMLEncoded;
import com.evernote.eninkcontrol.util.IJSONEncoded;
import com.evernote.eninkcontrol.util.InkPageSignature;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

/**
 * The JSON, binary plist and InkML encoding interfaces are met by passing each encode and decode
 * call straight to the wrapped page, so the adapter adds no format of its own.
 */
public class PUPageAdapter extends PageObject implements IJSONEncoded, IBPlistEncoded, IInkMLEncoded {

    /**
     * Receives every forwarded call. It is public and not final, so code that replaces it changes
     * what every method here acts on.
     */
    public PUPage _puPage;

    /**
     * Starts at 0 and lives only here. None of the forwarding calls pass it to the PUPage, so the
     * encode and write methods get no page number from the adapter.
     */
    public int _pageNumber = 0;

    /**
     * Each constructor calls super() before creating the PUPage, so PageObject setup always runs
     * first.
     */
    public PUPageAdapter(PUSizeF size) {
        super();
        _puPage = new PUPage(size);
    }

    /**
     * Both InkML constructors parse while building the PUPage. A parse error surfaces here as
     * SAXException and no adapter is produced.
     */
    public PUPageAdapter(XMLReader reader, InputStream inputStream, File inkFile) throws SAXException {
        super();
        _puPage = new PUPage(reader, inputStream, inkFile);
    }

    public PUPageAdapter(XMLReader reader, InputStream inputStream) throws SAXException {
        super();
        _puPage = new PUPage(reader, inputStream);
    }

    /**
     * The plist, JSONObject and JsonReader constructors all declare JSONException, so a decode
     * failure aborts construction in the same way.
     */
    public PUPageAdapter(BPListObject bplist) throws JSONException {
        super();
        _puPage = new PUPage(bplist);
    }

    public PUPageAdapter(JSONObject jsonObject) throws JSONException {
        super();
        _puPage = new PUPage(jsonObject);
    }

    public PUPageAdapter(JsonReader jsonReader) throws JSONException {
        super();
        _puPage = new PUPage(jsonReader);
    }

    @Override
    public void addStroke(PageLayerStrokeObject stroke, PenStyle penStyle) {
        _puPage.addStroke(stroke, penStyle);
    }

    @Override
    public void applyEditList(List<PageEdit> editList) {
        _puPage.applyEditList(editList);
    }

    /**
     * Transaction state lives entirely in the PUPage and the adapter tracks none.
     * beginTransaction, isInTransaction, rollbackTransaction and
     * endTransactionGetRemovedResourceIds therefore all act on the same wrapped page.
     */
    @Override
    public void beginTransaction() {
        _puPage.beginTransaction();
    }

    @Override
    public boolean isInTransaction()
    {
        return _puPage.isInTransaction();
    }

    @Override
    public void clearPage() {
        _puPage.clearPage();
    }

    @Override
    public void decodeFromBPList(BPListObject bplist) {
        _puPage.decodeFromBPList(bplist);
    }

    @Override
    public void decodeFromInkML(XMLReader xmlReader, ContentHandler contentHandler, String uri, String localName, Attributes attributes) throws SAXException {
        _puPage.decodeFromInkML(xmlReader, contentHandler, uri, localName, attributes);
    }

    @Override
    public void decodeFromJSON(JSONObject jsonObject) throws JSONException {
        _puPage.decodeFromJSON(jsonObject);
    }

    @Override
    public BPListObject encodeToBPList() {
        return _puPage.encodeToBPList();
    }

    @Override
    public void encodeToInkML(XmlSerializer xmlSerializer) throws IOException {
        _puPage.encodeToInkML(xmlSerializer);
    }

    @Override
    public JSONObject encodeToJSON() throws JSONException {
        return _puPage.encodeToJSON();
    }

    @Override
    public List<PageEdit> endTransactionGetRemovedResourceIds(Set<String> oldPicturePool) {
        return _puPage.endTransactionGetRemovedResourceIds(oldPicturePool);
    }

    @Override
    public int getAdjustedShapePoint(float x, float y, float r, int pointIndex, float[] matrix) {
        return _puPage.getAdjustedShapePoint(x, y, r, pointIndex, matrix);
    }

    @Override
    public long getBlankDate() {
        return _puPage._blankDate;
    }

    @Override
    public PURectF getBoundingRect() {
        return _puPage.getBoundingRect();
    }

    @Override
    public List<PageLayerObject> getPageLayersRef() {
        return _puPage.getPageLayersRef();
    }

    @Override
    public String getPageName() {
        return _puPage._name;
    }

    @Override
    public int getPageNumber() {
        return _pageNumber;
    }

    @Override
    public InkPageSignature getPageSignature() {
        return _puPage.getPageSignature();
    }

    @Override
    public PUSizeF getPageSize() {
        // Returns the PUPage's own size object, not a copy, so a caller that changes it changes
        // the page size. setPageWidth, setPageHeight and setPageSize likewise edit this same
        // object in place.
        return _puPage._size;
    }

    /**
     * The pen-kit file and canvas flag are plain PUPage fields. Their setters below overwrite them
     * without checks and store null as given.
     */
    @Override
    public File getPenKitFile() {
        return _puPage.penKitBinaryFile;
    }

    @Override
    public List<PageLayerStrokeObject> getStrokesUnderPoint(PURectF eraserBounds, boolean isEraseShape) {
        return _puPage.getStrokesUnderPoint(eraserBounds, isEraseShape);
    }

    /**
     * This is not a PageObject override, so a caller must hold a PUPageAdapter rather than a
     * PageObject to reach the image layers.
     */
    public List<ImagePageLayer> imagePageLayers() {
        return _puPage.imagePageLayers();
    }

    @Override
    public PURectF invalidRectByRemovingInkInCircleAtPoint(float x, float y, float r1, float r2) {
        return _puPage.invalidRectByRemovingInkInCircleAtPoint(x, y, r1, r2);
    }

    @Override
    public PURectF invalidRectByRemovingInkInSubsequentCircle(float x1, float y1, float r1, float x2, float y2, float r2, float t) {
        return _puPage.invalidRectByRemovingInkInSubsequentCircle(x1, y1, r1, x2, y2, r2, t);
    }

    @Override
    public boolean isDirty() {
        return _puPage.isDirty();
    }

    @Override
    public boolean isEmpty() {
        return _puPage.isEmpty();
    }

    @Override
    public boolean isPenKitCanvas() {
        return _puPage.isPenKitCanvas;
    }

    @Override
    public PageLayerObject layerWithId(String identifier) {
        return _puPage.layerWithId(identifier);
    }

    @Override
    public PageBlock pageBlockByExtractingInkStrokes(List<PageLayerStrokeObject> pageLayerStrokeObjects) {
        return _puPage.pageBlockByExtractingInkStrokes(pageLayerStrokeObjects);
    }

    @Override
    public PageBlock pageBlockByExtractingLayersWithIds(Collection<String> identifiers) {
        return _puPage.pageBlockByExtractingLayersWithIds(identifiers);
    }

    @Override
    public PageBlock pageBlockByExtractingPointsInPath(SegmentedPath path) {
        return _puPage.pageBlockByExtractingPointsInPath(path);
    }

    @Override
    public PageBlock pageBlockByExtractingPointsInPath(SegmentedPath path, List<PageLayerObject> pageLayerObjects) {
        return _puPage.pageBlockByExtractingPointsInPath(path, pageLayerObjects);
    }

    @Override
    public List<PageLayerObject> pageLayersAboveLayerWithId(String identifier) {
        return _puPage.pageLayersAboveLayerWithId(identifier);
    }

    @Override
    public List<PageLayerObject> pastePageBlockWithTransformation(PageBlock pageBlock, Matrix matrix, float[] matrixF, float scale) {
        return _puPage.pastePageBlockWithTransformation(pageBlock, matrix, matrixF, scale);
    }

    @Override
    public void readJSON(JsonReader reader, boolean includePendingForwardCompatibilityData) throws JSONException {
        _puPage.readJSON(reader, includePendingForwardCompatibilityData);
    }

    @Override
    public PageLayerObject removePageLayer(PageLayerObject pageLayer) {
        return _puPage.removePageLayer(pageLayer);
    }

    @Override
    public boolean replaceItem(PageLayerItemObject oldItem, PageLayerItemObject newItem) {
        return _puPage.replaceItem(oldItem, newItem);
    }

    @Override
    public void rollbackTransaction() {
        _puPage.rollbackTransaction();
    }

    /**
     * Writes straight into the PUPage field without calling setDirty, as do the other field
     * setters below, so marking the page changed is left to setDirty.
     */
    @Override
    public void setBlankDate(long blankDate) {
        _puPage._blankDate = blankDate;
    }

    @Override
    public void setDirty(boolean dirty) {
        _puPage.setDirty(dirty);
    }

    /**
     * Changes only the height of the shared size object and keeps the width. For example, a 600 by
     * 800 page becomes 600 by 1000 after setPageHeight(1000).
     */
    @Override
    public void setPageHeight(float pageHeight) {
        _puPage._size.y = pageHeight;
    }

    @Override
    public void setPageName(String pageName) {
        _puPage._name = pageName;
    }

    /**
     * Updates only the adapter's counter; the PUPage is not told.
     */
    @Override
    public void setPageNumber(int pageNumber) {
        _pageNumber = pageNumber;
    }

    /**
     * Copies the x and y values into the existing size object instead of storing the argument.
     * References from getPageSize stay valid, and later changes to the argument do not reach the
     * page.
     */
    @Override
    public void setPageSize(PUSizeF size) {
        _puPage._size.set(size);
    }

    @Override
    public void setPageWidth(float pageWidth) {
        _puPage._size.x = pageWidth;
    }

    @Override
    public void setPenKitCanvas(boolean isPenKitCanvas) {
        _puPage.isPenKitCanvas = isPenKitCanvas;
    }

    @Override
    public void setPenKitFile(File penKitFile) {
        _puPage.penKitBinaryFile = penKitFile;
    }

    @Override
    public boolean writeJSON(JsonWriter writer, boolean includePendingForwardCompatibilityData) throws JSONException {
        return _puPage.writeJSON(writer, includePendingForwardCompatibilityData);
    }
}
