/*
 * Tracks one touch stroke from its first point to its end, keeping view, document and screen
 * positions, times and a bounding rectangle, and notifies the owning GestureTracker after each
 * state change through sinalStrokeEvolved. Calls must run in the order startStroke, then
 * addMovePoints any number of times, then completeStroke, because startStroke sets the matrices,
 * page and pen style that the later calls use. A bitmask records which recognizers watch the
 * stroke. Only while the handwriting recognizer watches it are points fed to a LiveRawStroke and
 * the changed view area invalidated. Helpers compare this stroke with another, and other methods
 * hand the rendered ink on.
 */
package com.evernote.eninkcontrol.mutitouch;

import android.graphics.Matrix;
import android.graphics.Path;
import android.view.View;

import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.PageLayerStrokeObject;
import com.evernote.eninkcontrol.model.PenStyle;
import com.evernote.eninkcontrol.pageview.LiveRawStroke;
import com.evernote.eninkcontrol.pageview.ViewedPage;

public class StrokeEvolution {
    public static final boolean DEBUG = false;
    public static final String TAG = "HandwritingRecognizer";
    /**
     * Shared across all instances and incremented once per construction to give each stroke its
     * _strokeId.
     */
    public static int STROKE_COUNTER;
    public GestureRecognizerBase _acquiredBy = null;
    public long _lastTime;
    public ViewedPage _page;
    public LiveRawStroke _strokeToRender = null;
    public final GestureTracker _tracker;
    public boolean bFinished;
    /**
     * Bitwise OR of the _typevalue of every recognizer type currently watching this stroke.
     */
    public int _watchingRecoMask = 0;
    public EvolutionType _evolutionType = EvolutionType.EvolutionTypeStarted;
    public ToolType _toolType = ToolType.ToolTypeUnknown;
    public float[] _startDocPt = {0.0f, 0.0f};
    public PUPointF _startViewPt = new PUPointF();
    public PUPointF _lastViewPt = new PUPointF();
    public PURectF _viewRect = new PURectF();
    public float[] _lastDocPt = {0.0f, 0.0f};
    public int[] _firstScreenPt = {0, 0};
    public int[] _lastScreenPt = {0, 0};
    public float _lastRawXOffset = 0.0f;
    public float _lastRawYOffset = 0.0f;
    /**
     * Holds up to 50 x,y pairs from the latest addMovePoints batch; _lastDocMoveXY holds the same
     * pairs mapped to document space, and _lastMoveTime holds their times.
     */
    public float[] _lastViewMoveXY = new float[100];
    public float[] _lastDocMoveXY = new float[100];
    public long _startTime;
    public long[] _lastMoveTime = new long[50];
    public int _lastMoveCount = 0;
    /**
     * View-space area that has changed since the last redraw request; invalidate resets it to a
     * tiny box at the last drawn point.
     */
    public PURectF _invalidRect = new PURectF();
    public boolean _bVisible = false;
    public PenStyle _penStyle = null;
    public int _smallSize = 10;
    public boolean _bCompleted = false;
    public Matrix _toDocMatrix = new Matrix();
    public Matrix _toViewMatrix = new Matrix();
    /**
     * Scratch arrays reused by invalidate and projectVectorToPalmDir, so their contents are only
     * valid right after those calls fill them.
     */
    public float[] _fwrk2 = {0.0f, 0.0f};
    public float[] _fwrk4 = {0.0f, 0.0f, 0.0f, 0.0f};
    public PageLayerStrokeObject _savedToModel = null;
    /**
     * Taken from the shared counter before it is incremented, so the first stroke gets id 0, the
     * next 1, and so on.
     */
    public int _strokeId = STROKE_COUNTER++;

    public enum ToolType {
        ToolTypeUnknown,
        ToolTypeFinger,
        ToolTypeStylus,
        ToolTypeMouse;

        /**
         * Maps 1 to finger, 2 to stylus and 3 to mouse, and any other value to unknown.
         */
        public static ToolType getToolTypeForMotionType(int motionType) {
            switch (motionType) {
                case 1:
                    return ToolTypeFinger;
                case 2:
                    return ToolTypeStylus;
                case 3:
                    return ToolTypeMouse;
                default:
                    return ToolTypeUnknown;
            }
        }

        public boolean isStylus() {
            return ToolTypeStylus == this;
        }
    }

    public enum EvolutionType {
        EvolutionTypeUndefined,
        EvolutionTypeStarted,
        EvolutionTypePointsAdded,
        EvolutionTypeCompleted,
        EvolutionTypeAcquired
    }

