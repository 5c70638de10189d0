/*
 * Turns a stream of Android touch events into pan and pinch changes of a caller-supplied Matrix,
 * keeping gesture state in mode fields inherited from RiteTransformerMulti. startTransform takes
 * the event that begins a gesture and starts either a one-finger pan (mode 1) or a two-pointer
 * pinch. continueRemoteTransform is then fed each following event and returns the mode, where 0
 * means the gesture is over. Pan rebuilds the matrix from a saved copy plus the finger's offset
 * from a start point, while pinch updates go to the inherited startPinchMove and proceedPinchMove.
 * Coordinates are view-relative or, when _bUseScreenCoords is set, shifted to raw screen
 * positions.
 */
package com.evernote.eninkcontrol.touch.transform;

import android.graphics.Matrix;
import android.view.MotionEvent;

public class TouchEventTransformer extends RiteTransformerMulti {
    // false: view-relative x/y coordinates, true: absolute raw screen coordinates
    public boolean _bUseScreenCoords = false;

    public int continueRemoteTransform(MotionEvent me, Matrix matrix) {
        if (_trans_mode==0) { // no transform in progress
            return _trans_mode;
        }
        // Mode 4 is set when a pointer count other than two goes down, and it becomes 5 on the
        // next call. Mode 5 matches no MOVE branch, so moves are ignored until UP or CANCEL resets
        // to 0, or until a POINTER_UP leaves two or three pointers.
        if (_trans_mode==4) {
            _trans_mode=5;
        }
        MotionEvent event = me;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                _trans_mode = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                _trans_mode = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only exactly two pointers start a pinch; any other count blocks transforming and
                // records the count in _pointers_down.
                if (event.getPointerCount()!=2) {
                    _pointers_down = event.getPointerCount();
                    _trans_mode = 4; // disallow transformer
                    break;
                }
                startPinchMove(event, 0, 1, matrix);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (!isOneFingerPanAllowed()) {
                    _trans_mode = 0;
                } else {
                    // The count still includes the pointer being lifted. With 2, one finger
                    // remains and panning restarts from it; with 3, the pinch restarts on the two
                    // remaining pointers; higher counts change nothing.
                    int pc = event.getPointerCount();
                    if (pc==2) {
                        // For pointer actions, the bits above ACTION_POINTER_ID_SHIFT hold the
                        // index of the lifted pointer.
                        int actionIndex = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                        float correx = 0, correy = 0;
                        // getRawX/getRawY minus getX/getY gives the view's screen offset for the
                        // first pointer, and that same offset is added to each pointer.
                        if (_bUseScreenCoords) {
                            correx = event.getRawX() - event.getX();
                            correy = event.getRawY() - event.getY();
                        }
                        // Starts from the finger that stays: if index 0 lifts, index 1 remains and
                        // becomes index 0 in later events, which is the index the ACTION_MOVE pan
                        // branch reads.
                        if (actionIndex == 0) {
                            _start.set(event.getX(1)+correx, event.getY(1)+correy);
                        } else {
                            _start.set(event.getX(0)+correx, event.getY(0)+correy);
                        }
                        // Saving the current matrix as the new base lets the pan continue from
                        // where the pinch left it instead of jumping.
                        _savedMatrix.set(matrix);
                        _trans_mode = 1;
                    } else if (pc==3) {
                        int actionIndex = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                        // Passes the two indices other than the lifted one; for example, lifting
                        // index 1 of 0, 1, 2 pinches 0 and 2.
                        if (actionIndex == 0) {
                            startPinchMove(event, 1, 2, matrix);
                        } else if (actionIndex == 1) {
                            startPinchMove(event, 0, 2, matrix);
                        } else {
                            startPinchMove(event, 0, 1, matrix);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (_trans_mode==1) {
                    // Each move restarts from the saved matrix and applies the total offset since
                    // _start, so translations don't accumulate. For example, a start of 100,50 and
                    // a finger at 130,40 give a translate of 30,-10.
                    matrix.set(_savedMatrix);
                    matrix.postTranslate((_bUseScreenCoords ? event.getRawX() : event.getX()) - _start.x,
                            (_bUseScreenCoords ? event.getRawY() : event.getY()) - _start.y);
                } else if ((_trans_mode==2) || (_trans_mode==3)
                        || (_trans_mode==6) || (_trans_mode==7)) {

                    float correx = 0, correy = 0;
                    if (_bUseScreenCoords) {
                        correx = event.getRawX() - event.getX();
                        correy = event.getRawY() - event.getY();
                    }
                    // Pinch updates need two pointers, so a move with one pointer leaves the
                    // matrix unchanged.
                    if (event.getPointerCount() > 1) {
                        proceedPinchMove(event.getX(0)+correx, event.getY(0)+correy, event.getX(1)+correx, event.getY(1)+correy,
                            event.getPointerId(0), event.getPointerId(1), matrix, false, event.getEventTime());
                    }
                }
                break;
        }
        return _trans_mode;
    }

    public final boolean startPinchMove(MotionEvent me, int pointerIndex1, int pointerIndex2, Matrix matrix) {
        int pc = me.getPointerCount();
        // Out-of-range indices return false without touching any state.
        if ((pointerIndex1<0) || (pointerIndex1>=pc) || (pointerIndex2<0) || (pointerIndex2>=pc)) {
            return false;
        }
        float correx = 0, correy = 0;
        if (_bUseScreenCoords) {
            correx = me.getRawX() - me.getX();
            correy = me.getRawY() - me.getY();
        }
        return startPinchMove(me.getX(pointerIndex1)+correx, me.getY(pointerIndex1)+correy, me.getX(pointerIndex2)+correx, me.getY(pointerIndex2)+correy,
                me.getPointerId(pointerIndex1), me.getPointerId(pointerIndex2), matrix);
    }


    public boolean startTransform(MotionEvent me, int transform_allowed, Matrix matrix, boolean bUseScreenCoords) {
        // Stored first, so this call and later continueRemoteTransform calls use the chosen
        // coordinate space, even when this call is refused below.
        _bUseScreenCoords = bUseScreenCoords;
        // A call while a transform is active ends it, resets to mode 0 and reports false, so a new
        // gesture needs another call.
        if (_trans_mode!=0) {
            _trans_mode = 0;
            return false;
        }
        _allowed = transform_allowed;
        _bDirty = false;

        MotionEvent event = me;
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Without one-finger pan permission, a single touch leaves mode 0 and the method
                // returns false.
                if (isOneFingerPanAllowed()) { // one-finger pan
                    _savedMatrix.set(matrix);
                    if (_bUseScreenCoords) {
                        _start.set(event.getRawX(), event.getRawY());
                    } else {
                        _start.set(event.getX(), event.getY());
                    }
                    _trans_mode = 1;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startPinchMove(event, 0, 1, matrix);
                break;
        }
        // Any other action, such as ACTION_MOVE, starts nothing and returns false.
        return (_trans_mode != 0);
    }


}
