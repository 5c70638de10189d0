/*
 * Turns raw touch events into stroke-begin, mid-point and stroke-end calls on the consumer, made
 * on the caller's thread. addPoint drops points too close to the last accepted one, computes a
 * velocity from distance and elapsed time, and can smooth points through MouseFilter. Each result
 * goes through addPointWithVelocity, and a stroke end emits a STROKE_BREAK point that becomes
 * proceedStrokeEnd. Last position, time and velocity persist between calls, so events must arrive
 * in stroke order.
 */
package com.evernote.eninkcontrol.touch;

/** A <code>SynchTouchCollector</code> passes each collected point to the consumer's
    'proceed' methods directly from the event handling method (thus, "sync").
 */
public class SynchTouchCollector extends TouchCollector {

    public final static String TAG = "SynchTouchCollector";

    /**
     * Starts far from any real point so the first move is never treated as too close.
     */
    public float _lastX = -100, _lastY = -100;
    public int _lastMsTime = 0;
    public double _lastVelocity = 0;
    public int _nextIndexInPortion = 0;
    public boolean _bUseMouseFilter = false;
    public MouseFilter m_mouseFilter = new MouseFilter();

    public SynchTouchCollector() { }

    public SynchTouchCollector(ITouchConsumer consumer, boolean bUseMouseFilter, boolean bCollectHistoryEvents) {
        setupSynchTouchCollector(consumer, bUseMouseFilter, bCollectHistoryEvents);
    }

    @Override
    public void addPoint(float x, float y, float pressure, int msTime, int action) {

        final boolean bFirst = action == STROKE_BEGIN_PT;
        if (_bUseMouseFilter) {
            if (action == STROKE_HISTORY_PT || action == STROKE_MOVE_PT) {
                // A Manhattan distance under 4 pixels from the last accepted point drops history
                // and move events; begin and end events always reach the filter.
                if (Math.abs(x - _lastX) + Math.abs(y - _lastY) < 4) { // If too close to the previous point - do nothing.
                    return;
                }
            }
            // A new stroke, or the first event after a stroke end (which sets -1), restarts timing
            // and velocity.
            if (_lastMsTime < 0 || bFirst) {
                _lastMsTime = msTime;
                _lastVelocity = 0.0;
            }
            // The filter works in fixed point, with coordinates multiplied by FILTER_SHIFT, and
            // may return any number of smoothed points in outX/outY.
            int points = bFirst? m_mouseFilter.filterStart((int)(x*FILTER_SHIFT), (int)(y*FILTER_SHIFT))
                    :
                            m_mouseFilter.filterContinue((int)(x*FILTER_SHIFT), (int)(y*FILTER_SHIFT));

            double velocity = action == STROKE_BEGIN_PT? 0.0: velocityForInterval(_lastX, _lastY, x, y, msTime-_lastMsTime);
            // Right after a start the previous velocity is zero, so it takes the current one
            // instead of ramping up from zero.
            if (action != STROKE_BEGIN_PT && _lastVelocity < 1.0e-5)
                _lastVelocity = velocity;
            // Velocity is interpolated across the filter's output and ends at the new value: from
            // 100 to 200 over 4 points gives 125, 150, 175, 200.
            for (int p = 0; p < points; p++) {
                addPointWithVelocity(
                        m_mouseFilter.outX[p]/FILTER_SHIFT,
                        m_mouseFilter.outY[p]/FILTER_SHIFT,
                        (int)(pressure*265.0f),
                        _lastVelocity+(velocity-_lastVelocity)*(p+1)/points,
                        bFirst && p == 0,
                        action == STROKE_HISTORY_PT);
            }
            // State moves on only when the filter produced output.
            if (points > 0) {
                _lastX = x;
                _lastY = y;
                _lastMsTime = msTime;
                _lastVelocity = velocity;
            }
        } else if (action == STROKE_BEGIN_PT || Math.abs(x - _lastX) + Math.abs(y - _lastY) > 4) { // Don't react if too close to the previous point
            double velocity = action == STROKE_BEGIN_PT? 0.0: velocityForInterval(_lastX, _lastY, x, y, msTime-_lastMsTime);
            addPointWithVelocity((int) x, (int) y, (int)(pressure*265.0f), velocity, bFirst, action == STROKE_HISTORY_PT);
            _lastX = x;
            _lastY = y;
            _lastMsTime = msTime;
            _lastVelocity = velocity;
        }
        if (action == STROKE_END_PT) {
            // End of stroke: emit a stroke break
            _lastMsTime = -1;
            // The break point reaches the consumer as proceedStrokeEnd.
            addPointWithVelocity(TouchCollector.STROKE_BREAK, TouchCollector.STROKE_BREAK, -1, 0.0, false, false);
        }
    }

    public void addPointWithVelocity(int x, int y, int pressure, double velocity, boolean bFirst, boolean bCancel) {
        if (bFirst) {
            _consumer.proceedStrokeBegin(x, y, pressure);
        }
        else if (x == TouchCollector.STROKE_BREAK)
            _consumer.proceedStrokeEnd();
        else
            _consumer.proceedMidPoint(x, y, pressure, velocity);
        // History points (bCancel true) skip invalidateTraceAccumulated.
        if (!bCancel)
            _consumer.invalidateTraceAccumulated(); // History points leave the accumulated trace as it is
    }
    public void cancelTrace() {
        super.cancelTrace();
        // After the consumer's onCancelTrace, the cancel command pair is sent as a stroke begin,
        // where TouchCollector.isCancelCmd recognizes it.
        addPointWithVelocity(TouchCollector.TRACE_CMD_X, TouchCollector.TRACE_CMD_CANCEL, 0, 0.0, true, false);
    }
    public void clearTrace() {
        super.clearTrace();
    }

    public void closeCollector() {
        super.closeCollector();
    }

    public void setupSynchTouchCollector(ITouchConsumer consumer, boolean bUseMouseFilter, boolean bCollectHistoryEvents) {
        _bCollectHistoryEvents = bCollectHistoryEvents;
        _consumer = consumer;
        _bUseMouseFilter = bUseMouseFilter;
    }

    public void startCollect() {
        // The consumer sees onClearTrace before onCollectorStart.
        clearTrace();
        super.startCollect();
    }

    public double velocityForInterval(float lastX, float lastY, float curX, float curY, int interval) {
        float dx = curX-lastX;
        float dy = curY-lastY;
        // Pixels per second; the +1 avoids division by zero for equal timestamps: 10 pixels over 9
        // ms gives 10/10*1000 = 1000.
        return (Math.sqrt(dx*dx + dy*dy))/(interval+1)*1000;
    }
}
