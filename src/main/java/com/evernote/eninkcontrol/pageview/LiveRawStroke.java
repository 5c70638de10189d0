/*
 * Collects a live pen stroke and turns it into drawing output. Touch events come in through
 * onStart/Move/EndTouchPoint and may be smoothed by a MouseFilterWithVelocity. They are then
 * passed, with a velocity, to a TraceRawVectorator that was given this object as its consumer. The
 * consumer callbacks append x, y, width triples to _floats, and completing the stroke negates
 * _nFloats. consumeToPath appends only the not-yet-drawn part of that buffer to an Android Path,
 * keeping _nConsumed and the last quadratic control point so later calls continue the same curve;
 * createPageStroke converts the whole buffer into page-model commands.
 */
package com.evernote.eninkcontrol.pageview;

import android.graphics.Path;
import android.graphics.RectF;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.PageLayerStrokeObject;
import com.evernote.eninkcontrol.model.PenStyle;
import com.evernote.eninkcontrol.model.VectorInkCommand;
import com.evernote.eninkcontrol.mutitouch.IRawVectorsConsumer;
import com.evernote.eninkcontrol.mutitouch.TraceRawVectorator;
import com.evernote.eninkcontrol.touch.MouseFilterWithVelocity;

public class LiveRawStroke implements IRawVectorsConsumer {

    public static final String TAG = "LiveRawStroke";
    /**
     * Growth step of the buffer in floats, not points: 3000 floats hold 1000 x, y, width triples.
     */
    public static final int PTS_PER_PORTION = 3000;
    public static final boolean USE_VECTORATOR = true;

    public float _fixWidth;
    public PenStyle _liveStyle;
    public PURectF _nonConsumedBounds;
    public boolean _bUseMouseFilter = true;
    public TraceRawVectorator _vectorator;
    public MouseFilterWithVelocity _mouseFilter;
    /**
     * Control point of the last quadTo emitted by consumeToPath, kept across calls so the next
     * segment can reflect it.
     */
    public float _lastCtrX;
    public float _lastCtrY;

    /**
     * The filter object exists only when bUseMouseFilter is set; addTouchPoint reaches
     * _mouseFilter only under that same flag.
     */
    public LiveRawStroke(PenStyle style, float fixDiameter, boolean bUseMouseFilter, float preferredFingerPixelSize) {
        _nonConsumedBounds = new PURectF();
        _liveStyle = new PenStyle(style);

        _vectorator = new TraceRawVectorator(this, _liveStyle, preferredFingerPixelSize);

        _maxWidth = 0;
        _fixWidth = fixDiameter;
        _bUseMouseFilter = bUseMouseFilter;
        if (bUseMouseFilter) {
            _mouseFilter = new MouseFilterWithVelocity();
        }
    }

    // ------------------------------------------------------------
    public static class PointsConsumed {
        /**
         * Flat x, y pairs, two floats per consumed point; widths are not included.
         */
        public float []mPts;
        public long    mFirstTime;
        public long    mLastTime;
        public void clear() {
            mPts = null;
            mFirstTime = mLastTime = 0;
        }
        public boolean isEmpty() {
            return (mPts == null) || mPts.length == 0;
        }

        public void set(float[] pts, long firstTime, long lastTime){
            mPts = pts;
            mFirstTime = firstTime;
            mLastTime = lastTime;
        }
    }

    // ------------------------------------------------------------
    public float[] _floats;
    public int _nFloats;  // sign - means path is completed
    /**
     * Number of floats of _floats already appended to a Path by consumeToPath, always a multiple
     * of 3.
     */
    public int _nConsumed;
    public boolean _bStopped;
    public PURectF _bounds = new PURectF();
    public float _maxWidth;

    /**
     * >= 0: not completed
     * < 0: completed
     */
    public void addPoint(float x, float y, float width) {
        // A negative count means completeStroke has sealed the stroke, so further points are
        // dropped.
        if (_nFloats < 0) {
            Logger.v("=========== addPoint: trying to add point to closed stroke");
            return;
        }
        addPointWithoutCounterChange(x, y, width);
        _nFloats += 3;
    }

    // ------------------------------------------

