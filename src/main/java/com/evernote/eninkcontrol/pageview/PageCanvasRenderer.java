package com.evernote.eninkcontrol.pageview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.ENInkException;
import com.evernote.eninkcontrol.R;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.PageBlock;
import com.evernote.eninkcontrol.model.PageLayerItemObject;
import com.evernote.eninkcontrol.model.PageLayerObject;
import com.evernote.eninkcontrol.model.PageLayerStrokeObject;
import com.evernote.eninkcontrol.model.PenStyle;
import com.evernote.eninkcontrol.mutitouch.StrokeEvolution;
import com.evernote.eninkcontrol.surface.zerolatency.LiveStrokesOverlayView;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders the viewed pages into per-page offscreen surfaces and copies them to the view canvas. It
 * also draws the selected block on top and draws in-progress strokes either on the page surfaces
 * or on a separate live-strokes overlay.
 */
public class PageCanvasRenderer {
    public static final String TAG = "PageCanvasRenderer";


    public static final boolean SCALE_BGR = true;
    public static final boolean DEBUG = false;

    public static final boolean SUPPORT_ASSYNCH_DRAW = false;

    public PageViewControllerBase _controller;
    public View _parentView;

    public LiveStrokesOverlayView _liveStrokesSurface;
    public boolean _useLiveStrokesSurfaceRenderer = true;

    public boolean _bLandscape = false;

    public Matrix _pageToBitmap = new Matrix();

    public Paint _strokePaint = new Paint();
    public Paint _fillPaint = new Paint();
    public Paint _bitmapPaint = new Paint(); // paint used to draw to surface

    /** list of pages in the view - with a surface/texture assigned to them */
    public List<RenderingPage> _pages = new ArrayList<RenderingPage>();
    /** list of pages in the view with new surface/texture assigned to them */
    public List<RenderingPage> _wrkPages = new ArrayList<RenderingPage>();

    /** a list of pages to be displayed on screen (current + upper and lower neigbours */
    public List<ViewedPage> _viewedPages = new ArrayList<ViewedPage>();
    /** a list of pages to be displayed on screen (current + upper and lower neigbours */
    public List<ViewedPage> _viewedPagesWrkCopy = new ArrayList<ViewedPage>();




    /** a list of layers to be **rendered** on texture-surface */
    public ArrayList<PageLayerObject> _copyPageLayersToRender = new ArrayList<PageLayerObject>();
    public BitmapDrawable _pageBgr;

    public Point _firstPageScroll = new Point();
    public Point _nextPageOffset = new Point();
    public Point _scrollPos = new Point();

    public Matrix _wrk2DMatrix = new Matrix();

    /** scale factor applied to pen stroke widths */
    public float _penToolScaleFactor = 1.0f;

    /**
     * While this is non-null, drawRenderedPages only copies page surfaces and never calls
     * renderPage. requestToRenderLiveStrokes then notifies this thread instead of invalidating
     * views.
     */
    public Thread _liveStrokeRenderThread = null;

    /** number of paper background tiles in a row drawn on screen (depends on page orientation) */
    public int _paperTileCountInRaw = 32;
    /**
     * These defaults are replaced from resources in init(); onSurfaceChanged copies one of them
     * into _paperTileCountInRaw depending on document orientation.
     */
    public int _paperTileCountInRawPort=32;
    public int _paperTileCountInRawLand=42;




    public PageCanvasRenderer(PageViewControllerBase controller, View parent){
        _controller = controller;
        _parentView = parent;

        init();
    }

    public void onSurfaceCreated(){
    }

    public void createRenderLiveStrokesThread(){
    }

    /** work buffer for rect mapping */
    public float[] _fwrk4 = new float[]{0,0,0,0};

    /**
     * Live strokes go to the overlay only when it is enabled and a surface has been attached.
     */
    public final boolean shouldRenderOnSurface(){
        return _useLiveStrokesSurfaceRenderer && _liveStrokesSurface!=null;
    }

    public void setLiveStrokesSurface(LiveStrokesOverlayView surface){
        _liveStrokesSurface = surface;
    }

    /**
     * Does nothing without an overlay or when the flag already has the requested value. Inking is
     * stopped and a redraw is requested first; the flag itself flips only 1000 ms later on the
     * overlay's message queue. Until then toggleLiveStrokeSurfaceRendering keeps computing the
     * same new value.
     */
    public void allowLiveStrokeSurfaceRendering(final boolean bAllow){
        if( _liveStrokesSurface != null && _useLiveStrokesSurfaceRenderer != bAllow) {
            _controller.stopGestureInking();
            requestToRenderLiveStrokes(null);
            _liveStrokesSurface.postDelayed(new Runnable() {
                @Override
                public void run() {
                    _useLiveStrokesSurfaceRenderer = bAllow; requestToRenderLiveStrokes(null);
                }
            }, 1000);
        }
    }

