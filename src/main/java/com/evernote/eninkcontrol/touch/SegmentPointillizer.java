package com.evernote.eninkcontrol.touch;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.util.FloatArray;

/** A pointillizer to generate points from each stroke segment.
 */
abstract public class SegmentPointillizer implements ISegmentsConsumer, IPointsProducer {

    public final static String TAG = "SegmentPointillizer";
    public final static boolean DEBUG = false;
    public IPointsConsumer _consumer;
    public float _scale;
    public FloatArray _points;
    public float _fixedPointSize;
    public int _strokeWidth;

    /**
     * points_inflate and points_reserve go to the FloatArray constructor.
     */
    public SegmentPointillizer(IPointsConsumer consumer, float coord_scale, int points_inflate, int points_reserve) {
        _consumer = consumer;
        _scale = coord_scale;
        _points = new FloatArray(points_inflate, points_reserve);
    }

    /** Generate a line from point with (x1,y1) to (x2,y2).
     *  @param x1 - x coordinate of start point.
     *  @param y1 - y coordinate of start point.
     *  @param x2 - x coordinate of end point.
     *  @param y2 - y coordinate of end point.
     *  @param velocity - point size stored with each generated point.
     *  @param pointSpacing - spacing (in pixels) between two consecutive points.
     *  Generated array: x,y,size,x,y,size,x,y,size,...
     */
    public void generateLineForTwoPoints(float x1, float y1, float x2, float y2, double velocity, double pointSpacing) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        // At least one point, so a zero-length segment still yields a dot. The end point is not
        // emitted because the next segment starts there. For example, length 10 with spacing 2
        // gives points at t = 0, 0.2, 0.4, 0.6, 0.8.
        int points = (int)(Math.sqrt(dx*dx + dy*dy)/pointSpacing);
        if (points < 1)
            points = 1;
        for (int p = 0; p < points; p++) {
            float t = p;
            _points.put(
                x1 + dx*t/points,
                y1 + dy*t/points,
                (float)velocity);
        }
        Logger.v(String.format("============= generateLineForTwoPoints(): {%4.2f,%4.2f} {%4.2f,%4.2f} generated: %d points", x1, y1, x2, y2, _points.size()));
    }

    /**
     * The consumer sees the remaining points before reset clears them.
     */
    public void onSegmenterCompleted(ISegmentsProducer segmenter) {
        _consumer.onPointsComplete(this);
        reset();
    }

    /**
     * The step is a fraction of the point size: 0.17 for width 0, 0.15 for widths 1 and 2, and 1
     * for any other width. Zero is replaced so the division by spacing never divides by zero.
     */
    public double penPointStepForVelocity(double velocity, double pointSize) {
        double step;
        switch (_strokeWidth) {
            case 0: step = pointSize*0.17; break;
            case 1:
            case 2: step = pointSize*0.15; break;
            default:
                Logger.v("============= penPointStepForVelocity(): Unexpected stroke width in pointillizer");
                step = 1;
        }
        if (step == 0)
            step = 0.001;
        return step;
    }

    /**
     * A positive fixed size overrides everything else. Otherwise the size falls linearly from
     * velMax at velocity 0 to velLimit at velocity 1. For example, width 1 at velocity 0.5 gives
     * 13 - 8*0.5 = 9.
     */
    public double pointSizeForVelocity(double velocity) {
        double velMax, velLimit;

        if (_fixedPointSize > 0)
            return _fixedPointSize;

        switch (_strokeWidth) {
            case 0:
                velMax = 8.5;
                velLimit = 1.0;
            break;
            case 1:
                velMax = 13.0;
                velLimit = 5.0;
                break;
            case 2:
                velMax = 22.0;
                velLimit = 7.0;
                break;
            default:
                velMax = 13.0;
                velLimit = 5.0;
                Logger.v("============= pointSizeForVelocity(): Unexpected stroke width in pointillizer");
                break;
        }
        double res = -(velMax - velLimit)*(velocity)+velMax;
        // A NaN result falls back to the lower limit
        if (res != res)
            res = velLimit;
        return res;
    }

    public void reset() {
        _points.clear(); // just reset to zero to immediately reallocate
    }

    public void segmentToConsume(ISegmentsProducer producer, float x1, float y1, float x2, float y2, double pixelVelocity) {
        double velocity = velocityForSegment(x1, y1, x2, y2, pixelVelocity, _scale);
        double pointSize = pointSizeForVelocity(velocity);
        generateLineForTwoPoints(x1, y1, x2, y2, pointSize, penPointStepForVelocity(velocity, pointSize));
        // Points are cleared only when the consumer accepts them; otherwise they carry over into
        // the next segment.
        if (_points.size() > 0 && _consumer.onPointsToConsume(this, _points))
            _points.clear();
    }

    /**
     * The result lies in 0..1: sqrt(pixelVelocity*scale), capped at maxVel (38 for width 0, 80
     * otherwise), then divided by maxVel. For example, 1600 at scale 1 gives 40, which is 0.5 at
     * width 1. A negative product yields NaN, which pointSizeForVelocity maps to velLimit.
     */
    public double velocityForSegment(float x1, float y1, float x2, float y2, double pixelVelocity, float coord_scale) {
        final double maxVel = _strokeWidth == 0? 38: 80;
        pixelVelocity = Math.sqrt(pixelVelocity*coord_scale);
        if (pixelVelocity > maxVel)
            pixelVelocity = maxVel;
        return pixelVelocity/maxVel;
    }

}