    public final void addPointWithoutCounterChange(float x, float y, float width) {

        // The array grows when the next triple would reach its end; for example, length 3000 with
        // _nFloats 2997 gives a new array of 5997 with the old floats copied.
        if (_floats == null) {
            _floats = new float[PTS_PER_PORTION];
        } else if (_nFloats + 3 >= _floats.length) {
            float[] arr = new float[_nFloats + PTS_PER_PORTION];
            System.arraycopy(_floats, 0, arr, 0, _nFloats);
            _floats = arr;
        }

        // The first point resets the bounds, so stale bounds from an empty stroke never leak in.
        if (_nFloats == 0) {
            _bounds.set(x, y, x, y);
        } else {
            _bounds.union(x, y);
        }

        _floats[_nFloats] = x;
        _floats[_nFloats + 1] = y;
        _floats[_nFloats + 2] = width;

        if (_maxWidth < width) {
            _maxWidth = width;
        }
    }

    public boolean wasAnyConsumed() {
        return this._nConsumed > 0;
    }

    public float _lastX = -100;
    public float _lastY = -100;
    public long _lastMsTime = 0;
    public long _lastConsumedTime = 0;
    public double _lastVelocity = 0;

    public final void addTouchPoint(float x, float y, long msTime, boolean bStart) {
        // Start and end points always pass, but a move within 3 pixels on both axes of the
        // previous point is ignored entirely, including its timestamp.
        if (!bStart && (Math.abs(x - _lastX) <= 3 && Math.abs(y - _lastY) <= 3)) {
            return;
        }
        // The first point gets zero velocity because there is no earlier time to measure against.
        double velocity = _lastMsTime == 0 ? 0 : velocityForInterval(_lastX, _lastY, x, y, msTime-_lastMsTime);


        // The filter handles every move point, plus a start or end point only while no floats are
        // stored yet; otherwise start and end points go straight to the vectorator.
        if (_bUseMouseFilter && (!bStart || _nFloats < 1)) {
            int nPts;
            if (_nFloats < 1) {
                nPts = _mouseFilter.filterStart(x, y, (float)velocity);
            } else {
                nPts = _mouseFilter.filterContinue(x, y, (float)velocity);
            }
            for (int i=0;i < nPts;i++) {
                _vectorator.nextTouch(_mouseFilter.outX[i], _mouseFilter.outY[i], _mouseFilter.outV[i]);
            }
        } else {
            _vectorator.nextTouch(x, y, velocity);
        }

        _lastX = x;
        _lastY = y;
        _lastMsTime = msTime;
        // Remembers the time of the first point accepted since consumeToPath last ran, so reported
        // time spans begin there.
        if (_lastConsumedTime <= 0) {
            _lastConsumedTime = msTime;
        }
        _lastVelocity = velocity;
    }

    public void onStartTouchPoint(float x, float y, long msTime) {
        if (_bStopped) {
            return;
        }
        addTouchPoint(x, y, msTime, true);
    }

    public void onMoveTouchPoint(float x, float y, long msTime) {
        if (_bStopped) {
            return;
        }
        addTouchPoint(x, y, msTime, false);
    }

    public void onEndTouchPoint(float x, float y, long msTime) {
        if (_bStopped) {
            return;
        }
        // The end point is fed like a start point, skipping the 3-pixel check, before the
        // vectorator is told to finish.
        addTouchPoint(x, y, msTime, true);
        _vectorator.completeStroke();
    }

    public PageLayerStrokeObject createPageStroke() {
        boolean bClosed = false;
        int floatsSize = _nFloats;
        if (floatsSize < 0) {
            bClosed = true;
            floatsSize = -_nFloats;
        }
        // Fewer than two points yield no object. Exactly three points also emit only the moveTo
        // and lineTo, so the third point is left out.
        if (floatsSize < 6) {
            return null;
        }

        PageLayerStrokeObject pageObject = PageLayerStrokeObject.createPageLayerStrokeObject(_fixWidth, _liveStyle._color);
        pageObject.addCommand(VectorInkCommand.moveTo(_floats[0], _floats[1], _floats[2], 0));
        pageObject.addCommand(VectorInkCommand.lineTo(_floats[3], _floats[4], _floats[5], 0)); // _floats[5] - this is width!!!
        if (floatsSize >= 12) {
            pageObject.addCommand(VectorInkCommand.curveToPoint(_floats[9], _floats[10], _floats[6], _floats[7], _floats[11], 0)); // _floats[11] - this is width!!!
            if (15 <= floatsSize) {
                int pi;

                // For a closed stroke the final point is held back from the reflected curves and
                // added as a straight lineTo; for example, 15 floats give moveTo p0, lineTo p1, a
                // curve to p3 with control p2, then lineTo p4.
                if (bClosed) {
                    floatsSize -= 3;
                }
                for (pi = 12; pi <= floatsSize - 3; pi += 3) {
                    pageObject.addCommand(VectorInkCommand.curveToPointReflectingControl(_floats[pi], _floats[pi + 1], _floats[pi + 2], 0));
                }
                if (bClosed && pi <= floatsSize) {
                    pageObject.addCommand(VectorInkCommand.lineTo(_floats[pi], _floats[pi + 1], _floats[pi + 2], 0));
                }
            }
        }

        return pageObject;
    }

