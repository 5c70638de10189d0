/*
 * Defines the abstract page model that ink editing works against: layers, strokes, erasing,
 * selection blocks, transactions, size and dirty state. Every static factory here builds a
 * PUPageAdapter. The source can be a size, a binary plist, a JSON object, a streaming JsonReader,
 * or an XML reader over a stream. The class also takes on the JSON, binary plist and InkML
 * encoding interfaces and leaves those methods to subclasses. PageEdit lists connect several
 * parts: ending a transaction returns one, applyEditList takes one, and footprintOfEditList sizes
 * one for undo entries.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;
import android.util.JsonReader;

import com.evernote.eninkcontrol.bplist.BPListObject;
import com.evernote.eninkcontrol.bplist.IBPlistEncoded;
import com.evernote.eninkcontrol.inkml.IInkMLEncoded;
import com.evernote.eninkcontrol.util.IJSONEncoded;
import com.evernote.eninkcontrol.util.InkPageSignature;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public abstract class PageObject implements IJSONEncoded, IBPlistEncoded, IInkMLEncoded {

  /**
   * Plain public field with a getter and setter; a page that is never numbered reads as 0.
   */
  public int _pageNumber = 0;

  public int getPageNumber() {
    return _pageNumber;
  }

  public void setPageNumber(int mPageNumber) {
    this._pageNumber = mPageNumber;
  }

  /**
   * Builds an empty page of the given size; the other overloads build one from serialized data and
   * report parse errors as JSONException or SAXException.
   */
  public static PageObject createPageObject(PUSizeF size)  {
    return new PUPageAdapter(size);
  }

  public static PageObject createPageObject(BPListObject bplist) throws JSONException {
    return new PUPageAdapter(bplist);
  }

  public static PageObject createPageObject(JSONObject jsonObject) throws JSONException {
    return new PUPageAdapter(jsonObject);
  }

  public static PageObject createPageObject(JsonReader reader) throws JSONException {
    return new PUPageAdapter(reader);
  }

  public static PageObject createPageObject(XMLReader reader, InputStream is) throws SAXException {
    return new PUPageAdapter(reader, is);
  }

  /**
   * Same as the two-argument XML overload, with an extra File passed through unchanged to the
   * adapter.
   */
  public static PageObject createPageObject(XMLReader reader, InputStream is, File file) throws SAXException {
    return new PUPageAdapter(reader, is, file);
  }

  /**
   * Delegates to PUPage; PageWritingUndoItem.footprint relies on it to size its edit list.
   */
  static public long footprintOfEditList(Collection<PageEdit> editList) {
    return PUPage.footprintOfEditList(editList);
  }

  /**
   * These four calls form the transaction API: endTransactionGetRemovedResourceIds returns a
   * PageEdit list of the kind applyEditList accepts, and it takes a Set that the caller supplies
   * for removed resource ids.
   */
  public abstract boolean isInTransaction();
  public abstract void beginTransaction();
  public abstract void rollbackTransaction();
  public abstract List<PageEdit> endTransactionGetRemovedResourceIds(Set<String> removedResourceIds);
  public abstract List<PageLayerObject> getPageLayersRef();
  public abstract void setPageSize(PUSizeF pageSize);
  public abstract long getBlankDate();
  public abstract void setBlankDate(long blankDate);
  public abstract PageLayerObject layerWithId(String id);
  public abstract List<PageLayerObject> pageLayersAboveLayerWithId(String layerId);
  public abstract void addStroke(PageLayerStrokeObject stroke, PenStyle penStyle);
  public abstract boolean replaceItem(PageLayerItemObject item, PageLayerItemObject enclosingLink);
  public abstract PageLayerObject removePageLayer(PageLayerObject layer);
  public abstract List<PageLayerStrokeObject> getStrokesUnderPoint(PURectF rect, boolean b);
  public abstract PURectF invalidRectByRemovingInkInCircleAtPoint(float scenePointX, float scenePointY, float scenePressure, float minimumDistance);
  public abstract PURectF invalidRectByRemovingInkInSubsequentCircle(float startScenePointX, float startScenePointY, float startPressure, float scenePointX, float scenePointY, float scenePressure, float minimumDistance);
  public abstract void applyEditList(List<PageEdit> pageEditList);
  public abstract PageBlock pageBlockByExtractingLayersWithIds(Collection<String> itemIds);
  public abstract PageBlock pageBlockByExtractingPointsInPath(SegmentedPath scenePath);
  public abstract PageBlock pageBlockByExtractingPointsInPath(SegmentedPath scenePath, List<PageLayerObject> excludeLayers);
  public abstract PageBlock pageBlockByExtractingInkStrokes(List<PageLayerStrokeObject> strokes);
  public abstract List<PageLayerObject> pastePageBlockWithTransformation(PageBlock block, Matrix mat, float[] mixTargetPoint, float toleranceInScene);
  public abstract InkPageSignature getPageSignature();
  public abstract boolean isDirty();
  public abstract void setDirty(boolean dirty);
  public abstract PURectF getBoundingRect();
  public abstract PUSizeF getPageSize();
  public abstract boolean isEmpty();
  public abstract void setPageName(String pageName);
  public abstract String getPageName();
  public abstract boolean isPenKitCanvas();
  public abstract void setPenKitCanvas(boolean penKitCanvas);
  public abstract void clearPage();
  public abstract void setPenKitFile(File penKitFile);
  public abstract File getPenKitFile();
  public abstract void setPageWidth(float pageWidth);
  public abstract void setPageHeight(float pageHeight);
  public abstract int getAdjustedShapePoint(float pointX, float pointY, float maxDistance, int index, float[] adjustedPoint);

  /**
   * Default for subclasses without image resources; a subclass that holds image resources has to
   * override it to report true.
   */
  public boolean hasImageResources() {
    return false;
  }
}