    public boolean toggleLiveStrokeSurfaceRendering(){
        boolean bAllowNew = !_useLiveStrokesSurfaceRenderer;
        allowLiveStrokeSurfaceRendering(bAllowNew);
        return bAllowNew;
    }

    /**
     * Synchronized with the other page-list users. Failures are reported through
     * onInkControlException, not thrown to the caller.
     */
    public synchronized void onSurfaceChanged(int pWidth, int pHeight){
        try {
            if(_controller == null)
                return;

            // Change the viewport size in the pages (it might invalidate pages background bitmaps)
            if( _controller._notebooks.resetEditingNotebookToViewSize(pWidth, pHeight) ){
                // The notebook reset reports that cached page content is no longer valid, so every
                // cached page and layer list is dropped.
                _pages.clear();
                _viewedPagesWrkCopy.clear();
                _wrkPages.clear();
                _copyPageLayersToRender.clear();


            }
            PointF docSize = _controller.getDocSize();
            if (docSize == null)
                return;

            if(docSize.x > docSize.y){
                _paperTileCountInRaw = _paperTileCountInRawLand;
            }else {
                _paperTileCountInRaw = _paperTileCountInRawPort;
            }
            _controller.onRenderingSurfaceChanged(pWidth, pHeight);

            PageLayout layout = _controller.getPageLayout();

            layout.recalcLayout(docSize.x, docSize.y, pWidth, pHeight, _bLandscape);
            _bLandscape = layout._bLandscape;

            // Notify app about new/changed page orientation/size
            _parentView.post(new Runnable() {
                @Override
                public void run() {
                    _controller.onLayoutDone(_parentView);
                }
            });


            _penToolScaleFactor = _controller.getPenToolScaleFactor();

            // A non-positive maximum is treated as one page, so at least one rendering page always
            // exists after this call.
            int maxPagesPerView = _controller.getMaxPagesPerView();
            if( maxPagesPerView<=0 )
                maxPagesPerView=1;

            // Reset "cached" view content to initial state
            _viewedPages.clear();

            // Extra pages are removed from the front and their surfaces released. Remaining or new
            // surfaces are sized to the portrait width and height from the layout.
            if( maxPagesPerView < _pages.size() ){
                // we don't need to destroy ALL surfaces and recreate surfaces again only
                // to reuse them
                while (_pages.size() > maxPagesPerView){
                    RenderingPage rPage = _pages.remove(0);
                    rPage.release();
                }
                // reset the rest
                for(RenderingPage page:_pages){
                    page.reset(layout._portraitWidth, layout._portraitHeight);
                }
            }else{
                // recycle rendering surfaces
                for(RenderingPage page:_pages){
                    page.reset(layout._portraitWidth, layout._portraitHeight);
                }
                // add new surfaces to the rendering list
                for( int i=_pages.size();i<maxPagesPerView;i++){
                    _pages.add(new RenderingPage(layout._portraitWidth, layout._portraitHeight));
                }

            }

        }catch( Throwable ex){
            _controller._inkControl.
                    onInkControlException(new ENInkException("PageCanvasRenderer:onSurfaceChanged failed", true, ex));

        }

    }

    /**
     * Releases every surface and empties all lists, so rendering pages are rebuilt by the next
     * onSurfaceChanged.
     */
    public synchronized void onSurfaceDestroyed() {
        for(RenderingPage page:_pages){
            page.release();
        }
        _pages.clear();
        _viewedPages.clear();
        _viewedPagesWrkCopy.clear();
        _wrkPages.clear();
        _copyPageLayersToRender.clear();

        deleteRenderLiveStrokesThread();
    }

    /**
     * The field is cleared before interrupting, so the live-stroke loop sees that it is no longer
     * the renderer's thread and exits after the interrupt wakes it.
     */
    public void deleteRenderLiveStrokesThread(){
        if( _liveStrokeRenderThread!=null ){
            Thread tmpThread;
            synchronized(_liveStrokeRenderThread){
                tmpThread = _liveStrokeRenderThread;
                _liveStrokeRenderThread = null;
                tmpThread.interrupt();
            }
        }
    }

    /**
     * Result of getLiveStrokesPathToRenderOnSurface: a merged path in view coordinates, the time
     * of the last stroke added and the consumed points.
     */
    public static class PathAndTime{
        public Path mPath;
        public long mLastTime;
        public LiveRawStroke.PointsConsumed mConsumed;

        public PathAndTime(Path path, long lastTime, LiveRawStroke.PointsConsumed consumed){
            mPath = path; mLastTime = lastTime; mConsumed = consumed;
        }

    }

