/*
 * Detects a two-finger pinch from touch strokes and drives viewport zooming while it lasts.
 * onStrokeEvolved routes stroke events: proceedStrokeStarted picks the first and second finger
 * strokes (_se1, _se2), and proceedStrokePointsAdded tests their timing, spread and directions. On
 * success it acquires both strokes and starts the transform, and onMoveEventBatchProceed then
 * feeds each batch of moves to the transformer. The gesture ends through reset when either stroke
 * completes, when a fresh stroke starts, or when another recognizer acquires a stroke; reset also
 * stamps _lastTimeActivity, so a new first stroke within 250 ms of it is ignored.
 */
package com.evernote.eninkcontrol.mutitouch;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.SystemClock;

import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.touch.transform.TouchStrokesTransformer;

public class ZoomRecognizer extends GestureRecognizerBase
{
    public static final String TAG = "ZoomRecognizer";
    public static final boolean DEBUG = false;

    /**
     * Milliseconds. A first finger that starts sooner than MIN_INTERVAL_BEFORE_START after the
     * last tracked activity is not taken as _se1. The second finger must start less than
     * MIN_INTERVAL_BETWEEN_PINCH_TOUCHES after the first.
     */
    public static final int MIN_INTERVAL_BEFORE_START         = 250;
    public static final int MIN_INTERVAL_BETWEEN_PINCH_TOUCHES = 500;
    /**
     * Millimetre limits, converted to pixels in the constructor. With 10 pixels per mm,
     * MAX_SINGLE_TRACE_DIST_MM gives 250 px: the bounding-box width plus height the first stroke
     * may reach while it waits for the second.
     */
    public static final float MAX_SINGLE_TRACE_DIST_MM    = 25.f;
    public static final float MAX_SURE_DIST_MM  = 40.f;

    /**
     * Limits on absolute cosines. cos(60°) is 0.5, so a direction passes when it lies within 60°
     * of the reference line, in either sense. cos(90°) as a float is only a tiny positive value,
     * so the mutual test rejects just near-perpendicular movements.
     */
    public static final float MIN_COS_SINGLE = (float)Math.cos(Math.PI/3);
    public static final float MIN_COS_MUTUAL = (float)Math.cos(Math.PI/2);

    public static final float MIN_PALM_SUSPICIOUS_DIST_MM = 30.f;
    
    /**
     * True from the acquisition of both strokes until reset. While it is set, points-added checks
     * are skipped and move batches go to the transformer instead.
     */
    public boolean     _bZoomInProgress = false;
    public StrokeEvolution     _se1, _se2;
    /**
     * Position of _se1 at the moment _se2 started. The first stroke's travel for the size test is
     * measured from here, not from its own start point.
     */
    public float               _se1StartX,_se1StartY;
    /**
     * Scratch output point filled by projectVectorToPalmDir and reused on every call.
     */
    public PUPointF            _wrkPt = new PUPointF();

    /**
     * Starts each zoom as a copy of the viewport matrix and is then updated by _zoomTransformer as
     * the fingers move.
     */
    public Matrix                  _transMatrix = new Matrix();
    public TouchStrokesTransformer _zoomTransformer = new TouchStrokesTransformer();
    public long                    _lastAdjustmentTime = 0;
    public float[]                 _wrk8f              = new float[8];
    public int                     _vertAccumFilter    = 0; 


    /**
     * Time of the latest tracked activity. A new first stroke is compared against it using
     * MIN_INTERVAL_BEFORE_START.
     */
    public long _lastTimeActivity = 0;
    /**
     * Set when one stroke is still small and the pair looks doubtful. Acceptance then waits until
     * both strokes exceed _smallDist and pass the mutual direction check.
     */
    public boolean _bWaitForBoth = false;

    /**
     * SMALL_STROKE_MM becomes _smallDist, the travel each stroke needs before it counts as
     * deliberate finger movement.
     */
    public static final float      SMALL_STROKE_MM = 5.f;
    public static final float      SMALL_STROKE_MULT  = 1.5f;

    public float _palmSuspiciousDist;
    public float _smallDist;
    public int _maxSureDistBeetweenStarts;
    public int  _maxSingleTraceDist;

    public static final int ACCUM_FILTER_MAX = 1;