    /**
     * The state is set to Undefined here, which overrides the field initializer, so a stroke reads
     * as Started only once startStroke runs.
     */
    public StrokeEvolution(GestureTracker tracker) {
        this._tracker = tracker;
        this._smallSize = this._tracker._smallStrokeSize;
        this._evolutionType = EvolutionType.EvolutionTypeUndefined;
    }

    /**
     * Records the recognizer that took the stroke and moves the state to Acquired before notifying
     * the tracker, so the tracker sees the new owner.
     */
    public void acquireStrokeBy(GestureRecognizerBase acquiredBy) {
        this._acquiredBy = acquiredBy;
        this._evolutionType = EvolutionType.EvolutionTypeAcquired;
        sinalStrokeEvolved();
    }

    /**
     * The given matrix is stored in _toDocMatrix and applied to view points to get document
     * points, and its inverse goes to _toViewMatrix for mapping rendered points back to view
     * space.
     */
    public void startStroke(int MotionType, float x, float y, long eventTime, ViewedPage viewedPage, Matrix toViewMatrix) {
        this._toDocMatrix.set(toViewMatrix);
        this._toDocMatrix.invert(this._toViewMatrix);
        this._toolType = ToolType.getToolTypeForMotionType(MotionType);
        this._startViewPt.set(x, y);
        this._lastViewPt.set(x, y);
        this._viewRect.set(x, y, x, y);
        this._startDocPt[0] = x;
        this._startDocPt[1] = y;
        this._lastDocPt[0] = x;
        this._lastDocPt[1] = y;
        // Only the start point is mapped here; _lastDocPt keeps the raw view values until
        // addMovePoints or completeStroke overwrite it with mapped ones.
        this._toDocMatrix.mapPoints(this._startDocPt);
        this._startTime = eventTime;
        this._lastTime = this._startTime;
        this._evolutionType = EvolutionType.EvolutionTypeStarted;
        this._page = viewedPage;
        this._penStyle = this._tracker._controller._viewController.getCurrentPenStyle();
        ((View) this._tracker._controller._viewController._inkControl).getLocationOnScreen(this._firstScreenPt);
        // Adds the touch's view position to the view's on-screen origin to get an absolute screen
        // point.
        this._firstScreenPt[0] = (int) (this._firstScreenPt[0] + this._lastViewPt.x);
        this._firstScreenPt[1] = (int) (this._firstScreenPt[1] + this._lastViewPt.y);
        float lineWidth = this._tracker._controller._viewController.getLiveStrokeFixedWidth(this._penStyle);
        boolean bUseFilterForFingerInput = this._tracker._controller._viewController._config._bUseFilterForFingerInput;
        // The finger filter is used only when the config enables it and the tool is not a stylus.
        boolean touchSensitiveFilter = bUseFilterForFingerInput && !isStylusStroke();
        this._strokeToRender = new LiveRawStroke(this._penStyle, lineWidth, touchSensitiveFilter, this._tracker._controller._viewController.getLivePenToolScaleFactor());
        this._strokeToRender.onStartTouchPoint(this._startDocPt[0], this._startDocPt[1], this._startTime);
        float startX = this._startViewPt.x;
        float startY = this._startViewPt.y;
        // A 0.1-unit box at the start point rather than an empty one, so later unions grow from
        // the touch position.
        this._invalidRect.set(startX, startY, startX + 0.1f, startY + 0.1f);
        sinalStrokeEvolved();
    }

