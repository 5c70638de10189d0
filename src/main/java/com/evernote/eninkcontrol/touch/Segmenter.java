package com.evernote.eninkcontrol.touch;

import com.evernote.android.arch.log.compat.Logger;

/** A segmenter that turns the stream of touch points into segments,
 skipping points that are too close to the previous one.
 */
public class Segmenter implements ISegmentsProducer, ITouchStrokeConsumer {

    public final static String TAG = "Segmenter";

    public ISegmentsConsumer _consumer;
    /**
     * -1 means no point has been collected for the current stroke; any value of 0 or more means a
     * stroke is open.
     */
    public double _lastPixelVelocity = -1;
    public float _lastX, _lastY;
    public boolean _bSegmentReported = false;

    public Segmenter(ISegmentsConsumer consumer) {
        _consumer = consumer;
    }

    public void cancelStroke() {
        _lastPixelVelocity = -1;
        _bSegmentReported = false;
    }

    public void completeStroke() {
        if (!_bSegmentReported && _lastPixelVelocity >= 0)              // Only one point has been collected for the stroke -
            _consumer.segmentToConsume(this, _lastX, _lastY, _lastX, _lastY, 0);// Have to make dot anyway
        _lastPixelVelocity = -1;
        _bSegmentReported = false;
        _consumer.onSegmenterCompleted(this);
    }

    /**
     * Distance is Manhattan. Moves under 3 pixels are dropped without moving the anchor, so slow
     * drags build up until they cross the threshold. Each segment carries the velocity of its end
     * point.
     */
    public void nextTouch(float x, float y, double pixelVelocity) {
        if (_lastPixelVelocity < 0) {                                   // First point (the segment end unknown yet) is collected
            _lastX = x;
            _lastY = y;
            _lastPixelVelocity = pixelVelocity;
        } else if (Math.abs(x - _lastX) + Math.abs(y - _lastY) < 3) {   // If too close to the previous point - do nothing.
            return;
        } else {                                                        // The x and y is the end point of the current segment
            if (x == _lastX && y == _lastY)
                Logger.v( "============= nextTouch(): samePoint");
            float lastX = _lastX, lastY = _lastY;
            _lastX = x;
            _lastY = y;
            _lastPixelVelocity = pixelVelocity;
            _bSegmentReported = true;
            _consumer.segmentToConsume(this, lastX, lastY, x, y, pixelVelocity);
        }
    }

}
