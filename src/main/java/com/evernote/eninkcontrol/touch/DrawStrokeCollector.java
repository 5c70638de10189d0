/*
 * Acts as its own touch consumer and forwards each stroke begin, mid point, end and cancel to the
 * page controller's live-stroke methods, ignoring the recognition callbacks. Collection starts in
 * the constructor with no mouse filter and with history points collected.
 */
package com.evernote.eninkcontrol.touch;

import com.evernote.eninkcontrol.pageview.PageViewControllerBase;

public class DrawStrokeCollector extends AsynchTouchCollector implements ITouchConsumer
{
	public static final String TAG = "DrawStrokeCollector";
	public static final boolean DEBUG = false;
    public PageViewControllerBase _pageController;

    public DrawStrokeCollector( PageViewControllerBase pageController )
	{
        _pageController = pageController;
        // Free pool 0, bunch size 20, timeout 2000 ms.
        setupAsynchTouchCollector(this, 0, 20, 2000, false, true);
        startCollect();
	}

  @Override
  public void onRecoTraceCollected( PtsBuffer recoTrace )
  {
    // NOT used
  }

  @Override
  public void onFirstStrokeCollected( PtsBuffer recoTrace )
  {
    // NOT used
  }

  @Override
  public void onCircleOverCollected( PtsBuffer recoTrace )
  {
    // NOT used
  }

  @Override
  public void onClearTrace()
  {
    // NOT used
  }

  @Override
  public void onCancelTrace()
  {
    _pageController.cancelLiveStroke();
  }

  @Override
  public boolean invalidateTraceAccumulated()
  {
    // False means the consumer thread never yields for a trace refresh.
    return false;
  }

  @Override
  public void onCollectorClosing()
  {
    // NOT used
  }

  @Override
  public void onCollectorStart( TouchCollector collector )
  {
    // NOT used
  }

  @Override
  public void onHoldCollected( int x, int y )
  {
    // NOT used
  }

    @Override
    public boolean proceedStrokeBegin( int x, int y, int pressure )
    {
        _pageController.startLiveStroke( x, y, true );
        // Always true, so the stroke is never cancelled from here; pressure goes unused.
        return true;
    }

    @Override
    public boolean proceedMidPoint(int x, int y, int pressure, double velocity )
    {
        _pageController.addPointToLiveStroke( x, y, velocity, true );
        return true;
    }

    @Override
    public boolean proceedStrokeEnd()
    {
        _pageController.completeLiveStroke();
        return true;
    }
}
