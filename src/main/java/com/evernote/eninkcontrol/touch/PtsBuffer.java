/*
 * Accumulates touch points as flat int records in a growable array and, while doing so, tracks
 * stroke boundaries, the trace's bounding box and whether the newest stroke circles over the ones
 * before it. addPoints copies records in and grows the array through resizeBuffer when needed. At
 * each stroke-break record it runs the circle test, which first compares bounding rectangles and
 * then calls isLoop on the last stroke's range. Once a circle-over is found the test switches off,
 * isCircleOver reports true, and cutLastStroke can drop that last stroke using its saved start
 * index.
 */
package com.evernote.eninkcontrol.touch;

import android.graphics.Rect;
import android.os.SystemClock;

public class PtsBuffer {

    public static final String TAG = "PtsBuffer";
    public static final int REALLOC_PTS_EXTRA = 1024;
    /**
     * Starts with 1024 ints, room for 256 four-int points; later growth through resizeBuffer adds
     * REALLOC_PTS_EXTRA points, not ints.
     */
    public int[] _pts = new int[REALLOC_PTS_EXTRA];
    public int _ptsInBuffer = 0;// Number of points, not ints: each point takes TouchCollector.INTS_PER_POINT ints in _pts[]
    /**
     * True when the most recent record added was a stroke break, so the buffer ends on a finished
     * stroke.
     */
    public boolean _bCompleteStrokes = false;
    public int _nStrokesCollected = 0;
    public boolean _bCheckForCircle;
    public long _startTime = 0;
    /**
     * Set once a stroke is found to circle over earlier ones; nothing here clears it.
     */
    public boolean _bLastWasCircleOver = false;
    public Rect _rcTrace = new Rect();
    /**
     * _lastStrokeRect bounds the stroke being collected and _prevStrokesRect is the union of the
     * earlier strokes' bounds; both are only updated while the circle test is on.
     */
    public Rect _lastStrokeRect = new Rect();
    public Rect _prevStrokesRect = new Rect();
    /**
     * Int index (not point index) in _pts of the current stroke's first point, or -1 when no
     * stroke is open; it is kept after a circle-over so cutLastStroke can cut there.
     */
    public int _lastStrokeStartIndex = -1;


    public PtsBuffer(boolean bCheckForCircle) {
        _bCheckForCircle = bCheckForCircle;
        _rcTrace.setEmpty();
    }


    public int addPoints(int[] coords, int points) {

        // Growth example: 300 points held and 800 arriving need 4400 ints, more than 4096, so the
        // array becomes 300+800+1024 = 2124 points.
        if ( (_ptsInBuffer+points)*TouchCollector.INTS_PER_POINT > _pts.length )
            resizeBuffer(_ptsInBuffer+points+REALLOC_PTS_EXTRA, true);

        int ptsCount = points * TouchCollector.INTS_PER_POINT;
        int curPointDest = _ptsInBuffer * TouchCollector.INTS_PER_POINT;
        for (int curPointSrc = 0; curPointSrc < ptsCount; curPointSrc++) {
            // Only the first int of each record is inspected; it holds x or the STROKE_BREAK
            // marker.
            if (curPointSrc % TouchCollector.INTS_PER_POINT == 0) {
                if (coords[curPointSrc] == TouchCollector.STROKE_BREAK) {
                    _nStrokesCollected++;
                    _bCompleteStrokes = true;
                    boolean bLastStrokeWasCircleOver = false;
                    if (_bCheckForCircle) {
                        // Index > 0 skips a stroke that begins the buffer, which has no earlier
                        // strokes to circle; a single-point, purely horizontal or purely vertical
                        // stroke has an empty rectangle and is skipped too.
                        if (_lastStrokeStartIndex > 0 && !_lastStrokeRect.isEmpty() && !_prevStrokesRect.isEmpty()) {
                            Rect rcIntersect = new Rect();
                            if (rcIntersect.setIntersect(_prevStrokesRect, _lastStrokeRect)) {
                                // The overlap must cover at least two thirds of the earlier
                                // strokes' box: a 90x90 overlap on a 100x100 box gives 24300 >=
                                // 20000.
                                if (rcIntersect.width() * 3 * rcIntersect.height() >= 2 * _prevStrokesRect.width() * _prevStrokesRect.height()) {
                                    // curPointDest is the slot where this break will be written,
                                    // so the range is exactly the last stroke's records.
                                    if (isLoop(_lastStrokeStartIndex, curPointDest))
                                        bLastStrokeWasCircleOver = true;
                                } // TODO: other checks for selection by circle
                            }
                        }
                        if (bLastStrokeWasCircleOver) {
                            _bCheckForCircle = false;
                            _bLastWasCircleOver = true;
                        } else {
                            // Without a circle the finished stroke joins the earlier-stroke box
                            // and the per-stroke state resets for the next stroke.
                            if (_prevStrokesRect.isEmpty())
                                _prevStrokesRect.set(_lastStrokeRect); // save a bounding rect of the previous stroke
                            else if (!_lastStrokeRect.isEmpty())
                                _prevStrokesRect.union(_lastStrokeRect);
                            _lastStrokeRect.setEmpty();
                            _lastStrokeStartIndex = -1;
                        }
                    }
                }
                else {
                    if (_bCheckForCircle) {
                        if (_lastStrokeStartIndex < 0) {
                            _lastStrokeStartIndex = curPointDest;
                            // A rectangle built from one point has zero size and stays empty until
                            // the stroke spreads in both directions.
                            _lastStrokeRect.set(coords[curPointSrc], coords[curPointSrc + 1], coords[curPointSrc], coords[curPointSrc + 1]);
                        }
                        else
                            _lastStrokeRect.union(coords[curPointSrc], coords[curPointSrc + 1]);
                    }
                    _bCompleteStrokes = false;
                    // Slot 0 means this is the buffer's first point, so the timer and the trace
                    // box start here.
                    if (curPointDest == 0) {
                        _startTime = SystemClock.uptimeMillis();
                        _rcTrace.set(coords[curPointSrc], coords[curPointSrc + 1], coords[curPointSrc], coords[curPointSrc + 1]);
                    }
                    else
                        _rcTrace.union(coords[curPointSrc], coords[curPointSrc + 1]);
                }

            }
            _pts[curPointDest] = coords[curPointSrc];
            curPointDest++;
        }
        _ptsInBuffer += points;

        // Positive stroke count when the buffer ends on a break, negative while a stroke is open:
        // with two finished strokes and a third begun, the result is -2.
        return _bCompleteStrokes? _nStrokesCollected: -_nStrokesCollected;
    }

