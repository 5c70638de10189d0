/*
 * Draws a Skitch annotation document over a PDF thumbnail. Each constructor runs init, which sets
 * up a view state, an anti-aliased paint and a renderer with a transparent background and vector
 * stamp drawing. onMeasure passes the measured size to the view state and copies its model-to-view
 * transform and the same size into the renderer. onDraw lets the PDF thumbnail draw first and then
 * renders the document on top when one is set. setDocument stores the document in the view state
 * and requests a redraw.
 */
package com.evernote.skitchkit.views.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.evernote.pdf.views.PDFThumbnailView;
import com.evernote.skitchkit.graphics.SkitchMatrixAdjustingPaint;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.stamps.StampPackLoader;
import com.evernote.skitchkit.stamps.vectors.VectorStampPackLoader;
import com.evernote.skitchkit.views.rendering.SkitchDocumentRendererImpl;
import com.evernote.skitchkit.views.rendering.SkitchGraphicsDocumentRenderer;
import com.evernote.skitchkit.views.state.SkitchViewState;

public class SkitchedPDFThumbnailView extends PDFThumbnailView {

    public SkitchViewState mViewState;
    public SkitchGraphicsDocumentRenderer mRenderer;
    public SkitchMatrixAdjustingPaint mPaint;
    
    public SkitchedPDFThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    	init(context);
    }

    public SkitchedPDFThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SkitchedPDFThumbnailView(Context context) {
        super(context);
        init(context);
    }
    
    public final void init(Context ctx) {
    	mViewState = new SkitchViewState();
    	
    	mPaint = new SkitchMatrixAdjustingPaint();
    	mPaint.setAntiAlias(true);
    	
    	mRenderer = new SkitchDocumentRendererImpl();
    	mRenderer.setPaint(mPaint);
    	// Transparent, so any background the renderer fills does not cover the thumbnail that
    	// super.onDraw has already drawn.
    	mRenderer.setBackgroundColor(Color.TRANSPARENT);
    	
    	StampPackLoader loader = new VectorStampPackLoader(ctx.getResources());
    	// Stamps are drawn by a renderer built from vector stamp packs loaded from the context's
    	// resources.
    	mRenderer.setStampRenderer(loader.createStampRenderer());
    }
    
    @Override
    public void onDraw(Canvas canvas) {
    	// The PDF thumbnail is drawn first so the annotations land on top of it.
    	super.onDraw(canvas);
    	
    	if (mViewState.getDocument() != null) {
    		mRenderer.setCanvas(canvas);
    		// The renderer draws onto the canvas it was just given, with no render filter.
    		mRenderer.renderDocumentWithFilter(mViewState.getDocument(), null);
    	}
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	
    	// The size goes to the view state before its transform is read and handed to the renderer.
    	mViewState.setScreenWidthAndHeight(getMeasuredWidth(), getMeasuredHeight());
    	mRenderer.setModelToViewMatrix(mViewState.getModelToViewTransform());
    	mRenderer.setScreenDimensions(getMeasuredWidth(), getMeasuredHeight());
    }
    
    public void setDocument(SkitchDomDocument doc) {
    	mViewState.setDocument(doc);
    	invalidate();
    }
}
