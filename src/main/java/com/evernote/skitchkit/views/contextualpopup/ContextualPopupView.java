package com.evernote.skitchkit.views.contextualpopup;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.operations.SkitchOperationProducer;
import com.evernote.skitchkit.stamps.StampRenderer;
import com.evernote.skitchkit.views.state.SkitchViewState;

import java.util.Observable;
import java.util.Observer;

/**
 * A view that observes the SkitchViewState and shows a contextual popup for
 * the active node (a stamp or a text node).
 */
public class ContextualPopupView extends FrameLayout implements Observer {
	public ContextualPopupViewVisitor mViewVisitor;
	public SkitchViewState mViewState;
	public Point mAnchorPoint;
	public AbstractContextualNodePopup mPopup;
	public StampRenderer mStampRenderer;

	public ContextualPopupView(Context context) {
		super(context);
		init();
	}

	public ContextualPopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ContextualPopupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void setModelToViewTransform(SkitchDomAdjustedMatrix adjustedMatrix) {
		mViewVisitor.setModelToViewMatrix(adjustedMatrix);
	}

	/**
	 * Centres the popup horizontally on the anchor. Example: anchor x 500 and width 200 give x
	 * 400. Above the node, y is the anchor minus the height, so anchor y 300 and height 120 give
	 * 180. Below the node, the top edge sits on the anchor.
	 */
	private void setupLayoutParams(boolean isPopupAboveStamp) {
		int yPos = mAnchorPoint.y;
		// we need to offset the popup so that it is fully
		// above the target point
		if (isPopupAboveStamp) {
			yPos = mAnchorPoint.y - mPopup.getMeasuredHeight();
		}
		setX(fitWidthOffsetOnScreen(mAnchorPoint.x - mPopup.getMeasuredWidth()
				/ 2));
		setY(yPos);
	}
	
	public void dismissContextualPopup() {
		if (mPopup != null) {
			removeView(mPopup);
			mPopup = null;
		}
	}

	/**
	 * Moves the popup's x position to the left if the popup would otherwise
	 * run off the right side of the screen.
	 * 
	 * @param popupX
	 * @return the x position to use for the popup
	 */
	public final int fitWidthOffsetOnScreen(int popupX) {
		// if we're running off the right side of the screen, move the popup to
		// the left as much as we run off
		if (mAnchorPoint.x + mPopup.getMeasuredWidth() / 2 > mViewState.getScreenWidth()) {
			popupX = mViewState.getScreenWidth() - mPopup.getMeasuredWidth();
		}

		return popupX;
	}

	/**
	 * @return whether the popup fits on screen above the anchor point
	 */
	public final boolean popupFitsOnScreen() {
		// The comparison is strict, so a popup exactly as tall as the anchor's y is shown below
		// the node. This relies on the popup having been measured already.
		return mAnchorPoint.y
				- mPopup.getMeasuredHeight() > 0;

	}

	public SkitchOperationProducer getOperationProducer() {
		if (mViewVisitor == null) {
			return null;
		}
		
		return mViewVisitor.getOperationProducer();
	}

	public StampRenderer getStampRenderer() {
		return mStampRenderer;
	}

	public SkitchViewState getViewState() {
		return mViewState;
	}

	public final void init() {
		mViewVisitor = new ContextualPopupViewVisitor(this);
	}

	public void setOperationProducer(SkitchOperationProducer operationProducer) {
		mViewVisitor.setmOperationProducer(operationProducer);
	}

	public void setStampRenderer(StampRenderer stampRenderer) {
		mStampRenderer = stampRenderer;
		mViewVisitor.setStampRenderer(mStampRenderer);
	}

	public void setViewState(SkitchViewState viewState) {
		// Stop observing the old state so update() does not also fire for it. The new state must
		// not be null.
		if (mViewState != null) {
			mViewState.deleteObserver(this);
		}

		mViewState = viewState;
		mViewState.addObserver(this);
		
		//update the popup with the view state if needed
		if (mPopup != null) {
			mPopup.setViewState(mViewState);
		}
	}

	/**
	 * for all updates
	 */
	@Override
	public void update(Observable observable, Object data) {
		
		//no contextual popups when editing in the middle of the screen
		if (mViewState.isEditingTextFullScreen()) {
			removeView(mPopup);
		} else if (observable == mViewState && mViewState.getActiveNode() != null) {
			// Each notification with an active node removes the current popup and builds a new
			// one.
			SkitchDomNode activeNode = mViewState.getActiveNode();
			
			// The visitor returns early without a matrix, so it must be set before it builds the
			// view or computes the anchor.
			setModelToViewTransform(mViewState.getModelToViewTransform());

			if (mPopup != null) {
				removeView(mPopup);
			}
			// we get a new view to display based on the kind of node
			mPopup = mViewVisitor.getContextualView(activeNode);
			//this must be unable to create a view
			if (mPopup == null) {
				// The old popup was already removed, so nothing is shown for this node.
				return;
			}
			mAnchorPoint = mViewVisitor.getUprightPopupPositionInDom(activeNode);
			// we ask if it can be displayed with normal orientation (i.e. above
			// the stamp)
			boolean normalOrientation = true;

			// if it cannot be shown in that orientation, we flip it upsidedown
			// below the anchor and get a new anchor
			if (!popupFitsOnScreen()) {
				normalOrientation = false;
				// A second popup instance replaces the first. It is measured again and given the
				// up-facing caret. The new anchor is the bottom edge of the node.
				mPopup = mViewVisitor.getFlippedcontextualView(activeNode);
				mAnchorPoint = mViewVisitor.getUpsideDownPopupPositionInDom(activeNode);
			}
			
			//pass the view state down to the window
			mPopup.setViewState(mViewState);

			// adjust the offsets as necessary and and set the layout params on
			// us
			setupLayoutParams(normalOrientation);

			addView(mPopup);
		} else {
			// Any other notification clears the popup. This covers a different observable or
			// having no active node.
			removeView(mPopup);
			mPopup = null;
		}
	}
}
