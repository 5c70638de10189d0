/*
 * Moves touch points from a producer to a consumer thread through a growable ring buffer of
 * four-int records, guarded by the object's monitor. addPoints appends a batch, feeds the optional
 * hold checker and ink collector, and wakes a waiting consumer. consumePoints drains up to a
 * requested count. When it blocks with nothing queued, it waits, reports holds, and after enough
 * idle time hands the collected ink to the consumer. cancelCollect replaces the queue with one
 * cancel record and drops input until a circle-start batch arrives; bits of callbackSignal select
 * which of these features run.
 */
package com.evernote.eninkcontrol.touch;

import android.graphics.Rect;
import android.os.SystemClock;

import com.evernote.eninkcontrol.util.MutableBoolean;

public class AsynchConsumingBuffer {

  public static final String TAG = AsynchConsumingBuffer.class.getSimpleName();

  /**
   * Detects a hold: a trace whose bounding box, measured as width plus height, stays within
   * maxSmallTrace for at least minHoldTime milliseconds.
   */
  public class HoldChecker {
    public Rect _traceRectToCheckForHold;
    public long _tmStartCheck;
    public int _maxSmallTrace;
    public int _minHoldTime;
    public int _lastX;
    public int _lastY;

    public HoldChecker(int minHoldTime, int maxSmallTrace) {
      this._traceRectToCheckForHold = new Rect(0, 0, 0, 0);
      this._maxSmallTrace = maxSmallTrace;
      this._minHoldTime = minHoldTime;
    }

    public void addPtToHoldCheck(int x, int y) {
      // Points whose x equals the value cancelCollect writes into its imitated cancel record are
      // ignored.
      if (x == 2147483639) {
        return;
      }

      // A negative x ends the current check without starting a new one.
      if (x < 0) {
        resetCheckForHold();
        return;
      }

      this._lastX = x;
      this._lastY = y;

      if (_traceRectToCheckForHold.isEmpty())
        startCheckForHold(x, y);
      else {
        _traceRectToCheckForHold.union(x, y);

        // Once width + height exceeds maxSmallTrace, the check restarts at this point with a new
        // start time. For example, maxSmallTrace 10 and an 8x4 box give 12, which resets the
        // timer.
        int maxTrace = _traceRectToCheckForHold.width() + _traceRectToCheckForHold.height();
        if (maxTrace > _maxSmallTrace) {
          startCheckForHold(x, y);
        }
      }

    }

    public long getTimeoutForNextCheck() {
      // Returns the elapsed time while it lies within 0..minHoldTime, otherwise minHoldTime. With
      // minHoldTime 500, 200 ms elapsed gives 200 and 700 ms gives 500.
      long tm = SystemClock.uptimeMillis() - _tmStartCheck;
      if (tm <= _minHoldTime && tm >= 0)
        return tm;
      else
        return _minHoldTime;
    }

    public boolean isHold() {
      // An empty box means no active check. A positive answer clears the box, so each hold is
      // reported once.
      if (_traceRectToCheckForHold.isEmpty()) {
        return false;
      } else if (SystemClock.uptimeMillis() - _tmStartCheck < _minHoldTime) {
        return false;
      } else {
        this.resetCheckForHold();
        return true;
      }
    }

    public void resetCheckForHold() {
      _traceRectToCheckForHold.setEmpty();
    }

    public void startCheckForHold(int x, int y) {
      _tmStartCheck = SystemClock.uptimeMillis();
      // A 1x1 rect makes isEmpty false, so later points are unioned into it.
      _traceRectToCheckForHold.set(x, y, x + 1, y + 1);
    }

  }

  public int _callbackSignal;
  public ITouchConsumer _consumer;
  public PtsBuffer _ink = null;
  /**
   * Both indices count points, not ints. Their difference is the queued count, and each maps to
   * slot index % _capacity, four ints per slot.
   */
  public int _ptIndexToAdd = 0;
  public int _ptIndexToConsume = 0;
  public boolean _bOnWait = false;
  /**
   * Set by a batch with bInProximity false; consumePoints passes it out through bStrokeWasOver and
   * clears it.
   */
  public boolean _bSignaled = false;
  public int _totaIdleTime;
  /**
   * While true, a blocking consume waits with no timeout, so no hold or idle checks run.
   */
  public boolean _bWaitForFirstPoint = true;
  public boolean _bIgnoreUntilNextStroke = false;
  public boolean _bFirstTimeoutReached = false;
  public boolean _bIdleTimeoutReached = false;
  public int _holdTimeInterval;
  public int _holdMaxDistance;
  public int _maxIdleTime;
  public int _xHold, _yHold;
  public int _capacity;
  public int _reallocSize;
  public int[] _buffer;

