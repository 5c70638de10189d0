package com.evernote.eninkcontrol.model;

import java.util.Collection;

/**
 * Caches a rect over a stroke's end points and control points. A curve with a single control point
 * lies inside the hull of its start, control and end points, so the rect covers the centre line.
 * Stroke width is not included.
 */
public class VectorInkStrokeBoundingBox {
public PURectF _boundingRect = new PURectF();

    public PUPointF _lastCurveControlPt = null;
    public PUPointF _lastPt = null;
    public PUPointF _wrkPoint = new PUPointF();

    public void addCommandToBoundingRect(VectorInkCommand command)
    {
        PUPointF pt = command._pt1;

        switch (command._operation)
        {
            case VectorInkCommand.COMMAND_CURVETO: // curveTo
            {
                _lastCurveControlPt = command._pt2;
                // This only accounts for the end point and the control point.
                _boundingRect.union(_lastCurveControlPt.x, _lastCurveControlPt.y);
            }
            break;

            case VectorInkCommand.COMMAND_CURVETO_REFLECTED: // smooth curveTo
            {
                if (_lastCurveControlPt != null)
                {
                    // Reflect the previous control point about the last point
                    _wrkPoint.set(_lastPt.x * 2 - _lastCurveControlPt.x, _lastPt.y * 2 - _lastCurveControlPt.y);
                    // _wrkPoint is reused on every call. The next reflection reads it before set()
                    // overwrites it, because the arguments are evaluated first.
                    _lastCurveControlPt = _wrkPoint;
                    // This only accounts for the end point and the control point.
                    _boundingRect.union(_lastCurveControlPt.x, _lastCurveControlPt.y);
                }
                else
                {
                    // No previous control point to reflect; the control point is the last point
                    _lastCurveControlPt = _lastPt;
                }
            }
            break;
        }

        _lastPt = command._pt1;
        _boundingRect.union(pt.x, pt.y);
    }

    public void clearBoundingRect(){
        _boundingRect.setEmpty();
        _lastPt = null;
        _lastCurveControlPt = null;
    }

    /**
     * Returns the cached rect object itself. Once the rect is non-zero, changes to the commands
     * are not reflected until clearBoundingRect is called.
     */
    public synchronized PURectF getBoundingRect(Collection<VectorInkCommand> commands)
    {
        // Recompute only while the cached rect is empty
        if (_boundingRect.isZero())
        {
            _lastCurveControlPt = null;
            _lastPt = null;
            for (VectorInkCommand command : commands)
            {
                addCommandToBoundingRect(command);
            }
        }
        return _boundingRect;
    }

}
