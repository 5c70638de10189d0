/*
 * Keeps an ink selection on the controller's current page. A closed lasso path or a given list of
 * strokes extracts ink into a PageBlock inside an open page transaction. While that transaction
 * stays open the selection is tentative: clear() rolls it back, while moving, erasing or shape
 * conversion commits it with undo registration. Touch input drives a TouchEventTransformer that
 * edits a view-space matrix; adjustSelectionMatrix clamps it and turns it into a page-space
 * matrix, and pasting folds that into the session matrix. Mutators raise change flags that
 * notifyChanges reports once to the controller.
 */
package com.evernote.eninkcontrol.pageview;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.model.ImagePageLayer;
import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.PageBlock;
import com.evernote.eninkcontrol.model.PageLayerItemObject;
import com.evernote.eninkcontrol.model.PageLayerObject;
import com.evernote.eninkcontrol.model.PageLayerStrokeObject;
import com.evernote.eninkcontrol.model.PageObject;
import com.evernote.eninkcontrol.model.SegmentedPath;
import com.evernote.eninkcontrol.model.VectorInkStroke;
import com.evernote.eninkcontrol.touch.transform.TouchEventTransformer;
import com.evernote.eninkcontrol.util.FloatArray;
import com.evernote.eninkcontrol.util.SimpleAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Not thread-confined: clear() and startAnimation are synchronized, and pasting holds the
 * controller's live-stroke monitor, but the other methods take no lock.
 */
public class PageInkSelection {

    public static final String TAG = "PageInkSelection"; //$NON-NLS-1$
    public static final boolean DEBUG = false;

    /**
     * Source of the current page, coordinate matrices, config sizes, the shape recognizer and the
     * change callbacks.
     */
    public PageViewControllerBase _controller;
    /**
     * Lasso outline in page coordinates; rebuilt from the corners in selectStrokes and reset by
     * clear().
     */
    public Path _path = new Path();
    /**
     * Lasso vertices stored flat as x,y pairs, so size() counts floats, not points;
     * createSegmentedPath walks it two at a time.
     */
    public FloatArray _pts = new FloatArray(200, 200);

    /**
     * Scratch buffer for one point, reused by several methods, so its contents never survive
     * across calls.
     */
    public float _wrk2[] = new float[]{0f, 0f};
    public float _wrk4[] = new float[]{0f, 0f, 0f, 0f};
    /**
     * Set when a press starts a drag so that a short, nearly still press can be treated as a tap
     * that dismisses the selection.
     */
    public boolean _bExpectingClickGesture = false;
    /**
     * View coordinates of the press that started the current move; the tap test measures finger
     * travel from here.
     */
    public PUPointF _startPointOfTransform = new PUPointF();
    public PUPointF _originTranslation = new PUPointF();

    public SegmentedPath _segmentedPath;
    public PageBlock _selectionBlock;
    /**
     * Page-space bounding box of the lasso points, grown point by point and remapped when the
     * selection is moved.
     */
    public PURectF _selectionBounds = new PURectF();
    public PURectF _selectedInksRect = null;   // the selected inks rect in the page coordinate.
    public PURectF _selectedPageRect = null;   // the page rect in the page coordinate system
    public int _shapeId;                       // shape recognition
    public boolean _bCreatedByPath = false;
    public String _selectionId; // selection session id
    public String _imageLayerId = null;    // image selection

    /**
     * True while the extracted block has not been pasted back, meaning clear() can still undo the
     * extraction by rolling the transaction back.
     */
    public boolean _bTentative = true;
    /**
     * Set by clear() so the first commit of a session sends the underlying layer ids with its undo
     * record; later commits do not.
     */
    public boolean _bNewSession = false;

    /**
     * Change flags gathered between notifyChanges calls and reported together.
     */
    public boolean _bPathChanged = false;
    public boolean _bStateChanged = false;
    public boolean _bPageChanged = false;
    public boolean _bSelectionChanged = false;

    /**
     * Accumulates every move already pasted in this session; the live selection matrix is applied
     * after it.
     */
    public Matrix _sessionMatrix = new Matrix();       // the base transform matrix
    public Matrix _selectionMatrix = new Matrix();     // the adjust matrix
    /**
     * Edited by the TouchEventTransformer in view coordinates; adjustSelectionMatrix turns it into
     * _selectionMatrix.
     */
    public Matrix _transformMatrix = new Matrix();     // the user transform matrix.
    /**
     * Last transform that passed the scale limits, restored when a gesture overshoots them.
     */
    public Matrix _lastTransformMatrix = new Matrix();
    /**
     * Per-selection scale limits, recomputed by resetSelectedInksRect from the selection and page
     * sizes.
     */
    public float _maxTransformScale = 3.f;
    public float _minTransformScale = 0.3f;
    public TouchEventTransformer _transformer = new TouchEventTransformer();
    /**
     * Spare matrix swapped with _selectionMatrix on each adjustment, so the two objects trade
     * roles instead of a new matrix being made.
     */
    public Matrix _wrkMatrix = new Matrix();


    public static final float MAX_TRANSFORM_SCALE = 4f;
    public static final float MIN_TRANSFORM_SCALE = 0.25f; // 1f / 4f
    public static final boolean SUPPORT_ZOOM = true;

    public static final boolean IMAGE_SUPPORT = false;

    // Selection page
    public ViewedPage _page;
    public long _startTransformTime;

    public float _wrk9[] = new float[9];

    /**
     * Non-null while a MatrixAnimation runs; touch input is swallowed and isInMove reports true
     * during that time.
     */
    public SimpleAnimation _animation = null;

    /**
     * True only while proceedTouchEvent handles an active transform, so isInMove stays true while
     * a paste inside that handler runs.
     */
    public boolean _beforeCheckTransform = false;

    // Shape recognition
    // buffer of the recognized trace result of ShapeRecognizer
    public int[] _recoTrace = null;

    /**
     * Maps page stroke points into the recognizer frame; _recToStrokeMatrix is its inverse, and
     * both are null when no shape is pending.
     */
    public Matrix _toRecMatrix = null;
    public Matrix _recToStrokeMatrix = null;