    public PURectF getInvalidRect(boolean bConsumed) {
        // Gives the box of point positions only, with no allowance for width, over either the
        // drawn floats or all stored floats.
        int floatsSize = bConsumed ? _nConsumed : Math.abs(_nFloats);
        if (floatsSize < 6) {
            return null;
        }

        PURectF rti = new PURectF(_floats[0], _floats[1], _floats[0], _floats[1]);
        for (int i = 3; i <  floatsSize; i += 3) {
            rti.union(_floats[i], _floats[i + 1]);
        }
        return rti;
    }

    public void consumeToPath(Path path, boolean clearIfStopped, PURectF ptDirty) {
        consumeToPath(path, clearIfStopped, ptDirty, null);
    }

    public void consumeToPath(Path path, boolean clearIfStopped, PURectF ptDirty, PointsConsumed pointsConsumed) {

        if (ptDirty != null) {
            // The dirty rect is cleared first, so callers get an empty rect on every early return.
            ptDirty.setEmpty();
        }

        if (_bStopped && !clearIfStopped) {
            return;
        }

        // Resetting the counter makes this call redraw the whole stroke from its first point into
        // the given path.
        if (clearIfStopped) {
            _nConsumed = 0;
        }

        boolean bEpilog = false;
        int floatsSize = _nFloats;
        if (floatsSize < 0) {  //closed
            bEpilog = true;
            floatsSize = -_nFloats;
        }

        if (floatsSize < 6) {
            return;
        }

        int lastConsumedOfs = _nConsumed;

        // true while the path still needs a moveTo before the next segment
        boolean bFin = true;

        try {
            // Nothing drawn yet: start the path and draw a straight line to the second point.
            if (_nConsumed < 6) {
                path.moveTo(_floats[0], _floats[1]);
                path.lineTo(_floats[3], _floats[4]);

                if (ptDirty != null) {
                    ptDirty.set(_floats[0], _floats[1], _floats[0], _floats[1]);
                    ptDirty.union(_floats[3], _floats[4]);
                }
                _nConsumed = 6;
                bFin = false;
            }

            // The first curve needs four points; with fewer, the early return still runs the
            // finally block.
            if (_nConsumed < 12) {
                if (floatsSize < 12) {
                    return;
                } else {
                    // bFin is still true only when the first line was drawn in an earlier call, so
                    // a new subpath must start at point 1.
                    if (bFin) {
                        path.moveTo(_floats[3], _floats[4]);
                        if (ptDirty != null) {
                            ptDirty.set(_floats[3], _floats[4], _floats[3], _floats[4]);
                        }
                        bFin = false;
                    }
                    path.quadTo(_floats[6], _floats[7], _floats[9], _floats[10]);
                    if (ptDirty != null) {
                        ptDirty.union(_floats[6], _floats[7]);
                        ptDirty.union(_floats[9], _floats[10]);
                    }
                    _lastCtrX = _floats[6];
                    _lastCtrY = _floats[7];
                    _nConsumed = 12;
                }
            }

            if (_nConsumed + 3 <= floatsSize) {

                if (bEpilog) {
                    floatsSize -= 3;
                }

                // When no earlier step in this call moved the pen, restart at the last drawn point
                // so the new segments join the previous ones.
                if (bFin) {
                    path.moveTo(_floats[_nConsumed - 3], _floats[_nConsumed - 2]);
                    if (ptDirty != null) {
                        ptDirty.union(_floats[_nConsumed - 3], _floats[_nConsumed - 2]);
                    }
                }

                for (int pi = _nConsumed; pi <= floatsSize - 3; pi += 3) {
                    // The new control point mirrors the previous control point through the
                    // previous point; for example, point (10,10) and control (8,6) give control
                    // (12,14), which keeps the joined quadratic curves smooth.
                    _lastCtrX = 2 * _floats[pi - 3] - _lastCtrX;
                    _lastCtrY = 2 * _floats[pi - 2] - _lastCtrY;
                    path.quadTo(_lastCtrX, _lastCtrY, _floats[pi], _floats[pi + 1]);
                    if (ptDirty != null) {
                        ptDirty.union(_lastCtrX, _lastCtrY);
                        ptDirty.union(_floats[pi], _floats[pi + 1]);
                    }
                    _nConsumed += 3;
                }

                // For a closed stroke the last stored point, held back above, is reached with a
                // straight line; with 15 floats and 12 consumed, this draws lineTo p4 and brings
                // the count to 15.
                if (bEpilog && _nConsumed <= floatsSize) {
                    path.lineTo(_floats[_nConsumed], _floats[_nConsumed + 1]);
                    if (ptDirty != null) {
                        ptDirty.union(_floats[_nConsumed], _floats[_nConsumed + 1]);
                    }
                    _nConsumed += 3;
                }

            }
        } finally {
            // report the newly consumed points and widen the dirty rect on every exit path
            if (pointsConsumed != null) {
                float []arrPts = null;
                int k = 0;
                // Reports only the points consumed in this call; for example, going from 6 to 12
                // consumed floats yields four floats, the x, y of points 2 and 3, and no new point
                // yields null.
                if (_nConsumed - 3 >= lastConsumedOfs) {
                    arrPts = new float[2 * ((_nConsumed - lastConsumedOfs) / 3)];
                    for (int i = lastConsumedOfs; i < _nConsumed - 2; i += 3) {
                        arrPts[k++] = _floats[i];
                        arrPts[k++] = _floats[i+1];
                    }
                }
                pointsConsumed.set(arrPts, _lastConsumedTime, _lastMsTime);
            }

            // The next report's time span starts where this one ended.
            _lastConsumedTime = _lastMsTime;

            // Widens the dirty area by the fixed width on every side, unless isZero reports it as
            // zero.
            if (ptDirty != null && !ptDirty.isZero()) {
                ptDirty.inset(-_fixWidth, -_fixWidth);
            }
        }
    }