    /**
     * count is the number of x,y pairs, not floats. It must not exceed 50, or copying 2*count
     * floats into the 100-slot buffers throws. A count of zero or less is ignored without
     * notifying the tracker.
     */
    public void addMovePoints(float[] viewXY, long[] times, int count) {
        if (count <= 0) {
            return;
        }
        System.arraycopy(viewXY, 0, this._lastViewMoveXY, 0, count * 2);
        this._toDocMatrix.mapPoints(this._lastDocMoveXY, 0, this._lastViewMoveXY, 0, count);
        System.arraycopy(times, 0, this._lastMoveTime, 0, count);
        this._lastMoveCount = count;
        // The last pair of the batch becomes the stroke's current end, for example pairs at
        // indices 4,5 when count is 3.
        this._lastViewPt.x = this._lastViewMoveXY[(this._lastMoveCount * 2) - 2];
        this._lastViewPt.y = this._lastViewMoveXY[(this._lastMoveCount * 2) - 1];
        this._viewRect.union(this._lastViewPt);
        this._lastDocPt[0] = this._lastDocMoveXY[(this._lastMoveCount * 2) - 2];
        this._lastDocPt[1] = this._lastDocMoveXY[(this._lastMoveCount * 2) - 1];
        ((View) this._tracker._controller._viewController._inkControl).getLocationOnScreen(this._lastScreenPt);
        this._lastScreenPt[0] = (int) (this._lastScreenPt[0] + this._lastViewPt.x);
        this._lastScreenPt[1] = (int) (this._lastScreenPt[1] + this._lastViewPt.y);
        this._lastTime = this._lastMoveTime[this._lastMoveCount - 1];
        this._evolutionType = EvolutionType.EvolutionTypePointsAdded;
        // Points reach the renderer only while the handwriting recognizer watches the stroke.
        // Otherwise only positions, times and state are updated.
        if (this._strokeToRender != null && isWatchedBy(GestureRecognizerBase.RecognizerType.TypeHandwriting)) {
            LiveRawStroke stroke = this._strokeToRender;
            for (int i = 0; i < count; i++) {
                stroke.onMoveTouchPoint(this._lastDocMoveXY[i * 2], this._lastDocMoveXY[(i * 2) + 1], this._lastMoveTime[i]);
                this._invalidRect.union(this._lastViewMoveXY[i * 2], this._lastViewMoveXY[(i * 2) + 1]);
            }
            invalidate();
        }
        sinalStrokeEvolved();
    }

    public void completeStroke(float x, float y, long eventTime) {
        this._lastViewPt.x = x;
        this._lastViewPt.y = y;
        this._lastDocPt[0] = x;
        this._lastDocPt[1] = y;
        this._viewRect.union(this._lastViewPt);
        // The end point is mapped in place from view to document coordinates.
        this._toDocMatrix.mapPoints(this._lastDocPt);
        this._lastTime = eventTime;
        this._bCompleted = true;
        this._evolutionType = EvolutionType.EvolutionTypeCompleted;
        if (isWatchedBy(GestureRecognizerBase.RecognizerType.TypeHandwriting)) {
            // The renderer may be missing here. A new one is built without the finger filter and
            // seeded only with the start point, so the stroke is drawn from the start point
            // straight to the end point.
            if (this._strokeToRender == null) {
                float lineWidth = this._tracker._controller._viewController.getLiveStrokeFixedWidth(this._penStyle);
                this._strokeToRender = new LiveRawStroke(this._penStyle, lineWidth, false, this._tracker._controller._viewController.getLivePenToolScaleFactor());
                this._strokeToRender.onStartTouchPoint(this._startDocPt[0], this._startDocPt[1], this._startTime);
                float startX = this._startViewPt.x;
                float startY = this._startViewPt.y;
                this._invalidRect.set(startX, startY, startX + 0.1f, startY + 0.1f);
            }
            this._strokeToRender.onEndTouchPoint(this._lastDocPt[0], this._lastDocPt[1] + 0.01f, this._lastTime);
            // An all-zero rectangle means nothing is pending, so it is replaced by the end point;
            // otherwise the end point is added to the pending area.
            if (this._invalidRect.isZero()) {
                this._invalidRect.set(x, y, x, y);
            } else {
                this._invalidRect.union(x, y);
            }
            invalidate();
        }
        sinalStrokeEvolved();
    }

    public final void sinalStrokeEvolved() {
        this._tracker.onStrokeEvolved(this);
    }

    public boolean isStylusStroke() {
        return this._toolType.isStylus();
    }

    public float getStartStartViewDist(StrokeEvolution another) {
        return (float) Math.hypot(another._startViewPt.x - this._startViewPt.x, another._startViewPt.y - this._startViewPt.y);
    }

    /**
     * True when this stroke began less than the tracker's threshold after the other ended. A
     * negative delta, where this one began before the other ended, also counts.
     */
    public boolean isSoonAfterOf(StrokeEvolution another) {
        long deltaTime = this._startTime - another._lastTime;
        return deltaTime < this._tracker._soonAfterTimeMs;
    }

    public boolean isStartedVerticallyFarFromEndOf(StrokeEvolution another) {
        return Math.abs(this._startViewPt.y - another._lastViewPt.y) < this._tracker._farVerticalDistance;
    }

    public boolean isStartedDistanceFarFromEndOf(StrokeEvolution another) {
        float dx = this._startViewPt.x - another._lastViewPt.x;
        float dy = this._startViewPt.y - another._lastViewPt.y;
        // Compares squared distances against a squared threshold, so no square root is taken.
        return ((dy * dy) + (dx * dx)) < this._tracker._farDistanceSquareBetween;
    }

    public boolean isStartedAboveOf(StrokeEvolution another) {
        return this._startViewPt.y - another._lastViewPt.y < 0.0f;
    }