    /**
     * The clear() call here raises no flag (no path, block or transform yet), so no controller
     * callback fires during construction.
     */
    public PageInkSelection(final PageViewControllerBase controller) {
        super();
        this._controller = controller;
        this.clear();
    }

    /**
     * The view point goes through the current page's view-to-page mapping before it is stored, so
     * the lasso is kept in page units.
     */
    public void addPointToSelectionStroke(float viewX, float viewY) {
        ViewedPage currentPage = _controller.getCurrentPage();
        _wrk2[0] = viewX;
        _wrk2[1] = viewY;
        _controller.convertViewToPagePoints(currentPage, _wrk2);
        final float pageX = _wrk2[0];
        final float pageY = _wrk2[1];
        // The first point opens the path and seeds the bounds, so the union below leaves the
        // rectangle collapsed to that point.
        if (_pts.size() == 0) {
            _path.moveTo(pageX, pageY);
            _selectionBounds.set(pageX, pageY, pageX, pageY);
        }
        _selectionBounds.union(pageX, pageY);
        _pts.put(pageX, pageY);
        _path.lineTo(pageX, pageY);

        _bPathChanged = true;

        notifyChanges();
    }

    /**
     * Re-extracts strokes inside the saved segmented path on the selection page; it assumes _page
     * and _segmentedPath are already set and leaves the transaction open, so the result is
     * tentative.
     */
    public void setPageBlock() {
        ViewedPage page = _page;
        page.lockPageForWriting();
        try {
            page._page.beginTransaction();
            _selectionBlock = page._page.pageBlockByExtractingPointsInPath(_segmentedPath);
        } finally {
            page.unlockPageAfterWriting();
        }
        if (_selectionBlock != null)
            _selectionBlock.setSelection(true);

        resetSelectionTranslation();
        _transformer.stopTransform();

        _bPageChanged = true;
        notifyChanges();
    }


    /**
     * Returns false when there is nothing selected so the caller handles undo itself; a tentative
     * selection is undone by rolling back, and a committed one is left for the page's undo stack.
     */
    public boolean doUndo() {
        if (!this.isCompleted())
            return false;
        else if (this.isTentative()) {
            this.clear();
        }
        return true;
    }

    /**
     * The page receives the inverse of the selection matrix taken before any later change, with
     * the layer ids only on the first commit of a session.
     */
    public final void endPageTransactionAndRegisterUndoEditListWithSelectionSessionId() {
        ViewedPage page = _page;
        Matrix inv = new Matrix(); // inverse of _selectionMatrix
        _selectionMatrix.invert(inv); // we need the old matrix

        final long timeStamp = _page._page.getBlankDate();
        page.endPageTransactionAndRegisterUndoEditListWithSelectionSessionId(
                timeStamp,
                _selectionId,
                _bNewSession,
                _bNewSession ? getSelectionUnderlyingLayerIds() : null,
                inv);
        // Cleared so further pastes in the same session send null layer ids.
        _bNewSession = false;
    }

    /**
     * Resets to the empty state, tentative and new-session, and reports only the flags that
     * actually changed.
     */
    public synchronized void clear() {
        clearShape();
        // A tentative selection still holds an open transaction with the ink extracted; rolling it
        // back puts the strokes back on the page.
        if (_page != null && this.isTentative()) {
            ViewedPage page = _page;
            page.lockPageForWriting();
            try {
                page._page.rollbackTransaction();
            } finally {
                page.unlockPageAfterWriting();
            }

            _bPageChanged = true;
        }

        if (this.isCompleted()) {
            _bStateChanged = true;
            _bSelectionChanged = true;
        }

        // Marks a state change when a move was active, the selection had been committed, or a
        // block existed.
        if (_transformer.isInTransform() || !_bTentative || _selectionBlock != null) {
            _bStateChanged = true;
        }

        // The page is released before the matrix resets, so resetSelectedInksRect inside
        // resetSelectionTranslation sets _selectedInksRect to null.
        _page = null;
        _bNewSession = true;
        _transformer.stopTransform();

        _bTentative = true;
        _selectionId = null;
        _segmentedPath = null;
        _selectionBlock = null;

        resetSessionTranslation();
        resetSelectionTranslation();
        _pts.clear();
        if (!_path.isEmpty()) {
            _path.reset();
            _bPathChanged = true;
        }

        _imageLayerId = null;

        notifyChanges();
    }

    /**
     * Closes the freehand lasso and extracts the ink inside it, returning false and clearing when
     * the lasso is too short, cannot be segmented or encloses nothing.
     */
    public boolean completeSelectionStroke() {
        // Six floats are three points, the fewest that can enclose an area; a tap or two-point
        // drag clears instead.
        if (_pts.size() < 6) {
            this.clear();
            return false;
        }
        _pts.trim();

        // adding last point to close the path.
        _path.lineTo(_pts.get(0), _pts.get(1));
        // Built from _pts, which does not hold the closing point; the segmented path is produced
        // from the open point list.
        _segmentedPath = createSegmentedPath();

        if (_segmentedPath == null) {
            this.clear();
            return false;
        }

        // Read again because the page may have changed since the first lasso point was added.
        ViewedPage currentPage = _controller.getCurrentPage(); // update the current page again.

        _page = currentPage;
        _bCreatedByPath = true;

        ViewedPage page = currentPage;
        page.lockPageForWriting();
        try {
            page._page.beginTransaction(); // beginning
            _selectionBlock = page._page.pageBlockByExtractingPointsInPath(_segmentedPath);
            // An empty extraction rolls back right away so nothing stays open on the page.
            if (_selectionBlock == null || _selectionBlock.isEmpty()) {
                _selectionBlock = null;
                page._page.rollbackTransaction();
                this.clear();
                return false;
            }
            _selectionBlock.setSelection(true);
            // A new extraction begins an edit, so redo history is dropped once ink was actually
            // taken.
            page.clearRedoStack();
        } finally {
            page.unlockPageAfterWriting();
        }
        // A fresh random id names the session; undo records registered on later pastes carry it.
        _selectionId = java.util.UUID.randomUUID().toString();
        resetSelectionTranslation();
        _transformer.stopTransform();

        _bPageChanged = true;
        _bStateChanged = true;
        notifyChanges();
        return true;
    }

