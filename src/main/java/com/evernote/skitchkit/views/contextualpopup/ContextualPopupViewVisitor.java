package com.evernote.skitchkit.views.contextualpopup;

import android.graphics.Point;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.operations.SkitchOperationProducer;
import com.evernote.skitchkit.stamps.StampRenderer;
import com.evernote.skitchkit.views.measuring.TextMeasurerFactory;

import java.util.concurrent.locks.ReentrantLock;

/**
 * One visitor runs in two modes chosen by mView. In one it builds a popup into mViewForPopup, and
 * in the other it computes an anchor into mPoint. Callers read these fields after acceptVisitor.
 * The lock keeps the mode flags and results of one call from mixing with another.
 */
public class ContextualPopupViewVisitor implements SkitchDomVisitor
{
    public ViewGroup mParentView;
    public AbstractContextualNodePopup mViewForPopup;
    public Point mPoint;
    
    public ReentrantLock mLock = new ReentrantLock();
    
    public SkitchDomAdjustedMatrix mModelToViewMatrix;
    public StampRenderer mStampRenderer;
    public SkitchOperationProducer mOperationProducer;
    
    /**
     * mUpsideDown: whether the anchor point is computed for a popup below the node;
     * mView: whether a visit should build a view or compute a point
     */
    public boolean mUpsideDown;
    public boolean mView;
    
    public ContextualPopupViewVisitor(ViewGroup parentView)
    {
        mParentView = parentView;
        mPoint = new Point();
    }

    /**
     * Arrows, bitmaps, vectors and plain nodes get no popup. getContextualView returns null for
     * them and the anchor stays (0,0).
     */
    @Override
    public void execute(SkitchDomArrow arrow)
    {

    }

    @Override
    public void execute(SkitchDomBitmap bitmap)
    {
        
    }

    @Override
    public void execute(SkitchDomNode node)
    {
        
    }

    @Override
    public void execute(SkitchDomStamp stamp)
    {
        // Without a model-to-view matrix nothing is built, and the anchor stays at (0,0).
        if (mModelToViewMatrix == null)
        {
            return;
        }
        if (mView) 
        {
            String tuna = mStampRenderer.getDefaultText(stamp);
            mViewForPopup = new ContextualStampPopup(mParentView.getContext(), stamp, tuna, mOperationProducer);
            // A spec of 0 is MeasureSpec UNSPECIFIED, so the popup measures to the size it wants.
            // ContextualPopupView reads the measured width and height to position the popup.
            mViewForPopup.measure(0, 0);            
        }
        else
        {
            RectF mappedRect = stamp.getFrame().getRectF();
            mModelToViewMatrix.mapRect(mappedRect);
            if (!mUpsideDown) {
            // Top-centre of the node on screen. Example: a mapped rect with left 100, right 300
            // and top 50 gives (200, 50). The int casts truncate fractions.
            mPoint.set((int)mappedRect.centerX(), (int)mappedRect.top);
            } else {
                mPoint.set((int)mappedRect.centerX(), (int)mappedRect.bottom);
            }
        }
    }

    @Override
    public void execute(SkitchDomText text)
    {
        
        // Text nodes with empty text get no popup.
        if (mModelToViewMatrix == null || text.getText().isEmpty())
        {
            return;
        }
        if (mView) 
        {
             
            mViewForPopup = new ContextualTextPopup(mParentView.getContext(), text);
            mViewForPopup.measure(0, 0);
        }
        else
        {
            // The measurer returns the text's rect in screen coordinates, so no mapRect is needed
            // here.
            RectF mappedRect = new TextMeasurerFactory(mModelToViewMatrix).getMeasuerer(text)
                    .getRectForTextOnScreen(text);
            if (!mUpsideDown) {
            mPoint.set((int)mappedRect.centerX(), (int)mappedRect.top);
            } else {
                mPoint.set((int)mappedRect.centerX(), (int)mappedRect.bottom);
            }
        }
    }

    @Override
    public void execute(SkitchDomVector vector)
    {
        
    }
    
	/**
	 * @return a popup view appropriate for the node, or null if the node has
	 *         none
	 */
	public AbstractContextualNodePopup getContextualView(SkitchDomNode node) {
		
        mLock.lock();
        try
        {
            // Reset first so a node without a popup returns null rather than the previous call's
            // popup.
            mViewForPopup = null;
            mView = true;
    		node.acceptVisitor(this);
    		return mViewForPopup;
        }
        finally
        {
            mLock.unlock();
        }
	}

	/**
	 * @return getContextual view, but also sets the view to be upside down
	 */
	public AbstractContextualNodePopup getFlippedcontextualView(SkitchDomNode node) {
		// Call only for nodes that get a popup, because the result is dereferenced without a null
		// check.
		getContextualView(node);
		mViewForPopup.flipUpsideDown();
		return mViewForPopup;
	}
	
	public SkitchOperationProducer getOperationProducer() {
		return mOperationProducer;
	}
	
	/**
	 * @return the anchor point in the dom that needs to be centered at the
	 *         bottom of the popup where the popup is displayed above the
	 *         node
	 */
	public Point getUprightPopupPositionInDom(SkitchDomNode node) {
        mLock.lock();
        try
        {
            mUpsideDown = false; 
            // A fresh Point each call keeps a previously returned anchor from being overwritten by
            // later visits.
            mPoint = new Point();
            mView = false;
            node.acceptVisitor(this);
            return mPoint;
        }
        finally
        {
            mLock.unlock();
        }
	}
		
	/**
	 * @return the anchor point in the dom that needs to be centered at the
	 *         top of the popup where the popup is displayed below the
	 *         node
	 */
	public Point getUpsideDownPopupPositionInDom(SkitchDomNode node) {
        mLock.lock();
        try
        {
            mUpsideDown = true; 
            mPoint = new Point();
            mView = false;
            node.acceptVisitor(this);
            return mPoint;
        }
        finally
        {
            mLock.unlock();
        }
	}
	
	public void setModelToViewMatrix(SkitchDomAdjustedMatrix modelToViewMatrix)
    {
        mModelToViewMatrix = modelToViewMatrix;
    }

	public void setStampRenderer(StampRenderer stampRenderer) {
	    mStampRenderer = stampRenderer;
	}
	
	public void setmOperationProducer(SkitchOperationProducer operationProducer) {
		mOperationProducer = operationProducer;
	}
}
