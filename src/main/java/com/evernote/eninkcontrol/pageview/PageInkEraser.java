package com.evernote.eninkcontrol.pageview;

import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PURectF;

/*
    Erases ink on the current page along the eraser touch points
 */
public class PageInkEraser {
    public static final String TAG = "PageInkEraser";

    public static final boolean DEBUG = false;
    public static final boolean TRACING = false;

    public PageViewControllerBase _controller;
    public ViewedPage _page = null;
    public float[] _wrkPts = new float[] {0,0};  // two-elements array for pointer conversions
    public int _traceNumb = 0; //tracing
    public float _lastRadius = -1;
    public PUPointF _lastCenter = new PUPointF();


    public PageInkEraser(PageViewControllerBase controller) {
        _controller = controller;
        clear();
    }

    public void clear() {
        _lastRadius = -1;
        _page = null;
    }

    public void onEraserStrokeCanceled() {
        if (_page != null) {
            _page.lockPageForWriting();

            try {
                // Rollback only applies once a touch point has opened a transaction, which also
                // balances the onStartContinousOperation call.
                if (_page._page.isInTransaction()) {
                    _page._page.rollbackTransaction();
                    _controller.onEndContinousOperation();
                }
            } finally {
                if (_page !=null) {
                    _page.makeCopyLayersToRender();
                    _page.unlockPageAfterWriting();
                }
                clear();
            }
        }
    }

    public void onEraserStrokeEnded() {
        if (_page != null && _page._page.isInTransaction()) {
            _page.endPageTransactionAndRegisterUndoEditListWithBlankDate(0);
            _controller.onEndContinousOperation();
        }
        clear();
    }


    /**
     * Handles one eraser touch. The first point of a stroke erases a single circle, and each later
     * point erases the area swept from the previous circle to this one. With fromView, x and y are
     * view pixels mapped onto the page, and r is scaled by _pixelSize into document units.
     */
    public void onEraserTouchPoint(float x, float y , float r, boolean fromView) {
        PURectF  nativeInvalidRect = null;

        // A page switch ends the stroke on the previous page and drops the previous circle, so a
        // swept area never joins points from two pages.
        if (_controller.getCurrentPage() != _page) {
            onEraserStrokeEnded();
            _page = _controller.getCurrentPage();
        }
        if (_page == null) {
            return;
        }

        if (fromView) {
            _wrkPts[0] = x; 
            _wrkPts[1] = y;
            boolean bConverted = _controller.convertViewToPagePoints(_page, _wrkPts);
            if (!bConverted) {
                // point in grey area, ignore
                return;
            }
            x = _wrkPts[0];
            y = _wrkPts[1];

            PageLayout layout = _controller.getPageLayout();
            r *= layout._pixelSize;
        }

        // erase under the page write lock
        _page.lockPageForWriting();
        try {
            if (!_page._page.isInTransaction()) {
                _page._page.beginTransaction();
                // The transaction and the continuous operation start together on the first erasing
                // point. They are closed by onEraserStrokeEnded or rolled back by
                // onEraserStrokeCanceled.
                _controller.onStartContinousOperation();
            }

            // A negative _lastRadius, set by clear(), means there is no previous circle yet.
            if (_lastRadius < 0) {
                nativeInvalidRect = _page._page.invalidRectByRemovingInkInCircleAtPoint(x,y,r, 20);
            }
            else {
                nativeInvalidRect = _page._page.invalidRectByRemovingInkInSubsequentCircle(
                    _lastCenter.x, _lastCenter.y, _lastRadius, 
                    x, y, r, 
                    20);
            }

            // The render copy is refreshed while the write lock is still held.
            _page.makeCopyLayersToRender();
        }
        finally {
            _page.unlockPageAfterWriting();
        }

        // The previous circle advances on every erasing point, whether or not ink was removed.
        if (nativeInvalidRect != null) {
            _controller.onEraserChangedPage(nativeInvalidRect);
        }
        _lastCenter.set(x, y);
        _lastRadius = r;
    }    
}
