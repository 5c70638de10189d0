/*
 * Renders one PDF page as a bitmap scaled to the view's measured width, then lets the base
 * document view draw annotations over it. Both setPDFBitmap and onMeasure recompute the scale
 * matrix, so whichever arrives last, the bitmap or the measurement, leaves the correct scale in
 * place. Every constructor calls init_2, which gives each page its own matrix and its own view
 * state.
 */
package com.evernote.skitchkit.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.evernote.pdf.caching.PoolableBitmap;
import com.evernote.skitchkit.views.state.SkitchViewState;

public class PDFPageView extends SkitchDocumentView implements SkitchPDFPageView
{

	/**
	 * This is the bitmap that represents the PDF page
	 */
	public PoolableBitmap mPdfBitmap;

	public Matrix mBitmapTransformMatrix;
	public boolean mIsRenderOff;

	public PDFPageView(Context context) {
		super(context);
		init_2();
	}

	/**
	 * Shared setup for all constructors; it runs after the base constructor, so the view state set
	 * here replaces any the base class created.
	 */
	private void init_2()
	{
		mBitmapTransformMatrix = new Matrix();
		setBackgroundColor(Color.WHITE);

        // Each page gets a separate view state with upscaling allowed, so per-page transforms
        // never interfere with one another.
        SkitchViewState viewState = new SkitchViewState(getContext());

        viewState.setUpscaleAllowed(true);

		setBackgroundTransparent(true);
		setViewState(viewState);
		
	}

	public PDFPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_2();
	}

	public PDFPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init_2();
	}

	/**
	 * This is the bitmap that is used to represent the PDF page.
	 */
	@Override
	public void setPDFBitmap(final PoolableBitmap bitmap)
	{
		this.mPdfBitmap = bitmap;
		setMatrix();

		invalidate();
	}


	@Override
	public View getView()
	{
		return this;
	}

	public void invalidateDocumentView()
	{
		invalidate();
		
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		// Drawing is skipped while no bitmap is present or after it has been recycled, as
		// releasePages in the scrollable view does; Android refuses to draw a recycled bitmap.
		if(mPdfBitmap != null &&
		   mPdfBitmap.getBitmap() != null &&
		   !mPdfBitmap.getBitmap().isRecycled())
		{
			// Full opacity and bitmap filtering give smooth results when the page is scaled.
			mPaint.setAlpha(255);
			mPaint.setFilterBitmap(true);

			canvas.drawBitmap(mPdfBitmap.getBitmap(), mBitmapTransformMatrix, mPaint);
		}

		// The base view draws after the PDF so annotations appear on top of the page.
		super.onDraw(canvas);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The state learns the new size before the matrix is recomputed for that size.
		mState.setScreenWidthAndHeight(getMeasuredWidth(), getMeasuredHeight());
		setMatrix();
	}

	public final void setMatrix()
	{
		// Now fix the transform matrix for this PDF Page
		if(mPdfBitmap != null && getMeasuredHeight() != 0 && getMeasuredWidth() != 0)
		{
			mBitmapTransformMatrix.reset();
			// Uniform scale keeps the aspect ratio; for example, a 1080-pixel-wide view and a
			// 540-pixel bitmap give 2.0 in both axes.
			float scaleFactor = (float)getMeasuredWidth() / mPdfBitmap.getBitmap().getWidth();

			mBitmapTransformMatrix.setScale(scaleFactor, scaleFactor);
		}
	}
	
	@Override
	public PoolableBitmap getPDFBitmap()
	{
		return mPdfBitmap;
	}

	public void setRenderOff(boolean isRenderOff)
	{
		mIsRenderOff = isRenderOff;
	}
}
