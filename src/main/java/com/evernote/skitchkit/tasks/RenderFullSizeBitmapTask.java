/*
 * Renders a Skitch document off the UI thread into a new bitmap the size of the document frame.
 * Each constructor reads the shadow settings from a resource factory once. Each doInBackground
 * call then builds its own canvas, model-to-view matrix, paint and document renderer, with shadows
 * on, a white background and the supplied stamp renderer, and returns the filled bitmap.
 */
package com.evernote.skitchkit.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;

import com.evernote.skitchkit.definitions.SkitchResourceFactory;
import com.evernote.skitchkit.definitions.SkitchResourceFactoryImpl;
import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.graphics.SkitchMatrixAdjustingPaint;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.stamps.StampRenderer;
import com.evernote.skitchkit.utils.BitmapUtil;
import com.evernote.skitchkit.views.rendering.SkitchDocumentRendererImpl;
import com.evernote.skitchkit.views.rendering.shadowing.ShadowInfo;

/**
 * Task that asynchronously renders full-size bitmaps from a supplied SkitchDom.
 */
public class RenderFullSizeBitmapTask
	extends
	AsyncTask<SkitchDomDocument, Void, Bitmap> {

	/**
	 * Shadow settings passed to every renderer this task creates.
	 */
	public ShadowInfo mShadowInfo;
	
	public final StampRenderer mStampRenderer;

	public RenderFullSizeBitmapTask(final Context ctx, final StampRenderer stampRenderer) {
		SkitchResourceFactory resourceFactory = new SkitchResourceFactoryImpl(ctx);

		mShadowInfo = resourceFactory.getShadowInfo();
		mStampRenderer = stampRenderer;
	}
	
	/**
	 * If you have a SkitchResourceFactory set it.
	 * 
	 * @param skitchResourceFactory
	 */
	public RenderFullSizeBitmapTask(final SkitchResourceFactory skitchResourceFactory, final StampRenderer stampRenderer) {
		mShadowInfo = skitchResourceFactory.getShadowInfo();
		mStampRenderer = stampRenderer;
	}

	@Override
	public Bitmap doInBackground(SkitchDomDocument... skitchDoms) {

		// Only the first document is rendered; an empty argument list or a null first document
		// yields null.
		if (skitchDoms.length == 0 || skitchDoms[0] == null) {
			return null;
		}

		SkitchDomDocument doc = skitchDoms[0];
		SkitchDomRect frame = doc.getFrame();

		// Frame width and height are truncated to whole pixels, and RGB_565 stores no alpha
		// channel, so the result is fully opaque.
		Bitmap bitmap = BitmapUtil.loadBitmap("RenderFullSizeBitmapTask", (int) frame.getWidth(), (int) frame.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);

		// The matrix constructor takes height before width, the reverse of the loadBitmap call
		// above.
		SkitchDomAdjustedMatrix modelToViewMatrix = new SkitchDomAdjustedMatrix((int) frame.getHeight(), (int) frame.getWidth(), doc);

		// The paint wraps the same matrix the renderer gets below, so paint adjustments and
		// geometry use one mapping.
		SkitchMatrixAdjustingPaint matrixAdjustingPaint = new SkitchMatrixAdjustingPaint(modelToViewMatrix);
		SkitchDocumentRendererImpl documentRenderer = new SkitchDocumentRendererImpl();
		documentRenderer.setShadowInfo(mShadowInfo);
		documentRenderer.setRenderingShadows(true);
		documentRenderer.setBackgroundColor(Color.WHITE);
		documentRenderer.setModelToViewMatrix(modelToViewMatrix);
		documentRenderer.setPaint(matrixAdjustingPaint);
		documentRenderer.setCanvas(canvas);
		documentRenderer.setStampRenderer(mStampRenderer);
		// Draws the whole document onto the canvas, and so into the bitmap returned next.
		documentRenderer.renderDocument(doc);
		return bitmap;
	}
}