    /**
     * Merges the visible in-progress strokes of all ready pages into one path in view coordinates.
     * bounds receives the union of their bounds, and paint receives the stroke paint of the last
     * page that had anything to draw.
     */
    public PathAndTime getLiveStrokesPathToRenderOnSurface(RectF bounds, Paint paint/*out*/) {

        // Path doesn't seem to have copyFrom() method so
        // we have to build a new path and copy everything to it
        LiveRawStroke.PointsConsumed consumed = new LiveRawStroke.PointsConsumed();
        long lastTimeToRender = 0;


        Path invalidPath = new Path();
        RectF invalidRect = new PURectF();
        Path path = new Path();
        PURectF pathBounds = new PURectF();

        PageLayout layout = _controller.getPageLayout();

        Point pageOffset = new Point();
        pageOffset.set(_firstPageScroll.x, _firstPageScroll.y);

        _controller.isScrollInProgress();

        for(RenderingPage page:_pages){
            if( !page.readyToRender() )
                continue;

            StrokeEvolution[] allStrokes = _controller._gestureController.getHandwritingRenderingStrokes();
            if( allStrokes == null || allStrokes.length==0)
                continue;

            path.reset();
            pathBounds.setEmpty();

            for (StrokeEvolution stroke : allStrokes) {
                // Strokes are matched to a page by identity of the viewed page object.
                if( stroke._page != page._viewedPage)
                    continue;

                // if stroke is not ready - do not draw it!!
                if(!stroke._bVisible)
                    continue;

                // This keeps the time of the last visible stroke in array order, not the largest
                // time (compare getLastTimeToRender).
                lastTimeToRender = stroke._lastTime;
                // consumed is passed only while it is still empty, so only the first stroke that
                // records points fills it.
                stroke.consumeToPath(path, null, pathBounds,
                        consumed.isEmpty() ? consumed : null);
            }

            // nothing to do?
            if(path.isEmpty()){

                // The offset still advances for a page with nothing to draw, so later pages keep
                // their positions.
                pageOffset.x += _nextPageOffset.x;
                pageOffset.y += _nextPageOffset.y;

                continue;
            }


            Matrix pageTransformM = new Matrix(layout._pageToViewMatrix);
            pageTransformM.postTranslate(pageOffset.x, pageOffset.y);

            // just to keep it in sync with rendered page
            if(_controller._config._bUsePinchZoom) pageTransformM.postConcat(_controller._viewZoomMatrix);

            path.transform(pageTransformM);
            // Bounds are clipped to the document size in page coordinates before mapping. With no
            // overlap they become empty and add nothing to the invalid rect.
            if(pathBounds.intersect(0,0, layout._docSize.width(), layout._docSize.height()))
                pageTransformM.mapRect(pathBounds);
            else{
                pathBounds.setEmpty();
            }

            if(!consumed.isEmpty()){
                pageTransformM.mapPoints(consumed.mPts);
            }


            // Take stroke parameters from 1st stroke. This is visible.
            PenStyle style = allStrokes[0]._penStyle;

            // One paint is used for all strokes, taken from allStrokes[0] whatever page it belongs
            // to.
            _strokePaint.setColor(style._color);

            // The path is already transformed into view coordinates, so the width must be mapped
            // too. For example, width 2 × scale factor 1.5 = 3 page units, which becomes 6 pixels
            // under a uniform 2× matrix.
            float transformeLineWidth = pageTransformM.mapRadius(_controller.getLiveStrokeFixedWidth(style)*_penToolScaleFactor);

            _strokePaint.setStrokeWidth(transformeLineWidth);

            paint.set(_strokePaint);


            pageTransformM = null;

            // combine invalid paths
            invalidPath.addPath(path);
            // The first page's bounds are set rather than unioned, so the result does not start
            // from the initial empty rect.
            if(invalidRect.isEmpty()){
                invalidRect.set(pathBounds);
            }else{
                invalidRect.union(pathBounds);
            }

            pageOffset.x += _nextPageOffset.x;
            pageOffset.y += _nextPageOffset.y;

        }
        bounds.set(invalidRect);
        return new PathAndTime(invalidPath, lastTimeToRender, consumed);
    }




    /**
     * The dirty rect is in view coordinates; null means the whole view.
     */
    public void requestToRenderLiveStrokes(RectF dirtyRect){

        if(_liveStrokeRenderThread!=null)
            synchronized(_liveStrokeRenderThread){
                _liveStrokeRenderThread.notify();
            }
        else {
            if(shouldRenderOnSurface()){
                _liveStrokesSurface.requestToDrawLiveStrokesForRect(dirtyRect);

                // With the overlay, a full-area request also invalidates the parent view.
                if(dirtyRect==null)
                    _parentView.postInvalidate();
            } else if(dirtyRect==null){
                _parentView.postInvalidate();
            } else {
                // Each edge is shifted by half a pixel and truncated toward zero, e.g. left 10.3 →
                // 9 and right 20.6 → 21.
                _parentView.postInvalidate((int) (dirtyRect.left-0.5f), (int) (dirtyRect.top-0.5f),
                        (int) (dirtyRect.right+0.5f), (int) (dirtyRect.bottom+0.5f));
            }

        }
    }

