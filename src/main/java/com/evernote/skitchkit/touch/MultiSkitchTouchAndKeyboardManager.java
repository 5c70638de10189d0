/*
 * Extends the base touch handling to a scrolling multipage view. Each touch is first mapped to a
 * page, and hit detection runs against that page's document using that page's view-to-document
 * transform. Pans, flings and pinches that start on empty space while the pan tool is selected
 * scroll or zoom the multipage view instead of editing nodes. onDown stores the node under the
 * finger in mOnScrolledNode, and later onScroll calls read it to choose between scrolling and
 * passing the gesture to the base class. mScrollingEnabled switches off fling, scroll, scale and
 * two-finger pan handling.
 */
package com.evernote.skitchkit.touch;

import android.view.MotionEvent;
import android.widget.ScrollView;

import com.evernote.skitchkit.definitions.SkitchToolType;
import com.evernote.skitchkit.gestures.ScaleGestureCompat;
import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.views.MultipageSkitchView;
import com.evernote.skitchkit.views.SkitchActiveDrawingView;

public class MultiSkitchTouchAndKeyboardManager extends SkitchTouchManager {

	/**
	 * Fraction of the scroll view's measured width, from its left edge, in which touches count as
	 * near the side, e.g. 0.05 × 1080 px = 54 px.
	 */
	public static final float SIDE_TOUCH_SLOP = .05f;

	/**
	 * Node hit by the last accepted down event; null means the gesture began on empty space.
	 */
	public SkitchDomNode mOnScrolledNode;
	public MultipageSkitchView mMultiPageSkitchView;
	public ScrollView mScrollView;

	public boolean mScrollingEnabled = true;

	public MultipageSkitchView getMultiPageSkitchView() {
		return mMultiPageSkitchView;
	}

	@Override
	public synchronized SkitchDomNode getNodeUnderTouchEvent(final MotionEvent event) throws IllegalArgumentException {
		// getPageForScreenPoint can throw IllegalArgumentException for points outside any page,
		// and the exception reaches the caller.
		int page = mMultiPageSkitchView.getPageForScreenPoint(event.getX(), event.getY());
		SkitchDomDocument docForPage = mMultiPageSkitchView.getDocumentForPage(page);
		SkitchDomAdjustedMatrix matrix = mMultiPageSkitchView.getViewToDocumentTransformForPage(page);

		// The page's transform is set before hit testing so that screen coordinates map into that
		// page's document; with no hit detector nothing is found.
		if (getHitDetector() != null) {
			getHitDetector().setTouchToDocumentTransform(matrix);
			return getHitDetector().getDomObjectTouched(docForPage, event.getX(), event.getY());
		}
		return null;
	}

	public float getPanFactor(final ScaleGestureCompat detector) {
		float xDiff = detector.getScrollDistanceX();
		float yDiff = detector.getScrollDistanceY();
		// Euclidean length of the scroll offset, e.g. dx 3 and dy 4 give 5.
		return (float) Math.sqrt((xDiff * xDiff) + (yDiff * yDiff));
	}

	public float getScaleFactor(final ScaleGestureCompat detector) {
		// Span change in pixels since the previous event; it is positive when the fingers spread
		// apart.
		return detector.getCurrentSpan() - detector.getPreviousSpan();
	}

	public ScrollView getScrollView() {
		return mScrollView;
	}

	/**
	 * Only the left edge is checked, and the result is false while no scroll view is set.
	 */
	public final boolean isTouchNearSide(final MotionEvent e) {
		if (mScrollView != null) {
			if (e.getX() < (mScrollView.getMeasuredWidth() * MultiSkitchTouchAndKeyboardManager.SIDE_TOUCH_SLOP)) {
				return true;
			}
		}
		return false;
	}

