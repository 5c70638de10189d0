/*
 * Turns a stream of touch points into vector ink commands for an IVectorsConsumer. Each drawn
 * segment ends at the midpoint between consecutive touches, and its width is either fixed or
 * interpolated from how far the pointer moved. The first touch only announces the stroke, the
 * second emits a moveTo and a line, the third a curve, and later ones reflecting curves.
 * completeStroke closes the path at the last raw touch point, then resets and notifies the
 * consumer. _tracePointCount is the shared state that selects each branch.
 */
package com.evernote.eninkcontrol.touch;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PenStyle;
import com.evernote.eninkcontrol.model.VectorInkCommand;
import com.evernote.eninkcontrol.pageview.PageViewControllerBase;

import java.util.ArrayList;
import java.util.List;

public class TraceVectorator implements ITouchStrokeConsumer, IVectorsProducer {
    public static boolean DEBUG = false;
    public static final String TAG = "TraceVectorator";

    public IVectorsConsumer _consumer;

    /**
     * Reused and overwritten in place on every touch; it always holds the most recent raw touch,
     * not a midpoint.
     */
    public PUPointF _lastTracePoint = new PUPointF();
    public float _lastTraceWidth;
    /**
     * Zero means no stroke is in progress; the value selects moveTo, curve or reflecting-curve
     * output in nextTouch.
     */
    public int _tracePointCount;
    public PageViewControllerBase _controller;
    public float _lastDrawnWidth;
    public float _scale;

    public PenStyle _penStyle;

    public float _fixedWidth;
    public boolean _bFixedWidth = false;

    public boolean _strokeIsFinalized;

    public TraceVectorator(PageViewControllerBase viewController, IVectorsConsumer consumer, PenStyle penStyle, float scale) {
        this._controller = viewController;
        this._consumer = consumer;
        this._scale = scale;
        _bFixedWidth = false;
        setPenStyle(penStyle);
    }

    /**
     * Fixed-width variant: every point uses circleSize and the velocity mapping is bypassed.
     */
    public TraceVectorator(PageViewControllerBase viewController, IVectorsConsumer consumer, PenStyle penStyle, float scale, float circleSize) {
        this._controller = viewController;
        this._consumer = consumer;
        this._scale = scale;
        setPenStyle(penStyle);
        _bFixedWidth = true;
        _fixedWidth = circleSize;
    }

    @Override
    public void cancelStroke() {
        reset();
        _consumer.onStrokeCanceled(this);
    }

    @Override
    public void completeStroke() {

        // Finish tracing
        final List<VectorInkCommand> commands = new ArrayList<>();
        // A single-touch stroke becomes a moveTo and a lineTo to the same point, so it still
        // renders as a dot of the raw width.
        if(_tracePointCount == 1) {
            VectorInkCommand moveTo = VectorInkCommand.moveTo(_lastTracePoint, _lastTraceWidth, 0L);
            VectorInkCommand circle = VectorInkCommand.lineTo(_lastTracePoint, _lastTraceWidth, 0L);
            commands.add(moveTo);
            commands.add(circle);
        } else if(_tracePointCount > 1) {
            VectorInkCommand curveTo = VectorInkCommand.lineTo(_lastTracePoint, _lastTraceWidth, 0L);
            commands.add(curveTo);
        }

        if (!commands.isEmpty()) {
            _consumer.onStrokeCommandsToConsume(commands);
        }

        // Reset happens before onStrokeCompleted, so the consumer already sees isInProgress() as
        // false.
        reset();
        _consumer.onStrokeCompleted(this);
    }

    public boolean isInProgress() {
        return _tracePointCount > 0;
    }