    public boolean getLastRenderedPoint(float []xy) {
        // Reads the last stored point, drawn or not; once the stroke is completed the count is
        // negative and this returns false.
        if (xy != null && _nFloats >= 3) {
            xy[0] = _floats[_nFloats - 3];
            xy[1] = _floats[_nFloats - 2];
            return true;
        }
        return false;
    }


    public void stop() {
        _bStopped = true;
    }


    public double velocityForInterval(float xPrev, float yPrev, float x, float y, long interval) {
        float dx = x - xPrev;
        float dy = y - yPrev;
        // Adding one to the interval keeps equal timestamps from dividing by zero; for example, dx
        // 3, dy 4 and interval 9 give 5 / 10 * 1000 = 500 pixels per second.
        double velocity = Math.sqrt(dx * dx + dy * dy) / (interval + 1);
        velocity *= 1000;  // pixels/second
        return velocity;
    }


    public boolean intersects(PURectF area) {
        PURectF selectionRect = new PURectF(_bounds);
        // Bounds are inflated by the fixed width so a hit near the drawn line edge still counts.
        selectionRect.inset(-_fixWidth, -_fixWidth);

        return RectF.intersects(area, selectionRect);
    }

    @Override
    public void onStartRawStroke(PUPointF pt, float width) {
        addPoint(pt.x, pt.y, width);
    }

    @Override
    public void onAddRawPoint(PUPointF pt, float width) {
        addPoint(pt.x, pt.y, width);
    }

    @Override
    public void onCompleteRawStroke(PUPointF pt, float width) {
        completeStroke(pt.x, pt.y, width);
    }

    @Override
    public void onCancelRawStroke() {

    }

    /**
     * Adds the last point and marks the stroke as completed (negative _nFloats).
     */
    public void completeStroke(float x, float y, float width) {
        // Requires at least one stored point in an open stroke.
        if (_nFloats <= 0) {
            Logger.v("=========== addPoint: trying to complete to closed or empty stroke");
            return;
        }
        addPointWithoutCounterChange(x, y, width);
        // Counts the added triple and seals the stroke by negating; for example, 9 floats become
        // -12.
        _nFloats = -(_nFloats + 3);
    }
}