    /**
     * Selects given strokes with a rectangular lasso around their combined bounds; optional
     * createShape runs recognition afterwards.
     */
    public boolean selectStrokes(List<PageLayerStrokeObject> strokes, boolean createShape) {
        this.clear();
        if (strokes == null || strokes.isEmpty())
            return false;

        _bCreatedByPath = false;

        // Bounds start empty and grow by union over each stroke's bounding rectangle.
        RectF bounds = new PURectF();
        for (PageLayerStrokeObject stroke : strokes) {
            bounds.union(stroke.getBoundingRect());
        }

        // The path traces the rectangle and returns to its first corner, while _pts stores only
        // the four corners.
        _path.moveTo(bounds.left, bounds.bottom);
        _path.lineTo(bounds.left, bounds.top);
        _path.lineTo(bounds.right, bounds.top);
        _path.lineTo(bounds.right, bounds.bottom);
        _path.lineTo(bounds.left, bounds.bottom);

        _pts.put(bounds.left, bounds.bottom);
        _pts.put(bounds.left, bounds.top);
        _pts.put(bounds.right, bounds.top);
        _pts.put(bounds.right, bounds.bottom);
        _pts.trim();

        // _bCreatedByPath stays false, so later hit tests look for strokes under the finger rather
        // than testing the rectangle.
        _selectionBounds = new PURectF(bounds);
        _segmentedPath = createSegmentedPath();

        if (_segmentedPath == null) {
            this.clear();
            return false;
        }

        ViewedPage currentPage = _controller.getCurrentPage(); // update the current page again.

        _page = currentPage;

        ViewedPage page = currentPage;

        page.lockPageForWriting();

        try {
            page._page.beginTransaction(); // beginning
            // Extracts exactly the listed strokes rather than every stroke inside the rectangle.
            _selectionBlock = page._page.pageBlockByExtractingInkStrokes(strokes);
            if (_selectionBlock == null || _selectionBlock.isEmpty()) {
                _selectionBlock = null;
                page._page.rollbackTransaction();
                this.clear();
                return false;
            }
            _selectionBlock.setSelection(true);
        } finally {
            page.unlockPageAfterWriting();
        }
        _selectionId = java.util.UUID.randomUUID().toString();
        resetSelectionTranslation();
        _transformer.stopTransform();

        _bPageChanged = true;
        _bStateChanged = true;
        notifyChanges();

        if (createShape) {
            this.setShapeForSelection();
        }

        return true;
    }

    public boolean selectImage(ImagePageLayer image, boolean addToSelection) {
        return false;
    }

    /**
     * Starts a one-finger drag at a view point without a touch-down event; the transform is
     * stopped if the move cannot begin.
     */
    public boolean forceStartDrag(int x, int y) {
        if (this.isCompleted() && _transformer.forceStartDragTransform(x, y, 15, _transformMatrix)) {
            if (this.startSelectionMoveAtViewPoint(x, y)) {
                this.adjustSelectionMatrix();
                return true;
            } else {
                _transformer.stopTransform();
            }
        }
        return false;
    }

    /**
     * Also true during an animation or while a touch-driven transform is being handled.
     */
    public boolean isInMove() {
        return this.isCompleted() && (_transformer.isInTransform() || _beforeCheckTransform || _animation != null);
    }

    /**
     * While a MatrixAnimation runs this returns its interpolated matrix in place of
     * _sessionMatrix, and each call flags and reports a selection change so the caller redraws.
     */
    public Matrix getAnimatedSessionMatrix() {
        Matrix mat = _sessionMatrix;
        if (_animation != null) {
            SimpleAnimation animation = _animation;
            if (animation.hasStarted()) {
                // Id 1 is the one MatrixAnimation passes to its superclass; any other animation is
                // dropped.
                if (animation._id == 1) {
                    mat = ((MatrixAnimation) animation).getMatrix();
                } else {
                    _animation = null;
                }

                // The frame for the final interpolation is still returned before the field is
                // cleared.
                if (animation.hasEnded()) {
                    _animation = null; // clear now
                }

                _bSelectionChanged = true;
                notifyChanges();
            } else {
                // Before the animation starts, the start matrix is shown so the selection does not
                // jump to the session matrix first.
                mat = ((MatrixAnimation) animation)._startMatrix;
            }
        }
        return mat;
    }

    /**
     * Copies the flat x,y pairs into point objects; for pairs (1,2),(3,4) the list holds two
     * points.
     */
    public final SegmentedPath createSegmentedPath() {
        ArrayList<PUPointF> pts = new ArrayList<>();

        for (int k = 0; k < _pts.size(); k += 2)
            pts.add(new PUPointF(_pts.get(k), _pts.get(k + 1)));

        return SegmentedPath.segmentedPathFromPathPoints(pts);
    }

    /**
     * Returns the union of item bounds over every layer of _selectionBlock, or null when no layer
     * has items.
     */
    public final PURectF getSelectedInksRect(PageBlock block) {
        PURectF selRcBounds = null;
        for (PageLayerObject layer : _selectionBlock._pageLayers) {
            for (PageLayerItemObject strokeObj : layer.getLayerItems()) {
                if (selRcBounds == null) {
                    selRcBounds = new PURectF(strokeObj.getBoundingRect());
                } else
                    selRcBounds.union(strokeObj.getBoundingRect());
            }
        }
        return selRcBounds;
    }

    /**
     * Stores the combined session and selection transform into the argument matrix.
     *
     * @param mat the matrix that receives the transform.
     */
    public void getSelectionBlockTransformMatrix(Matrix mat) {
        // Session first, then selection; a point is moved by earlier pasted moves before the
        // current drag.
        Matrix animatedSessionMatrix = this.getAnimatedSessionMatrix();
        mat.set(animatedSessionMatrix);
        mat.postConcat(this.getAnimatedSelectionMatrix());
    }

    public PageBlock getSelectionPageBlock() {
        return _selectionBlock;
    }