    public boolean hasLiveStrokesToRender(){
        return _controller != null && _controller._gestureController.hasStrokesToRender();
    }

    /**
     * The gray backdrop is drawn, through the zoom matrix, before the readiness check, so a view
     * with nothing ready still gets cleared.
     */
    public synchronized  void drawRenderedPages(Canvas canvas) {

        if(_controller._config._bUsePinchZoom) canvas.concat(_controller._viewZoomMatrix);
        canvas.drawARGB(255, 192, 192, 192);


        if(_controller==null || !_controller.isReady()) return;

        resetRenderingPagesIfNeeded();

        Point pageOffset = new Point();
        pageOffset.set(_firstPageScroll.x, _firstPageScroll.y);

        PageLayout layout = _controller.getPageLayout();

        // When true, renderPage skips redrawing live strokes on pages that have no pending
        // changes.
        boolean bNeedAdditionalRendering = _controller.isScrollInProgress() || shouldRenderOnSurface();

        for(RenderingPage page:_pages){
            if( !page.readyToRender())
                continue;


            if(_liveStrokeRenderThread == null){
                renderPage(page, bNeedAdditionalRendering);
            }


            Rect dstRect = new Rect(layout._pageViewport);
            dstRect.offset(pageOffset.x, -pageOffset.y);

            page._pageSurface.drawOffscreenTexture(canvas, dstRect, layout, _bitmapPaint);



            // if selection on this page - draw selected blocks

            if(_controller.getCurrentPage() == page._viewedPage){
                PageInkSelection selection = _controller.getInkSelection();
                if(selection!=null && selection.isCompleted()){
                    PageBlock block = selection.getSelectionPageBlock();
                    selection.getSelectionBlockTransformMatrix(_wrk2DMatrix);
                    canvas.save();

                    Rect clipR = new Rect(layout._pageRect);
                    clipR.offset(0,pageOffset.y);
                    canvas.clipRect(clipR);

                    renderPageBlock(canvas, page, layout, block,
                            _wrk2DMatrix, pageOffset.x, pageOffset.y);
                    canvas.restore();
                }
            }

            pageOffset.x += _nextPageOffset.x;
            pageOffset.y += _nextPageOffset.y;

        }
    }

    /** Render given page block on render surface */
    public final boolean renderPageBlock(Canvas bitmap, RenderingPage rPage, PageLayout layout, PageBlock block, Matrix transformM, int horPos, int hostH){
        Matrix pageToBitmap = new Matrix(layout._pageToViewMatrix);
        pageToBitmap.preConcat(transformM);
        pageToBitmap.postTranslate(horPos, hostH);
        bitmap.save();
        bitmap.concat(pageToBitmap);

        List<PageLayerObject> layers = block.getPageLayersRef();

        // render all layers
        // Layer can have more than one layer item (strokes for now)

        for ( int layerID = layers.size()-1; layerID>=0; --layerID){

            PageLayerObject layer = layers.get(layerID);

            List<? extends PageLayerItemObject> items = layer.getLayerItems();
            for(PageLayerItemObject item: items){
                if(item.isStroke()){
                    PageLayerStrokeObject stroke = (PageLayerStrokeObject) item;
                    Path fillP = stroke.getStrokePath();
                    if(fillP==null || fillP.isEmpty())
                        continue;
                    // A color of 0 means no fill and no outline respectively.
                    int color = stroke.getFillColor();
                    if(color != 0){
                        _fillPaint.setColor(color);
                        bitmap.drawPath(fillP, _fillPaint);
                    }
                    color = stroke.getColor();
                    if(color != 0){



                        // XOR with 0xffffff inverts RGB and keeps alpha; e.g. 0xff000000 gives
                        // 0xffffffff. This inverted line at double width forms a halo behind the
                        // normal stroke drawn next.
                        _strokePaint.setColor(color^0xffffff);
                        _strokePaint.setStrokeWidth(stroke.getFixedWidth()*_penToolScaleFactor*2);
                        bitmap.drawPath(fillP, _strokePaint);

                        _strokePaint.setColor(color);
                        _strokePaint.setStrokeWidth(stroke.getFixedWidth()*_penToolScaleFactor);
                        bitmap.drawPath(fillP, _strokePaint);
                    }

                }
            }
        }
        bitmap.restore();
        return true;

    }

