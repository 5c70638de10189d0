/*
 * Feeds touch strokes into a Segmenter whose output goes to a ControlPointsPointelizer wrapped
 * around the supplied points consumer. The same pointelizer also serves as the pointillizer, so
 * setStrokeSize reaches the object that produces points. Completing or cancelling a stroke goes to
 * the segmenter first and then resets the first-point flag for the next stroke.
 */
package com.evernote.eninkcontrol.touch;

public class TouchToPointsConverter implements IPointsProducer, ITouchStrokeConsumer, ISegmentsConsumer {

    public IPointsConsumer _consumer;
    public Segmenter _segmenter;
    public BezierPointillizer _pointillizer;
    public boolean _bFirstPoint = true;

    public TouchToPointsConverter(IPointsConsumer consumer) {
        _consumer = consumer;
        // One instance fills both roles: the segmenter's downstream sink and the target of
        // stroke-size changes.
        ControlPointsPointelizer pointelizer = new ControlPointsPointelizer(_consumer, 1.0f);
        _pointillizer = pointelizer;
        _segmenter = new Segmenter(pointelizer);
        // The constructor calls reset, so the flag starts true even though the field initializer
        // already set it.
        reset();
    }

    public void setStrokeSize(int size) {
        _pointillizer.setStrokeSize(size);
    }

    @Override
    public void cancelStroke() {
        _segmenter.cancelStroke();
        reset();
    }

    @Override
    public void completeStroke() {
        _segmenter.completeStroke();
        reset();
    }

    @Override
    public void nextTouch(float x, float y, double now) {
        _segmenter.nextTouch(x, y, now);
    }

    public void reset() {
            _bFirstPoint = true;
    }

    @Override
    public void onSegmenterCompleted(ISegmentsProducer from) {
    }

    @Override
    public void segmentToConsume(ISegmentsProducer from, float x1, float y1, float x2, float y2, double currentTime) {

    }
}