    public boolean isStartedBelowOf(StrokeEvolution another) {
        return this._startViewPt.y - another._lastViewPt.y > 0.0f;
    }

    /**
     * View y grows downward, so the other stroke's end lying more than the tracker's distance
     * below this start means this stroke began far above it.
     */
    public boolean isStartedFarAboveOf(StrokeEvolution another) {
        return another._lastViewPt.y - this._startViewPt.y > this._tracker._farVerticalDistance;
    }

    public boolean isStartedFarBellowOf(StrokeEvolution another) {
        return this._startViewPt.y - another._lastViewPt.y > this._tracker._farVerticalDistance;
    }

    /**
     * Two [start, last] time ranges overlap when the later start is not after the earlier end. For
     * 100–200 and 150–300, max start 150 is at most min end 200, so they overlap.
     */
    public boolean isTimeOverlappedWith(StrokeEvolution another) {
        long first = Math.max(this._startTime, another._startTime);
        long last = Math.min(this._lastTime, another._lastTime);
        return first <= last;
    }

    public boolean isWatchedByAnyOf(int watchingMask) {
        return (this._watchingRecoMask & watchingMask) != 0;
    }

    /**
     * True for any watcher except when the mask equals exactly the rejected type's value.
     */
    public boolean isWatchedByAny() {
        return this._watchingRecoMask != 0 && this._watchingRecoMask != GestureRecognizerBase.RecognizerType.TypeRejected._typevalue;
    }

    /**
     * Requires every bit of the mask to be set. With a mask of 0b0110, 0b0010 passes but 0b0011
     * fails; isWatchedByAnyOf would accept both.
     */
    public boolean isWatchedBy(int watchingMask) {
        return (this._watchingRecoMask & watchingMask) == watchingMask;
    }

    public boolean isWatchedBy(GestureRecognizerBase.RecognizerType watchingType) {
        return isWatchedBy(watchingType._typevalue);
    }

    public void setWatchedBy(GestureRecognizerBase watchedBy, boolean watched) {
        setWatchedBy(watchedBy._recoType._typevalue, watched);
    }

    public void setWatchedBy(int watchingMask, boolean watched) {
        if (watched) {
            this._watchingRecoMask = this._watchingRecoMask | watchingMask;
        } else {
            this._watchingRecoMask = ~watchingMask & this._watchingRecoMask;
        }
    }

    public float getStrokeViewVectorLength() {
        return (float) this._startViewPt.distanceTo(this._lastViewPt);
    }

    public float distPtToViewRect(PUPointF point) {
        return distPtToViewRect(point.x, point.y);
    }

    /**
     * Returns zero for a point inside or on the rectangle; otherwise measures to the nearest edge
     * or corner. For a rectangle 0..10 by 0..10, point (13, 14) gives dx 3 and dy 4, so the
     * distance is 5.
     */
    public float distPtToViewRect(float x, float y) {
        float dx = 0.0f;
        float dy = 0.0f;
        if (x < this._viewRect.left) {
            dx = this._viewRect.left - x;
        } else if (x > this._viewRect.right) {
            dx = x - this._viewRect.right;
        }
        if (y < this._viewRect.top) {
            dy = this._viewRect.top - y;
        } else if (y > this._viewRect.bottom) {
            dy = y - this._viewRect.bottom;
        }
        return (float) Math.hypot(dx, dy);
    }

    public final void invalidate() {
        // Skips redrawing while the stroke is still in progress and either has never been shown
        // and its pending area has width plus height under _smallSize (say 3 plus 4 is under 10),
        // or the pending area is all zero. Skipped areas keep accumulating.
        if ((!this._bVisible && this._evolutionType != EvolutionType.EvolutionTypeCompleted && this._invalidRect.height() + this._invalidRect.width() < this._smallSize) || (this._invalidRect.isZero() && this._evolutionType != EvolutionType.EvolutionTypeCompleted)) {
            return;
        }
        this._bVisible = true;
        // The pending area is grown by the stroke width converted to view units, so the ink edges
        // are inside the redraw.
        float xInflate = this._toViewMatrix.mapRadius(this._strokeToRender._fixWidth);
        this._invalidRect.inset(-xInflate, -xInflate);
        this._tracker.invalidateLiveStrokeOnView(this._invalidRect);
        // After the request, the pending area restarts at the last point the renderer drew, mapped
        // to view space, or at the last touch point if it reports none.
        if (this._strokeToRender.getLastRenderedPoint(this._fwrk2)) {
            this._toViewMatrix.mapPoints(this._fwrk2);
            this._invalidRect.set(this._fwrk2[0], this._fwrk2[1], this._fwrk2[0] + 0.01f, this._fwrk2[1] + 0.01f);
            return;
        }
        this._invalidRect.set(this._lastViewPt.x, this._lastViewPt.y, this._lastViewPt.x + 0.01f, this._lastViewPt.y + 0.01f);
    }

