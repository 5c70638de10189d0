/*
 * Follows each touch pointer as a StrokeEvolution stored under its pointer id and turns Android
 * touch events into calls that start, extend, complete or cancel strokes. onTouchEvent starts a
 * stroke on a down event and feeds batched move samples into watched strokes through
 * MoveTouchEventsBatch. It completes the stroke on an up event and passes cancelled or orphaned
 * strokes to the controller's reject recognizer. The constructor turns display density into pixel
 * distance thresholds, and the timing fields let callers ask whether inking is in progress or only
 * just ended.
 */
package com.evernote.eninkcontrol.mutitouch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.pageview.ViewedPage;
import com.evernote.eninkcontrol.util.RiteReflection;

import java.util.HashMap;
import java.util.Map;

public class GestureTracker {
    public static final String TAG = "GestureTracker";
    public static final boolean DEBUG = false;
    /**
     * isInkingInProgress still reports inking when the last up or cancel happened less than this
     * many milliseconds ago.
     */
    public static final int MAX_INTERVAL_FOR_RECENT_MS = 400;
    /**
     * The constructor replaces the default with about 3 mm in pixels, for example 30 at 10 pixels
     * per mm.
     */
    public int _smallStrokeSize = 10; // This is finger small size
    public long _soonAfterTimeMs = 250;

    final public static int MAX_STROKE_EVOLUTIONS = 20;
    public StrokeEvolution[] _strokeEvolutions = new StrokeEvolution[MAX_STROKE_EVOLUTIONS];

    // Stuff for move events batch:
    public MoveTouchEventsBatch _moveBatch = new MoveTouchEventsBatch();

    public final GestureRecognitionController _controller;

    /**
     * Kept squared so that squared distances can be compared without a square root; the
     * constructor sets it to (30 mm) squared in pixels, for example 90000 at 10 pixels per mm.
     */
    public float _farDistanceSquareBetween = 30 * 30;
    public float _farVerticalDistance = 30;
    /**
     * Rotation set by setPalmDirection; the constructor sets it to 110 degrees.
     */
    public Matrix _palmDirTransform = new Matrix();

    public void setPalmDirection(float angleDegree) {
        _palmDirTransform.reset();
        _palmDirTransform.setRotate(angleDegree);
    }

    /**
     * Static, so every construction overwrites it with the density of the latest display, and all
     * trackers share that value along with _farDistanceOnPalmDir.
     */
    public static float _pixsInMm = 10;
    public static float _farDistanceOnPalmDir = 30;

    // This is the collection of currently ongoing strokes

    @SuppressLint("UseSparseArrays")
	public Map<Integer, StrokeEvolution> _ongoingStrokes = new HashMap<Integer, StrokeEvolution>();
    /**
     * Set once any stroke starts as a stylus stroke; nothing in this class sets it back to false.
     */
    public boolean _stylusSupported = false;
    public long _lastStylusStrokeTime = 0;
    /**
     * Uptime of the last up or cancel event, which isInkingInProgress measures against.
     */
    public long _lastCompleteTime = 0;
    /**
     * Cleared on every up or cancel and set when the controller reports that the completed stroke
     * was a command; while it is true, the recent-stroke window does not count.
     */
    public boolean _lastStrokeWasCommand = false;

