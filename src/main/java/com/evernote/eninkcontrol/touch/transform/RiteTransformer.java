/*
 * Abstract base holding the state shared by touch-driven view transforms. It keeps a bitmask of
 * allowed transform kinds and the current TRANSMODE. It also holds the matrix saved when a mode
 * starts, the previous and current positions of two pointers, and "last change" fields (deltas,
 * centers, speed, timing) that subclasses fill on each move. Helpers compute distance and midpoint
 * and set an optional fixed zoom/rotation center in canvas coordinates.
 */
package com.evernote.eninkcontrol.touch.transform;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.widget.ZoomButtonsController;

public abstract class RiteTransformer implements ZoomButtonsController.OnZoomListener
{
    public final static int ALLOW_ONEFINGER_PAN = 1;
    public final static int ALLOW_PAN = 2;
    public final static int ALLOW_ZOOM = 4;
    public final static int ALLOW_ROTATION = 8;

    public final static int ALLOW_MULTY_WITH_ROTATION = ALLOW_ROTATION|ALLOW_ZOOM|ALLOW_PAN;
    public final static int ALLOW_ALL_NO_ROTATION = ALLOW_ONEFINGER_PAN|ALLOW_ZOOM|ALLOW_PAN;
    public final static int ALLOW_MULTY_NO_ROTATION  = ALLOW_ZOOM|ALLOW_PAN;
    public final static int ALLOW_ALL = ALLOW_ROTATION|ALLOW_ZOOM|ALLOW_PAN|ALLOW_ONEFINGER_PAN;

    public final static int ALLOW_NO_MODE_CHANGE = 16;

    /**
     * Pointers closer than this many pixels do not start a pinch in the multi-touch subclass.
     */
    public final static float MIN_PINCH_DIST = 10f;
    /**
     * The number of classifications needed before the mode is allowed to switch.
     */
    public final static int MIN_TRIES_TO_SWITCH_MODE = 3;


    // touch transform mode
    public final static int TRANSMODE_NONE = 0;
    public final static int TRANSMODE_DRAG = 1;
    public final static int TRANSMODE_ZOOM = 2;
    public final static int TRANSMODE_PAN = 3;
    public final static int TRANSMODE_MULTI_START = 4;
    public final static int TRANSMODE_MULTI = 5;
    public final static int TRANSMODE_ROTATION = 6;
    public final static int TRANSMODE_UNDECIDED = 7;

    /**
     * TRANSMODE_NONE is 0, which isInTransform and stopTransform depend on by comparing with the
     * literal 0.
     */
    public int _trans_mode = TRANSMODE_NONE;
    /**
     * The default allows two-finger pan and zoom only.
     */
    public int _allowed = ALLOW_MULTY_NO_ROTATION;
    public int _pointers_down = 0;

    /**
     * _oldDist is the pointer distance when the current mode began and _lastDist is the latest
     * one; their ratio gives the zoom scale.
     */
    public float _oldDist = 1f;
    public float _lastDist = 1f;
    public int _numTriesToSwitch=0;

    public PointF _start = new PointF ();

    public PointF _mid = new PointF ();
    public PointF _lastMid = new PointF ();
    public PointF _ptLast1 = new PointF ();
    public PointF _ptLast2 = new PointF ();
    public PointF _ptNow1 = new PointF ();
    public PointF _ptNow2 = new PointF ();


    public int _idx1,_idx2;

    /**
     * The matrix at the start of the current mode; pan and zoom rebuild from it on every move
     * rather than accumulating.
     */
    public Matrix _savedMatrix = new Matrix();

    public boolean _bUseZoomRotateCenter = false;
    /**
     * Used only while _bUseZoomRotateCenter is set; otherwise rotation pivots on the pointer
     * midpoint.
     */
    public float[] _center = new float[]{0f,0f}; // canvas space

    public PointF _lastPanDelta = new PointF ();
    public PointF _lastPan = new PointF ();
    public PointF _lastZoomCenter = new PointF ();
    public PointF _lastRotationCenter = new PointF ();

    public float _lastRotationAngleDelta;
    public float _lastZoomScaleDelta;
    public float _lastZoomScale;
    public float _lastChangeSpeed;
    public long _lastChangeTime;
    public long _lastChangeInterval;
    public int _lastTransMode;

    public boolean _transformWithZoom = false;
    public long _currentChangeTime = 0;

    public void setAllowedTransform (int what) {
        _allowed = what;
    }
    /**
     * Each check tests a single bit of _allowed, so composite masks enable several modes at once.
     */
    public boolean isZoomAllowed () { return (_allowed & ALLOW_ZOOM) != 0 ; }
    public boolean isOneFingerPanAllowed () { return (_allowed & ALLOW_ONEFINGER_PAN) != 0 ; }
    public boolean isPanAllowed () {  return (_allowed & ALLOW_PAN) != 0 ; }
    public boolean isRotationAllowed () {  return (_allowed & ALLOW_ROTATION) != 0 ; }

    public abstract boolean isTransformed ();

    /**
     * The parameters shadow the fields of the same names; only the arguments are read.
     */
    public float getDistance (PointF _ptNow1, PointF _ptNow2)
    {
        float x = _ptNow1.x-_ptNow2.x;
        float y = _ptNow1.y-_ptNow2.y;
        return (float) Math.sqrt(x*x + y*y);
    }

    public void midPoint (PointF retPoint, PointF ptNow1, PointF ptNow2) {
        retPoint.set((ptNow1.x+ptNow2.x)/2, (ptNow1.y+ptNow2.y)/2);
    }


    public void stopTransform () {
        _trans_mode = 0;
    }

    public boolean isInTransform() {
        return _trans_mode != 0;
    }

    public int getPointersDownCount () {
        return _pointers_down;
    }

    public void resetZoomRotateCenter(){
        _bUseZoomRotateCenter = false;
    }

    public void setZoomRotateCenter(float xCanvas, float yCanvas){
        _bUseZoomRotateCenter = true;
        _center[0] = xCanvas;
        _center[1] = yCanvas;
    }

    /**
     * The matrix is moved and _start is shifted by the opposite amount, so the recorded drag start
     * stays aligned with the moved content.
     */
    public void enforceOffset (float xOff, float yOff, Matrix matrix) {
        matrix.postTranslate(xOff, yOff);
        _start.x -= xOff;
        _start.y -= yOff;
    }

    public abstract boolean forceStartDragTransform (float x, float y, int idx, Matrix matrix);

}