    @Override
    public void nextTouch(float nextX, float nextY, double lastDistSquared) {

        // Tracing
        List<VectorInkCommand> commands = new ArrayList<>();

        // The third nextTouch argument is treated as a squared distance. For example, with
        // _strokeWidth 0 and a value of 1444: sqrt is 38, 38/38 = 1, so the width is the thinnest
        // bound.
        float height = _bFixedWidth ? _fixedWidth : pointSizeForVelocity(normalizeVelocity(lastDistSquared, 1));

        if(_tracePointCount == 0) {
            _consumer.onStrokeStarted(this);
        } else {
            // Drawing only up to the midpoint leaves the last touch free to act as the control
            // point of the next curve.
            PUPointF midPoint = _lastTracePoint.partwayPoint(nextX, nextY, 0.5);
            // Later segments average the previous raw width with the new one to smooth jumps.
            float newWidth = _tracePointCount == 1 ? height : (_lastTraceWidth + height) / 2;

            if(_tracePointCount == 1) {
                // the first segment is drawn slightly thinner
                newWidth = newWidth * 4 / 5;
                VectorInkCommand moveTo = VectorInkCommand.moveTo(_lastTracePoint, newWidth, 0L);
                VectorInkCommand curveTo = VectorInkCommand.lineTo(midPoint, newWidth, 0L);
                commands.add(moveTo);
                commands.add(curveTo);
            } else if(_tracePointCount == 2) {
                // A quadratic-style curve to the new midpoint, with the previous touch point as
                // its control.
                VectorInkCommand curveTo = VectorInkCommand.curveToPoint(midPoint, _lastTracePoint, newWidth, 0L);
                commands.add(curveTo);
            } else {
                // Only the end point and width are passed here; the control point is not supplied
                // by this code.
                VectorInkCommand curveTo = VectorInkCommand.curveToPointReflectingControl(midPoint, newWidth, 0L);
                commands.add(curveTo);
            }
            _lastDrawnWidth = newWidth;
        }

        // The state is updated only after the commands that use the old point have been built.
        _lastTracePoint.set(nextX, nextY);
        _lastTraceWidth = height;
        _tracePointCount++;

        // On the first touch the list is empty but is still delivered.
        _consumer.onStrokeCommandsToConsume(commands);
    }

    /**
     * The distance is scaled by factor and square-rooted, then divided by 38 for width index 0 or
     * 80 otherwise, and capped at 1. For example, 1600 at index 1 gives 40/80 = 0.5.
     */
    public double normalizeVelocity(double sqDistance, float factor) {
        double velocity = Math.sqrt(sqDistance * factor) / (_penStyle._strokeWidth == 0 ? 38d : 80d);
        return Math.min(velocity, 1d);
    }

    /**
     * Picks a bounds pair from _penSizeBounds by width index, scales it by _scale, then maps
     * velocity 0 to b and velocity 1 to a. For example, with a=2, b=6 and velocity 0.5 the result
     * is 6 - 4*0.5 = 4.
     */
    public float pointSizeForVelocity(double velocity) {

        float[] fa = PageViewControllerBase._penSizeBounds;
        double a, b;
        switch (_penStyle._strokeWidth)
        {
            case 0:
                a = fa[0] * _scale; b = fa[1] * _scale; break;
            case 1:
                a = fa[2] * _scale; b = fa[3] * _scale; break;
            case 2:
                a = fa[4] * _scale; b = fa[5] * _scale; break;
            // Unknown width indices fall back to the fourth pair of bounds and log.
            default:
                Logger.v("============= pointSizeForVelocity(): Unexpected stroke width in pointillizer");
                a = fa[6] * _scale; b = fa[7] * _scale;
        }

        // Lerp between a and b by velocity (b - (b - a) * velocity)
        double result = b - (b - a) * velocity;
        // The comparison is true only for NaN, which is replaced by the lower bound a.
        if(result != result) result = a; // Hope this doesn't happen, but if it does, just fake it rather than cause a crash
        return (float)result;
    }

    /**
     * _lastTracePoint and the widths are left as they are; the next stroke's first touch
     * overwrites them.
     */
    public void reset(){
        this._tracePointCount = 0;
        this._strokeIsFinalized = false;
    }

    public void setPenStyle(PenStyle penStyle) {
        this._penStyle = penStyle;
    }


}