    /**
     * Reports all pending flags in one callback and clears them, so a later call with no new
     * change does nothing.
     */
    public void notifyChanges() {
        if (_bPathChanged || _bStateChanged || _bPageChanged || _bSelectionChanged) {
            _controller.onSelectionChanged(_bStateChanged, _bPathChanged, _bSelectionChanged, _bPageChanged);
            _bStateChanged = _bPathChanged = _bSelectionChanged = _bPageChanged = false;
        }
    }

    public final void resetSessionTranslation() {
        _sessionMatrix.reset();
    }

    /**
     * Recomputes the scale limits for the current block, then rebuilds _selectionMatrix from an
     * identity user transform.
     */
    public final void resetSelectionTranslation() {
        this.resetSelectedInksRect();
        _transformMatrix.reset();
        adjustSelectionMatrix();
    }

    /**
     * preConcat order means a point passes through the session matrix, then the selection matrix,
     * then the page-to-view matrix.
     */
    public Matrix getSelectionToViewMatrix() {
        Matrix viewMat = _controller.getActivePageToViewMatrix();
        viewMat.preConcat(this.getAnimatedSelectionMatrix());
        viewMat.preConcat(this.getAnimatedSessionMatrix());
        return viewMat;
    }

    /**
     * Maps a recognizer-frame point into page space, asks the page for a snapped point, and maps a
     * snapped result back; a zero result leaves out untouched.
     */
    public final int adjustShapePoint(float x, float y, float maxRadius, int flags, float[] out) {
        _wrk2[0] = x;
        _wrk2[1] = y;
        _recToStrokeMatrix.mapPoints(_wrk2);

        PageObject pageObj = _page._page;
        int result = pageObj.getAdjustedShapePoint(_wrk2[0], _wrk2[1], maxRadius, flags, out);
        if (result != 0) {
            _wrk2[0] = out[0];
            _wrk2[1] = out[1];
            _toRecMatrix.mapPoints(_wrk2);
            out[0] = _wrk2[0];
            out[1] = _wrk2[1];
        }
        return result;
    }

    /**
     * Snaps a recognized trace to nearby ink in place and returns true if any point moved; traces
     * shorter than three ints are skipped.
     */
    public final boolean adjustShapeTrace(int[] trace) {
        if (trace == null || trace.length < 3)
            return false;

        boolean adjusted = false;

        switch (trace[0]) {
            case 2:
                // Indices 2-3 and 6-7 are averaged; for (10,20) and (30,40) the midpoint is
                // (20,30), and a snap to (22,31) adds dx=2, dy=1 to the five pairs at indices 2 to
                // 11.
                if (trace[1] == 10) {
                    // shift the whole trace by the adjustment of its midpoint
                    float x1 = trace[2];
                    float y1 = trace[3];
                    float x2 = trace[6];
                    float y2 = trace[7];
                    x1 = (x1 + x2) / 2f;
                    y1 = (y1 + y2) / 2f;

                    // So the different between before and after is (dx, dy).
                    final float out[] = {0f, 0f, 0f};
                    // This case and the next use the raw configured size as the radius, while the
                    // two-point case below maps it through the view-to-page matrix.
                    final float maxRadius = _controller._config._smallStrokeSize * 2;
                    int ret = adjustShapePoint(x1, y1, maxRadius, 255, out);
                    if (ret != 0) {
                        float dx = out[0] - x1;
                        float dy = out[1] - y1;
                        // Compound assignment to int truncates, so a shift of 2.7 adds 2, unlike
                        // the rounding in the two-point case.
                        trace[2] += dx;
                        trace[4] += dx;
                        trace[6] += dx;
                        trace[8] += dx;
                        trace[10] += dx;
                        trace[3] += dy;
                        trace[5] += dy;
                        trace[7] += dy;
                        trace[9] += dy;
                        trace[11] += dy;
                        adjusted = true;
                    }
                }
                break;
            // Only the pair at indices 2-3 is snapped and the rest of the trace keeps its values.
            case 3:
            {
                float cx = trace[2];
                float cy = trace[3];
                final float out[] = {0f, 0f, 0f};
                final float maxRadius = _controller._config._smallStrokeSize * 2;
                int ret = adjustShapePoint(cx, cy, maxRadius, 255, out);
                if (ret != 0) {
                    float dx = out[0] - cx;
                    float dy = out[1] - cy;
                    trace[2] += dx;
                    trace[3] += dy;
                    adjusted = true;
                }
            }
            break;
            case 4:
            case 6:
                // The pairs at indices 2-3 and 4-5 are snapped independently; adding 0.5 before
                // the int cast rounds 12.6 to 13.
                if (trace[1] >= 4) {
                    float x1 = trace[2];
                    float y1 = trace[3];
                    final float out[] = {0f, 0f, 0f};
                    final float maxRadius = _controller.getViewToPageMatrix(_page).mapRadius(_controller._config._smallStrokeSize * 2);

                    // note that adjustShapePoint needs to take transform matrix into account,
                    // which means that we need to transform the point into the recognized frame before calling.
                    int ret = adjustShapePoint(x1, y1, maxRadius, 255, out);
                    if (ret != 0) {
                        trace[2] = (int) (out[0] + 0.5f);
                        trace[3] = (int) (out[1] + 0.5f);
                        adjusted = true;
                    }

                    float x2 = trace[4];
                    float y2 = trace[5];
                    ret = adjustShapePoint(x2, y2, maxRadius, 255, out);
                    if (ret != 0) {
                        trace[4] = (int) (out[0] + 0.5f);
                        trace[5] = (int) (out[1] + 0.5f);
                        adjusted = true;
                    }
                }
                break;
        }
        return adjusted;
    }