  public HoldChecker _holdChecker = null;

  public AsynchConsumingBuffer(int callbackSignal, int initialSize,
      int reallockSize, int holdTimeInterval, int holdMaxDistance,
      int maxIdleTime, ITouchConsumer aConsumer) {

    _callbackSignal = callbackSignal;

    // 4: report hold points
    if ((_callbackSignal & 4) != 0) {
      if (holdTimeInterval > 0)
        _holdChecker = new HoldChecker(holdTimeInterval, holdMaxDistance);
    }

    // 0x10: collect reco inks
    if ((_callbackSignal & 0x10) != 0)
      _ink = new PtsBuffer(true);

    this._consumer = aConsumer;

    this._holdTimeInterval = holdTimeInterval;
    this._holdMaxDistance = holdMaxDistance;
    this._maxIdleTime = maxIdleTime;
    this._capacity = initialSize;
    this._reallocSize = reallockSize;
    // each point takes 4 ints
    this._buffer = new int[initialSize * 4];
  }

  public synchronized boolean addPoints(int[] aBuffer, int numOfPt,
      boolean bCircleStart, boolean bInProximity) {

    // After a cancel, batches are dropped until one is flagged as a circle start.
    if (_bIgnoreUntilNextStroke && !bCircleStart)
      return false;
    else
      _bIgnoreUntilNextStroke = false;

    // Grows the buffer when queued plus incoming points would reach capacity. With capacity 10, 6
    // queued and 5 incoming, the sum is 11 >= 10, so reallocSize 20 gives a new capacity of 32.
    if (_ptIndexToAdd - _ptIndexToConsume + numOfPt >= _capacity) {
      if (!reallock(_ptIndexToAdd - _ptIndexToConsume + numOfPt + 1
          + _reallocSize))
        return false;

    }

    int i, j, jj, x, y;

    j = 0;
    numOfPt *= 4;

    while ((j < numOfPt)
        && (_ptIndexToAdd - _ptIndexToConsume < _capacity)) {

      x = aBuffer[j];
      y = aBuffer[j + 1];

      // A cancel command discards the queue and the rest of the batch, and still returns true.
      if (TouchCollector.isCancelCmd(x, y)) {
        cancelCollect();
        return true;
      }

      if (_holdChecker != null)
        _holdChecker.addPtToHoldCheck(aBuffer[j], aBuffer[j + 1]);

      jj = (_ptIndexToAdd % _capacity) * 4;
      for (i = 0; i < 4; i++, j++, jj++) {
        _buffer[jj] = aBuffer[j];
      }

      _ptIndexToAdd++;
    }

    if (j == 0)
      return false;

    // Only batches outside proximity wake the consumer; proximity points wait for a timeout or a
    // later batch.
    if (_bOnWait && !bInProximity)
      notify();

    if (!bInProximity)
      _bSignaled = true;

    if (_ink != null) {
      // A result of 1 from the collector triggers onFirstStrokeCollected when bit 1 is set.
      // Otherwise, bit 2 lets a finished circle be handed over and replaced by a new collector.
      if (_ink.addPoints(aBuffer, numOfPt / 4) == 1) {

        if (((_callbackSignal & 1) != 0)) {
          if (!bInProximity)
            _consumer.onFirstStrokeCollected(_ink);
        }

      } else if ((_callbackSignal & 2) != 0) {

        if (_ink.isCircleOver()) {
          PtsBuffer ink = _ink;

          if ((_callbackSignal & 0x10) != 0)
            _ink = new PtsBuffer(true);
          else
            _ink = null;

          _consumer.onCircleOverCollected(ink);
        }
      }
    }

    return true;
  }

  public synchronized void cancelCollect() {
    _bWaitForFirstPoint = true;
    _bIgnoreUntilNextStroke = true;

    resetRecoInks();

    // imitate a cancel cmd
    _buffer[0] = 2147483639;
    // The queue becomes one record that starts with the cancel marker, so the next consume returns
    // exactly this record.
    _buffer[1] = 3;
    _buffer[2] = 0;

    _ptIndexToAdd = 1;
    _ptIndexToConsume = 0;

    if (_holdChecker != null)
      _holdChecker.resetCheckForHold();

    if (_bOnWait)
      notify();
  }