    /**
     * Compares the diagonal of the view bounding box with _smallSize times factor. A 6 by 8 box
     * has a diagonal of 10, which is small for _smallSize 10 and factor 1.5, because the limit is
     * 15.
     */
    public boolean isSmall(float factor) {
        double len = Math.hypot(this._viewRect.width(), this._viewRect.height());
        return len < this._smallSize * factor;
    }

    public boolean isCompleted() {
        return this._bCompleted;
    }

    public float getSignedPalmDistToStartOf(StrokeEvolution stroke, PUPointF resultVector) {
        return projectVectorToPalmDir(this._lastViewPt.x, this._lastViewPt.y, stroke._startViewPt.x, stroke._startViewPt.y, resultVector);
    }

    /**
     * Maps both points through the tracker's palm-direction transform and returns the x difference
     * of the results, which is the offset along that transform's x axis. The full transformed
     * vector is written to resultVector when one is given.
     */
    public float projectVectorToPalmDir(float px0, float py0, float px1, float py1, PUPointF resultVector) {
        this._fwrk4[0] = px0;
        this._fwrk4[1] = py0;
        this._fwrk4[2] = px1;
        this._fwrk4[3] = py1;
        this._tracker._palmDirTransform.mapPoints(this._fwrk4);
        if (resultVector != null) {
            resultVector.x = this._fwrk4[2] - this._fwrk4[0];
            resultVector.y = this._fwrk4[3] - this._fwrk4[1];
        }
        return this._fwrk4[2] - this._fwrk4[0];
    }

    /**
     * Stops the renderer before converting its ink, and returns null if there is no renderer.
     */
    public PageLayerStrokeObject createPageStroke() {
        if (this._strokeToRender != null) {
            LiveRawStroke stroke = this._strokeToRender;
            stroke.stop();
            return stroke.createPageStroke();
        }
        return null;
    }

    /**
     * The renderer is detached before it is stopped, so later calls see no renderer. Its ink area,
     * grown by the line width, is marked dirty on the page, and the tracker gets a null
     * live-stroke area.
     */
    public void removeAndInvalidateRendering() {
        if (this._strokeToRender != null) {
            LiveRawStroke stroke = this._strokeToRender;
            this._strokeToRender = null;
            if (stroke == null) {
                return;
            }
            stroke.stop();
            PURectF inkRect = stroke.getInvalidRect(false);
            if (inkRect != null) {
                float lineWidth = stroke._fixWidth;
                inkRect.inset(-lineWidth, -lineWidth);
                this._page.setInvalidRect(inkRect);
                this._tracker.invalidateLiveStrokeOnView(null);
            }
        }
    }

    /**
     * Keeps the created stroke in _savedToModel and adds it to the page with the stroke's pen
     * style; nothing is added when there is no renderer.
     */
    public void saveToModel() {
        this._savedToModel = createPageStroke();
        if (this._savedToModel != null) {
            this._page.addStrokeToPage(this._savedToModel, this._penStyle);
        }
    }

    public void onAcceptedAsCommand() {
        this._tracker.onLastCompleteStrokeWasAcceptedAsCommand(this);
    }

    public boolean wasAnyConsumed() {
        return this._strokeToRender != null && this._strokeToRender.wasAnyConsumed();
    }

    public void consumeToPath(Path path, PURectF renderRect, PURectF changedRect) {
        consumeToPath(path, renderRect, changedRect, null);
    }

    /**
     * The output rectangle is cleared first, so callers see it empty whenever nothing is consumed.
     * A non-empty renderRect that the stroke does not intersect skips consumption. Any given
     * renderRect passes true to the renderer, and a null one passes false.
     */
    public void consumeToPath(Path path, PURectF renderRect, PURectF outChangedRect, LiveRawStroke.PointsConsumed outPointsConsumed) {
        if (outChangedRect != null) {
            outChangedRect.setEmpty();
        }
        if (this._strokeToRender != null) {
            if (renderRect != null) {
                if (!renderRect.isEmpty() && !this._strokeToRender.intersects(renderRect)) {
                    return;
                }
                this._strokeToRender.consumeToPath(path, true, outChangedRect, outPointsConsumed);
                return;
            }
            this._strokeToRender.consumeToPath(path, false, outChangedRect, outPointsConsumed);
        }
    }
}
