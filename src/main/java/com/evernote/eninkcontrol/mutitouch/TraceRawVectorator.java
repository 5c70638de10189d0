/*
 * Turns a stream of touch points into raw vector callbacks for an IRawVectorsConsumer, placing
 * emitted points halfway between consecutive touches and giving each a width. The width is either
 * fixed, or derived from velocity by normalizeVelocity and pointSizeForVelocity using the pen
 * style's size bounds. For touches A, B, C, D, the first call only records A. The second starts at
 * A and adds midpoint AB, the third adds B then midpoint BC, and later ones add one midpoint each.
 * completeStroke ends at the last touch and resets, while cancelStroke resets and then notifies
 * the consumer.
 */
package com.evernote.eninkcontrol.mutitouch;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PenStyle;
import com.evernote.eninkcontrol.pageview.PageViewControllerBase;
import com.evernote.eninkcontrol.touch.ITouchStrokeConsumer;

import java.util.ArrayList;

public class TraceRawVectorator implements ITouchStrokeConsumer {
    public static boolean DEBUG;
    public static final String TAG = "TraceRawVectorator";
    public float _fixedWidth;
    public IRawVectorsConsumer _consumer;
    public PenStyle _penStyle;
    public float _scale;
    public boolean _bFixedWidth = false;
    public int _tracePointCount;
    public PUPointF _lastTracePoint = new PUPointF();
    public float _lastTraceWidth;
    public float _lastDrawnWidth;
    public boolean _strokeIsFinalized = false;

    public TraceRawVectorator(IRawVectorsConsumer consumer, PenStyle style, float scale) {
        this._consumer = consumer;
        this._scale = scale;
        this._bFixedWidth = false;
        setPenStyle(style);
    }

    public TraceRawVectorator(IRawVectorsConsumer consumer, PenStyle style, float scale, float width) {
        this._consumer = consumer;
        this._scale = scale;
        setPenStyle(style);
        this._bFixedWidth = true;
        this._fixedWidth = width;
    }

    /**
     * True from the first touch until completeStroke or cancelStroke resets the count.
     */
    public boolean isInProgress() {
        return this._tracePointCount > 0;
    }

    public void setPenStyle(PenStyle penStyle) {
        this._penStyle = penStyle;
    }

    @Override
    public void nextTouch(float x, float y, double velocity) {
        float newWidth;
        if (this._bFixedWidth) {
            newWidth = this._fixedWidth;
        } else {
            double normalizedVelocity = normalizeVelocity(velocity, 1.0f);
            newWidth = pointSizeForVelocity(normalizedVelocity);
        }
        if (this._tracePointCount != 0) {
            PUPointF newTracePoint = this._lastTracePoint.partwayPoint(x, y, 0.5);
            // The second touch uses its own width scaled to four fifths. Later touches average the
            // previous and new widths, so widths 2 and 4 give 3.
            float averageTraceWidth = this._tracePointCount == 1 ? newWidth : (this._lastTraceWidth + newWidth) / 2.0f;
            if (this._tracePointCount == 1) {
                averageTraceWidth = averageTraceWidth * 4.0f / 5.0f;
                this._consumer.onStartRawStroke(this._lastTracePoint, averageTraceWidth);
                this._consumer.onAddRawPoint(newTracePoint, averageTraceWidth);
            } else if (this._tracePointCount == 2) {
                this._consumer.onAddRawPoint(this._lastTracePoint, averageTraceWidth);
                this._consumer.onAddRawPoint(newTracePoint, averageTraceWidth);
            } else {
                this._consumer.onAddRawPoint(newTracePoint, averageTraceWidth);
            }
            this._lastDrawnWidth = averageTraceWidth;
        }
        this._lastTracePoint.set(x, y);
        this._lastTraceWidth = newWidth;
        this._tracePointCount++;
    }

    /**
     * With no touches only a reset happens. A single touch is sent as an added point, then a
     * completion at that same point, with no start call.
     */
    @Override
    public void completeStroke() {
        ArrayList<PUPointF> points = new ArrayList<>();
        if (this._tracePointCount == 1) {
            this._consumer.onAddRawPoint(this._lastTracePoint, this._lastTraceWidth);
            this._consumer.onCompleteRawStroke(this._lastTracePoint, this._lastTraceWidth);
        } else if (this._tracePointCount > 1) {
            this._consumer.onCompleteRawStroke(this._lastTracePoint, this._lastTraceWidth);
        }
        reset();
    }

    @Override
    public void cancelStroke() {
        reset();
        this._consumer.onCancelRawStroke();
    }

    public void reset() {
        this._tracePointCount = 0;
        this._strokeIsFinalized = false;
    }

    /**
     * Picks a bound pair by the pen style's stroke weight and interpolates linearly as min +
     * velocity times (max - min). Velocity 0 gives the min bound and 1 gives the max. With bounds
     * 4 and 2 at scale 1, velocity 0.5 gives 3. Weights other than 0, 1 and 2 are logged and use
     * the last pair.
     */
    public float pointSizeForVelocity(double velocity) {
        double minPenWidth;
        double maxPenWidth;
        float[] penSizeBounds = PageViewControllerBase._penSizeBounds;
        int strokeWeight = this._penStyle._strokeWidth;
        if (strokeWeight == 0) {
            maxPenWidth = penSizeBounds[0] * this._scale;
            minPenWidth = penSizeBounds[1] * this._scale;
        } else if (strokeWeight == 1) {
            maxPenWidth = penSizeBounds[2] * this._scale;
            minPenWidth = penSizeBounds[3] * this._scale;
        } else if (strokeWeight == 2) {
            maxPenWidth = penSizeBounds[4] * this._scale;
            minPenWidth = penSizeBounds[5] * this._scale;
        } else {
            Logger.v("============= pointSizeForVelocity(): Unexpected stroke width in pointillizer");
            maxPenWidth = penSizeBounds[6] * this._scale;
            minPenWidth = penSizeBounds[7] * this._scale;
        }
        double size = velocity * -(minPenWidth - maxPenWidth) + minPenWidth;
        // NaN check
        if (size != size) {
            // A NaN size is not equal to itself, and it falls back to the max bound.
            size = maxPenWidth;
        }
        return (float) size;
    }

    /**
     * Takes the square root of velocity times smoothing, divides it by 38 for stroke weight 0 or
     * by 80 otherwise, and caps the result at 1. For example, velocity 1600 gives 40, which is 0.5
     * for weight 1 but capped to 1 for weight 0.
     */
    public double normalizeVelocity(double velocity, float smoothing) {
        return Math.min(Math.sqrt(velocity * smoothing) / (this._penStyle._strokeWidth == 0 ? 38.0d : 80.0d), 1.0d);
    }
}