    /**
     * Logs the masked action name, then the index, id and integer-truncated coordinates of each
     * pointer.
     */
    public final void dumpEvent(MotionEvent ev) {
        final String names[] = { "DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE",
                "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?" };
        StringBuilder sb = new StringBuilder();
        int action = ev.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_").append(names[actionCode]);
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN
                || actionCode == MotionEvent.ACTION_POINTER_UP) {
            sb.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
            sb.append(")");
        }
        sb.append("[");
        for (int i = 0; i < ev.getPointerCount(); i++) {
            sb.append("#").append(i);
            sb.append("(pid ").append(ev.getPointerId(i));
            sb.append(")=").append((int) ev.getX(i));
            sb.append(",").append((int) ev.getY(i));
            if (i + 1 < ev.getPointerCount())
                sb.append(";");
        }
        sb.append("]");
        Logger.v(sb.toString());
    }

    public GestureTracker(GestureRecognitionController aController) {
        _controller = aController;
        {{
            DisplayMetrics metrics =  new DisplayMetrics();
            WindowManager wm = (WindowManager)_controller._viewController._activity.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            // Horizontal dots per inch divided by 25.4 mm per inch gives pixels per mm, for
            // example 320 dpi gives about 12.6.
            _pixsInMm = metrics.xdpi/25.4f;// one inch ==25.4mm

            // Adding 0.5 before the int cast rounds to the nearest pixel: at 12.6 pixels per mm, 3
            // mm is 37.8, which becomes 38.
            _smallStrokeSize = (int) (3*_pixsInMm+0.5f);
            _farDistanceOnPalmDir = _pixsInMm*50;
            _farDistanceSquareBetween = 30*30*_pixsInMm*_pixsInMm;
            _farVerticalDistance = 20*_pixsInMm;
        }}

        setPalmDirection(110);
    }

    /**
     * Returns true on every path, so each event is reported as consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        final int actionCode = event.getActionMasked();
        // The action index names the pointer that went down or up; the MOVE and CANCEL branches
        // instead walk all pointers.
        final int index = event.getActionIndex();
        final int pointerId = event.getPointerId(index);

        switch (actionCode) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN: {
            // Any stroke still registered under this pointer id is replaced, so one id never maps
            // to two live strokes.
            StrokeEvolution fingerStroke = createOngoingStroke(pointerId);
            if (fingerStroke == null) {
                Logger.v(String.format("=========== onTouchEvent: could not create ongoing stroke for id=%d", pointerId));
                return true;  // We tried
            }
            if (fingerStroke.isStylusStroke()) {
                _stylusSupported = true;
                _lastStylusStrokeTime = fingerStroke._lastTime;
            }
            int toolType = RiteReflection.getToolType(event, index);
            Matrix matrixInv = new Matrix();
            float xOnDisplayCanvas = event.getX(index);
            float yOnDisplayCanvas = event.getY(index);
            ViewedPage vPage = _controller._viewController.getViewedPageForPoint(xOnDisplayCanvas, yOnDisplayCanvas, matrixInv);
            if (vPage != null) {
                fingerStroke.startStroke(toolType, xOnDisplayCanvas, yOnDisplayCanvas, event.getEventTime(), vPage, matrixInv);
            } else {
                Logger.v(String.format("=========== onTouchEvent: getViewedPageForPoint returned null"));
            }

            break;
        }

        case MotionEvent.ACTION_MOVE: {
            MoveTouchEventsBatch batch = _moveBatch;
            // One MOVE event can hold more samples than a single batch, so the batch is filled in
            // chunks and each chunk is applied until the batch reports that it was the last one.
            boolean lastBatch = batch.startFeedBatchFromEvent(event);
            putMoveEventDataToOngoingStrokes(event, batch, lastBatch);
            while (!lastBatch) {
                lastBatch = batch.continueFeedBatchFromEvent(event);
                putMoveEventDataToOngoingStrokes(event, batch, lastBatch);
            }
        }
        break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP: {
            // uptimeMillis is the same clock that MotionEvent event times use, so this value can
            // be compared with them.
            _lastCompleteTime = SystemClock.uptimeMillis();
            _lastStrokeWasCommand = false;
            StrokeEvolution ongoingStroke = removeOngoingStroke(event.getPointerId(index));
            if (ongoingStroke == null) {
                break;
            }
            if (ongoingStroke.isStylusStroke()) {
                _lastStylusStrokeTime = ongoingStroke._lastTime;
            }

            ongoingStroke.completeStroke(event.getX(index), event.getY(index), event.getEventTime());
            // ACTION_UP ends the whole gesture, so any strokes still registered belong to pointers
            // whose up event never arrived, and they are rejected.
            if (actionCode == MotionEvent.ACTION_UP
                    && !_ongoingStrokes.isEmpty()) {
                dismissAllOngoingStrokes();
                Logger.v(String.format("=========== onTouchEvent: MotionEvent.ACTION_UP orphan strokes left "));
            }

            break;
        }

        case MotionEvent.ACTION_CANCEL: {
            _lastCompleteTime = SystemClock.uptimeMillis();
            _lastStrokeWasCommand = false;
            Logger.v(String.format("=========== onTouchEvent: ACTION_CANCEL index=%d actionCode=%d pointer=%d pointerCount=%d", index, actionCode, pointerId, event.getPointerCount()));
            // Each pointer still present in the cancel event loses its stroke, which goes to the
            // reject recognizer.
            for (int idx = 0; idx < event.getPointerCount(); ++idx) {
                // cancel all ongoing strokes
                StrokeEvolution ongoingIter = removeOngoingStroke(event.getPointerId(idx));
                if (ongoingIter != null) {
                    cancelOngoingStroke(ongoingIter);
                }
            }
            break;
        }
        default:
            Logger.v(String.format("=========== onTouchEvent: ACTION:%d", actionCode));
        }
        return true;
    }

    public final void dismissAllOngoingStrokes() {
        for (StrokeEvolution strokeEvolution : _ongoingStrokes.values()) {
            cancelOngoingStroke(strokeEvolution);
        }
        // Clearing happens after the loop, because removing entries while iterating over values()
        // would fail.
        _ongoingStrokes.clear();
    }

    public void cancelOngoingStroke(final StrokeEvolution aOngoingStroke) {
        // Canceled strokes cant be run over. Move them to the reject list
        if (aOngoingStroke != null) {
            // Giving the stroke to the reject recognizer keeps it from being inked or recognized
            // as a gesture.
            aOngoingStroke.acquireStrokeBy(_controller._rejectRec);
        }
    }

    public boolean putMoveEventDataToOngoingStrokes(MotionEvent aEvent, MoveTouchEventsBatch aMoveBatch, boolean lastBatch) {
        boolean rvalue = false;
        for (int idx = 0; idx < aMoveBatch._pointersCount; ++idx) {
            StrokeEvolution iter = getOngoingStroke(aMoveBatch._pointerId[idx]);
            // Points go only to strokes whose pointer appears in this batch and that some
            // recognizer watches.
            if (iter != null && iter.isWatchedByAny()) {
                // Raw minus view coordinates gives the view's offset on screen, stored so that the
                // stroke can map its points later.
                iter._lastRawXOffset = aEvent.getRawX() - aEvent.getX(); // Offset between raw and view coordinates
                iter._lastRawYOffset = aEvent.getRawY() - aEvent.getY(); // Offset between raw and view coordinates
                iter.addMovePoints(aMoveBatch._xy[idx], aMoveBatch._time, aMoveBatch._eventsCount);
                rvalue = true;
            }
        }
        if (rvalue) {
            // The controller is told once per batch, and only if at least one stroke received
            // points.
            _controller.onMoveEventBatchProceed();
        }

        return rvalue;
    }

    /**
     * True while any stroke is registered; with mayBeRecent it is also true shortly after the last
     * up, for example completion at 1000 and now 1300 gives a difference of 300, which is under
     * 400, so true, while 1400 gives false.
     */
    public boolean isInkingInProgress(boolean mayBeRecent) {
        boolean rvalue = false;
        if (!_ongoingStrokes.isEmpty()) {
            rvalue = true;
        } else if (mayBeRecent && !_lastStrokeWasCommand) {
            long now = SystemClock.uptimeMillis();
            long diff = now - _lastCompleteTime;
            if (diff < MAX_INTERVAL_FOR_RECENT_MS) {
                rvalue = true;
            }
        }
        return rvalue;
    }

    public void invalidateLiveStrokeOnView(PURectF keepOutThis) {
        _controller.invalidateRenderingViewRect(keepOutThis);
    }

    public void onLastCompleteStrokeWasAcceptedAsCommand(StrokeEvolution aStroke) {
        _lastStrokeWasCommand = true;

    }

    public void onStrokeEvolved(StrokeEvolution strokeEvolution)
    {
        _controller.didStrokeEvolved(strokeEvolution);
    }
    
    /*** Some stroke map managment code *********************************************************************/

    public final StrokeEvolution getOngoingStroke(int pointerId) {
        return _ongoingStrokes.get(pointerId);
        
    }

    public final StrokeEvolution removeOngoingStroke(int pointerId) {
        return _ongoingStrokes.remove(pointerId);
    }

    public final StrokeEvolution createOngoingStroke(int pointerId) {
        StrokeEvolution oldOne = removeOngoingStroke(pointerId);
        if (oldOne != null) {
            // A stroke that the reject recognizer already watches is not handed to it a second
            // time.
            if (!oldOne.isWatchedBy(GestureRecognizerBase.RecognizerType.TypeRejected)) {
                cancelOngoingStroke(oldOne);
            }
        }

        StrokeEvolution ongoingStroke = new StrokeEvolution(this);

        _ongoingStrokes.put(pointerId, ongoingStroke);

        return ongoingStroke;
    }



}
