/*
 * Runs the same pan and pinch state machine as the touch-event transformer, but is fed two
 * StrokeEvolution objects and uses each stroke's id in place of a pointer id. startTransform
 * starts a pinch from the first points of both strokes. continueRemoteTransform then uses their
 * latest points to update the caller's Matrix until the mode returns to 0. _bScreenPoints, set on
 * every start, picks the screen-point arrays or the view points for both calls.
 */
package com.evernote.eninkcontrol.touch.transform;

import android.graphics.Matrix;

import com.evernote.eninkcontrol.mutitouch.StrokeEvolution;

public class TouchStrokesTransformer extends RiteTransformerMulti {
    public boolean _bScreenPoints;

    public boolean startTransform(StrokeEvolution ev0, StrokeEvolution ev1, int transform_allowed, Matrix matrix, boolean bUseScreenCoords) {
        _bScreenPoints = bUseScreenCoords;
        // As with touch events, a call during an active transform only resets the mode to 0 and
        // returns false.
        if (_trans_mode!=0) {
            _trans_mode = 0;
            return false;
        }
        _allowed = transform_allowed;
        _bDirty = false;

        if (bUseScreenCoords) {
            startPinchMove(ev0._firstScreenPt[0], ev0._firstScreenPt[1], ev1._firstScreenPt[0], ev1._firstScreenPt[1],
                    ev0._strokeId, ev1._strokeId, matrix);
        } else {
            startPinchMove(ev0._startViewPt.x, ev0._startViewPt.y, ev1._startViewPt.x, ev1._startViewPt.y,
                    ev0._strokeId, ev1._strokeId, matrix);
        }
        return (_trans_mode != 0);
    }

    public int continueRemoteTransform(StrokeEvolution ev0, StrokeEvolution ev1, Matrix matrix) {
        if (_trans_mode==0) { // no transform in progress
            return _trans_mode;
        }
        if (_trans_mode==4) {
            _trans_mode=5;
        }
        if (_trans_mode==1) {
            // Rebuilt from the saved matrix each time, so the translation is the total offset
            // since _start.
            matrix.set(_savedMatrix);
            if (_bScreenPoints) {
                matrix.postTranslate(ev0._lastScreenPt[0] - _start.x, ev1._lastScreenPt[1] - _start.y);
            } else {
                matrix.postTranslate(ev0._lastViewPt.x - _start.x, ev1._lastViewPt.y - _start.y);
            }
        } else if ((_trans_mode==2) || (_trans_mode==3)
                || (_trans_mode==6) || (_trans_mode==7)) {

            // The later of the two strokes' last times is passed; for example, 100 and 120 give
            // 120.
            long time = Math.max(ev0._lastTime, ev1._lastTime);
            if (_bScreenPoints) {
                proceedPinchMove(ev0._lastScreenPt[0], ev0._lastScreenPt[1], ev1._lastScreenPt[0], ev1._lastScreenPt[1],
                        ev0._strokeId, ev1._strokeId, matrix, false, time);
            } else {
                proceedPinchMove(ev0._lastViewPt.x, ev0._lastViewPt.y, ev1._lastViewPt.x, ev1._lastViewPt.y,
                        ev0._strokeId, ev1._strokeId, matrix, false, time);
            }
        }
        return _trans_mode;
    }
}
