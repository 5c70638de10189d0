/*
 * Detects a tap made as a short handwriting stroke and turns it into a click on the page view. A
 * stroke becomes the single candidate in _se1 when it starts at least
 * MIN_CLICK_WAIT_BEFORE_CLICK_TIME_MS after the previous handwriting stroke ended. It is dropped
 * once it is no longer isSmall(2.0f), when another stroke starts meanwhile, or when another
 * recognizer acquires a stroke. On completion its start point goes to proceedAsExternalClick, and
 * an accepted click makes this recognizer acquire the stroke.
 */
package com.evernote.eninkcontrol.mutitouch;

import android.graphics.PointF;

import com.evernote.eninkcontrol.pageview.PageViewControllerBase;

public class ClickRecognizer extends GestureRecognizerBase {

    public static final boolean DEBUG = false;
    public static final String TAG = "ClickRecognizer";

    public final static float MAX_CLICK_DIST_MM = 3.0f;  // in Millimeters
    public int _maxClickDist;
    public final static long MIN_CLICK_WAIT_BEFORE_CLICK_TIME_MS = 1000L;  // that time should elapse after previous stroke was consumed

    public final static float MAX_DOUBLE_CLICK_BETWEEN_DIST_MM = 25.0f;
    public int _maxDoubleClickBetweenDist;

    public StrokeEvolution _se1;
    public StrokeEvolution _se2;

    public StrokeEvolution _lastConsumedStroke = null;
    public long _lastCompletedTime = 0;

    public ClickRecognizer(GestureRecognitionController controller) {
        super(controller, RecognizerType.TypeClick);
        final float pixsInMm = GestureTracker._pixsInMm;
        // Millimetre limits become whole pixels using the tracker's scale as read at construction;
        // at 10 pixels per mm, 3.0 mm gives 30.
        _maxClickDist = (int) (MAX_CLICK_DIST_MM * pixsInMm);
        _maxDoubleClickBetweenDist = (int) (MAX_DOUBLE_CLICK_BETWEEN_DIST_MM * pixsInMm);
    }

    @Override
    public void onStrokeEvolved(StrokeEvolution se) {
        switch (se._evolutionType) {
            case EvolutionTypeStarted:
                proceedStrokeStarted(se);
                break;
            case EvolutionTypePointsAdded:
                // _recoType is TypeClick, so only the candidate that proceedStrokeStarted marked
                // reaches the points-added and completion handlers.
                if (!se.isWatchedBy(_recoType)) {
                    return;
                }
                proceedStrokePointsAdded(se);
                break;
            case EvolutionTypeCompleted:
                if (!se.isWatchedBy(_recoType)) {
                    return;
                }
                proceedStrokeCompleted(se);
                break;
            case EvolutionTypeAcquired:
                // The candidate is dropped whichever stroke was acquired, as long as a recognizer
                // other than this one took it.
                if (se._acquiredBy != this) { // someone else acquired, and it is not us
                    reset();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStrokeRejectedBy(StrokeEvolution se, GestureRecognizerBase rc) {
    }

    public final boolean checkStrokeOkForClick() {
        return _se1 != null && _se1.isSmall(2.0f);
    }

    public final void proceedStrokeCompleted(StrokeEvolution se) {
        if (_se1 == null) {
            return;
        }
        // At completion the stroke must still carry the TypeHandwriting watch bit, which the
        // eraser recognizer also uses as its type; a candidate that lost that bit gives no click.
        if (!se.isWatchedBy(RecognizerType.TypeHandwriting)) {
            if (se == _se1) {
                reset();  // accidental offtrack stroke let it off
            }
            return;
        }
        if (se == _se1 && checkStrokeOkForClick()) {
            PageViewControllerBase ctrl = _controller._viewController;
            PointF startPt = se._startViewPt;
            final boolean accepted = ctrl.proceedAsExternalClick((int)startPt.x, (int)startPt.y, true);
            if (accepted) {
                se.acquireStrokeBy(this);
                se.onAcceptedAsCommand();
            } else {
                _controller.cancelShapeReco(); // a click that was not handled cancels shape reco
            }
        }
        reset();
    }

    public final void proceedStrokePointsAdded(StrokeEvolution se) {
        if (!checkStrokeOkForClick()) {
            reset();
        }
    }

    public void proceedStrokeStarted(StrokeEvolution se)  {
        if (!se.isWatchedBy(RecognizerType.TypeHandwriting)) {
            return;
        }
        // The previous stroke's end time is taken only if handwriting still watches that stroke
        // when the next one starts. Example: it ended at 5000 and the new stroke starts at 5600;
        // 600 is under 1000, so the new stroke is not a candidate.
        if (_lastConsumedStroke != null && _lastConsumedStroke.isWatchedBy(RecognizerType.TypeHandwriting)) {
            _lastCompletedTime = _lastConsumedStroke._lastTime;
        }
        _lastConsumedStroke = se;

        if ((se._startTime - _lastCompletedTime) < MIN_CLICK_WAIT_BEFORE_CLICK_TIME_MS) {
            return;
        }

        // A stroke starting while a candidate is pending cancels that candidate and is not taken
        // itself.
        if (_se1 != null) {
            reset();
            return;
        }

        // Starting
        se.setWatchedBy(this, true);
        _se1 = se;
    }

    public void reset() {
        if (_se1 != null) {
            _se1.setWatchedBy(this, false);
        }
        _se1 = null;
    }

    @Override
    public void flushWithTimeStamp(long ts) {

    }
}
