/*
 * Receives gestures from the gesture detectors and routes them to the active drawing view, the
 * view state and an optional listener. Taps, presses and drags are hit-tested against the document
 * to find the node under the finger. Pinches go first to the drawing view and otherwise zoom the
 * view state, and two-finger pans translate the view when no node is active. onScaleEnd records
 * mFinishedScaleTime, and for 500 ms afterwards down, scroll and tap events are swallowed. The hit
 * detector, view state and drawing view must be set through the setters before onDown, onScroll or
 * onSingleTapUp run, since those paths use them without null checks.
 */
package com.evernote.skitchkit.touch;

import android.annotation.SuppressLint;
import android.view.MotionEvent;

import com.evernote.skitchkit.gestures.GestureDetector;
import com.evernote.skitchkit.gestures.ScaleGestureCompat;
import com.evernote.skitchkit.gestures.ScaleGestureDetector;
import com.evernote.skitchkit.gestures.TwoFingerPanGestureDetector;
import com.evernote.skitchkit.hitdetection.SkitchHitDetector;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.views.SkitchActiveDrawingView;
import com.evernote.skitchkit.views.SkitchViewListener;
import com.evernote.skitchkit.views.contextualpopup.ContextualPopupView;
import com.evernote.skitchkit.views.state.SkitchViewState;

import java.util.Date;

/**
 * A class for handling touch events on the skitch view
 */
public class SkitchTouchManager implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, TwoFingerPanGestureDetector.TwoFingerPanListener {

	public SkitchActiveDrawingView mActiveDrawingView;
	public ContextualPopupView mContextualPopup;

	public SkitchHitDetector mHitDetector;

	/**
	 * Wall-clock milliseconds at which the last pinch ended; it stays 0 until the first
	 * onScaleEnd, so isScalingFinished is true from the start.
	 */
	public long mFinishedScaleTime;
	public SkitchViewListener mListener;
	public SkitchViewState mViewState;
	/**
	 * Milliseconds after a pinch ends during which touch events are ignored.
	 */
	public static final long mScalingFinishedDelay = 500;

	public SkitchActiveDrawingView getActiveDrawingView() {
		return mActiveDrawingView;
	}

	public ContextualPopupView getContextualPopup() {
		return mContextualPopup;
	}

	public SkitchHitDetector getHitDetector() {
		return mHitDetector;
	}

	public SkitchViewListener getListener() {
		return mListener;
	}

	public synchronized SkitchDomNode getNodeUnderTouchEvent(final MotionEvent event) {
		SkitchDomDocument document = mViewState.getDocument();
		// The transform is set before every hit test because zooming and panning change the
		// view-to-model mapping.
		mHitDetector.setTouchToDocumentTransform(mViewState.getViewToModelTransform());
		return mHitDetector.getDomObjectTouched(document, event.getX(), event.getY());
	}

	public SkitchViewState getViewState() {
		return mViewState;
	}

	/**
	 * Check if the scaling action is finished, i.e. more than
	 * mScalingFinishedDelay milliseconds have passed since the last scale
	 * ended. Touch events arriving right after scaling are ignored.
	 */
	public boolean isScalingFinished() {
		long mLastScaleTime = new Date().getTime();
		// The comparison is strict, e.g. with a scale ending at 10,000 ms, a call at 10,400
		// compares 10,000 < 9,900 and gives false, while a call at 10,600 compares 10,000 < 10,100
		// and gives true.
		return (mFinishedScaleTime < (mLastScaleTime - mScalingFinishedDelay));
	}

	/*
	 * GestureListener
	 */