    public ZoomRecognizer(final GestureRecognitionController controller)
    {
        super(controller, RecognizerType.TypeZoom);

        // Converts the millimetre limits with the shared pixels-per-mm factor. The int casts
        // truncate, so 10.5 px/mm × 25 mm gives 262 rather than 262.5.
        final float pixsInMm = GestureTracker._pixsInMm;
        _maxSureDistBeetweenStarts = (int)(pixsInMm*MAX_SURE_DIST_MM);
        _maxSingleTraceDist = (int)(pixsInMm*MAX_SINGLE_TRACE_DIST_MM);

        _palmSuspiciousDist = pixsInMm*MIN_PALM_SUSPICIOUS_DIST_MM;
        _smallDist = pixsInMm*SMALL_STROKE_MM;
    }

    public boolean isInZoomProgress()
    {
        return _bZoomInProgress;
    }

    /**
     * Called after each batch of moves, and does nothing unless a zoom is in progress.
     */
    public void onMoveEventBatchProceed()
    {
        if(_bZoomInProgress) {
            // A non-zero result means the transform continued, so the view is adjusted and the
            // time recorded. A zero result stops incremental adjustment and asks the view
            // controller for an asynchronous re-layout.
            if( _zoomTransformer.continueRemoteTransform(_se1, _se2, _transMatrix)!=0 ) {
                if(_zoomTransformer.isTransformed()) {
                    _controller._viewController.adjustZoomDuringTransform(_zoomTransformer, _transMatrix, true);
                }
                
                _lastAdjustmentTime = SystemClock.uptimeMillis();
            } else {
                _controller._viewController.adjustZoomedLayoutAsynch(false, false);
            }
        }
    }

    @Override
    public void flushWithTimeStamp(final long timestamp)
    {
    }

