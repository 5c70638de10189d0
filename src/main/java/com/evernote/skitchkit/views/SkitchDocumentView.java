/*
 * Draws one Skitch document held by an observed SkitchViewState. The state is attached through
 * setViewState, or created on first use by setDocument. Each change notification runs
 * updateToViewState, which copies the state's transform, screen size, active node and stamp loader
 * into the renderer, and then schedules a redraw. onDraw outlines the document frame and then has
 * the renderer paint the document through an exclusive filter set to the active node. The paint
 * created in init is used both for the frame outline and by the renderer.
 */
package com.evernote.skitchkit.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evernote.skitchkit.definitions.SkitchResourceFactoryImpl;
import com.evernote.skitchkit.graphics.SkitchMatrixAdjustingPaint;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.stamps.StampPackLoader;
import com.evernote.skitchkit.stamps.StampRenderer;
import com.evernote.skitchkit.views.rendering.SkitchDocumentRenderer;
import com.evernote.skitchkit.views.rendering.SkitchDocumentRendererImpl;
import com.evernote.skitchkit.views.rendering.SkitchGraphicsDocumentRenderer;
import com.evernote.skitchkit.views.rendering.filters.ExclusiveCollectionRenderFilter;
import com.evernote.skitchkit.views.rendering.shadowing.ShadowInfo;
import com.evernote.skitchkit.views.state.SkitchViewState;

import java.util.Observable;
import java.util.Observer;

/**
 * Implements a view which observes a SkitchViewState object and draws its document to the screen. 
 * 
 */
public class SkitchDocumentView extends View implements Observer
{
    /**
     * Observed state. It stays null until setViewState or setDocument is called, and onDraw draws
     * nothing while it is null.
     */
    public SkitchViewState mState;
    public SkitchGraphicsDocumentRenderer mRenderer;
    /**
     * Created with no node; updateToViewState points it at the state's active node before each
     * redraw.
     */
    public ExclusiveCollectionRenderFilter mRenderFilter;
    public boolean mBackgroundTransparent;
    public SkitchMatrixAdjustingPaint mPaint;

    //
    // Constructors
    //
    public SkitchDocumentView(Context context)
    {
        super(context);
        init();
    }

    public SkitchDocumentView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public SkitchDocumentView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public final void init()
    {
        mRenderFilter = new ExclusiveCollectionRenderFilter(null);

        mPaint = new SkitchMatrixAdjustingPaint();
        mPaint.setAntiAlias(true);
        
        mRenderer = new SkitchDocumentRendererImpl();
        // drawFrameRect uses this same paint instance, so the stroke settings it makes are still
        // on the paint when the renderer starts.
        mRenderer.setPaint(mPaint);
        // init runs from the constructors before any setter can run, so the field is still false
        // here and the opaque white background is chosen; setBackgroundTransparent changes it
        // later.
        if (!mBackgroundTransparent)
        {
            mRenderer.setBackgroundColor(0xFFFFFFFF);
        }
        else
        {
            mRenderer.setBackgroundColor(0x00000000);
        }
        
        mRenderer.setRenderingShadows(true);
        SkitchResourceFactoryImpl resourceFactory = new SkitchResourceFactoryImpl(getContext());
        ShadowInfo shadowInfo = resourceFactory.getShadowInfo();
        mRenderer.setShadowInfo(shadowInfo);

        // Colour of the frame outline drawn by drawFrameRect.
        mFrameColor = getResources().getColor(android.R.color.darker_gray);
    }

    public boolean isBackgroundTransparent()
    {
        return mBackgroundTransparent;
    }

    public void setBackgroundTransparent(boolean backgroundTransparent)
    {
        mBackgroundTransparent = backgroundTransparent;
        // False gives opaque white and true gives fully transparent ARGB. No invalidate is issued,
        // so the change appears on the next draw.
        if (!mBackgroundTransparent)
        {
            mRenderer.setBackgroundColor(0xFFFFFFFF);
        }
        else
        {
            mRenderer.setBackgroundColor(0x00000000);
        }
        
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Stops the state from notifying this view, and from holding on to it, after the view
        // leaves the window.
        if(mState!=null)mState.deleteObserver(this);
    }

    public SkitchDocumentRenderer getDocumentRenderer()
    {
        return mRenderer;
    }

    public SkitchViewState getViewState()
    {
        return mState;
    }

    public SkitchDomDocument getDocument()
    {
        return mState.getDocument();
    }

    public void setDocument(SkitchDomDocument document)
    {
        // The first call creates a fresh state and registers it through setViewState, so updates
        // are flowing before the document is set; later calls reuse the existing state.
        if(mState==null)
        {
            mState = new SkitchViewState();
            setViewState(mState);
        }
        mState.setDocument(document);
        invalidate();
    }
    
    public int mFrameColor;
    public final void drawFrameRect(Canvas canvas)
    {
    	// Does nothing unless both the document and its frame exist.
    	if(mState.getDocument()!=null && mState.getDocument().getFrame()!=null)
    	{
    		Rect frameRect = mState.getDocument().getFrame().getRect();
    		Matrix modelToViewTransform = mState.getModelToViewTransform();
    		
            if(modelToViewTransform!=null)
            {
                RectF frameRectF = new RectF(frameRect);
                modelToViewTransform.mapRect(frameRectF);
                frameRect.set((int)frameRectF.left, (int)frameRectF.top, (int)frameRectF.right, (int)frameRectF.bottom);
            }
    		
    		mPaint.setStrokeWidth(1);
    		mPaint.setColor(mFrameColor);
    		mPaint.setStyle(Paint.Style.STROKE);
    		
    		canvas.drawRect(frameRect, mPaint);
    	}
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if (mState != null)
        {
        	// Drawn before the document, so the document paints over the outline.
        	drawFrameRect(canvas);
        	
            mRenderer.setCanvas(canvas);
            mRenderer.renderDocumentWithFilter(mState.getDocument(), mRenderFilter);
        }
    }

    public void setViewState(SkitchViewState newState)
    {
        // Unregisters from the previous state so that it no longer triggers redraws; passing null
        // detaches the view.
        if (mState != null)
        {
            mState.deleteObserver(this);
        }
        mState = newState;
        if (mState != null)
        {
            mState.addObserver(this);
            updateToViewState();
        }
    }

    public final void updateToViewState()
    {
        // Requires a non-null mState. The stamp renderer is built only once, the first time the
        // state offers a StampPackLoader; later loaders are ignored while a renderer is set.
        mRenderer.setModelToViewMatrix(mState.getModelToViewTransform());
        mRenderer.setScreenDimensions(mState.getScreenWidth(), mState.getScreenHeight());
        mRenderFilter.setNode(mState.getActiveNode());
        if (mRenderer.getStampRenderer() == null)
        {
            StampPackLoader stampPackLoader = mState.getStampPackLoader();
            if (mState.getStampPackLoader() != null)
            {
                StampRenderer stampRenderer = stampPackLoader.createStampRenderer();
                mRenderer.setStampRenderer(stampRenderer);
            }
        }
    }

    //
    // Observer
    //
    @Override
    public void update(Observable changedObject, Object updateData)
    {
        // Notifications from any other observable are ignored. postInvalidate is used because,
        // unlike invalidate, it may be called from a thread other than the UI thread.
        if (changedObject == mState)
        {
            updateToViewState();
            postInvalidate();
        }
    }
}
