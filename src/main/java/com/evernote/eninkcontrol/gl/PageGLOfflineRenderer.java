/*
 * Renders a page's ink layers off screen into a PixelBuffer and returns the result as a Bitmap:
 * either the whole rendered area, or a thumbnail cut down to the rows from just above the ink to
 * the bottom. onSizesChanged must run first. It creates the buffer and the stroke renderer and
 * sets the projection, pixel size and output size that renderPage and getBitmapForPage then read.
 * Until it runs, getBitmapForPage returns null. Each bitmap request re-renders the whole page
 * before reading the pixels back.
 */
package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.model.PageLayerItemObject;
import com.evernote.eninkcontrol.model.PageLayerObject;
import com.evernote.eninkcontrol.model.PageObject;
import com.evernote.eninkcontrol.pageview.PageLayout;
import com.evernote.eninkcontrol.pageview.PageOfflineRenderer;
import com.evernote.eninkcontrol.pageview.ViewedPage;

import java.util.Iterator;
import java.util.List;

public class PageGLOfflineRenderer extends PageOfflineRenderer {
	
	public float[] mMVPMatrix = new float[16];
	public float  _pixelSize;
	public int _thumbW, _thumbH;
	public Context _context;
	
	public PageGLOfflineRenderer(Context context) {
		_context = context;
	}

	public PixelBuffer _glBuffer = null;

	@Override
	public Bitmap getBitmapForPage(ViewedPage vpage, boolean bThumbnail) {
		return getBitmapForPage(vpage._notebookId, vpage._page, bThumbnail);
	}

	@Override
	public Bitmap getBitmapForPage(long notebookId, PageObject page,
			boolean bThumbnail) {
		// The buffer is only created by onSizesChanged, so before that call there is nothing to
		// read a bitmap from.
		if (_glBuffer == null) return null;
		renderPage(notebookId, page, bThumbnail);
		if (bThumbnail) {
			RectF bb = page.getBoundingRect();
			PUSizeF pageSize = new PUSizeF(page.getPageSize());
			// The bounding box goes from page units to thumbnail pixels using the smaller of the
			// two axis ratios, so the page fits both sides; e.g. a 400x600 page in a 200x300
			// thumbnail gives scale 0.5.
			float scale = 
					Math.min((float)_thumbW / pageSize.x, (float)_thumbH / pageSize.y);
			bb.top *= scale;
			bb.left *= scale;
			bb.right *= scale;
			bb.bottom *= scale;
			// The vertical margin is the larger of 20 divided by the pixel size and a tenth of the
			// box height; e.g. pixel size 2 and scaled height 100 give max(10, 10) = 10, so a
			// scaled top of 50 becomes 40 before being clamped to the thumbnail.
			int b = (int)Math.max(20f / _pixelSize, bb.height() * 0.1);
			bb.inset(0, - b);
			bb.intersect(0, 0, _thumbW, _thumbH);
			// Only the clipped top is used; the width stays the full thumbnail size and the height
			// runs from the clipped top to the bottom of the rendered area.
			return _glBuffer.getBitmap(0,  (int)bb.top, _thumbW, _thumbH - (int)bb.top);
		} else 
			return _glBuffer.getBitmap(0, 0, _thumbW, _thumbH);
	}
	
	public BezierPairsRenderer _inkRenderer;

	@Override
	public void onSizesChanged(PUSizeF docSize, int w, int h) {
		if (_glBuffer == null) {
			// Here initialize pixel buffer
			_glBuffer = new PixelBuffer(w, h);
			_inkRenderer = new BezierPairsRenderer(_context);
			_inkRenderer._pointScale = 1f;
		} else {
			// The buffer only grows; a smaller size keeps the existing surface, and reads use
			// _thumbW/_thumbH rather than the buffer's own dimensions.
			if (w > _glBuffer.mWidth || h > _glBuffer.mHeight)
				_glBuffer.generateSurface(w, h);
		}
		_thumbW = w;
		_thumbH = h;
		// Document height units per output pixel; the stroke renderer and the thumbnail margin
		// both use it.
		_pixelSize = docSize.height() / (float)h; 
	    // Set the viewport  
		GLES20.glViewport(0, 0, w, h);
	    // With a top-left origin the y range is flipped (bottom = docSize.y, top = 0), so document
	    // y grows downward in the image.
	    if(PageLayout.isTopLeftOrigin()) {
	    	Matrix.orthoM(mMVPMatrix, 0, 
	    			0, docSize.x, 
	    			docSize.y, 0, 
	    			-1, 1);
	   	} else {
	   		Matrix.orthoM(mMVPMatrix, 0, 
	   				0, docSize.x, 
	   				0, docSize.y, 
	   				-1, 1);
	   	}
	}

	public void renderItems(List<? extends PageLayerItemObject> items, float[] matrix, float pixelSize, Rect vp, boolean bStorePointsOnHRIzoom) {
		if ((items == null) || items.isEmpty()) return;
		Iterator<? extends PageLayerItemObject> iter = items.iterator();
		PageLayerItemObject item = iter.hasNext() ? (PageLayerItemObject)iter.next() : null;
		while (item != null) {
			// The renderer draws starting at item and may take more items from the same iterator;
			// a non-null result only means keep going, and the loop then pulls the next item
			// itself, while null ends it.
			item = _inkRenderer.renderStrokesFragmentFromList(iter, item, 
					matrix, pixelSize, vp, bStorePointsOnHRIzoom);
			if (item != null) {
				item = iter.hasNext() ? (PageLayerItemObject)iter.next() : null;
			}
		}
	}
	
	public final void renderPage(long notebookId, PageObject page,
			boolean bThumbnail) {
	 
        // Clears to opaque white so every rendered page starts on a white background.
        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);   
        GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);       

        Rect vp = new Rect(0,  0, _thumbW, _thumbH);

		final List<PageLayerObject> layers = page.getPageLayersRef();
		// Layers are drawn from the last index down to the first, so the first layer in the list
		// is painted on top.
		for (int i = (layers.size() - 1); i >= 0; i--) {
			final PageLayerObject layer = layers.get(i);
			layer.getLayerItems();
			renderItems(layer.getLayerItems(), mMVPMatrix, 
					_pixelSize, vp, true);
		}
	}

}