	public final boolean isTouchOnDocument(final MotionEvent e) {
		try {
			if (mMultiPageSkitchView != null) {
				if ((e != null)) {
					// The page is looked up only to see whether the point lies on a page; a throw
					// means it does not.
					mMultiPageSkitchView.getPageForScreenPoint(e.getX(), e.getY());
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (IllegalArgumentException iae) {
			return false;
		}
		return true;
	}

	@Override
	public boolean onDown(final MotionEvent e) {

		if (!isTouchOnDocument(e)) {
			return true;
		}

		if (!isScalingFinished()) {
			return true;
		}
		try {
			// Refreshed on every accepted down so that the following onScroll calls see the node
			// where this gesture started.
			mOnScrolledNode = getNodeUnderTouchEvent(e);
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
			return true;
		}

		// Touches in the left strip still record the node, but they reach neither the scroll view
		// nor the base class.
		if (isTouchNearSide(e)) {
			return true;
		}
		if (mScrollView != null && mScrollingEnabled) {
			mScrollView.onTouchEvent(e);
		}
		return super.onDown(e);
	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
		if (!this.mScrollingEnabled)
			return false;

		if (!isScalingFinished()) {
			return true;
		}

		if (mMultiPageSkitchView == null) {
			return true;
		}

		// e1 may be null, so e2 is used as the start point instead.
		MotionEvent evt = e1 != null ? e1 : e2;

		if (!isTouchOnDocument(evt)) {
			return true;
		}

		if (mScrollView != null) {
			int nodePage = mMultiPageSkitchView.getPageForScreenPoint(evt.getX(), evt.getY());
			mMultiPageSkitchView.getDocumentForPage(nodePage);
			SkitchDomNode node = getNodeUnderTouchEvent(evt);
			// Only fling when nothing is touched and the pan tool is selected.
			if (node == null && getViewState().getCurrentlySelectedTool() == SkitchToolType.PAN) {
				// Velocities are negated when passed to the view's fling.
				mMultiPageSkitchView.fling(-velocityX, -velocityY);
			}
		}
		return super.onFling(evt, e2, velocityX, velocityY);
	}

	@Override
	public boolean onScale(ScaleGestureCompat scaleGestureDetector) {

		if (getViewState() == null) {
			return false;
		}
		
		if (!mScrollingEnabled) {
		    return false;
		}
		
		// With no active node the pinch zooms the whole multipage view; otherwise the active
		// drawing view handles it.
		if (getViewState().getActiveNode() == null) {
			float scaleDiff = getScaleFactor(scaleGestureDetector);
			float panDiff = getPanFactor(scaleGestureDetector);

			float scaleFactor = 1;

			// Only scale when the gesture changes the span more than it pans.
			if (Math.abs(panDiff) < Math.abs(scaleDiff)) {
				// A pinch that pans more than it spreads leaves the factor at 1, e.g. span change
				// 40 with pan 10 scales, but span change 40 with pan 50 does not.
				scaleFactor = scaleGestureDetector.getScaleFactor();

			}

			MultipageSkitchView skitchView = mMultiPageSkitchView;

			skitchView.zoomBy(scaleFactor, scaleFactor, scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());

			return true;
		}
		SkitchActiveDrawingView activeDrawingView = getActiveDrawingView();
		return activeDrawingView.onScale(scaleGestureDetector);

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		if (!isTouchOnDocument(e1) || !mScrollingEnabled) {
			return true;
		}
		
		if (!isScalingFinished()) {
			return false;
		}
		if (mMultiPageSkitchView == null) {
			return true;
		}
		MotionEvent evt = e1 != null ? e1 : e2;

		if (isTouchNearSide(evt)) {
			return true;
		}
		int nodePage = mMultiPageSkitchView.getPageForScreenPoint(evt.getX(), evt.getY());
		if (mMultiPageSkitchView.getDocumentForPage(nodePage) == null) {
			return true;
		}
		// The base class handles the scroll when the gesture began on a node, when a tool other
		// than pan is selected, or when there is no scroll view.
		if (mOnScrolledNode != null || getViewState().getCurrentlySelectedTool() != SkitchToolType.PAN || mScrollView == null) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		// Distances are truncated to whole pixels before scrolling.
		mMultiPageSkitchView.scrollBy((int) distanceX, (int) distanceY);

		// Scrolling the page deselects any active node.
		if (getViewState().hasActiveNode()) {
			getViewState().removeActiveNode();
		}

		return false;
	}

	@Override
	public boolean onSingleTapUp(final MotionEvent e) {
		if (!isTouchOnDocument(e)) {
			return true;
		}

		return super.onSingleTapUp(e);
	}

	@Override
	public void onTwoFingerPan(float distanceX, float distanceY) {
		if (mMultiPageSkitchView == null || !this.mScrollingEnabled) {
			return;
		}

		// Only scroll when there is no active node, so active nodes can be
		// dragged.
		if (getViewState() != null && !getViewState().hasActiveNode()) {
			// Unlike the base class, this scrolls the multipage view by the distances as given
			// rather than translating the view state.
			mMultiPageSkitchView.scrollBy((int) distanceX, (int) distanceY);
		}

	}

	public void setMultiPageSkitchView(final MultipageSkitchView multiPageSkitchView) {
		mMultiPageSkitchView = multiPageSkitchView;
	}

	public void setScrollView(final ScrollView scrollView) {
		mScrollView = scrollView;
	}

	public void setScrollingEnabled(boolean mScrollingEnabled) {
		this.mScrollingEnabled = mScrollingEnabled;
	}

}
