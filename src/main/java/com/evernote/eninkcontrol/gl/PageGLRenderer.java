/*
 * Drives a GLSurfaceView. onSurfaceCreated builds the ink, image, paper, shadow, background and
 * offscreen texture renderers, onSurfaceChanged lays out the page and derives the projection
 * matrices, and onDrawFrame draws each frame. A frame renders the page into one of two offscreen
 * SurfaceTexture targets, adds live strokes on top, then draws that texture to the screen, so
 * later frames only redraw the changed area. When the page name differs from the last rendered
 * one, the new page goes into the spare target and a timed cross-fade with a moving shadow runs
 * before the two targets swap. _lastRenderedPage ties these together: resetting it to null forces
 * a full page render on the next frame.
 */
package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.IPageViewController;
import com.evernote.eninkcontrol.IPageViewControllerInternal;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.model.PageBlock;
import com.evernote.eninkcontrol.model.PageLayerItemObject;
import com.evernote.eninkcontrol.model.PageLayerObject;
import com.evernote.eninkcontrol.pageview.LiveStrokesToRender;
import com.evernote.eninkcontrol.pageview.PageInkSelection;
import com.evernote.eninkcontrol.pageview.PageLayout;
import com.evernote.eninkcontrol.pageview.ViewedPage;
import com.evernote.eninkcontrol.util.MatrixHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PageGLRenderer implements GLSurfaceView.Renderer {

	public static final boolean DEBUG = false;
	public static String TAG = "PageGLRenderer";
	
	public IPageViewController _controller;

	/**
	 * Document-to-screen projection, rotated 90 degrees in landscape; renderPageBlock combines it
	 * with a selection transform.
	 */
	public float[] mLiveMatrix = new float[16];
	/**
	 * Plain document projection without rotation, used for drawing page content into the offscreen
	 * textures and for the paper.
	 */
	public float[] mMVPMatrix = new float[16];
	/**
	 * Maps the portrait-sized offscreen texture onto the screen, rotated in landscape; the
	 * transition shadow is placed through it too.
	 */
	public float[] mTextureMatrix = new float[16];

	/**
	 * Scratch list filled by getLayersToRenderAndReleaseRect and emptied at the end of each
	 * renderPage call.
	 */
	public ArrayList<PageLayerObject> _copyPageLayersToRender = new ArrayList<PageLayerObject>();

	public BezierPairsRenderer _liveInkRenderer;
	public BezierPairsRenderer _pageInkRenderer;
	public PageImageRenderer _pageImageRenderer;
	public TextureSlideRenderer _surfaceTextureRenderer;

	public SurfaceTexture _currentPageSurface;
	public SurfaceTexture _nextPageSurface;
	
	public PaperRenderer _paperRenderer;
	public BgrRenderer _bgrRenderer;

	public boolean _bLandscape = false;

	/**
	 * Transition state: start time in nanoseconds, duration in milliseconds, frames drawn, and
	 * direction, where true means moving to a higher page number.
	 */
	public boolean _bPageTransition = false;
	public long _startPageTransition;
	public int _msPageTransitionTime = 400;
	public int _numTransitionRenders;
	public boolean _transitionOrder = true;

	public ShadowRenderer _transitionShadowRenderer;
	
	public Context _context;
	public PageGLSurfaceView _view;

	public PageGLRenderer(Context context, IPageViewController controller, PageGLSurfaceView view) {
		_view = view;
		_context = context;
		_controller = controller;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		_liveInkRenderer = new BezierPairsRenderer(_context);
		_pageInkRenderer = new BezierPairsRenderer(_context); 
		_pageImageRenderer = new PageImageRenderer(_context, _controller);
		_surfaceTextureRenderer = new TextureSlideRenderer(_context);
		_currentPageSurface = new SurfaceTexture(_context, _surfaceTextureRenderer);
		_nextPageSurface = new SurfaceTexture(_context, _surfaceTextureRenderer);
		
		_paperRenderer = new PaperRenderer();
		_transitionShadowRenderer = new ShadowRenderer();
		_bgrRenderer = new BgrRenderer();

		// New GL objects hold no page yet, so the next frame must render a whole page.
		_lastRenderedPage = null;
	}

	public final void adjustDocSizeForViewport(
			PUSizeF docSize, int w, int h) {
		// Stretches the smaller side so docSize takes the viewport's aspect ratio, in place; e.g.
		// doc 100x200 in a 400x400 viewport gives 0.5 < 1, so x becomes 200 * 400 / 400 = 200.
		if ((docSize.x / docSize.y) > ((float)w / (float)h))
		    // doc image is wider, so readjust height
	    	docSize.y = docSize.x * h / w;
	    else 
	    	docSize.x = docSize.y * w / h;
	}
	
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		Logger.v("==========onSurfaceChanged=======");

		if (_controller == null) return;

		PointF docSize = _controller.getDocSize();
		// Without a document size nothing is laid out and the matrices and textures are left as
		// they were.
		if (docSize == null) return; // Page has not yet been initialized

		_bLandscape = _controller.isLandscapePageOrientation();
		
		PageLayout layout = _controller.getPageLayout();
		layout.recalcLayout(docSize.x, docSize.y, w, h, _bLandscape);
		// The layout can settle the orientation itself, so its result replaces the controller's
		// value.
		_bLandscape = layout._bLandscape;

		// This method runs on the GL thread; posting delivers the layout notification on the
		// view's UI thread.
		_view.post(new Runnable() {
			public void run() {
				_controller.onLayoutDone(_view);
			}
		});
		
		_surfaceTextureRenderer.reset(layout._portraitWidth, layout._portraitHeight);
		_currentPageSurface.setupRenderToTexture(layout._portraitWidth, layout._portraitHeight);
		_nextPageSurface.setupRenderToTexture(layout._portraitWidth, layout._portraitHeight);
		_paperRenderer.setupPaperRenderer(_context, (int)docSize.x, (int)docSize.y, 
				layout._paperTexId);
		_transitionShadowRenderer.setupRenderer(_context, layout._portraitWidth, layout._portraitHeight);
		_bgrRenderer.setupBgrRenderer(_context, layout);
		// Offscreen textures are always portrait-sized; landscape is handled only by rotating the
		// matrices below.
		int textureDimX = layout._portraitWidth;
		int textureDimY = layout._portraitHeight;

		android.opengl.Matrix.orthoM(mMVPMatrix, 0, 0, docSize.x, 0, docSize.y, -1, 1);
		if (! _bLandscape) {
			android.opengl.Matrix.orthoM(mTextureMatrix, 0, 0, textureDimX, 0, textureDimY, -1, 1);
			android.opengl.Matrix.orthoM(mLiveMatrix, 0, 0, docSize.x, 0, docSize.y, -1, 1);
		} else {
			// tx = translate(textureDimY) * rotate(90 degrees about z), so a point (x, y) becomes
			// (-y, x) and then (textureDimY - y, x), which fits an ortho box with swapped width
			// and height; e.g. (0, 0) maps to (textureDimY, 0), the right edge.
			float tx[] = new float[16];
			android.opengl.Matrix.setIdentityM(tx, 0);
			android.opengl.Matrix.translateM(tx, 0, textureDimY, 0, 0);
			android.opengl.Matrix.rotateM(tx, 0, 90, 0, 0, 1);
			
			float PT[] = new float[16];
			android.opengl.Matrix.orthoM(PT, 0, 0, textureDimY, 0, textureDimX, -1, 1);
			
			android.opengl.Matrix.multiplyMM(mTextureMatrix, 0, PT, 0, tx, 0);

			// The same rotation, built for document sizes, gives the landscape live matrix.
			android.opengl.Matrix.setIdentityM(tx, 0);
			android.opengl.Matrix.translateM(tx, 0, docSize.y, 0, 0);
			android.opengl.Matrix.rotateM(tx, 0, 90, 0, 0, 1);
			
			android.opengl.Matrix.orthoM(PT, 0, 0, docSize.y, 0, docSize.x, -1, 1);
			
			android.opengl.Matrix.multiplyMM(mLiveMatrix, 0, PT, 0, tx, 0);
		}
		
		// The textures were just set up again, so the cached page image must be rendered anew.
		_lastRenderedPage = null;
		
	}

	public void renderItems(List<? extends PageLayerItemObject> items, float[] matrix, float pixelSize, Rect vp, boolean bStorePointsOnHRIzoom) {
		if ((items == null) || items.isEmpty()) return;
		Iterator<? extends PageLayerItemObject> iter = items.iterator();
		PageLayerItemObject item = iter.hasNext() ? (PageLayerItemObject)iter.next() : null;
		while (item != null) {
			// Same iterator protocol as described for the offline renderer: a non-null result
			// continues with the next item, null stops.
			item = _pageInkRenderer.renderStrokesFragmentFromList(iter, item, 
					matrix, pixelSize, vp, bStorePointsOnHRIzoom);
			if (item != null) {
				item = iter.hasNext() ? (PageLayerItemObject)iter.next() : null;
			}
		}
	}
	
	public final boolean renderPageBlock(PageBlock block, PageLayout layout, 
			float[] matrix, float pixelSize, Rect vp) {
		float[] liveMatrix = new float[16];
		// The block transform is applied before the live projection, so block coordinates are
		// moved in document space and then projected.
		android.opengl.Matrix.multiplyMM(liveMatrix, 0, mLiveMatrix, 0, matrix, 0);
		final List<PageLayerObject> layers = block.getPageLayersRef();
		for (int i = (layers.size() - 1); i >= 0; i--) {
			final PageLayerObject layer = layers.get(i);
			layer.getLayerItems();
			renderItems(layer.getLayerItems(), liveMatrix, 
					layout._pixelSize, vp, true);
		}
		
		return true;
	}

	/**
	 * Scratch buffers reused across frames for mapping and rounding the scissor rectangle.
	 */
	public float[] _wrkPts = new float[] { 0, 0, 0 ,0 };
	public float[] _wrkPt = new float[] { 0, 0 };
	public Rect _wrkIRect = new Rect();
	
	public final boolean renderPage(ViewedPage vpage, PageLayout pageLayout, 
			float[] matrix, boolean bClearBackground, boolean bWaitForPixelsToRender, Rect vp) {
		PURectF scissor = null;
		// Fills _copyPageLayersToRender and returns the page rectangle that changed, or null.
		PURectF liveStrokeRect = vpage.getLayersToRenderAndReleaseRect(_copyPageLayersToRender);
		// In wait mode only the changed rectangle is redrawn; if there is none, nothing is drawn
		// and false is returned.
		if (bWaitForPixelsToRender) {
			if (liveStrokeRect == null) 
				return false;
			scissor = liveStrokeRect;
		}
		if (scissor != null) {
			// The rectangle is mapped from page to bitmap pixels; GL's scissor origin is
			// bottom-left, so y is portraitHeight minus the rectangle's bottom. An empty or
			// unmappable rectangle drops the scissor and the whole target is drawn.
			if (! scissor.isEmpty() && scissor.mapRect(pageLayout._pageToBitmapMatrix, _wrkPts)) {
				scissor.normalize();
				GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
				scissor.roundOut(_wrkIRect);
				GLES20.glScissor(_wrkIRect.left, pageLayout._portraitHeight - _wrkIRect.bottom, 
						_wrkIRect.width(), _wrkIRect.height());
			} else
				scissor = null;
		}
		
		long _nt0 = System.nanoTime();
		 
        // While the scissor test is on, the clear and the paper affect only the scissored area,
        // leaving the rest of the texture intact.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);   
        GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);       

        if (bClearBackground) _paperRenderer.drawPaper(mMVPMatrix, _bLandscape);
		
		for (final PageLayerObject layer : _copyPageLayersToRender) {
			layer.getLayerItems();
			renderItems(layer.getLayerItems(), matrix, 
					pageLayout._pixelSize, vp, false);
		}
		// Emptied so the next call starts from an empty list.
		_copyPageLayersToRender.clear();

		if (scissor != null) 
			GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
		
		return true;
	}
	
	public final void renderPageTransition(Rect vp, SurfaceTexture currentPage, SurfaceTexture nextPage,
			float angle, boolean bForward) {
        GLES20.glViewport(vp.left, vp.top, vp.width(), vp.height());

		// Do simple cross fade and move arc shadow
		float cutPoint = bForward ? (1f - angle) : angle;
		// angle runs from 0 to 1; forward the cut moves from right to left, backward from left to
		// right, and the shadow band is 0.15 of the width starting at the cut; e.g. forward angle
		// 0.25 places it from 0.75 to 0.9 of the width.
		float offCut = 0.15f + cutPoint;
		
		// Forward draws the next page opaque underneath and the current page over it with factor 1
		// - angle, so it fades out; backward swaps the roles and uses factor angle.
		if (bForward) {
			// Draw next page
			_nextPageSurface.drawOffscreenTexture(vp, mTextureMatrix, _bLandscape);

			// Draw current page with transparency
			_currentPageSurface.drawOffscreenTexture(vp, mTextureMatrix, _bLandscape, 
					(1f - angle));
		} else {
			_currentPageSurface.drawOffscreenTexture(vp, mTextureMatrix, _bLandscape);
			_nextPageSurface.drawOffscreenTexture(vp, mTextureMatrix, _bLandscape, angle);
		}
		
		float[] transitionMatrix = new float[16];
		float[] tmp = new float[16];
		android.opengl.Matrix.setIdentityM(transitionMatrix, 0);
		// A unit-wide shadow is shifted to cut * document width and scaled to the band width
		// before mTextureMatrix projects it.
		android.opengl.Matrix.translateM(transitionMatrix, 0, _transitionShadowRenderer._docW * cutPoint, 0, 0);
		android.opengl.Matrix.scaleM(transitionMatrix, 0, offCut - cutPoint, 1, 1);
		android.opengl.Matrix.multiplyMM(tmp, 0, mTextureMatrix, 0, transitionMatrix, 0);
		
		_transitionShadowRenderer.drawTransition(vp, tmp, _bLandscape);
	}
	
	public final void renderPageTransitionOLD(Rect vp, SurfaceTexture currentPage, SurfaceTexture nextPage,
			float angle, boolean bForward) {
        GLES20.glViewport(vp.left, vp.top, vp.width(), vp.height());

		// In this variant the angle is flipped when moving forward.
		if (bForward) {
			angle = 1f - angle;
		}

		// cutPoint stays 0 for the first half and then climbs to 1; e.g. angle 0.75 gives 0.5. A
		// page is drawn only when its factor is positive, and the shadow spans from cutPoint to
		// angle.
		float cutPoint = Math.max(2f * angle - 1f, 0f);
		float currentPageAngle;
		float nextPageAngle;

		if (bForward) {
			currentPageAngle = angle;
			nextPageAngle = 1f - angle;
		} else {
			currentPageAngle = 1f - cutPoint;
			nextPageAngle = cutPoint;
		}

		boolean bCurFirst = ! bForward;
		
		if (currentPageAngle > 0)
			_currentPageSurface.drawOffscreenTexture(vp, mTextureMatrix, _bLandscape, 
					currentPageAngle, bCurFirst);
		if (nextPageAngle > 0)
			_nextPageSurface.drawOffscreenTexture(vp, mTextureMatrix, _bLandscape, 
					nextPageAngle, !bCurFirst);

		float[] transitionMatrix = new float[16];
		float[] tmp = new float[16];
		android.opengl.Matrix.setIdentityM(transitionMatrix, 0);
		android.opengl.Matrix.translateM(transitionMatrix, 0, _transitionShadowRenderer._docW * cutPoint, 0, 0);
		android.opengl.Matrix.scaleM(transitionMatrix, 0, angle - cutPoint, 1, 1);
		android.opengl.Matrix.multiplyMM(tmp, 0, mTextureMatrix, 0, transitionMatrix, 0);
		
		_transitionShadowRenderer.drawTransition(vp, tmp, _bLandscape);
	}
	
	public List<ViewedPage> _viewedPages = new ArrayList<ViewedPage>();
	public String _lastRenderedPage;
	public int _lastRenderedPageNumber;
	
	public final boolean renderPageBlock(PageBlock block, PageLayout pageLayout, 
			float deltaX, float deltaY, Rect vp) {
		// A pure translation by (deltaX, deltaY) with a pixel size of 1.
		float matrix[] = new float[16];
		android.opengl.Matrix.setIdentityM(matrix, 0);
		android.opengl.Matrix.translateM(matrix, 0, deltaX, deltaY, 0);
		float pixSize = 1;
		return renderPageBlock(block, pageLayout, matrix, pixSize, vp);
	}
	
	public Point _scrollPos = new Point();
	
	public Matrix _wrk2DMatrix =  new Matrix();
	public float[] _wrk2DMatrixValues = { 0, 0, 0, 0, 0, 0 ,0 , 0 ,0 };
	
	public void onDrawFrame(GL10 glUnused) {
		IPageViewControllerInternal controller = (IPageViewControllerInternal)_controller;
		if (_controller == null) return;
		
		PageLayout layout = controller.getPageLayout();
		Rect vp = new Rect(layout._pageViewport);
		// Offscreen rendering uses a viewport at the origin with the page's size; vp is the
		// on-screen position, shifted by the scroll.
		Rect pageVp = new Rect(0, 0, vp.width(), vp.height());
		
		_controller.getViewedPages(_viewedPages, _scrollPos, null);
		// With no viewed pages the scroll resets so the page sits at its layout position.
		if (_viewedPages.isEmpty()) {
			_scrollPos.x = 0;
			_scrollPos.y = 0;
		}
		vp.offset(_scrollPos.x, - _scrollPos.y);
		
        GLES20.glClearColor(0.25f, 0.25f, 0.25f, 1.0f);   
        GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);       

        if (_bPageTransition) {
        	// Elapsed time is cut to whole milliseconds by the long division before dividing by
        	// the duration; e.g. 200 of 400 ms gives 0.5, and its square 0.25 is passed on, so the
        	// transition starts slowly.
        	float progress = (((System.nanoTime() - _startPageTransition) / 1000000L) / (float)_msPageTransitionTime);
        	if (progress < 1.0f) {
              // While the transition runs, each frame requests another one and draws only the
              // transition and background, skipping all page work.
              _view.requestRender();
	          renderPageTransition(vp, _currentPageSurface, _nextPageSurface, progress * progress, _transitionOrder);
	          _numTransitionRenders++;
	          _bgrRenderer.drawBgr(layout, _scrollPos.x, - _scrollPos.y);
	          return;
        	} else {
        		// Once finished, the targets swap so the one holding the new page becomes current.
        		SurfaceTexture tmpSt = _nextPageSurface; 
        		_nextPageSurface = _currentPageSurface;
        		_currentPageSurface = tmpSt;
        		_bPageTransition = false;
        	}
        }        
        
        long	_nt0 = System.nanoTime();
        // Render last stroke rect - then entire page (if new page)
        
        LiveStrokesToRender liveStrokesR = _controller.getLiveStrokesToRender();
        LiveStrokesToRender.StrokesToRender liveStrokes = null;
        PageInkSelection pageSelection = null;
        
        SurfaceTexture currentSlide;
		// Page choice, live strokes and the pixel request are handled under the lock on
		// liveStrokesR.
		synchronized (liveStrokesR) {				// Lock sync block
			ViewedPage vpToRender = liveStrokesR._page;
			if (vpToRender == null) { 
				return; 
			}

			// bRenderPage is true when this page is the one last rendered, in which case no full
			// render is done.
			boolean bRenderPage = vpToRender._page.getPageName().equals(_lastRenderedPage);
			
			// A different page after an earlier one is rendered into the spare target and starts a
			// transition; the very first page, with no earlier name, goes straight into the
			// current target.
			if ((_lastRenderedPage != null) && (! bRenderPage)) {
				currentSlide = _nextPageSurface;
				_transitionOrder = (liveStrokesR._page._page.getPageNumber() > _lastRenderedPageNumber);
				_bPageTransition = true;
				_startPageTransition = System.nanoTime();
				_numTransitionRenders = 0;
			} else {
				currentSlide = _currentPageSurface;
			}

			// If the target texture cannot be bound, the frame is dropped.
			if (! currentSlide.startRenderToTexture()) return;

			boolean bPageRendered = false;
			liveStrokes = null;
			// A new page gets a full render with paper; its name and number are recorded only if
			// renderPage returns true.
			if (! bRenderPage) {
				_pageImageRenderer.setCurrentPage(_controller.getNotebookId(), vpToRender._page.getPageName());
				if (renderPage(vpToRender, layout, mMVPMatrix, true, false, pageVp)) {
					_lastRenderedPage = vpToRender._page.getPageName(); 
					_lastRenderedPageNumber = vpToRender._page.getPageNumber();
					liveStrokesR.clearAlreadyAddedToDoc();
				}
				bPageRendered = true;
			}

	        liveStrokes = liveStrokesR.consumeLiveStrokesToRender(null);
			if (liveStrokes != null)
				bPageRendered = true;
	        
			pageSelection = _controller.getInkSelection();
			if (pageSelection.isInAnimation())
				bPageRendered = true;
			
			// A scissored redraw of the changed rectangle follows any full render, and also runs
			// for the same page when neither live strokes nor a selection animation marked the
			// frame as drawn.
			if (! bRenderPage || ! bPageRendered)
				renderPage(vpToRender, layout, mMVPMatrix, true, true, pageVp);
			
			// A pending pixel request is read from the still-bound texture, blocking this thread;
			// the result is published under the request's monitor, and notify wakes the waiting
			// thread.
			if (vpToRender._pixelsReq != null) {
				{
					if (! vpToRender._pixelsReq._bDone) {
						long _nt = System.nanoTime();
						// Here we'll block GL thread
						int[] pixels = currentSlide.getFrameBufferPixels(1);
						synchronized(vpToRender._pixelsReq) {
							vpToRender._pixelsReq._pixelsOut = pixels;
							vpToRender._pixelsReq._bDone = true;
							vpToRender._pixelsReq.notify();
						}
					}
				}
			}
		}

		// Live strokes are drawn after the lock is released but before unbinding, so they end up
		// in the texture.
		if (liveStrokes != null) {
			Logger.v("============= renderLiveStrokes: ");
			_liveInkRenderer.renderLiveStrokes(liveStrokes, mMVPMatrix, 
					layout._pixelSize, pageVp);
		} 
		
		currentSlide.endRenderToTexture();
		
		// The current target is always shown; right after a transition starts, it still holds the
		// old page while the new one sits in _nextPageSurface.
		_currentPageSurface.drawOffscreenTexture(vp, mTextureMatrix, _bLandscape);
	        
		if (_bPageTransition) {
			// Restarting the clock keeps the time spent rendering the new page out of the
			// transition's progress.
			_startPageTransition = System.nanoTime();
			_bgrRenderer.drawBgr(layout, _scrollPos.x, - _scrollPos.y);
			_view.requestRender();
			return;
		}
		
		// A tentative or moving selection is drawn straight to the screen over the texture, so it
		// never becomes part of the stored page image; pixelSize is how much the selection
		// transform scales a unit length.
		if (pageSelection.isTentative() || pageSelection.isInMove()) {
			PageBlock selBlock = pageSelection.getSelectionPageBlock();
			pageSelection.getSelectionBlockTransformMatrix(_wrk2DMatrix);
			float pixelSize = _wrk2DMatrix.mapRadius(1);
			renderPageBlock(
					selBlock, layout, 
					MatrixHelper.convert2DMatrixToGL(_wrk2DMatrix, _wrk2DMatrixValues), 
					pixelSize, vp);
		}
		
		// The background is drawn after the page on each path that reaches the screen.
		_bgrRenderer.drawBgr(layout, _scrollPos.x, - _scrollPos.y);
	}
}
