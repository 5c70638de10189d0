/*
 * Holds one drawing command of an ink path: an operation code (move, line, curve, or curve with a
 * reflected control point), one or two points, a width and a timestamp. Static factories pick the
 * operation and the point count; among them only curveToPoint sets _pt2, with the control point in
 * _pt1 and the end point in _pt2. The point-taking constructors store new point objects, and the
 * transform helpers return modified copies, leaving the original command unchanged.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;

import java.util.Locale;

public class VectorInkCommand {

    public static final String TAG = "VectorInkStroke";

    /**
     * Operation codes stored in _operation; the is...() checks and toString compare against them.
     */
    public static final int COMMAND_MOVETO = 1;
    public static final int COMMAND_LINETO = 2;
    public static final int COMMAND_CURVETO = 3;
    public static final int COMMAND_CURVETO_REFLECTED = 4;

    /**
     * String keys named after the operation, point, width and timestamp fields.
     */
    public static final String META_ATTR_OPERATION   = "op";
    public static final String META_ATTR_PT1         = "pt1";
    public static final String META_ATTR_PT2         = "pt2";
    public static final String META_ATTR_WIDTH       = "width";
    public static final String META_ATTR_TIMESTAMP   = "timestamp";

    public int _operation;
    public PUPointF _pt1 = null, _pt2 = null;
    public float _width;
    public long _timestamp;

    public VectorInkCommand(int operation, float x1, float y1, float x2, float y2, float width, long timestamp)
    {
        _operation = operation;
        _pt1 = new PUPointF(x1, y1);
        _pt2 = new PUPointF(x2, y2);
        _width = width;
        _timestamp = timestamp;
    }

    /**
     * Single-point form with _pt2 left null; the transform helpers only touch _pt2 for
     * COMMAND_CURVETO.
     */
    public VectorInkCommand(int operation, float x, float y, float width, long timestamp)
    {
        _operation = operation;
        _pt1 = new PUPointF(x, y);
        _pt2 = null;
        _width = width;
        _timestamp = timestamp;
    }

    public static VectorInkCommand moveTo(float x, float y, float width, long timestamp) {
        return new VectorInkCommand(COMMAND_MOVETO, x, y, width, timestamp);
    }

    public static VectorInkCommand lineTo(float x, float y, float width, long timestamp) {
        return new VectorInkCommand(COMMAND_LINETO, x, y, width, timestamp);
    }

    public static VectorInkCommand curveToPoint(float x1, float y1, float x2, float y2, float width, long timestamp) {
        return new VectorInkCommand(COMMAND_CURVETO, x1, y1, x2, y2, width, timestamp);
    }

    public static VectorInkCommand curveToPointReflectingControl(float x, float y, float width, long timestamp) {
        return new VectorInkCommand(COMMAND_CURVETO_REFLECTED, x, y, width, timestamp);
    }


    public static VectorInkCommand moveTo(PUPointF pt, float width, long timestamp) {
        return new VectorInkCommand(COMMAND_MOVETO, pt, null, width, timestamp);
    }

    public static VectorInkCommand lineTo(PUPointF pt, float width, long timestamp) {
        return new VectorInkCommand(COMMAND_LINETO, pt, null, width, timestamp);
    }

    /**
     * control_pt becomes _pt1 and end_pt becomes _pt2.
     */
    public static VectorInkCommand curveToPoint(PUPointF control_pt, PUPointF end_pt, float width, long timestamp) {
        return new VectorInkCommand(COMMAND_CURVETO, control_pt, end_pt, width, timestamp);
    }

    public static VectorInkCommand curveToPointReflectingControl(PUPointF end_pt, float width, long timestamp) {
        return new VectorInkCommand(COMMAND_CURVETO_REFLECTED, end_pt, null, width, timestamp);
    }


    /**
     * Stores new point objects built from the arguments rather than the caller's instances; a null
     * argument leaves that point null.
     */
    public VectorInkCommand(int operation, PUPointF pt1, PUPointF pt2, float width, long timestamp)
    {
        _operation = operation;
        _pt1 = pt1 != null ? new PUPointF(pt1) : null;
        _pt2 = pt2 != null ? new PUPointF(pt2) : null;
        _width = width;
        _timestamp = timestamp;
    }

    /**
     * Rebuilds both points so the copy can be edited without touching the source;
     * commandTransformedBy and commandTranslatedBy start from this copy.
     */
    public VectorInkCommand(VectorInkCommand command) {
        _operation = command._operation;
        _pt1 = command._pt1 != null ? new PUPointF(command._pt1) : null;
        _pt2 = command._pt2 != null ? new PUPointF(command._pt2) : null;
        _width = command._width;
        _timestamp = command._timestamp;
    }

    public boolean isMoveTo() {
        return _operation == COMMAND_MOVETO;
    }

    public boolean isLineTo() {
        return _operation == COMMAND_LINETO;
    }

    public boolean isCurveTo() {
        return _operation == COMMAND_CURVETO;
    }

    public boolean isCurveToReflected() {
        return _operation == COMMAND_CURVETO_REFLECTED;
    }


    /**
     * Updates the existing point in place when there is one, otherwise creates a new one from p;
     * null clears the point.
     */
    public void setPt1(PUPointF p) {
        if (p != null) {
            if (_pt1 != null) {
                _pt1.set(p);
            }
            else {
                _pt1 = new PUPointF(p);
            }
        }
        else {
            _pt1 = null;
        }
    }


    public void setPt2(PUPointF p) {
        if (p != null) {
            if (_pt2 != null) {
                _pt2.set(p);
            }
            else {
                _pt2 = new PUPointF(p);
            }
        }
        else {
            _pt2 = null;
        }
    }


    // transform coordinates and width by matrix m
    public VectorInkCommand commandTransformedBy(Matrix m, float p[]) {
        // p is caller-supplied scratch space: source coordinates go at the front and mapped
        // results right after, so it needs 8 floats for a curve and 4 otherwise. Width is scaled
        // by mapRadius, the radius a circle of that size gets under m.
        VectorInkCommand newCommand = new VectorInkCommand(this);

        // Only COMMAND_CURVETO has a second point to map; every other operation maps _pt1 alone.
        if (_operation == COMMAND_CURVETO) {
            p [0] = newCommand._pt1.x;
            p [1] = newCommand._pt1.y;
            p [2] = newCommand._pt2.x;
            p [3] = newCommand._pt2.y;
            m.mapPoints (p, 4, p, 0, 2);
            newCommand._pt1.x = p [4];
            newCommand._pt1.y = p [5];
            newCommand._pt2.x = p [6];
            newCommand._pt2.y = p [7];
            newCommand._width = m.mapRadius(newCommand._width);
        } else {
            p [0] = newCommand._pt1.x;
            p [1] = newCommand._pt1.y;
            m.mapPoints (p, 2, p, 0, 1);
            newCommand._pt1.x = p [2];
            newCommand._pt1.y = p [3];
            newCommand._width = m.mapRadius(newCommand._width);
        }
        return newCommand;
    }

    /**
     * Moves the copy's points by (dx, dy); the width is unchanged.
     */
    public VectorInkCommand commandTranslatedBy(float dx, float dy) {
        VectorInkCommand newCommand = new VectorInkCommand(this);

        newCommand._pt1.offset(dx, dy);
        if (_operation == COMMAND_CURVETO)
            newCommand._pt2.offset(dx, dy);

        return newCommand;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(String.format("<%s: ; op = ", this.getClass().getName()));
        // An unknown operation code appends no name.
        switch (_operation) {
            case COMMAND_MOVETO:
                buffer.append("move");
                break;
            case COMMAND_LINETO:
                buffer.append("line");
                break;
            case COMMAND_CURVETO:
                buffer.append("curve");
                break;
            case COMMAND_CURVETO_REFLECTED:
                buffer.append("curve-reflected");
                break;
        }

        // Locale.US keeps a dot as the decimal separator whatever the device locale.
        if (_pt1 != null && _pt2 != null)
            buffer.append(String.format(Locale.US, "; pt1 = (%f, %f); pt2 = (%f, %f); width = %f; timestamp = %d>", _pt1.x, _pt1.y, _pt2.x, _pt2.y, _width, _timestamp));
        else if (_pt1 != null)
            buffer.append(String.format(Locale.US, "; pt1 = (%f, %f); width = %f; timestamp = %d>", _pt1.x, _pt1.y, _width, _timestamp));

        return buffer.toString();
    }

}
