/*
 * Detects a press-and-hold on a background thread started by the constructor. Touch-thread calls
 * (onStartHoldDetection, onContinue, onEnd) update the shared position and pen state and wake the
 * thread through this object's monitor. The thread then waits up to _maxHoldMsTime and, if the pen
 * stayed within _maxHoldDist (Manhattan) of the hold point, calls the listener's onHold once.
 * Moving away re-anchors the hold point, unless holds are accepted only at the stroke start. The
 * thread runs until interrupted.
 */
package com.evernote.eninkcontrol.touch;

public class TouchHoldDetector extends Thread {

    public final static String TAG = "TouchHoldDetector";
    public static final boolean DEBUG = false;
    /**
     * _holdX/_holdY is the anchor the pen must stay near; _startX/_startY is the stroke's first
     * point.
     */
    public int _maxHoldDist, _maxHoldMsTime, _lastX, _lastY, _holdX, _holdY, _id, _startX, _startY;
    /**
     * _bAtStartPoint becomes false once an anchor lies beyond _maxHoldDist from the start point.
     */
    public boolean _bPenDown, _bWaitingForHold, _bAtStartPoint = true, _bExpectHoldOnlyOnStart;
    public long _startTime;
    public TouchHoldListener _listener;

    public interface TouchHoldListener {
        void onHold(int id, int x, int y, boolean bAtStrokeStart);
    }

    public TouchHoldDetector(int id,
            int maxHoldDist,
            int maxHoldMsTime,
            TouchHoldListener listener
                             )
    {
        // The thread starts right after setup, so the fields are set before run reads them.
        reset(id, maxHoldDist, maxHoldMsTime, listener);
        start();
    }

    public synchronized void cancel() {

        // Marks the pen up without waking the thread; a pending wait then ends at its timeout
        // without firing.
        _bPenDown = false;
    }

    public synchronized void reset(int id,
                                   int maxHoldDist,
                                   int maxHoldMsTime,
                                   TouchHoldListener listener
                                   ) {
        _id = id;
        _listener = listener;
        _maxHoldDist = maxHoldDist;
        _maxHoldMsTime = maxHoldMsTime;
        _bPenDown = false;
    }

    public void onContinue(int x, int y) {
        _lastX = x;
        _lastY = y;
        // Movement past the limit wakes the thread early, to re-anchor or give up instead of
        // waiting out the timeout.
        if (_bWaitingForHold && _bPenDown && (Math.abs(x-_holdX) + Math.abs(_lastY-_holdY) > _maxHoldDist)) {
            synchronized (this) { notify(); }
        }
    }

    /** Starts hold detection for a new stroke beginning at (x, y).
     */
    public void onStartHoldDetection(int x, int y, boolean bHoldOnlyOnStart) {
        _lastX = x;
        _lastY = y;
        _holdX = x;
        _holdY = y;
        _startX = x;
        _startY = y;
        _bAtStartPoint = true;
        _bPenDown = true;
        _bExpectHoldOnlyOnStart = bHoldOnlyOnStart;
        synchronized (this) {
            _bWaitingForHold = false;
            // Wakes the thread, which sees waiting cleared and arms a new wait.
            notify(); // May be waiting for hold to be cancelled for previous trace - interrupt
        }
    }

    public void onEnd(int x, int y) {
        // A far-off position makes any later distance check fail.
        _lastX = Integer.MAX_VALUE;
        _lastY = Integer.MAX_VALUE;
        _bPenDown = false;
        synchronized (this) {
            // There is no notify here; the thread notices the pen is up when its timed wait ends.
            _bWaitingForHold = false;
        }
    }

    public void run() {
        try {
            _bWaitingForHold = false;
            while(true) {
                synchronized (this) {
                    if (_bWaitingForHold) {
                        // Timed wait: ends at the hold timeout or earlier when notified.
                        wait(_maxHoldMsTime);

                    }
                    else
                        wait();
                    if (!_bPenDown)
                        _bWaitingForHold = false;
                    else if (_bWaitingForHold) { // Timed out or woken by a move
                        // Example with limit 10: pen down at (100,100) and now at (104,103) is
                        // distance 7, so onHold fires with the anchor (100,100).
                        if (Math.abs(_lastX-_holdX) + Math.abs(_lastY-_holdY) < _maxHoldDist) {
                            _bWaitingForHold = false;
                            // Waiting is cleared first, so one anchor gives at most one hold.
                            _listener.onHold(_id, _holdX, _holdY, _bAtStartPoint);
                        }
                        else if (_bExpectHoldOnlyOnStart) {
                            _bWaitingForHold = false;
                        }
                        else {
                            // The pen moved away, so the anchor moves to the current position and
                            // another full wait begins.
                            _bWaitingForHold = true;
                            _holdX = _lastX;
                            _holdY = _lastY;
                            if (_bAtStartPoint && Math.abs(_holdX - _startX) + Math.abs(_lastY - _startY) > _maxHoldDist)
                                _bAtStartPoint = false;
                        }
                    } else {
                        // The first wake of a stroke arms the timer; with start-only holds the
                        // anchor stays at the start point.
                        _bWaitingForHold = true;
                        if (!_bExpectHoldOnlyOnStart) {
                            _holdX = _lastX;
                            _holdY = _lastY;
                            if (_bAtStartPoint && Math.abs(_holdX - _startX) + Math.abs(_lastY - _startY) > _maxHoldDist)
                                _bAtStartPoint = false;
                        }
                    }
                }
            }
        }
        catch (InterruptedException e) {
            // The detector thread ends when interrupted
        }
    }

}
