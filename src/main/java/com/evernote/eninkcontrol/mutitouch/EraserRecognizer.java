package com.evernote.eninkcontrol.mutitouch;

import android.graphics.PointF;

import com.evernote.eninkcontrol.model.PUPointF;

import java.util.ArrayList;

/**
 * Registers as TypeHandwriting, so it sets and tests the same watch bit that the click recognizer
 * and the controller read. It keeps started strokes in _watchingStrokes and drops finger strokes
 * that look like palm or accidental touches.
 */
public class EraserRecognizer extends GestureRecognizerBase {

    public static final boolean DEBUG = false;
    public static final String TAG = "HandwritingRecognizer";



    public final static int MIN_TIME_TO_SWITCH_TO_FINGER = 2000; // time (from stylus stroke started to finger stroke started) that should elapsed to allow switching to finger mode (if we have any watching stroke). Otherwise continue waiting for stylus.
    public final static int MIN_TIME_TO_SWITCH_TO_STYLUS = 2000; // time (from finger stroke started to stylus stroke started) that should elapsed to allow switching to stylus mode (if we have any watching stroke).

    public ArrayList<StrokeEvolution> _watchingStrokes = new ArrayList<>();

    public PUPointF _wrkPt = new PUPointF();
    public float _closeNeighborsDistance = 20; // scaled by pixels per mm in the constructor
    public float _farDistanceToStartNeighborsRejection = 35;
    public float _maxNeighborStrokeSize = 10;


    public EraserRecognizer(GestureRecognitionController controller) {
        super(controller, RecognizerType.TypeHandwriting);
        final float pixsInMm = GestureTracker._pixsInMm;
        // These overwrite the field defaults. For example, at 10 px per mm, close neighbours are
        // within 100 px, neighbours are at most 100 px in size, and the far limit is 400 px.
        _closeNeighborsDistance = 10*pixsInMm;
        _maxNeighborStrokeSize = 10*pixsInMm;
        _farDistanceToStartNeighborsRejection = 40*pixsInMm;
    }

    @Override
    public void flushWithTimeStamp(long timeStamp) {
        // A timestamp of zero or less flushes every stroke, because Long.MAX_VALUE is later than
        // any stroke time.
        long curTime = timeStamp>0 ? timeStamp : Long.MAX_VALUE;
        // Strokes are handled in insertion order, and the loop stops at the first one that ends
        // after the cutoff, even if later entries are older.
        while(_watchingStrokes.size() > 0) {
            StrokeEvolution se = _watchingStrokes.get(0);
            if (se._lastTime > curTime) {
                break;
            }
            _watchingStrokes.remove(se);
            if (se.isCompleted()) {
                // Only completed strokes are saved. Incomplete ones just lose their rendering.
                se.saveToModel();
            }
            // remove rendering and notify the view about this
            se.removeAndInvalidateRendering();
        }
    }

    @Override
    public void onStrokeRejectedBy(StrokeEvolution se, GestureRecognizerBase rc) {
    }

    public final StrokeEvolution getLastWatchingStroke() {
        if (_watchingStrokes.size() > 0) {
            return _watchingStrokes.get(_watchingStrokes.size() - 1);
        }
        return null;
    }

    @Override
    public void onStrokeEvolved(StrokeEvolution se) {
        switch (se._evolutionType) {
            case EvolutionTypeStarted:
                proceedStarting(se);
                break;
            case EvolutionTypeAcquired:
                if (se.isWatchedBy(_recoType) && se._acquiredBy != this) {
                    // acquired by another recognizer
                    removeFromWatchList(se);
                    // Strokes that ended before the acquired stroke started are committed, because
                    // they are no longer in doubt.
                    flushWithTimeStamp(se._startTime);
                }
                break;
        }
    }