    /**
     * render offscreen texture if needed
     * @param rPage rendering page to render
     * @param bIsFingeDown true if finger down operation
     * @return FALSE if the page is not ready or its surface could not be locked
     */
    public boolean renderPage(RenderingPage rPage, boolean bIsFingeDown){
        if( !rPage.readyToRender())
            return false;

        PageLayout layout = _controller.getPageLayout();
        //render page to surface at the end of gesture (finger up?)
        if( rPage._needsRedraw || rPage.hasInvalidRect()){
            // fight for canvas to perform rendering. PageBitmapSurface is synchronized so
            // we can do the locking here - and rendering will know that it needs to wait for the
            // canvas
            if(!rPage._pageSurface.startRenderToTexture())
                return false;

            // The third argument is true when no full redraw is pending; renderPageSurface then
            // does nothing unless some layer changed. _needsRedraw is cleared only after a
            // successful render.
            if(renderPageSurface(rPage, layout, !rPage._needsRedraw, _wrkInvalidRect))
                rPage._needsRedraw = false;

            rPage._liveStrokesDrawn = false;

            // Render live strokes as well, limited to the invalid rect of the rendered layers.
            renderGestureLiveStrokes(rPage, layout, _wrkInvalidRect);

            rPage._pageSurface.endRenderToTexture();
        }else if(!bIsFingeDown){
            // IMPORTANT: surface may be just created/re-created so we need to render
            // live strokes even when page content doesn't need redrawing
            if(!rPage._pageSurface.startRenderToTexture())
                return false;

            renderGestureLiveStrokes(rPage, layout, null);
            rPage._pageSurface.endRenderToTexture();
        }

        return true;
    }

    public PURectF _wrkInvalidRect = new PURectF();

    /** Render changed page layers and paper background to the page offscreen surface */
    public final synchronized boolean renderPageSurface(RenderingPage rPage, PageLayout layout, boolean bDrawAll, PURectF invalidRect){
        if(!rPage.readyToRender())
            return false;

        PURectF invalidPageRect=null;

        // Do not repaint all background if there are no changes to draw. This will provide
        // better CPU/memory utilization
        invalidPageRect = rPage._viewedPage.getLayersToRenderAndReleaseRect(_copyPageLayersToRender);
        if(bDrawAll && invalidPageRect==null)
             // nothing to do?
            return false;

        // An empty rect is treated like null: no clip is applied and the whole surface is
        // repainted.
        if(invalidPageRect!=null && invalidPageRect.isEmpty())
            invalidPageRect = null;


        Canvas bitmapCanvas = rPage._pageSurface.getSurfaceCanvas();
        if(bitmapCanvas==null) return false;

        long start = System.nanoTime();


        // Captured before clipping, so the background tile scale below depends on the full surface
        // width, not on the invalid area.
        Rect invalidBounds = bitmapCanvas.getClipBounds();

        Matrix pageToBitmap = new Matrix(layout._pageToViewMatrix);
        // Page-to-view mapping shifted so the page rect's top-left becomes the bitmap origin.
        pageToBitmap.postTranslate(-layout._pageRect.left, -layout._pageRect.top);

        if(invalidPageRect!=null) {
            invalidRect.set(invalidPageRect);
            Rect invalidRectPixels = new Rect();


            // The rect is mapped in place into bitmap pixels, using _fwrk4 as scratch.
            invalidPageRect.mapRect(pageToBitmap, _fwrk4);
            invalidPageRect.round(invalidRectPixels);

            // intersect with surface clip bounds
            invalidRectPixels.intersect(invalidBounds);
            bitmapCanvas.clipRect(invalidRectPixels);
        }else{
            invalidRect.setEmpty();
        }
        long d = System.nanoTime()-start;
        if(DEBUG)
            Logger.v(String.format("=========== renderPageSurface: preparation ms=%d",d/1000000));

        // render page paper background
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            bitmapCanvas.drawColor(0xfff3ece2);
        } else {
            int bgrTileW = _pageBgr.getIntrinsicWidth();
            Matrix bgrTransfo = new Matrix();

            // Makes _paperTileCountInRaw tiles span the surface width; e.g. width 1280, 32 tiles
            // of 20 px gives scale 2. Bounds are then given in unscaled units with a one-unit
            // margin.
            float scale = (float) invalidBounds.width() / _paperTileCountInRaw / bgrTileW;

            bgrTransfo.setScale(scale, scale);
            _pageBgr.setBounds((int) (invalidBounds.left / scale) - 1, (int) (invalidBounds.top / scale) - 1, (int) (invalidBounds.right / scale) + 1, (int) (invalidBounds.bottom / scale) + 1);
            bitmapCanvas.save();
            bitmapCanvas.concat(bgrTransfo);
            if (SCALE_BGR) {
                _pageBgr.draw(bitmapCanvas);
            }
            bitmapCanvas.restore();
        }
        bitmapCanvas.concat(pageToBitmap);



