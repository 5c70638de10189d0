/*
 * Turns one stroke into a page change. The begin point sets both the start and end points, and
 * each mid point moves the end. At the end, the displacement along the layout's paging axis is
 * checked. A displacement under 5 counts as a tap, which pages only if it lands in the first or
 * last third of the page. The constructor makes this object its own consumer and starts collecting
 * at once. All other consumer callbacks do nothing.
 */
package com.evernote.eninkcontrol.touch;

import android.graphics.Point;
import android.graphics.Rect;

import com.evernote.eninkcontrol.pageview.PageLayout;
import com.evernote.eninkcontrol.pageview.PageViewControllerBase;

public class PagingStrokeCollector extends SynchTouchCollector implements ITouchConsumer {

	public static final String TAG = "PagingStrokeCollector";
	public static final boolean DEBUG = false;

	public PageViewControllerBase _pageController;
	public Point _startPt = new Point();
	public Point _endPt = new Point();

	public PagingStrokeCollector(final PageViewControllerBase pageController) {
		super();
		_pageController = pageController;
		setupSynchTouchCollector(this, false, false);
		startCollect();
	}

	@Override
	public void onCollectorStart(TouchCollector synchTouchCollector) {
	}

	@Override
	public void onCollectorClosing() {
	}

	@Override
	public void onFirstStrokeCollected(PtsBuffer pts) {
	}

	@Override
	public boolean invalidateTraceAccumulated() {
		return false;
	}

	@Override
	public void onClearTrace() {
	}

	@Override
	public void onCancelTrace() {
	}

	@Override
	public boolean proceedStrokeBegin(int ptX, int ptY, int pressure) {
		_startPt.set(ptX, ptY);
		_endPt.set(ptX, ptY);
		return true;
	}

	@Override
	public boolean proceedMidPoint(int ptX, int ptY, int pressure, double eventTime) {
		_endPt.set(ptX, ptY);
		return true;
	}

	@Override
	public boolean proceedStrokeEnd() {
		// With no page layout, the stroke is ignored.
		PageLayout pageLayout = _pageController.getPageLayout();
		if (pageLayout != null) {
			if (pageLayout._bLandscape) {
				// Landscape pages along y. For example, a start at y 100 and an end at y 160 gives
				// deltaY 60, so the page changes by +1. A tap in the top third gives +1, a tap in
				// the bottom third gives -1, and a tap in the middle third does nothing.
				int deltaY = _endPt.y - _startPt.y;
				// a short stroke acts as a tap on the upper or lower third of the page
				if (Math.abs(deltaY) < 5) {
					if (_startPt.y < pageLayout._pageRect.top + pageLayout._pageRect.height() / 3) {
						_pageController.doChangePage(1);
					} else if (_startPt.y > pageLayout._pageRect.bottom - pageLayout._pageRect.height() / 3) {
						_pageController.doChangePage(-1);
					}
				} else
					_pageController.doChangePage(deltaY > 0 ? 1 : -1);
			} else {
				// Portrait pages along x, and a swipe right gives -1. For example, with a page
				// left edge of 0 and a width of 900, a tap at x 200 gives -1, a tap at 700 gives
				// +1, and a tap at 450 does nothing.
				int deltaX = _endPt.x - _startPt.x;
				// a short stroke acts as a tap on the left or right third of the page
				if (Math.abs(deltaX) < 5) {
					if (_startPt.x < pageLayout._pageRect.left + pageLayout._pageRect.width() / 3) {
						_pageController.doChangePage(-1);
					} else if (_startPt.x > pageLayout._pageRect.right - pageLayout._pageRect.width() / 3) {
						_pageController.doChangePage(1);
					}
				} else
					_pageController.doChangePage(deltaX > 0 ? -1 : 1);
			}
		}
		// The stroke end always reports success, whether or not a page change happened.
		return true;
	}

	@Override
	public void onRecoTraceCollected(PtsBuffer pts) {
	}

	@Override
	public void onCircleOverCollected(PtsBuffer pts) {
	}

	@Override
	public void onHoldCollected(int xPos, int yPos) {
	}

}