    public boolean cutLastStroke() {
        // Cuts only when the saved index is past the first record, aligned to a record and inside
        // the filled part; an index of 400 leaves 100 points.
        if (_lastStrokeStartIndex > 0 && (_lastStrokeStartIndex % TouchCollector.INTS_PER_POINT) == 0 && _lastStrokeStartIndex < _ptsInBuffer * TouchCollector.INTS_PER_POINT) {
            _ptsInBuffer = _lastStrokeStartIndex / TouchCollector.INTS_PER_POINT;
            return true;
        }
        else
            return false;
    }

    public boolean isCircleOver() {
        return _bLastWasCircleOver;
    }

    /**
     * start and end are int indices, end exclusive; tests whether the path from start encloses a
     * large part of its bounding box and travels around it.
     */
    public final boolean isLoop(int start, int end) {

        if (_pts[start] == TouchCollector.STROKE_BREAK)
            return false;
        int x0 = _pts[start];
        int y0 = _pts[start+1];
        int x1 = x0, y1 = y0; // x0,y0 track the maxima, x1,y1 the minima
        int xp = x0, yp = y0;   // Prev.point

        long area2 = 0;
        int dx = 0, dy = 0;
        for (int p = start + TouchCollector.INTS_PER_POINT; p < end; p += TouchCollector.INTS_PER_POINT) {
            int x = _pts[p];
            int y = _pts[p+1];
            if (x == TouchCollector.STROKE_BREAK)
                return false;
            // Accumulates twice the signed shoelace area edge by edge; the long casts keep the
            // products from overflowing.
            area2 -= ((long) y + yp)*(x-xp);
            // dx and dy sum the horizontal and vertical path length.
            dx += Math.abs(xp-x);
            dy += Math.abs(yp-y);
            if (x < x1)
                x1 = x;
            else if (x > x0)
                x0 = x;
            if (y < y1)
                y1 = y;
            else if (y > y0)
                y0 = y;
            xp = x;
            yp = y;
        }

        int width = x0-x1, height = y0-y1;

        if (width < 5 || height < 5)
            return false;

        // The closing edge from the last point back to the first completes the polygon; the sign
        // depends on drawing direction, so only the magnitude is kept.
        area2 += ((long) yp+_pts[start+1])*(xp-_pts[start]);
        if (area2 > 0)
            area2 /= 2;
        else
            area2 = -area2/2;

        // Path length must exceed 1.8 times the width and the height, and the enclosed area must
        // exceed a third of the box: a 100x100 square drawn once gives 900 < 1000 on both axes and
        // 10000 < 30000, so it is a loop, while a straight diagonal encloses no area and fails.
        return (width*9<dx*5 && height*9<dy*5 && width*height<area2*3);
    }

    /**
     * newSize is in points; shrinking below the held count drops the extra points, and the kept
     * count is returned.
     */
    public final int resizeBuffer(int newSize, boolean saveContent) {
        int[] newPts = new int[newSize * TouchCollector.INTS_PER_POINT];
        int actualCopy = newSize > _ptsInBuffer? _ptsInBuffer: newSize;

        actualCopy = actualCopy * TouchCollector.INTS_PER_POINT;
        for (int i = 0; i < actualCopy; i++)
            newPts[i] = _pts[i];
        _ptsInBuffer = newSize > _ptsInBuffer? _ptsInBuffer: newSize;
        _pts = newPts;
        return _ptsInBuffer;
    }
}