        // Render all needed layers. They are non-empty just because they must hold changes
        // which should be visible on the page
        for(PageLayerObject layer:_copyPageLayersToRender){
            for(PageLayerItemObject item: layer.getLayerItems()){
                if(item==null){
                    Logger.v(String.format("=========== renderPageSurface: item==null"));
                    continue;
                }

                if(item.isStroke()){
                    PageLayerStrokeObject stroke = (PageLayerStrokeObject) item;
                    Path fillP = stroke.getStrokePath();
                    if(fillP==null || fillP.isEmpty())
                        continue;
                    int color = stroke.getFillColor();
                    if(color != 0){
                        _fillPaint.setColor(color);
                        bitmapCanvas.drawPath(fillP, _fillPaint);
                    }
                    color = stroke.getColor();
                    if(color != 0){
                        _strokePaint.setColor(color);
                        _strokePaint.setStrokeWidth(stroke.getFixedWidth()*_penToolScaleFactor);
                        bitmapCanvas.drawPath(fillP, _strokePaint);
                    }

                }
            }
        }
        d = System.nanoTime()-start;
        if(DEBUG)
            Logger.v(String.format("=========== renderPageSurface: layers ms=%d",d/1000000));

        // The list is filled by getLayersToRenderAndReleaseRect and must start empty on the next
        // call.
        _copyPageLayersToRender.clear();