    /**
     * Using this method to check and convert the current selection stroke into one shape.
     *
     * @return true if there is a conversion else false for nothing done.
     */
    public boolean doConversionToShapeIfAvailable() {
        // Conversion only applies to a tentative selection, since a committed one has already been
        // pasted back as plain ink.
        if (_selectionBlock == null || _selectionBlock._pageLayers.size() == 0 || !this.isTentative())
            return false;

        // Only the first layer is checked, and it must hold exactly one stroke.
        List<? extends PageLayerItemObject> items = _selectionBlock._pageLayers.get(0).getLayerItems();
        if (items == null || _shapeId == 0 || items.size() != 1 || !items.get(0).isStroke())
            return false;
        VectorInkStroke stroke = (VectorInkStroke) items.get(0);
        if (_recoTrace != null) {
            PageLayerStrokeObject strokeObj = (PageLayerStrokeObject) PageLayerItemObject.createPageLayerItemObject(stroke);
            // Snaps the stored trace in place before it is applied, so calling this twice would
            // snap an already adjusted trace.
            adjustShapeTrace(_recoTrace);

            // The trace is in the recognizer frame, so the inverse matrix carries the shape back
            // into page coordinates.
            if (strokeObj.updateToShape(_recoTrace, _recToStrokeMatrix)) {
                _selectionBlock._pageLayers.get(0).replaceLayerItem(stroke, strokeObj);
                // Marked non-tentative before pasting so the shape is committed with undo instead
                // of being rolled back.
                _bTentative = false;
                this.clearShape();
                this.pasteSelectionAndRestorePath();
                _bStateChanged = true;
                _bPageChanged = true;
                this.notifyChanges();

                _controller.requestRender();

                return true;
            }
        }
        return false;
    }

    public int getShapeConversionAvailable() {
        return _shapeId;
    }

    /**
     * Returns whether a shape was pending; the controller is told about the withdrawal only in
     * that case.
     */
    public final boolean clearShape() {
        final int prevShapeId = _shapeId;
        _shapeId = 0;
        _recoTrace = null;
        _toRecMatrix = null;
        _recToStrokeMatrix = null;

        if (prevShapeId != 0)
            _controller.onShapeConversionAvailable(0, null, null);

        return prevShapeId != 0;
    }

    /**
     * Runs recognition when the block holds one layer with one stroke of type 0, reporting the
     * result through onShapeConversionAvailable.
     */
    public final boolean setShapeForSelection() {
        this.clearShape();
        if (_selectionBlock != null && _selectionBlock._pageLayers.size() == 1) {
            List<? extends PageLayerItemObject> items = _selectionBlock._pageLayers.get(0).getLayerItems();
            if (items.size() == 1 && items.get(0).isStroke()) {
                VectorInkStroke stroke = (VectorInkStroke) items.get(0);
                if (stroke.getStrokeType() != 0)
                    return false;

                // Points are mapped in place into the recognizer frame below, then rounded into
                // the trace.
                float[] ptsf = stroke.getStrokePoints();

                // track the highest stroke point
                PUPointF highPoint = new PUPointF(0, Integer.MAX_VALUE);

                // The starting y of Integer.MAX_VALUE lets the first point replace it; the loop
                // keeps the point with the smallest y.
                if (ptsf != null) {
                    Matrix toRecTransformMatrix = new Matrix();
                    PURectF strokeBounds = stroke.getBoundingRect();

                    for (int k = 0; k < ptsf.length - 1; k += 2) {
                        if (ptsf[k + 1] < highPoint.y)
                            highPoint.set(ptsf[k], ptsf[k + 1]);
                    }

                    // Translation moves the bounds' top-left to (256,256) before any scaling, and
                    // the scale is applied after that shift.
                    toRecTransformMatrix.preTranslate(256f - strokeBounds.left, 256f - strokeBounds.top);
                    // Chooses a scale from the larger side: 1500 gives 0.25, 800 gives 0.5, 80
                    // gives 2, and 300 leaves only the translation.
                    float scaleNeeded = Math.max(strokeBounds.width(), strokeBounds.height());
                    if (scaleNeeded > 1200f)
                        toRecTransformMatrix.postScale(0.25f, 0.25f);
                    else if (scaleNeeded > 600f)
                        toRecTransformMatrix.postScale(1 / 2f, 1 / 2f);
                    else if (scaleNeeded < 100)
                        toRecTransformMatrix.postScale(2.0f, 2.0f);

                    if (!toRecTransformMatrix.isIdentity())
                        toRecTransformMatrix.mapPoints(ptsf);

                    // create a trace for the shape recognizer
                    int[] trace = new int[ptsf.length + 2];
                    // Each float is rounded to the nearest int; the two -1 entries appended after
                    // the points end the trace passed to the recognizer.
                    for (int k = 0; k < ptsf.length; ++k)
                        trace[k] = (int) (ptsf[k] + 0.5f);
                    trace[trace.length - 2] = -1;
                    trace[trace.length - 1] = -1;
                    // The recognizer is shared through the controller, so it is reset before each
                    // trace.
                    _controller._shapeRec.reset();
                    int[] recoTrace = _controller._shapeRec.recognizeTrace(trace);

                    if (recoTrace != null) {
                        // map the recognizer result to a shape id
                        _shapeId = 0;
                        // Recognizer codes become shape ids: 2 to 1, 3 to 2 or 3 by its subtype, 4
                        // and 5 to 4, 6 to 5 and 1 to 6; any other code leaves 0.
                        switch (recoTrace[0]) {
                            case 2:
                                _shapeId = 1;
                                break;
                            case 3:
                            {
                                int subShapeId = recoTrace[1];
                                switch (subShapeId) {
                                    case 3:
                                        _shapeId = 2;
                                        break;
                                    default:
                                        _shapeId = 3;
                                        break;
                                }
                            }
                            break;
                            case 4:
                                _shapeId = 4;
                                break;
                            case 5:
                                _shapeId = 4;
                                break;
                            case 6:
                                _shapeId = 5;
                                break;
                            case 1:
                                _shapeId = 6;
                                break;
                            default:
                                break;
                        }
                        // The trace and both matrices are kept even when the id is 0, so
                        // doConversionToShapeIfAvailable still needs a nonzero id.
                        _recoTrace = recoTrace;
                        _toRecMatrix = toRecTransformMatrix;
                        _recToStrokeMatrix = new Matrix();
                        _toRecMatrix.invert(_recToStrokeMatrix);

                        // Bounds and top point are run through the page-to-view matrix with the
                        // work buffers before being reported.
                        Matrix toViewMatrix = _controller.getPageToViewMatrix(_page);
                        strokeBounds.mapRect(toViewMatrix, _wrk4);
                        highPoint.mapPoint(toViewMatrix, _wrk2);
                        _controller.onShapeConversionAvailable(_shapeId, strokeBounds, highPoint);
                    }
                }
            }
        }

        Logger.v(String.format("=========== setShapeForSelection: !!!!!!!!!!!!! shape=%d", _shapeId));
        return _shapeId != 0;
    }