  /**
   * True while a consumer is blocked in consumePoints after draining the queue.
   */
  public boolean checkAllPointsProceeded() {
    return _bOnWait;
  }

  public synchronized int consumePoints(int[] aBuffer, int maxNumOfPt,
      boolean blocking, MutableBoolean bStrokeWasOver) throws InterruptedException {

    int i = 0, j = 0, jj, x;

    while (true) {

      jj = maxNumOfPt * 4;
      i = 0;

      while ((i < jj) && ( _ptIndexToConsume < _ptIndexToAdd)) {
        j = (_ptIndexToConsume % _capacity) * 4;

        for (int ii = 0; ii < 4; ii++, i++, j++) {
          aBuffer[i] = _buffer[j];
        }
        _ptIndexToConsume++;
      }

      // Once the queue is drained, both indices return to 0, so they stay small.
      if (_ptIndexToConsume == _ptIndexToAdd) {
        _ptIndexToAdd = 0;
        _ptIndexToConsume = 0;
      }


      if (i != 0) {
        // Receiving points enables timed waits only when hold or ink tracking is active.
        if (_holdChecker != null || _ink != null)
          _bWaitForFirstPoint = false;

        bStrokeWasOver.set(_bSignaled);
        _bSignaled = false;
        _totaIdleTime = 0;
        return i / 4;
      } else if (blocking) {

        _bOnWait = true;

        if (_bWaitForFirstPoint) {
          _totaIdleTime = 0;
          // wait releases the monitor, letting addPoints or cancelCollect run and notify.
          wait();
        } else {

          long interval = _maxIdleTime;

          if (_holdChecker != null)
            interval = _holdChecker.getTimeoutForNextCheck();

          interval += 10;
          wait(interval);

          if (_holdChecker != null && _holdChecker.isHold()) {
            x = (_xHold = _holdChecker._lastX);
            _yHold = _holdChecker._lastY;
            _consumer.onHoldCollected(x / 32, _yHold / 32);
            _holdChecker.resetCheckForHold();
            _totaIdleTime = 0;
          } else if (_ptIndexToConsume < _ptIndexToAdd)
            _totaIdleTime = 0; // they have came at wait call,
          // treat as an normal activity
          else {
            // Empty timeouts accumulate. Once the total reaches maxIdleTime, collected ink is
            // handed over and waits go back to untimed until new points arrive.
            _totaIdleTime += interval;
            if (_totaIdleTime >= _maxIdleTime) {
              if (_ink != null && _ink._ptsInBuffer > 0) {
                PtsBuffer ink = _ink;
                if ((_callbackSignal & 0x10) != 0)
                  _ink = new PtsBuffer(true);
                else
                  _ink = null;

                _consumer.onRecoTraceCollected(ink);
              }
              _bWaitForFirstPoint = true;

            }

          }
        }
        _bOnWait = false;

      } else
        return 0;
    }
  }

  public synchronized boolean isFirstTimeoutReached() {
    return _bFirstTimeoutReached;
  }

  public synchronized boolean isIdleTimeoutReached() {
    return _bIdleTimeoutReached;
  }

  public synchronized boolean isOneStrokeCollected() {
    if (_ink != null)
      return _ink._bCompleteStrokes && _ink._nStrokesCollected == 1;
    else
      return false;
  }

  public synchronized boolean reallock(int szNew) {
    // Refuses a size too small for the queued points. Otherwise the ring is unwrapped into the new
    // array: with capacity 8, consume index 6 and add index 10, slots 6, 7, 0 and 1 become slots
    // 0..3, and the indices become 0 and 4.
    if (_ptIndexToAdd - _ptIndexToConsume >= szNew)
      return false;

    int[] bufNew = new int[szNew * 4];

    int i, j, jj;
    j = 0;
    jj = (_ptIndexToAdd - _ptIndexToConsume) * 4;
    while (j < jj) {
      i = ((_ptIndexToConsume + j / 4) % _capacity) * 4;

      for (int ii = 0; ii < 4; ii++, j++, i++)
        bufNew[j] = _buffer[i];
    }

    _ptIndexToAdd = j / 4;
    _ptIndexToConsume = 0;

    _capacity = szNew;
    _buffer = bufNew;

    return true;

  }

  public synchronized void resetRecoInks() {
    // Bit 0x10 gives a new collector; without it, ink collection stops.
    if ((_callbackSignal & 0x10) != 0)
      _ink = new PtsBuffer(true);
    else
      _ink = null;
  }
}