        return true;
    }

    /** render live strokes for given page */
    public final void renderLiveStrokes(RenderingPage rPage, LiveStrokesToRender.StrokesToRender liveStrokes, PageLayout layout){

        // render only to the viewport
        Canvas bitmapCanvas = rPage._pageSurface.getSurfaceCanvas();
        if(bitmapCanvas==null) return;

        Matrix pageToBitmap = new Matrix(layout._pageToViewMatrix);
        pageToBitmap.postTranslate(-layout._pageRect.left, -layout._pageRect.top);
        bitmapCanvas.concat(pageToBitmap);

        Path bitmapPath = null;

        boolean bFirstStroke=true;
        int firstStrokeWithDirtyPoints=0;

        for(LiveStrokesToRender.StrokeWithStyle pair: liveStrokes._strokesWithStyle){

            _strokePaint.setColor(pair._penStyle._color);

            // in the 1st stroke skip the already rendered commands
            if(bFirstStroke) {
                bFirstStroke=false;
                firstStrokeWithDirtyPoints=liveStrokes._renderedCommandsInFirstStroke;

                // rendering only the new part of the stroke
                bitmapPath = new Path();
                float strokeWidth = pair._stroke.fillSubStrokePath(firstStrokeWithDirtyPoints, /*out*/ bitmapPath);
                _strokePaint.setStrokeWidth(strokeWidth*_penToolScaleFactor);
                if(!bitmapPath.isEmpty()){
                    bitmapCanvas.drawPath(bitmapPath, _strokePaint);
                }

            }else{
                // there is no "dirty" part in the path. It is a new stroke
                // to render
                bitmapPath = pair._stroke.getStrokePath();
                _strokePaint.setStrokeWidth(pair._stroke.getFixedWidth()*_penToolScaleFactor);
                if(bitmapPath!=null && !bitmapPath.isEmpty()){
                    bitmapCanvas.drawPath(bitmapPath, _strokePaint);
                }
            }
        }
    }

    /**
     * Render in-progress strokes of all viewed pages on the given canvas
     *
     * @param canvas canvas to render on
     * @param dirtyRect area to render in view coordinates, or null
     * @return time of the latest rendered stroke
     */
    public long renderLiveStrokesOnSurface(Canvas canvas, PURectF dirtyRect){
        Point pageOffset = new Point();
        pageOffset.set(_firstPageScroll.x, _firstPageScroll.y);

        PURectF pageDirtyRect = new PURectF();

        PageLayout layout = _controller.getPageLayout();

        long lastTimeToRender = 0;

        for(RenderingPage page:_pages){
            if( !page.readyToRender() )
                continue;

            StrokeEvolution[] allStrokes = _controller._gestureController.getHandwritingRenderingStrokes();
            if( allStrokes == null || allStrokes.length==0)
                continue;

            Path mergedPath = null;
            PURectF strokesDirtyRect = null;

            for (StrokeEvolution stroke : allStrokes) {
                if( stroke._page != page._viewedPage || !stroke._bVisible)
                    continue;

                if(mergedPath==null){
                    mergedPath = new Path();
                    // dirty rect has to be in page coordinates
                    Matrix viewToPageM = _controller.getViewToPageMatrix(page._viewedPage);
                    if(dirtyRect!=null){
                        pageDirtyRect.set(dirtyRect);
                        viewToPageM.mapRect(pageDirtyRect);
                        strokesDirtyRect = pageDirtyRect;
                    }
                }
                lastTimeToRender = stroke._lastTime;
                stroke.consumeToPath(mergedPath, strokesDirtyRect, null);
            }

            if(mergedPath!=null && !mergedPath.isEmpty()){
                // Take stroke parameters from 1st stroke. This is visible.
                PenStyle style = allStrokes[0]._penStyle;
                _strokePaint.setColor(style._color);
                _strokePaint.setStrokeWidth(_controller.getLiveStrokeFixedWidth(style)*_penToolScaleFactor);

                Matrix pageTransformM = new Matrix(layout._pageToViewMatrix);
                pageTransformM.postTranslate(pageOffset.x, pageOffset.y);
                canvas.save();

                // just to keep it in sync with rendered page
                if(_controller._config._bUsePinchZoom) pageTransformM.postConcat(_controller._viewZoomMatrix);

                canvas.concat(pageTransformM);
                canvas.clipRect(0.0f, 0.0f, layout._docSize.width(), layout._docSize.height());
                canvas.drawPath(mergedPath, _strokePaint);
                canvas.restore();
            }

            pageOffset.x += _nextPageOffset.x;
            pageOffset.y += _nextPageOffset.y;
        }
        return lastTimeToRender;
    }

    /**
     * Render all available in-progress strokes path on surface canvas
     *
     * @param rPage
     * @param layout
     * @param dirtyRect collected path bounds in page coordinates
     */

    public final void renderGestureLiveStrokes(RenderingPage rPage, PageLayout layout, PURectF dirtyRect){
        StrokeEvolution[] allStrokes = _controller._gestureController.getHandwritingRenderingStrokes();
        if( allStrokes == null || allStrokes.length==0)
            return;

        Path mergedPath = null;

        for(StrokeEvolution stroke: allStrokes){

            if( stroke._page!=rPage._viewedPage || !stroke._bVisible)
                continue;
            if(mergedPath==null) mergedPath = new Path();

            stroke.consumeToPath(mergedPath, dirtyRect, null);
        }
        if(mergedPath==null || mergedPath.isEmpty())
            return;

        // render only to the viewport
        Canvas bitmapCanvas = rPage._pageSurface.getSurfaceCanvas();

        if(bitmapCanvas==null) return;

        Matrix pageToBitmapM = new Matrix(layout._pageToViewMatrix);
        pageToBitmapM.postTranslate(-layout._pageRect.left, -layout._pageRect.top);
        bitmapCanvas.concat(pageToBitmapM);

        // Take stroke parameters from the 1st stroke. This is visible
        StrokeEvolution firstStroke = allStrokes[0];
        PenStyle style = firstStroke._penStyle;
        _strokePaint.setColor(style._color);

        float transformeLineWidth = _controller.getLiveStrokeFixedWidth(style)*_penToolScaleFactor;

        _strokePaint.setStrokeWidth(transformeLineWidth);

        bitmapCanvas.drawPath(mergedPath, _strokePaint);
    }

    /**
     * Requires _controller and its _inkControl. The background drawable must be a bitmap resource
     * and repeats in both directions, so bounds larger than the bitmap tile it.
     */
    public void init() {

        _strokePaint.setStyle(Paint.Style.STROKE);
        _strokePaint.setAntiAlias(true);
        _strokePaint.setDither(true);
        _strokePaint.setStrokeWidth(2);
        _strokePaint.setColor(0xffff0000);
        _strokePaint.setStrokeCap(Paint.Cap.ROUND);
        _strokePaint.setStrokeJoin(Paint.Join.ROUND);

        _fillPaint.setStyle(Paint.Style.FILL);
        _fillPaint.setAntiAlias(true);
        _fillPaint.setDither(true);
        _fillPaint.setStrokeWidth(1);
        _fillPaint.setColor(0xffff0000);
        _fillPaint.setStrokeCap(Paint.Cap.ROUND);
        _fillPaint.setStrokeJoin(Paint.Join.ROUND);

        _bitmapPaint.setAntiAlias(true);
        _bitmapPaint.setDither(true);
        _bitmapPaint.setFilterBitmap(true);

        Context context = _controller._inkControl.getContext();
        Resources resources = context.getResources();
        _paperTileCountInRawLand = resources.
                getInteger(R.integer.paper_tile_count_in_raw_land);
        _paperTileCountInRawPort = resources.
                getInteger(R.integer.paper_tile_count_in_raw_port);

        int resId = R.drawable.graph_texture;
        _pageBgr = (BitmapDrawable) resources.getDrawable(resId);
        _pageBgr.setAntiAlias(true);
        _pageBgr.setDither(true);


        _pageBgr.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);


    }

    /** check whether the pages in view are the same as before. If not - reassign
     * rendering pages to the new viewed pages
     */
    public final void resetRenderingPagesIfNeeded(){
        _controller.getViewedPages(_viewedPagesWrkCopy, _firstPageScroll, _nextPageOffset);

        if(_viewedPagesWrkCopy.equals(_viewedPages))
            return;

        List<ViewedPage> oldViewedPages = _viewedPages;
        _viewedPages = _viewedPagesWrkCopy;
        _viewedPagesWrkCopy = oldViewedPages;

        // With no viewed pages, rendering pages stay attached to their previous pages.
        if (_viewedPages.isEmpty()) return;


        // Extra viewed pages beyond the number of rendering pages are dropped.
        while (_viewedPages.size() > _pages.size()) {
            _viewedPages.remove(_viewedPages.size() - 1);
        }

        // re-assign rendering page (with surface & viewedPage) to new pages which
        // wrapped out
        // IMPORTANT: reuse rendering pages that have "needsRedraw" as its current viewed
        // page on the new pages set.


        _wrkPages.clear();

        for (ViewedPage newPage : _viewedPages) {
            RenderingPage rPage = null;
            for (RenderingPage rp:_pages){
                if( newPage == rp._viewedPage){
                    rPage=rp;
                    break;
                }
            }
            // A page already showing this viewed page keeps its surface content and redraw flag.
            if(rPage != null){
                _pages.remove(rPage);
                _wrkPages.add(rPage);
            }else{
                // Otherwise a page is taken from the end and setViewedPage marks it for full
                // redraw.
                rPage = _pages.remove(_pages.size() - 1);
                rPage.setViewedPage(newPage);
                _wrkPages.add(rPage);
            }
        }


        // remember surfaces that are not going to be reused
        for (RenderingPage rp:_pages){
            rp.setViewedPage(null);
            _wrkPages.add(rp);
        }

        List<RenderingPage> oldRenderPages = _pages;
        _pages = _wrkPages;
        _wrkPages = oldRenderPages;

        oldRenderPages.clear();

    }

    /**
     * Return time of the latest recorded command of the visible in-progress strokes
     */
    public long getLastTimeToRender(){
        long lastTime=0;

        StrokeEvolution[] allStrokes = _controller._gestureController.getHandwritingRenderingStrokes();
        if( allStrokes == null)
            return lastTime;

        for (StrokeEvolution stroke : allStrokes) {
            if( !stroke._bVisible)
                continue;

            if(stroke._lastTime > lastTime) {
                lastTime = stroke._lastTime;
            }
        }

        return lastTime;
    }

    public boolean testToggleAsynchDraw() {
        return false;
    }


    /**
     * Pairs one offscreen surface with the viewed page it currently shows.
     */
    public class RenderingPage{
        public PageBitmapSurface _pageSurface;

        /** Viewed page linked to this rendering surface */
        public ViewedPage _viewedPage;
        /** Set to true if any changes occurred in viewed page, usually TRUE on init
         * and set to FALSE after it gets rendered
         * This flag can be cleared only from "render surface" functions but must be set
         * on any changes of _viewedPage as well
         */
        public boolean _needsRedraw;

        public boolean _liveStrokesDrawn = false;

        public RenderingPage(int vportW, int vportH){
            reset(vportW, vportH);
        }

        public boolean hasInvalidRect(){
            return _viewedPage!=null && _viewedPage._invalidRect!=null;
        }

        /**
         * Not ready after reset() or release() until a viewed page is set again.
         */
        public boolean readyToRender(){
            return _viewedPage!=null && _pageSurface!=null;
        }

        public void setViewedPage(ViewedPage vPage) {
            _viewedPage = vPage;
            _needsRedraw = true;
            _liveStrokesDrawn = false;
        }

        /**
         * Keeps an existing surface but resizes it, and detaches the viewed page.
         */
        public void reset(int vportW, int vportH) {
            if(_pageSurface == null)
                _pageSurface = new PageBitmapSurface();

            _pageSurface.setupRenderToTexture(vportW, vportH);

            _viewedPage = null;
            _needsRedraw = true;
            _liveStrokesDrawn = false;
        }

        /**
         * The surface is dropped, so a later reset() creates a new one.
         */
        public void release() {

            _viewedPage = null;

            if(_pageSurface!=null)
                _pageSurface.releaseSurfaceTexture();

            _pageSurface = null;


        }
    }
}
