/*
 * Interprets two-finger gestures as pan, zoom or rotation of a Matrix. startPinchMove records both
 * pointers and the matrix, then enters an undecided mode. Each proceedPinchMove shifts the
 * now/last pointer pairs and lets changePinchMoveMode classify the motion with hysteresis before
 * applying the current mode. Zoom and pan are rebuilt from _savedMatrix, while rotation is added
 * to the caller's matrix step by step. _bDirty and the last-change fields report what the latest
 * call did, and forceStartDragTransform starts a one-pointer drag.
 */
package com.evernote.eninkcontrol.touch.transform;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.SystemClock;

public class RiteTransformerMulti extends RiteTransformer
 {
	public static final boolean DEBUG = false;

    public static final String TAG = "RiteTransformerMulti";


	public static int COULD_BE_PAN = 1;
	public static int COULD_BE_ZOOM = 2;
	public static int COULD_BE_ROTATION = 4;
	public static int COULD_BE_ALL = COULD_BE_PAN|COULD_BE_ZOOM|COULD_BE_ROTATION;
	/**
	 * Holds the TRANSMODE proposed by the last classification; a different proposal restarts the
	 * try count.
	 */
	public int _suggest;

    public float[] workF = new float[] {0,0};
    /**
     * Cleared at the start of each proceedPinchMove and set only when the matrix was changed in
     * that call.
     */
    public boolean _bDirty = false;

    @Override
    public boolean isTransformed () {
        return _bDirty;
    }

    /**
     * Returns the direction of p1→p2 in degrees, or 361 when the points coincide. The arctangent
     * is taken of the smaller component over the larger, which avoids dividing by zero. For
     * example, (0,0)→(1,1) goes to the second branch: atan(1) = 45, which is positive, so 90 - 45
     * = 45.
     */
    public static float getAngle (float x1, float y1, float x2, float y2) {
        if (x1 == x2 && y1 == y2)  return 361;
        if (Math.abs(x1-x2) > Math.abs(y1-y2)) {
            float dx = (x2-x1);
            float dy = (y2-y1);
            float angle =  (float)( Math.atan(dy/dx) * 180d/Math.PI);
            if (x1 > x2)
                angle += 180;
            return angle;
        } else {
            float dx = (x2-x1);
            float dy = (y2-y1);
            float angle =  (float)( Math.atan(dx/dy) * 180d/Math.PI);
            if (angle > 0)
                angle = 90 - angle;
            else
                angle = -90 - angle;

            if (x1 > x2)
                angle += 180;
            return angle;
        }
    }

    public static float getAngle (PointF p1, PointF p2) {
        return getAngle(p1.x,p1.y,p2.x,p2.y);
    }

    // true if the two angles differ by at most grad, modulo 180 degrees
    public static boolean checkIfDivLess(final float angle1,final float angle2, final float grad) {
        // Adding 720 keeps the left operand non-negative for the angles getAngle returns. For
        // example, 170 and 10 give 880 % 180 = 160, which is at least 135, so they count as within
        // 45 degrees.
        final float dif = (angle1-angle2+720) % 180f;
        return (dif <= grad || dif >= 180f-grad);
    }

	/**
	 * Classifies the latest two-finger motion and switches mode only after enough agreeing
	 * samples, or when forced. Returning true means the mode changed and the saved state was
	 * rebased. The caller then skips applying a transform for this event.
	 */
	public boolean changePinchMoveMode (Matrix matrix, boolean force) {

        float dist = getDistance(_ptNow1, _ptNow2);

        int trans_mode_new = 0;

        // A zero count marks a fresh series, so any earlier suggestion is forgotten.
        if (_numTriesToSwitch==0) {
            _suggest = 0;
        }

        PointF mid = new PointF ();
        midPoint (mid, _ptNow1, _ptNow2);
        getDistance (_lastMid, mid);
        // _lastMid and _lastDist are refreshed here on every call, and the pan and zoom branches
        // of proceedPinchMove read them.
        _lastMid.set(mid);
        _lastDist = dist;

        float cycle = getAngle (_ptNow1, _ptNow2);
        // 361 means both pointers are at the same spot, so no direction exists.
        if (cycle > 360f)
            return false;

        // The sum of the two fingers' moves measures common motion (pan) and the difference
        // measures relative motion. For example, both fingers moving +5 in x give a pan of 10 and
        // a zoom of 0. Moves of +5 and -5 give a pan of 0 and a zoom of 10.
        double doublePan = (_ptNow1.x-_ptLast1.x) + (_ptNow2.x-_ptLast2.x);
        double doubleZoom = (_ptNow1.x-_ptLast1.x) - (_ptNow2.x-_ptLast2.x) ;
        double doublePanY = (_ptNow1.y-_ptLast1.y) + (_ptNow2.y-_ptLast2.y);
        double doubleZoomY = (_ptNow1.y-_ptLast1.y) - (_ptNow2.y-_ptLast2.y) ;

        double nextDist = doublePan*doublePan + doublePanY*doublePanY;
        double nextDistZoom = doubleZoom*doubleZoom + doubleZoomY*doubleZoomY;
        if (nextDist == nextDistZoom && nextDist == 0d) {
            return false;
        }
        // A larger common motion means pan; otherwise the relative motion is examined.
        if (nextDist > nextDistZoom) {
            if (isPanAllowed()) {
                trans_mode_new=TRANSMODE_PAN;
            }
            else
                trans_mode_new=TRANSMODE_NONE;
        }
        else {
            // The direction of the fingers' relative motion.
            float deltaAngle = getAngle (0f,0f,(float)( doubleZoom),(float)( doubleZoomY));
            if (deltaAngle > 361f)
                return false;
            // Relative motion along the line joining the fingers (within 45°) suggests zoom;
            // motion across it suggests rotation. If the suggested kind is not allowed, another
            // allowed kind is used instead.
            if (checkIfDivLess(deltaAngle, cycle, 45f)) { // zoom suggested
                if (isZoomAllowed()) {
                    trans_mode_new=TRANSMODE_ZOOM;
                }
                else if (isRotationAllowed()) {
                    trans_mode_new=TRANSMODE_ROTATION;
                }
                else if (isPanAllowed())
                    trans_mode_new=TRANSMODE_PAN;
                else
                    trans_mode_new=TRANSMODE_NONE;
            }
            else { // zoom rejected per angle
                if (isRotationAllowed()) {
                    trans_mode_new=TRANSMODE_ROTATION;
                }
                else if (isZoomAllowed()) {
                    trans_mode_new=TRANSMODE_ZOOM;
                }
                else if (isPanAllowed())
                    trans_mode_new=TRANSMODE_PAN;
                else
                    trans_mode_new=TRANSMODE_NONE;
            }
        }


        int trans_mode_old = _trans_mode;

        // No allowed mode fits, so the hysteresis count starts over.
        if (trans_mode_new == TRANSMODE_NONE) {
            _numTriesToSwitch = 0;
            return false;
        }

        if (trans_mode_new != _suggest && _suggest != 0) {
            _numTriesToSwitch = 0;
        }
        _suggest = trans_mode_new;

        // A switch needs a mode that differs from the current one, plus either the required number
        // of tries or force. Otherwise the try is counted, which includes proposals that match the
        // current mode.
        if (!(trans_mode_new != trans_mode_old && (_numTriesToSwitch >= MIN_TRIES_TO_SWITCH_MODE || force))) {
            _numTriesToSwitch++;
            return false;
        }

        // When the mode switches, the deltas, timing, matrix, midpoint and distance are rebased,
        // so the new mode measures from this event.
        _lastPan.set(0f,0f);
        _lastPanDelta.set(0f,0f);
        _lastZoomScaleDelta = 1f;
        _lastZoomScale = 1f;
        _lastChangeSpeed = 0;
        _lastChangeTime = 0;
        _lastChangeInterval = 0;
        _savedMatrix.set(matrix);
        _mid.set(mid);
        _oldDist = dist;
      _trans_mode = trans_mode_new;

        // With the lock bit set, _allowed narrows to the chosen kind alone. The lock bit is
        // dropped, so later gestures stay in that kind.
        if ((_allowed & ALLOW_NO_MODE_CHANGE) != 0)
            switch (_trans_mode) {
                case TRANSMODE_PAN :
                    _allowed = ALLOW_PAN;
                    break;
                case TRANSMODE_ROTATION :
                    _allowed = ALLOW_ROTATION;
                    break;
                case TRANSMODE_ZOOM :
                    _allowed = ALLOW_ZOOM;
                    break;
            }
        _numTriesToSwitch = 0;
        return true;
    }

	/**
	 * Returns false and leaves the mode unchanged when the fingers are closer than MIN_PINCH_DIST.
	 */
	public boolean startPinchMove(float x1, float y1, float x2, float y2, int idx1, int idx2, Matrix matrix) {
        _lastTransMode = TRANSMODE_NONE;
        _transformWithZoom = false;
        _bDirty = false;
        _ptNow1.set(x1,y1);
        _ptNow2.set(x2,y2);
        _ptLast1.set(_ptNow1);
        _ptLast2.set(_ptNow2);
        _lastPan.set(0f, 0f);
        _lastPanDelta.set(0f, 0f);
        _lastZoomScaleDelta = 1f;
        _lastZoomScale = 1f;
        _lastChangeSpeed = 0;
        _lastChangeTime = 0;
        _lastChangeInterval = 0;
        _lastDist = _oldDist = getDistance(_ptLast1, _ptLast2);

        if (_lastDist > MIN_PINCH_DIST) {
            _savedMatrix.set(matrix);
            midPoint(_mid, _ptLast1, _ptLast2);
            _lastMid.set(_mid);
            _trans_mode = TRANSMODE_UNDECIDED;
            _suggest = 0;
            // Starting the count at 2 means the first classified move only raises it to 3. A
            // second move with the same suggestion then switches, while a differing one resets the
            // count to 0.
            _numTriesToSwitch = MIN_TRIES_TO_SWITCH_MODE - 1; // let it go
            _idx1 = idx1;
            _idx2 = idx2;
            return true;
        }
        return false;
    }

	/**
	 * Deltas and _bDirty are reset first, so an ignored or switching event reports no change.
	 */
	public synchronized void proceedPinchMove (float x1, float y1, float x2, float y2, int idx1, int idx2, Matrix matrix, boolean force, long currentTime) {

		_lastPanDelta.set(0f, 0f);
		_lastZoomScaleDelta = 1f;
		_lastRotationAngleDelta= 0f;
		_bDirty = false;

		// ignore negligible finger movement
		if (Math.abs(_ptNow1.x-x1) + Math.abs(_ptNow1.y-y1) + Math.abs(_ptNow2.x-x2) + Math.abs(_ptNow2.y-y2) < 2f) {
			return;
		}


		_ptLast1.set(_ptNow1);
		_ptLast2.set(_ptNow2);

		_ptNow1.set(x1,y1);
		_ptNow2.set(x2,y2);

		// On a mode switch the matrix is left untouched for this event.
		if (changePinchMoveMode (matrix, force)) {
			return;
		}

		_lastTransMode = _trans_mode;

		switch (_trans_mode) {
			case TRANSMODE_ZOOM :
				_transformWithZoom = true;
				matrix.set(_savedMatrix);
				// The scale is cumulative since the mode started; for example, an _oldDist of 100
				// and a _lastDist of 150 give 1.5 about the starting midpoint.
				float scale = (_lastDist / _oldDist);

				matrix.postScale(scale, scale, _mid.x, _mid.y); // can only be added after matrix transformation

				// A currentTime of 0 means the system uptime clock is used.
				if (currentTime == 0)
					currentTime = SystemClock.uptimeMillis();
                _lastChangeInterval = currentTime - _lastChangeTime;
                _lastChangeTime = currentTime;
                // An interval equal to currentTime means _lastChangeTime was still 0 after a
                // rebase, so no speed is computed. Otherwise the speed is a running average of the
                // previous value and this step's rate.
                if (_lastChangeInterval != 0 && _lastChangeInterval != currentTime)
                    _lastChangeSpeed = ( _lastChangeSpeed + (_lastZoomScale-scale) * 1000f / _lastChangeInterval  ) / 2f;
		        _lastZoomCenter.set(_mid);
                // The per-event factor is the ratio to the previous cumulative scale; for example,
                // 1.5 after 1.2 gives 1.25.
                _lastZoomScaleDelta = scale / _lastZoomScale;
                _lastZoomScale = scale;
                _lastTransMode = _trans_mode;

				_bDirty = true;
				break;
			case TRANSMODE_PAN :
				matrix.set(_savedMatrix);

				// The translation runs from the midpoint at mode start to the current midpoint,
				// applied on top of the saved matrix.
				matrix.postTranslate(_lastMid.x - _mid.x, _lastMid.y - _mid.y); // create the transformation in the matrix of points
                if (currentTime == 0)
                    currentTime = SystemClock.uptimeMillis();

				_lastChangeInterval = currentTime - _lastChangeTime;
                _lastChangeTime = currentTime;
                if (_lastChangeInterval != 0 && _lastChangeInterval != currentTime) {
					float dx = _lastMid.x - _mid.x - _lastPan.x;
					float dy = _lastMid.y - _mid.y - _lastPan.y;
						_lastChangeSpeed = ( _lastChangeSpeed + (float)Math.hypot(dx,dy) * 1000f / _lastChangeInterval  ) / 2f;
				}
				// The per-event pan is the new total minus the total recorded last time.
				_lastPanDelta.set(_lastMid.x - _mid.x - _lastPan.x, _lastMid.y - _mid.y - _lastPan.y);
                    _lastPan.set(_lastMid.x - _mid.x, _lastMid.y - _mid.y);
                _lastTransMode = _trans_mode;

				_bDirty = true;
				break;
			case TRANSMODE_ROTATION :
				// ROTATION
				if (_ptLast2.x != _ptLast1.x && _ptNow2.x != _ptNow1.x) {
					float lastAngle = getAngle (_ptLast1, _ptLast2);
					float newAngle = getAngle (_ptNow1, _ptNow2);
					if (lastAngle != newAngle) {

						if(_bUseZoomRotateCenter){
							workF[0] = _center[0];
							workF[1] = _center[1];
						} else {
							workF[0] = _lastMid.x;
							workF[1] = _lastMid.y;
						}
						// Rotation is incremental: only the angle change since the last event is
						// applied, on top of the current matrix rather than the saved one.
						float newAngleDelta = newAngle-lastAngle;

						// Translating to the pivot, rotating, and translating back rotates around
						// the fixed center or the current midpoint.
						matrix.postTranslate(-workF[0], -workF[1]);
						matrix.postRotate(newAngleDelta);
						matrix.postTranslate(workF[0], workF[1]);
                        _lastRotationCenter.set(workF[0], workF[1]);
                        _lastRotationAngleDelta = newAngleDelta;
                        _lastTransMode = _trans_mode;
                        _bDirty = true;
					}
				}
				break;

		}

	}

	/**
	 * If any mode is active, it is cancelled to NONE and false is returned without starting a
	 * drag. Otherwise the matrix and start point are saved and the mode becomes DRAG.
	 */
	@Override
	public boolean forceStartDragTransform(float x, float y, int pointerIndex, Matrix toSaveMatrix) {
		if (_trans_mode != TRANSMODE_NONE) {
			_trans_mode = TRANSMODE_NONE;
			return false;
		}
		_bDirty = false;
		_savedMatrix.set(toSaveMatrix);
		_start.set(x, y);
		_trans_mode = TRANSMODE_DRAG;
		return true;
	}

    /**
     * The zoom-button callbacks have no effect in this class.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onZoom(boolean zoomIn) {
    }

}