    /**
     * Points-added and completed events are only handled for strokes this recognizer watches;
     * start and acquisition events are checked for every stroke.
     */
    @Override
    public void onStrokeEvolved(StrokeEvolution evolution)
    {
        switch (evolution._evolutionType)
        {
            case EvolutionTypeStarted:
                proceedStrokeStarted(evolution);
                break;

            case EvolutionTypePointsAdded:
                if(!evolution.isWatchedBy(_recoType)) {
                    break;
                }
                proceedStrokePointsAdded(evolution);
                break;

            case EvolutionTypeCompleted:
                if(!evolution.isWatchedBy(_recoType)) {
                    break;
                }
                proceedStrokeCompleted(evolution);
                break;

            case EvolutionTypeAcquired:
                // Resets when another recognizer took a stroke. The one exception is the rejection
                // recognizer taking a stroke that is neither _se1 nor _se2.
                if(evolution._acquiredBy!=this &&
                    (evolution._acquiredBy._recoType!=RecognizerType.TypeRejected || evolution==_se1 || evolution==_se2) ) {
                    //Stroke was acquired by another recognizer, let's reset state here.
                    reset(evolution);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onStrokeRejectedBy(StrokeEvolution evolution, GestureRecognizerBase recoRejectedBy)
    {
    }

    public boolean checkStrokeForEarlyRejection(StrokeEvolution evolution)
    {
        return false;
    }

    /**
     * Ends tracking when either finger lifts. If a zoom was running, the other finger's stroke is
     * also cancelled through the controller.
     */
    public final void proceedStrokeCompleted(final StrokeEvolution evolution)
    {
        if(_se1==evolution || _se2 == evolution) {
            if(_bZoomInProgress) {
                // Cleared so that the max taken in reset leaves _lastTimeActivity equal to the
                // first stroke's last time, dropping any later value recorded before.
                _lastTimeActivity = 0;
                //notify others
                _controller.cancelOngoingStroke(evolution==_se1 ? _se2 : _se1);
                if(evolution==_se1) {
                    _controller.cancelOngoingStroke(_se2);
                }
            }
            
            reset();
        }
    }

    /**
     * Decides, on each move of the tracked strokes, whether the pair is a pinch. It returns early
     * to keep waiting, calls reset to give up, or falls through to acquire the strokes and start
     * zooming.
     */
    public final void proceedStrokePointsAdded(final StrokeEvolution evolution)
    {
        if(_bZoomInProgress)
            return;
        if(_se1==null || (evolution!=_se1 && evolution!=_se2)) {
            return;
        }
        // Only one finger so far. Example: 300 ms after the first touch, a box of 20 + 10 mm (30
        // mm, at least 25 mm) gives up. At 700 ms it gives up whatever the size.
        if(_se2==null) {
            boolean     bTooLong = false;
            if( (evolution._lastTime - _se1._startTime)<=MIN_INTERVAL_BETWEEN_PINCH_TOUCHES)  {
                // if the first stroke travels far before the second one appears, this is not a pinch
                bTooLong = _se1._viewRect.width()+_se1._viewRect.height()>=_maxSingleTraceDist;
                if(!bTooLong) {
                    return;
                }
            }
            reset();
            return;
        }

        // check if strokes fat enough to deserve to interact as hand palms, or it's
        // just a pair of rather fast and near stylus touches
        final float se1vLen = (float)Math.hypot(_se1._lastViewPt.x-_se1StartX, _se1._lastViewPt.y - _se1StartY);
        final float se2vLen = _se2.getStrokeViewVectorLength();
        // Both strokes still shorter than _smallDist: nothing is decided yet.
        if(se1vLen<_smallDist && se2vLen<_smallDist) {
            return; 
        } else if(se1vLen<_smallDist || se2vLen<_smallDist) {
            if(_bWaitForBoth) {
                return;
            }
            // one of strokes is potentially fat enough, while the other behaves small...
            // let's check this small stroke actually deserves to live or we have to give up
            final float projDist = Math.abs(_se1.projectVectorToPalmDir(_se1._startViewPt.x, _se1._startViewPt.y, _se2._startViewPt.x, _se2._startViewPt.y, _wrkPt));
            if(projDist>_palmSuspiciousDist && Math.abs(_wrkPt.y)/(Math.abs(_wrkPt.x)+0.01)<1.f ) {
                //both strokes present but they are too close
                _bWaitForBoth = true;
                return;
            }
            // check if the smaller stroke at least roughly obeys the direction of
            // the bigger stroke's movement
            final float dX1 = _se1._startViewPt.x - _se2._startViewPt.x;
            final float dY1 = _se1._startViewPt.y - _se2._startViewPt.y;
            final float dX2,dY2;
            if(se1vLen>se2vLen) {
                dX2 = _se1._lastViewPt.x-_se1._startViewPt.x;
                dY2 = _se1._lastViewPt.y-_se1._startViewPt.y;
            } else {
                dX2 = _se2._lastViewPt.x-_se2._startViewPt.x;
                dY2 = _se2._lastViewPt.y-_se2._startViewPt.y;
            }
            final float cos = (float) ((dX1*dX2+dY1*dY2)/Math.hypot(dX1, dY1)/Math.hypot(dX2, dY2));
            if(Math.abs(cos)<MIN_COS_SINGLE) {
                //small stroke doesn't fit the basis vector direction, treat it as a false gesture for now
                _bWaitForBoth = true;
                return;
            }
        }

        // Runs only when waiting was flagged earlier; by this point both strokes exceed
        // _smallDist. Otherwise acceptance proceeds without a mutual check.
        if(_bWaitForBoth) {
            // both strokes have spread enough, check the mutual direction of their movements
            final float fromStart1x = _se1._lastViewPt.x-_se1._startViewPt.x;
            final float fromStart1y = _se1._lastViewPt.y-_se1._startViewPt.y;
            final float fromStart2x = _se2._lastViewPt.x-_se2._startViewPt.x;
            final float fromStart2y = _se2._lastViewPt.y-_se2._startViewPt.y;
            final float lastMoveCos = (float) ((fromStart1x*fromStart2x+fromStart1y*fromStart2y)/Math.hypot(fromStart1x, fromStart1y)/Math.hypot(fromStart2x, fromStart2y));
            if(Math.abs(lastMoveCos)<MIN_COS_MUTUAL) {
                reset();
                return;
            }else if(lastMoveCos<0.f) {
                //fan from shoulder - prohibit splayed forks
                final float dX1 = _se1._startViewPt.x - _se2._startViewPt.x;
                final float dY1 = _se1._startViewPt.y - _se2._startViewPt.y;
                final float dX2,dY2;
                if(se1vLen>se2vLen) {
                    dX2 = _se1._lastViewPt.x-_se1._startViewPt.x;
                    dY2 = _se1._lastViewPt.y-_se1._startViewPt.y;
                } else {
                    dX2 = _se2._lastViewPt.x-_se2._startViewPt.x;
                    dY2 = _se2._lastViewPt.y-_se2._startViewPt.y;
                }
                final float cos = (float) ((dX1*dX2+dY1*dY2)/Math.hypot(dX1, dY1)/Math.hypot(dX2, dY2));
                if(Math.abs(cos)<MIN_COS_SINGLE) {
                    reset();
                    return;
                }
            }
        }
        
        ////////////////Finish/////////////////////////////////////
        _se1.acquireStrokeBy(this);
        _se2.acquireStrokeBy(this);
        _bZoomInProgress = true;

        //start zooming
        {
            _transMatrix.reset();
            _zoomTransformer.stopTransform();
            
            // Pending work is flushed before the viewport matrix is read, so the zoom starts from
            // the current view.
            _controller.flushAll();

            _controller._viewController.getViewportMatrix(_transMatrix);
            // The view is adjusted immediately only when the transform started and reports a
            // change; later updates come from onMoveEventBatchProceed.
            if(_zoomTransformer.startTransform(_se1, _se2, 6, _transMatrix, true) && _zoomTransformer.isTransformed()) {
                _controller._viewController.adjustZoomDuringTransform(_zoomTransformer, _transMatrix, true);
            }

        }

    }

    /**
     * Assigns new finger strokes to _se1 and _se2. Stylus strokes never take part, and strokes the
     * handwriting recognizer does not watch are never taken.
     */
    public void proceedStrokeStarted(final StrokeEvolution evolution)
    {
        if(_bZoomInProgress) {
            //zoom has been already detected, so any fresh stroke resets it
            reset(evolution);
        }

        if(evolution.isStylusStroke()) {
            // stylus stroke should not participate in gesture recognition
            if(_se1!=null) {
                reset(evolution);
            }
            return;
        }
        
        if(_se1==null) {
            // Example: last activity at 1000 ms and a stroke at 1200 ms gives 200 ms, under 250,
            // so the stroke is ignored and the mark moves to 1200 ms. A rapid burst of touches
            // therefore keeps pushing the window forward.
            if(evolution._lastTime - _lastTimeActivity<MIN_INTERVAL_BEFORE_START) {
                _lastTimeActivity = evolution._lastTime;
                return;
            }
            if(!evolution.isWatchedBy(RecognizerType.TypeHandwriting)) {
                return;
            }
            
            _se1 = evolution;
            _se1.setWatchedBy(this, true);
        } else if(_se2==null) {
            // Example: first stroke at 0 ms, this one at 600 ms. That is too late for a pinch, so
            // tracking restarts with this stroke as _se1; the 250 ms check is not applied here.
            if( (evolution._startTime - _se1._startTime)>=MIN_INTERVAL_BETWEEN_PINCH_TOUCHES) {
                reset();
                if(!evolution.isWatchedBy(RecognizerType.TypeHandwriting)) {
                    return;
                }
                
                //now - this stroke was watched, so it's a finger! Let's make it the first in the queue
                _se1 = evolution;
                _se1.setWatchedBy(this, true);
            } else {
                _se2 = evolution;
                _se1StartX = _se1._lastViewPt.x;
                _se1StartY = _se1._lastViewPt.y;

                _se2.setWatchedBy(this, true);
            }
        } else {
            // A third finger restarts tracking with the newest stroke as _se1, but only if the
            // handwriting recognizer watches it.
            if(evolution.isWatchedBy(RecognizerType.TypeHandwriting)){
                reset(evolution);
                _se1 = evolution;
                _se1.setWatchedBy(this, true);
            }
        }
    }

    public void reset()
    {
        reset(null);
    }
    
    /**
     * Stops watching both strokes and clears pair state. _lastTimeActivity moves forward to the
     * latest of its current value, _se1's last time and the given stroke's last time, which drives
     * the start delay.
     */
    public void reset(StrokeEvolution evolution)
    {
        if(_se1!=null) {
            _se1.setWatchedBy(this,false);
            _lastTimeActivity = Math.max(_lastTimeActivity, _se1._lastTime);
        }
        if(_se2!=null)
            _se2.setWatchedBy(this,false);
        _se1 = null;
        _se2 = null;
        _vertAccumFilter = 0;
        if(evolution!=null && _lastTimeActivity<evolution._lastTime) {
            _lastTimeActivity = evolution._lastTime;
        }
        _bWaitForBoth = false;
        
        // Ending an active zoom hands the last transformation to the view controller to finish
        // with inertia.
        if(_bZoomInProgress) {
            _bZoomInProgress = false;
            _controller._viewController.performLastZoomTrasformationInercia(_zoomTransformer, _transMatrix, true);
        }
    }

}
