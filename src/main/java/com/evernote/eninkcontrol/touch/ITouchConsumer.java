/*
 * Callbacks from a touch collector. A false result from a proceed method cancels the trace, and a
 * true result from invalidateTraceAccumulated makes the consuming thread yield.
 */
package com.evernote.eninkcontrol.touch;

public interface ITouchConsumer
{
  void onRecoTraceCollected( PtsBuffer recoTrace );

  void onFirstStrokeCollected( PtsBuffer recoTrace );

  void onCircleOverCollected( PtsBuffer recoTrace );

    void onClearTrace();

  void onCancelTrace();

  boolean invalidateTraceAccumulated();

  void onCollectorClosing();

  void onCollectorStart( TouchCollector collector );

  void onHoldCollected( int x, int y );

  boolean proceedStrokeBegin( int x, int y, int pressure );

  boolean proceedMidPoint( int x, int y, int pressure, double velocity );

  boolean proceedStrokeEnd();
};
