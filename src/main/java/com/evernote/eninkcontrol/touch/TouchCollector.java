/*
 * Base for touch collectors: holds the consumer and the shared encoding of the point stream. In
 * that encoding each point takes four ints, a STROKE_BREAK x marks a stroke end, and a TRACE_CMD_X
 * x carries a command in y. Lifecycle calls are forwarded to the consumer when one is set.
 */
package com.evernote.eninkcontrol.touch;

public abstract class TouchCollector {
    public static final int MAX_POINTS_IN_PORTION = 200;
    public static final int INTS_PER_POINT = 4;
    /**
     * Scale into fixed point before the mouse filter; it is divided back out afterwards.
     */
    public static final int FILTER_SHIFT = 32;
    public static final int STROKE_BREAK = Integer.MIN_VALUE; // marks the end of a stroke in the point stream
    /**
     * Paired with a TRACE_CMD_* value in the y slot to form a command instead of a point.
     */
    public static final int TRACE_CMD_X = Integer.MAX_VALUE - 8;
      public static final int STROKE_BEGIN_PT = 1;
      public static final int STROKE_END_PT = 2;
      public static final int STROKE_HISTORY_PT = 3;
      public static final int STROKE_MOVE_PT = 4;
      public static final int TRACE_CMD_DRAW_WAIT = 1;
      public static final int TRACE_CMD_DRAW_OK = 2;
      public static final int TRACE_CMD_CANCEL = 3;
    public ITouchConsumer _consumer = null;

    public boolean _bPointsFromStylus = false;

    public boolean _bCollectHistoryEvents = false;

    /**
     * Mode values are distinct bits and can be combined.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_SIGNAL_FIRST_STROKE = 0x01;
    public static final int MODE_SIGNAL_CIRCLE_OVER = 0x02;
    public static final int MODE_COLLECT_INK = 0x10;
    public static final int MODE_SIGNAL_HOLD = 0x04;

    public boolean isCollectingHistoryEvents() { return _bCollectHistoryEvents; }

    public void startCollect() {
        if (_consumer != null)
            _consumer.onCollectorStart(this);
    }

    abstract public void addPoint(float x, float y, float pressure, int msTime, int action);

    public void cancelTrace() {
        if (_consumer != null)
            _consumer.onCancelTrace();
    }

    public void clearTrace() {
        if (_consumer != null)
            _consumer.onClearTrace();
    }

    public void closeCollector() {
        if (_consumer != null)
            _consumer.onCollectorClosing();
    }

    public static boolean isCancelCmd(int pt0, int pt1) {
        return (TouchCollector.TRACE_CMD_X == pt0 && TouchCollector.TRACE_CMD_CANCEL == pt1);
    }

    public ITouchConsumer getConsumer() { return _consumer; }

    /**
     * Returns true in the base class.
     */
    public boolean checkIfAllPointsProceeded() { return true; }

}