	@Override
	public boolean onDown(final MotionEvent e) {
		if (!isScalingFinished()) {
			return true;
		}
		SkitchDomNode nodeBeingTouched = getNodeUnderTouchEvent(e);

		// The drawing view hears only about downs on empty space, while the listener gets every
		// down, including those with a null node.
		if (nodeBeingTouched == null) {
			mActiveDrawingView.userPressedDownOnNode(null, e);
		}

		if (mListener != null) {
			mListener.userPressedDownOnNode(nodeBeingTouched, e);
		}

		return true;
	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(final MotionEvent e) {
	}

	/*
	 * ScaleGestureListener
	 */

	@Override
	public boolean onScale(final ScaleGestureCompat scaleGestureDetector) {
		if (mViewState != null && mViewState.getDocument() != null) {
			// The drawing view gets the pinch first; only if it declines and no node is active
			// does the whole view zoom. The method returns true whenever a document exists.
			if (!mActiveDrawingView.onScale(scaleGestureDetector)) {
				if (!mViewState.hasActiveNode()) {
					mViewState.zoom(scaleGestureDetector.getScaleFactor(), scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
				}
			}
			return true;
		}

		return false;
	}

	@Override
	public boolean onScaleBegin(final ScaleGestureCompat scaleGestureDetector) {
		if (mActiveDrawingView != null) {
			mActiveDrawingView.onScaleBegin();
		}
		if (mContextualPopup != null) {
			// Any open contextual popup is closed when a pinch starts.
			mContextualPopup.dismissContextualPopup();
		}

		return true;
	}

	@Override
	public void onScaleEnd(final ScaleGestureCompat scaleGestureDetector) {
		mFinishedScaleTime = new Date().getTime();
		if (mActiveDrawingView != null) {
			mActiveDrawingView.onScaleEnd();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
		if (!isScalingFinished()) {
			return true;
		}

		if (mContextualPopup != null) {
			mContextualPopup.dismissContextualPopup();
		}

		if (!isScalingFinished()) {
			return true;
		}

		// The hit test below needs the start event, and the drawing view and listener get both
		// events, so a missing event ends handling here.
		if (e1 == null || e2 == null) {
			return true;
		}

		// The node is taken from the scroll's start point, not from the current finger position.
		SkitchDomNode node = getNodeUnderTouchEvent(e1);

		mActiveDrawingView.onScroll(e1, e2, distanceX, distanceY, node);

		if (mListener != null) {
			mListener.onScroll(e1, e2, distanceX, distanceY, node);
		}

		return true;
	}

	@Override
	public boolean onSingleTapUp(final MotionEvent e) {
		if (!isScalingFinished()) {
			return true;
		}

		SkitchDomNode nodeBeingTouched = getNodeUnderTouchEvent(e);
		SkitchDomNode currentActiveNode = mViewState.getActiveNode();
		// if the user has tapped on a node that is already in text edit mode
		// and
		// current active node is that one, then we don't want to clear that, we
		// want it to be free move about inside the view.
		if ((mViewState.isEditingTextFullScreen()) && (nodeBeingTouched == currentActiveNode)) {
			// if the node being tapped on is the the current active node that
			// we're interested in we won't fire this.
			return true;
		}
		// The drawing view and then the listener are told of the tap; the node is null when empty
		// space was tapped.
		mActiveDrawingView.userTappedOnNode(nodeBeingTouched, e);
		if (mListener != null) {
			mListener.userTappedOnNode(nodeBeingTouched, e);
		}

		return true;
	}

	@Override
	public void onShowPress(final MotionEvent e) {
		// do nothing
	}

	/*
	 * TwoFingerPanListener
	 */

	@Override
	public void onTwoFingerPan(float distanceX, float distanceY) {
		if (mViewState != null && !mViewState.hasActiveNode()) {
			// Distances are negated before translating, e.g. a pan reported as (10, 0) translates
			// the view by (-10, 0).
			mViewState.translate(-distanceX, -distanceY);
		}
	}

	public void setActiveDrawingView(final SkitchActiveDrawingView activeDrawingView) {
		mActiveDrawingView = activeDrawingView;
	}

	public void setContextualPopup(final ContextualPopupView contextualPopup) {
		mContextualPopup = contextualPopup;
	}

	public void setHitDetector(final SkitchHitDetector hitDetector) {
		this.mHitDetector = hitDetector;
	}

	public void setListener(SkitchViewListener listener) {
		this.mListener = listener;
	}

	public void setViewState(SkitchViewState viewState) {
		this.mViewState = viewState;
	}

}