    /**
     * Without a block or page the rectangle is null, which turns off the centre clamp in
     * adjustSelectionMatrix.
     */
    public final void resetSelectedInksRect() {
        if (_selectionBlock == null || _page == null) {
            _selectedInksRect = null;
        } else {
            // we use page coordinates

            PURectF selRc = getSelectedInksRect(_selectionBlock);
            _controller.getPageToViewMatrix(_page);
            PointF pageSize = _page._page.getPageSize();
            PURectF pageRect = new PURectF(0, 0, pageSize.x, pageSize.y);
            _selectedInksRect = selRc;
            _selectedPageRect = pageRect;
            Matrix viewToPageMat = _controller.getViewToPageMatrix(_page);
            // Smallest size the selection may shrink to: twice the small stroke size, converted
            // from view to page units.
            float vrcMin = viewToPageMat.mapRadius(_controller._config._smallStrokeSize * 2);
            // Scale already applied by earlier pasted moves, divided out so the limits apply to
            // the total size.
            float scale = _sessionMatrix.mapRadius(1f);
            float minXRate = vrcMin / selRc.width();
            float minYRate = vrcMin / selRc.height();
            // Example: a minimum of 20, selection 100x50, session scale 1 gives rates 0.2 and 0.4,
            // so the minimum scale is 0.4, then capped at 1.
            _minTransformScale = Math.max(MIN_TRANSFORM_SCALE, Math.max(minXRate, minYRate) / scale);
            _minTransformScale = Math.min(_minTransformScale, 1f);

            // Example: page 1000x1500 and selection 100x50 give rates 10 and 30; min(4, 10) is 4,
            // then kept at least 1.
            float maxXRate = pageRect.width() / selRc.width();
            float maxYRate = pageRect.height() / selRc.height();
            _maxTransformScale = Math.min(MAX_TRANSFORM_SCALE, Math.min(maxXRate, maxYRate) / scale);
            _maxTransformScale = Math.max(_maxTransformScale, 1f);
        }
    }

    /**
     * Converts the view-space user transform into page space and keeps the selection centre on the
     * page, then makes it current.
     */
    public final void adjustSelectionMatrix() {
        // mapRadius(1) gives the average scale; outside the allowed range the whole transform,
        // translation included, goes back to the last accepted one.
        float scale = _transformMatrix.mapRadius(1f);
        if (scale > _maxTransformScale || scale < _minTransformScale) {
            _transformMatrix.set(_lastTransformMatrix);
        }

        // The result equals viewToPage after transform after pageToView, so a page point goes to
        // view space, moves with the finger there, and returns to page space.
        _wrkMatrix.set(_transformMatrix);
        _wrkMatrix.preConcat(_controller.getPageToViewMatrix(_page));
        _wrkMatrix.postConcat(_controller.getViewToPageMatrix(_page));

        // This inverse check only logs a mismatch; the result is not used afterwards.
        Matrix inv = new Matrix();
        Matrix toView = _controller.getPageToViewMatrix(_page);
        Matrix toPage = _controller.getViewToPageMatrix(_page);
        toView.invert(inv);
        if (!inv.equals(toPage))
            Logger.v(String.format("=========== adjustSelectionMatrix: !inv.equals(viewToPage)"));

        if (_selectedInksRect != null) {
            Matrix selectionBlockSessionMatrix = new Matrix(getAnimatedSessionMatrix());
            selectionBlockSessionMatrix.postConcat(_wrkMatrix);

            // The selected ink centre is pushed through the session and new matrices to find where
            // it would land on the page.
            _wrk2[0] = _selectedInksRect.centerX();
            _wrk2[1] = _selectedInksRect.centerY();
            selectionBlockSessionMatrix.mapPoints(_wrk2);

            // Example: a centre landing at x = -30 with page left 0 adds a +30 translation, so the
            // centre sits on the page edge.
            if (_wrk2[0] < _selectedPageRect.left)
                _wrkMatrix.postTranslate(_selectedPageRect.left - _wrk2[0], 0);
            else if (_wrk2[0] > _selectedPageRect.right)
                _wrkMatrix.postTranslate(_selectedPageRect.right - _wrk2[0], 0);

            if (_wrk2[1] < _selectedPageRect.top)
                _wrkMatrix.postTranslate(0, _selectedPageRect.top - _wrk2[1]);
            else if (_wrk2[1] > _selectedPageRect.bottom)
                _wrkMatrix.postTranslate(0, _selectedPageRect.bottom - _wrk2[1]);
        }

        // Swap instead of copy, so _wrkMatrix keeps the old selection matrix as scratch for the
        // next call.
        Matrix tmp = _selectionMatrix;
        _selectionMatrix = _wrkMatrix;
        _wrkMatrix = tmp;
        // Only a transform that passed the scale check reaches this line, which makes it the
        // fallback for the next overshoot.
        _lastTransformMatrix.set(_transformMatrix);
    }

    /**
     * A selection whose extracted ink has not been pasted back yet.
     */
    public boolean isTentative() {
        return isCompleted() && _bTentative;
    }

    /**
     * @return true while a selection stroke is completed.
     */
    public boolean isCompleted() {
        return _selectionBlock != null;
    }