    public final void proceedStarting(StrokeEvolution se) {
        StrokeEvolution lastwse = getLastWatchingStroke();
        if (se.isStylusStroke()) {
            // always take stylus strokes
            putToWatchList(se);
            // A stylus stroke within 2000 ms of a finger stroke discards that finger stroke and
            // any small finger strokes next to it.
            if (lastwse != null && !lastwse.isStylusStroke() && se._lastTime - lastwse._lastTime < MIN_TIME_TO_SWITCH_TO_STYLUS) {
                // switching to stylus happened, remove previous fingered strokes along with its close detalization
                removeStrokeAndRecentNeighbors(lastwse);
            }
        } else {
            // A finger stroke within 2000 ms of a stylus stroke is never watched.
            if (lastwse != null && lastwse.isStylusStroke() && se._lastTime - lastwse._lastTime < MIN_TIME_TO_SWITCH_TO_FINGER) {
                // stylus is still proceeded, just suppress finger action
                // (can be finger dragging the screen, or accidentally hitting it)
                return;
            }
        }
        if (lastwse != null && se.isSoonAfterOf(lastwse)) { // continues sequentally

            // This fills _wrkPt, which the axis test below reads. A positive offset means the
            // convex side.
            final float offset = lastwse.getSignedPalmDistToStartOf(se, _wrkPt);

            // additional 'suppressive' rules, that play only when we have prev stroke is complete or close to complete
            // and we had rather big gap between strokes.
            // This rules can errorously take off paused strokes, the main reason why we stay with _watchingStrokes
            if (!lastwse.isCompleted()) {
                // previous stroke is not complete
                if (offset > 0) { // (convex)
                    putToWatchList(se);
                    boolean isFar = lastwse.distPtToViewRect(se._startViewPt) > _farDistanceToStartNeighborsRejection;
                    if (isFar) {  // too far neighbor - we remove recent close ones
                        removeStrokeAndRecentNeighbors(lastwse);
                    } else {      // not so far neighbor, we remove just the last stroke
                        removeFromWatchList(lastwse);
                    }
                }
            } else {
                // previous stroke is complete
                if (lastwse.distPtToViewRect(se._startViewPt) > (_farDistanceToStartNeighborsRejection / 2)) { // point is not so close (not very close) - we dont have to think twice
                    final float offsetAbs = Math.abs(offset);
                    // The offset must lie mostly along x, meaning |y| * 2 < |x|.
                    if (offsetAbs  > GestureTracker._farDistanceOnPalmDir && (Math.abs(_wrkPt.y)*2 < Math.abs(_wrkPt.x))) {
                        // new stroke point is far enough, so we might take it
                        if (offset > 0) { // (convex)
                            putToWatchList(se);
                            removeStrokeAndRecentNeighbors(lastwse);
                        }
                        // On the concave side the new stroke is not watched at all.
                        return;
                    }
                }
                // 'by default' rule
                putToWatchList(se);
            }
        } else {
            putToWatchList(se);
        }
    }

    public boolean checkStrokeForEarlyRejection(StrokeEvolution se) {
        return false;
    }

    public void putToWatchList(StrokeEvolution se) {
        _watchingStrokes.add(se);
        se.setWatchedBy(_recoType._typevalue, true);
    }

    /**
     * This takes the stroke out of _watchingStrokes and clears its watch bit and rendering.
     */
    public void removeFromWatchList(StrokeEvolution se) {
        _watchingStrokes.remove(se);
        se.setWatchedBy(_recoType._typevalue, false);
        se.removeAndInvalidateRendering();
    }

    /**
     * Removes se, then walks toward older entries, also removing finger strokes that are within
     * _closeNeighborsDistance of the last removed stroke's start and whose diagonal is under
     * _maxNeighborStrokeSize. It stops at the first entry that fails a test or is a stylus stroke.
     */
    public void removeStrokeAndRecentNeighbors(StrokeEvolution se) {
        for(int i = _watchingStrokes.size()-1; i >= 0; --i) {
            StrokeEvolution se2 = _watchingStrokes.get(i);
            if (se2 == se) {
                _watchingStrokes.remove(i); // removing the start one

                se2.setWatchedBy(_recoType._typevalue, false);
                se2.removeAndInvalidateRendering();

                StrokeEvolution se3, se2prev = se2;
                while (--i >= 0) {
                    se3 = _watchingStrokes.get(i);

                    // first, we shall filter stylus away
                    if (se3.isStylusStroke()) {
                        return;
                    }
                    // then, the neighbor should be close to the start of the previously removed stroke
                    PointF prevStart = se2prev._startViewPt;
                    if (!(se3.distPtToViewRect(prevStart.x, prevStart.y) <= _closeNeighborsDistance)) {
                        return;
                    }
                    if (!(Math.hypot(se3._viewRect.width(), se3._viewRect.height()) < _maxNeighborStrokeSize)) {
                        return;
                    }
                    // remove the next one backwards (prev stroke will be tested to take or not again)
                    _watchingStrokes.remove(i);
                    se3.setWatchedBy(_recoType._typevalue, false);
                    se3.removeAndInvalidateRendering();
                    se2prev = se3;
                }
                return;
            }
        }
    }

}
