/*
 * Collects selection strokes through the asynchronous collector and hands each stroke's start,
 * middle and end points, and its cancellation, to the page controller's selector methods. The
 * collector acts as its own consumer and starts collecting as soon as it is built. Its ink, hold
 * and circle callbacks do nothing.
 */
package com.evernote.eninkcontrol.touch;

import com.evernote.eninkcontrol.pageview.PageViewControllerBase;

public class SelectorStrokeCollector extends AsynchTouchCollector implements ITouchConsumer {

	public static final String TAG = "SelectorStrokeCollector";
	public PageViewControllerBase _pageController;
	public static final boolean DEBUG = false;
	/**
	 * Offset added to every forwarded coordinate; it is reset to zero at each stroke start, so
	 * points pass through unchanged.
	 */
	public float[] _offset = {0,0};

	public SelectorStrokeCollector(PageViewControllerBase pageController) {

        super();

		_pageController = pageController;

  		setupAsynchTouchCollector(this, 0, 20, 2000, true, true);
  		startCollect();

	}

	@Override
	public void cancelTrace() {

		// Cancellation goes through the base class's synchronous cancel with a 10000 argument; the
		// controller is told in onCancelTrace.
		super.cancelTraceSynch(10000);

    }


	public void onCancelTrace() {
        _pageController.onSelectorStrokeCanceled();
    }

    @Override
    public void onClearTrace() {

    }

	@Override
	public boolean invalidateTraceAccumulated() { return false; }

	@Override
	public boolean proceedStrokeBegin(int x, int y, int msTime) {
		this._pageController.getCurrentPage();
		_offset[0] = 0;
		_offset[1] = 0;
		return this._pageController.onSelectorStartPoint((int) (x + _offset[0]), (int) (y + _offset[1]));
	}

	@Override
	public boolean proceedMidPoint(int x, int y, int msTime, double velocity) {
		return this._pageController.onSelectorTouchPoint((int) (x + _offset[0]), (int) (y + _offset[1]));
	}

	@Override
	public boolean proceedStrokeEnd() {
		return this._pageController.onSelectorStrokeEnded();
	}

    @Override
    public void onCircleOverCollected(PtsBuffer ptsBuffer) {

    }

    @Override
    public void onFirstStrokeCollected(PtsBuffer ptsBuffer) {

    }

    @Override
    public void onCollectorStart(TouchCollector collector) {

    }

    @Override
    public void onHoldCollected(int x, int y) {

    }

    @Override
    public void onCollectorClosing() {

    }

    @Override
    public void onRecoTraceCollected(PtsBuffer collected) {

    }
}