    /**
     * Deletes the selected ink with an undo record, then clears without any rollback.
     */
    public void eraseSelected() {
        if (!this.isCompleted())
            return;

        // A committed selection is back on the page, so its layers are extracted again and that
        // removal is committed.
        if (!_bTentative) {
            ViewedPage page = _page;
            page.lockPageForWriting();
            try {
                page._page.beginTransaction();
                PageBlock block = page._page.pageBlockByExtractingLayersWithIds(_selectionBlock.layerIds());
                if (block != null) {
                    // A null block means nothing matched, so the empty transaction is rolled back
                    // without an undo record.
                    page.endPageTransactionAndRegisterUndoEditListWithBlankDate(0);
                } else {
                    page._page.rollbackTransaction();
                }
            } finally {
                page.unlockPageAfterWriting();
                page.makeCopyLayersToRender();
            }
        } else {
            // A tentative selection still has its extraction transaction open; committing it makes
            // the removal permanent.
            ViewedPage page = _page;
            page.lockPageForWriting();
            try {
                page.endPageTransactionAndRegisterUndoEditListWithBlankDate(0);
            } finally {
                page.unlockPageAfterWriting();
            }
        }
        // Set before clear() so clear() does not roll back the just committed removal.
        _bTentative = false;
        this.clear();
    }

    /**
     * Begins moving a completed selection from a view point and marks it non-tentative, so later
     * clears keep the ink.
     */
    public boolean startSelectionMoveAtViewPoint(int x, int y) {
        if (!this.isCompleted())
            return false;

        _wrk2[0] = x;
        _wrk2[1] = y;
        _controller.convertViewToPagePoints(_page, _wrk2);

        // After a paste the ink is on the page again, so a new transaction lifts the same layers
        // out before the drag.
        if (!_bTentative) {
            ViewedPage page = _page;
            page.lockPageForWriting();
            try {
                page._page.beginTransaction();
                // The returned block is not stored; the existing _selectionBlock is marked
                // selected again.
                page._page.pageBlockByExtractingLayersWithIds(_selectionBlock.layerIds());
                if (_selectionBlock != null) {
                    _selectionBlock.setSelection(true);
                }
            } finally {
                page.unlockPageAfterWriting();
            }
        }

        // The press point in page coordinates, taken before the translation is reset.
        _originTranslation.set(_wrk2[0], _wrk2[1]);

        this.resetSelectionTranslation();

        // Any pending shape is dropped because a moved stroke is no longer tied to the recognized
        // trace.
        _bTentative = false;

        this.clearShape();

        _bStateChanged = true;
        _bPageChanged = true;

        // Time and view point of the press feed the tap test in proceedTouchEvent.
        _startPointOfTransform.set(x, y);
        _startTransformTime = System.nanoTime();
        this.notifyChanges();

        return true;
    }


    public boolean moveSelectionToViewPoint(int x, int y) {
        return false;
    }

    public boolean endSelectionMove() {
        return false;
    }

    /**
     * When the parent view has a touch event.
     *
     * @param view  - the Parent view.
     * @param event - the motion event sent from the parent view.
     * @return true if the touch event has been consumed.
     */
    public boolean proceedTouchEvent(View view, MotionEvent event) {
        // Without a selection every event passes through; during an animation every event is
        // swallowed.
        if (!this.isCompleted())
            return false;

        if (_animation != null)
            return true;

        boolean consumed = false;

        if (_transformer.isInTransform()) {
            _beforeCheckTransform = true;
            // A zero result means the gesture has ended; any other value means the matrix was
            // updated.
            int res = _transformer.continueRemoteTransform(event, _transformMatrix);
            if (res == 0) {
                this.pasteSelectionAndRestorePath(); // when transform stopped, paste and restore
                // Example: lifting 400 ms after the press with no movement past the threshold
                // counts as a tap, which pastes and then clears the selection.
                if (_bExpectingClickGesture) {
                    long elapsed = System.nanoTime() - _startTransformTime;
                    if ((elapsed / 1000000L) < 1000) {
                        this.clear();
                    }
                }
                _bExpectingClickGesture = false;
            } else {
                if (_bExpectingClickGesture) {
                    // The tap hope ends on any event other than a move, or once the finger travels
                    // more than 1.5 small stroke sizes from the press.
                    if ((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_MOVE
                            || Math.hypot(event.getX() -
                            _startPointOfTransform.x, event.getY() - _startPointOfTransform.y) > _controller._config._smallStrokeSize * 1.5f) // quite large.
                        _bExpectingClickGesture = false;
                }
                // Every update is clamped and converted before the view is notified.
                adjustSelectionMatrix();
                _bSelectionChanged = true;
                notifyChanges();
            }
            _beforeCheckTransform = false;
            consumed = true;
        } else {
            // No transform is active, so any tap pending from an earlier gesture is dropped.
            _bExpectingClickGesture = false;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // A press the controller handles as an external click is not consumed here,
                    // but it is still flagged as a possible tap.
                    if (_controller.proceedAsExternalClick((int) event.getX(), (int) event.getY(), false)) {
                        _bExpectingClickGesture = true;
                        break;
                    }
                    // A drag starts only when the press lands on selected ink and the transformer
                    // accepts it; otherwise the event is left unconsumed.
                    if (!_controller.proceedAsExternalClick((int) event.getX(), (int) event.getY(), false)
                            && this.isTouchInsideSelection((int) event.getX(), (int) event.getY())
                            && _transformer.startTransform(event, 15, _transformMatrix, false)) {
                        if (this.startSelectionMoveAtViewPoint((int) event.getX(), (int) event.getY())) {
                            this.adjustSelectionMatrix();
                            consumed = true;
                            _bExpectingClickGesture = true;  // expect a click gesture.
                        } else {
                            _transformer.stopTransform();
                        }
                    }
                    break;
                // A second pointer starts a transform without the inside-selection check and
                // without the tap flag.
                case MotionEvent.ACTION_POINTER_DOWN:
                    // we have more than one finger
                    if (_transformer.startTransform(event, 14, _transformMatrix, false)) {
                        if (this.startSelectionMoveAtViewPoint((int) event.getX(), (int) event.getY())) {
                            this.adjustSelectionMatrix();
                            consumed = true;
                        } else {
                            _transformer.stopTransform();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        return consumed;
    }

    /**
     * @return true if there are strokes under the point, else false;
     */
    public boolean isTouchInsideSelection(int x, int y) {
        if (!this.isCompleted())
            return false;

        // A lasso selection is hit when the page point lies inside its segmented path.
        if (this.isCreatedByPath()) {
            _wrk2[0] = x;
            _wrk2[1] = y;
            _controller.convertViewToPagePoints(_page, _wrk2);
            return _segmentedPath.containsPoint(_wrk2[0], _wrk2[1]);
        }

        // Otherwise the view point is taken back into the block's original coordinates through
        // view-to-page and the inverse of session then selection.
        Matrix mat = new Matrix(_sessionMatrix);
        mat.postConcat(_selectionMatrix);
        Matrix inv = new Matrix();
        mat.invert(inv);
        Matrix pageMat = _controller.getViewToPageMatrix(_page);
        pageMat.postConcat(inv);
        _wrk2[0] = x;
        _wrk2[1] = y;
        pageMat.mapPoints(_wrk2);
        // The square hit region has half-width equal to the small stroke size converted to those
        // coordinates, so a near miss of the ink still counts.
        float radius = pageMat.mapRadius(_controller._config._smallStrokeSize);
        PURectF region = new PURectF(_wrk2[0] - radius, _wrk2[1] - radius, _wrk2[0] + radius, _wrk2[1] + radius);
        List<PageLayerStrokeObject> inksUnderPoint = _selectionBlock.getStrokesUnderPoint(region, false);
        if (inksUnderPoint != null && !inksUnderPoint.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Paste selected and restore it to normal.
     *
     * @see #endPageTransactionAndRegisterUndoEditListWithSelectionSessionId
     */
    public final void pasteSelectionAndRestorePath() {
        // Holds the controller's live-stroke monitor for the whole paste, so other code that locks
        // it waits until the block is back on the page.
        synchronized (_controller._liveStrokes) {
            // The last clamp runs before the combined matrix is taken, so the pasted ink matches
            // what was drawn.
            this.adjustSelectionMatrix();
            Matrix matrix = new Matrix(_sessionMatrix);
            matrix.postConcat(_selectionMatrix);

            // A zero-filled twelve-float array is passed as the extra transform.
            float[] extTransform = new float[12];

            ViewedPage page = _page;
            page.lockPageForWriting();
            try {
                // The selected flag is cleared before the block goes back on the page.
                _selectionBlock.setSelection(false);
                page._page.pastePageBlockWithTransformation(
                        _selectionBlock,
                        matrix,
                        extTransform,
                        0);
                // Commits the paste with the session id, then rebuildInkSelectionForTranslation
                // folds the move into the session so the lasso follows the ink.
                this.endPageTransactionAndRegisterUndoEditListWithSelectionSessionId();

            } finally {
                page.unlockPageAfterWriting();
            }
            // resume the selection
            rebuildInkSelectionForTranslation(_selectionMatrix);
        }
        // The page content changed, so both state and page flags are reported.
        _bStateChanged = true;
        _bPageChanged = true;
        notifyChanges();
    }

    /**
     * Build a new path and clean selection transform matrix.
     *
     * @param mat the transform applied to the selection path
     */
    public void rebuildInkSelectionForTranslation(Matrix mat) {
        // The lasso points are mapped in place, so the hit test and the drawn outline move with
        // the ink.
        _pts.trim();
        mat.mapPoints(_pts._array);
        _segmentedPath = createSegmentedPath();
        // Bounds are mapped as a rectangle, which under rotation gives the enclosing axis-aligned
        // box.
        mat.mapRect(_selectionBounds);
        // Post-concatenating applies this move after all earlier ones, matching the order used by
        // getSelectionBlockTransformMatrix.
        _sessionMatrix.postConcat(mat);  // the ordering is important
        resetSelectionTranslation();
    }

    public Matrix getAnimatedSelectionMatrix() {
        return _selectionMatrix;
    }

    public boolean isCreatedByPath() {
        return _bCreatedByPath;
    }

    /**
     * Clears the current selection.
     *
     * @param newSessionId
     * @param creatingNewSession
     * @param underlyingLayerIds
     * @param matrix
     * @return always false.
     */
    public boolean refreshInkSelectionWithSessionId(String newSessionId, boolean creatingNewSession, Set<String> underlyingLayerIds, Matrix matrix) {
        // Both branches end in clear(), so any selection is dropped whatever the arguments are.
        if (this.isCompleted() && newSessionId != null) {
            this.clear();
        } else {
            this.clear();
            return false;
        }
        return false;
    }

    /**
     * Null when nothing is selected; otherwise the ids of the block's layers, sent with the first
     * undo record of a session.
     */
    public Set<String> getSelectionUnderlyingLayerIds() {
        if (!this.isCompleted())
            return null;
        return _selectionBlock.layerIds();
    }

    /**
     * @return the session ID.
     */
    public String getSessionId() {
        return _selectionId;
    }

    public boolean isInAnimation() {
        return _animation != null;
    }

    /**
     * Stores the animation before handing it to the view, so getAnimatedSessionMatrix and touch
     * handling see it at once.
     */
    public synchronized void startAnimation(Matrix from, Matrix to, long duration) {
        _animation = new MatrixAnimation(from, to, duration);
        _controller._view.startAnimation((MatrixAnimation) _animation);
    }

    /**
     * Interpolates a matrix element by element between two snapshots; the start matrix is copied
     * so later changes to the caller's matrix do not affect it.
     */
    public class MatrixAnimation extends SimpleAnimation {
        public Matrix _startMatrix;
        public float[] _startVals = new float[9];
        public float[] _endVals = new float[9];

        public MatrixAnimation(Matrix from, Matrix to, long duration) {
            // Id 1 is how getAnimatedSessionMatrix recognizes this kind of animation.
            super(1, duration);
            _startMatrix = new Matrix(from);
            from.getValues(_startVals);
            to.getValues(_endVals);
        }

        /**
         * Example: a scale element going from 1 to 2 gives 1.5 at interpolated time 0.5; a new
         * matrix is returned on each call.
         */
        public Matrix getMatrix() {
            float[] currentVals = new float[9];
            for (int k = 0; k < 9; k++) {
                currentVals[k] = _startVals[k] + (_endVals[k] - _startVals[k]) * _lastInterpolatedTime;
            }
            Matrix newMatrix = new Matrix();
            newMatrix.setValues(currentVals);
            return newMatrix;
        }
    }
}
