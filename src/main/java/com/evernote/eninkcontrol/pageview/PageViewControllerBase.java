/*
 * Coordinates a notebook page view: it sends touches, keys and toolbar actions to live ink,
 * selection, erasing, undo/redo, scrolling and pinch zoom. The constructor links the page view and
 * the render view back to this controller, then calls reset(), which builds the page manager, live
 * strokes, selection and eraser that nearly every other method uses. proceedTouchEvent hands the
 * whole touch stream to the gesture controller in pen mode; in other modes it goes to a pan/scroll
 * transformer, the selection, or the touch manager. Points map from view to page through the
 * inverse zoom matrix, then the page's offset on the view, then the layout's view-to-page matrix.
 * Zoom state lives in _viewZoomMatrix and its inverse, and scroll state in _viewScrollX and
 * _viewScrollY. The three inner animation classes register themselves in _scrollAnimation, and
 * most touches are refused until that field is cleared.
 */
package com.evernote.eninkcontrol.pageview;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.ENInkControl;
import com.evernote.eninkcontrol.IENInkControl;
import com.evernote.eninkcontrol.IPageViewController;
import com.evernote.eninkcontrol.IPageViewControllerOwner;
import com.evernote.eninkcontrol.R;
import com.evernote.eninkcontrol.config.ENInkControlConfig;
import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.model.PageEdit;
import com.evernote.eninkcontrol.model.PageLayerItemObject;
import com.evernote.eninkcontrol.model.PageLayerStrokeObject;
import com.evernote.eninkcontrol.model.PageObject;
import com.evernote.eninkcontrol.model.PageUndoItem;
import com.evernote.eninkcontrol.model.PageWritingUndoItem;
import com.evernote.eninkcontrol.model.PenStyle;
import com.evernote.eninkcontrol.mutitouch.GestureRecognitionController;
import com.evernote.eninkcontrol.reco.ShapeRec;
import com.evernote.eninkcontrol.store.NotebooksController;
import com.evernote.eninkcontrol.store.PadStoreItem;
import com.evernote.eninkcontrol.store.PenkitUtils;
import com.evernote.eninkcontrol.surface.zerolatency.LiveStrokesOverlayView;
import com.evernote.eninkcontrol.surface.zerolatency.SharedBufferModeHelper;
import com.evernote.eninkcontrol.touch.PageTouchMgr;
import com.evernote.eninkcontrol.touch.transform.RiteTransformer;
import com.evernote.eninkcontrol.touch.transform.TouchEventTransformer;
import com.evernote.eninkcontrol.util.SimpleAnimation;

import java.util.HashSet;
import java.util.List;

public abstract class PageViewControllerBase implements IPageViewController, EditState.IEditStateListener,
        NotebooksController.INotebooksChangeListener {

    public static final boolean PAGE_VALUE_TEST_PIXEL_GRABBER = false;
    public static final float MIN_OVER_ZOOM_DELTA = 0.05f;

    public static final String TAG = "PageViewControllerBase";
    public static final long MAX_CLICK_TIME_MS = 800;
    /**
     * A tap on the pan/selection path only counts as an external click when more than this many
     * milliseconds have passed since the previous touch up (checked in the ACTION_UP branch of
     * proceedTouchEvent).
     */
    public static final long MIN_CLICK_WAIT_BEFORE_CLICK_TIME_MS = 1000;
    /**
     * Values of _scrollMode. isScrollSupported accepts only the vertical and horizontal modes, so
     * SCROLL_MODE_NONE turns off scrolling, the multipage view and isScrollInProgress.
     */
    public static final int SCROLL_MODE_NONE = 0;
    public static final int SCROLL_MODE_VERTICAL = 1;
    public static final int SCROLL_MODE_HORIZONTAL = 2;

    /**
     * Not final, so it can be switched at run time. Each verbose Logger.v call in the zoom,
     * scroll, key and selection paths is wrapped in a check of this flag.
     */
    public static boolean DEBUG = true;
    public static final boolean TRACING = false;

    /**
     * Holds the page view's context, which is not necessarily an Activity. It is used for
     * resources, configuration and the shared-buffer support check.
     */
    public Context _activity;

    public IENInkControl _inkControl;
    public PageView _view;

    /**
     * Also cast to View to start and clear animations, so any implementation passed to the
     * constructor has to be a View subclass.
     */
    public IPageRenderView _renderView;
    /**
     * Non-null while one of the inner animations runs. Each animation constructor sets it to
     * itself and its finish handler sets it back to null, and proceedTouchEvent refuses most
     * events while it is set.
     */
    public SimpleAnimation _scrollAnimation = null;

    public PageTouchMgr _touchMgr;

    /**
     * Set by reset() to the editing notebook of the notebooks controller. It is used to look up
     * pad sizes and to reset the page manager.
     */
    public long _notebookId;
    public int _scrollMode = SCROLL_MODE_HORIZONTAL;
    /**
     * Set by setInitialScrollOffset. isScrolledToTop treats any _viewScrollY at or above
     * _initialScrollY as the top.
     */
    public int _initialScrollX = 0;
    public int _initialScrollY = 0;
    /**
     * Scroll offsets in view pixels, stored with a negative sign as the content moves forward: the
     * first visible position is -_viewScrollY, and setPageScrollPos(2.5) with 1000 px pages stores
     * -2500. setScrollPos writes only the component of the current scroll axis.
     */
    public int _viewScrollX = 0;
    public int _viewScrollY = 0;


    public NotebooksController _notebooks;
    public ViewedPagesManager _pageMgr;

    public LiveStrokesToRender _liveStrokes;
    public PageInkSelection _inkSelection;
    public PageInkEraser _inkEraser;

    public ENInkControlConfig _config;

    public PageLayout _pageLayout;
    /**
     * Fractional page position such as 2.5. setPageScrollPos stores it only while the page height
     * is still 0, and onLayoutDone and onRenderingSurfaceChanged apply it again once the layout
     * exists.
     */
    public float _pageScrollPos = 0;

    // Min/max live stroke widths (pairs) per pen size style
    public static float[] _penSizeBounds = { 3.0f, 8.0f, 5.0f, 11.0f, 6.0f, 14.0f, 5.0f, 11.0f };

    /**
     * Fixed stroke widths for size styles 0, 1 and 2. Index 3 serves every other style.
     * getLiveStrokeFixedWidth scales them by the pad width, while getPenSizeForSizeStyle returns
     * them unscaled.
     */
    public float[] _penSizeFixed = { 7.0f, 10.0f, 14.0f, 10.0f };

    /**
     * Work buffers for matrix point mapping
     */
    public float[] _wrkFPts2 = new float[9];
    /**
     * _wrkFPts4 holds two corner points (x0, y0, x1, y1) mapped through a zoom matrix to find
     * where the viewport lands. Several methods share these buffers, so a caller has to read its
     * values before calling another method that writes them.
     */
    public float[] _wrkFPts4 = new float[4];
    public float[] _wrkFPts9 = new float[9];
    public int[] _wrkIPts2 = new int[2];
    /**
     * Path length, in view pixels, that the first pointer has travelled since ACTION_DOWN on the
     * non-pen touch path. A total under twice _smallStrokeSize marks a tap rather than a drag.
     */
    public double _lastTouchStrokeLen;
    public enum WritingInputMode {
        WritingInputModeWriting,
        WritingInputModeErasing,
        WritingInputModeSelecting,
        WritingInputModeSelectionEditing,
        WritingInputModeImageEditing
    }

    // Tools: 1 - drawing, 2 - selector, 3 - eraser
    public int _prevTool = TOOLTYPE_NONE;
    /**
     * Read by isDrawingMode, isErasingMode and isSelectorMode. It decides whether touches go to
     * the gesture controller (pen) or to the pan, selection and touch-manager path.
     */
    public int _currentTool = TOOLTYPE_PEN;

    /**
     * ANDed with isScrollSupported in isMultipageView, so clearing it or turning scrolling off
     * gives a single-page view.
     */
    public boolean _bMultiPageView = true;
    /**
     * Dash pattern for the selection outline. drawPage rewrites it as one dash followed by three
     * gaps of half a dash, so a 10-unit dash gives {10, 5, 5, 5}.
     */
    public float[] _selPathEffectArray = { 10, 5, 5, 5 };

    /**
     * _selTransform maps the selection path onto the canvas. Its inverse turns widths given in
     * screen pixels into path units through mapRadius.
     */
    public Matrix _selTransform = new Matrix();
    public Matrix _selInverse = new Matrix();
    /**
     * Screen-pixel widths and dash size for the selection outline. The constructor replaces these
     * defaults with resource dimensions.
     */
    public float _selStrokeWidthSteady = 4.0f;
    public float _selStrokeWidthInDrag = 1.0f;
    public float _selDashSize = 10;

    public ShapeRec _shapeRec = new ShapeRec();
    public PenStyle _penStyle = null;

    public GestureRecognitionController _gestureController;
    public int _selectorPhase = 0;
    public Paint _selectorPaint = new Paint();
    public Paint _testPaint = new TextPaint();
    /**
     * Drives panning that starts outside the page or with a quick second finger, in non-pen modes.
     * While isInTransform() is true, proceedTouchEvent sends every event to it first.
     */
    public TouchEventTransformer _panScrollTransformer = new TouchEventTransformer();
    public Matrix _transformPanScrollMatrix = new Matrix();
    public float[] _transformWrkPts = new float[] { 0, 0 };
    /**
     * Maps unzoomed view coordinates to zoomed screen coordinates, and _viewZoomMatrixInvert maps
     * touches back. Every method that changes the first must call invert right away to keep the
     * pair in step, as each writer here does.
     */
    public Matrix _viewZoomMatrix = new Matrix();
    public Matrix _viewZoomMatrixInvert = new Matrix();
    public boolean _autoAddEmptyPage = true;
    /**
     * The delayed onStopTouchActivity callback that is still pending. reportStartTouchActivity
     * removes it so that a quick new touch does not report a stop.
     */
    public Runnable _stopTouchRunnable = null;
    public WritingInputMode _inputMode = WritingInputMode.WritingInputModeWriting;
    /**
     * Set to true only at the end of the constructor and cleared by forcePageViewToClose, so
     * isReady() is false while a close request is running.
     */
    public boolean _bReady = false;
    /**
     * The selector's touch-down point, kept while _bSelectorWaitingForTrace is true, until the
     * move passes the small-stroke threshold (trace) or the touch ends first (tap).
     */
    public Point _selectorStartPoint = new Point();
    public boolean _bSelectorWaitingForTrace = false;
    public long _lastTouchUpTime = 0;
    /**
     * Touch-down time, last position and pointer id of the first pointer on the non-pen path.
     * _lastTouchDownTime == 0 means no touch is being tracked, so later MOVE and UP events are
     * swallowed.
     */
    public long _lastTouchDownTime;
    public float _lastTouchPtX;
    public float _lastTouchPtY;
    public int _lastTouchDownPointerId;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds the controller.
     */
    public Handler _handler = new Handler();
    /**
     * Scroll position saved by prepareStartTransformScrollPos just before a pan transform starts.
     */
    public int _transformStartX;
    public int _transformStartY;

    /**
     * The order matters: config and _penStyle must exist before reset() builds LiveStrokesToRender
     * with that style, and both views must know their controller before anything renders. _bReady
     * is set last, so isReady() stays false until every part is built.
     */
    public PageViewControllerBase(IENInkControl inkController, PageView page, IPageRenderView renderView,
            PageLayout pageLayout) {

        _inkControl = inkController;

        // Pen colour, pen style and scroll mode are taken from the shared config, so a new
        // controller starts with the last values chosen.
        _config = ENInkControlConfig.getInstance(inkController.getContext());
        _penStyle = new PenStyle(_config._lastPenColor, _config._lastPenStyle);
        _activity = page.getContext();

        _scrollMode = _config._pageScroll;

        _view = page;
        _renderView = renderView;

        _pageLayout = pageLayout;

        page.setController(this);
        renderView.setController(this);

        // Outside test rendering mode, any shared-buffer toggle left over from a test session is
        // reset.
        if (!_inkControl.isTestRenderingModeOn()) {
            SharedBufferModeHelper.resetTestToggleSharedBufferMode();
        }

        // Starts unzoomed: the zoom matrix is reset to identity and its inverse is computed from
        // it, which is also identity.
        if (_config._bUsePinchZoom) {
            _viewZoomMatrix.reset();

            _viewZoomMatrix.invert(_viewZoomMatrixInvert);
        }

        Resources resources = _activity.getResources();

        // Resource dimensions are in pixels for the current density, so the selection outline
        // looks the same on any screen.
        _selStrokeWidthSteady = resources.getDimension(R.dimen.ink_selection_line_width_steady);
        _selStrokeWidthInDrag = resources.getDimension(R.dimen.ink_selection_line_width_in_drag);
        _selDashSize = resources.getDimension(R.dimen.ink_selection_dash_size);

        _selectorPaint.setStrokeCap(Paint.Cap.ROUND);
        _selectorPaint.setStrokeJoin(Paint.Join.ROUND);
        _selectorPaint.setStrokeWidth(4.0f);
        _selectorPaint.setAntiAlias(true);
        _selectorPaint.setDither(true);
        _selectorPaint.setStyle(Paint.Style.STROKE);
        _selectorPaint.setColor(Color.GRAY);

        _testPaint.setTextSize(14);
        _testPaint.setColor(Color.RED);
        _testPaint.setAntiAlias(true);

        _gestureController = new GestureRecognitionController(this);

        _touchMgr = new PageTouchMgr(this);

        // Builds the page manager, live strokes, selection and eraser. Any method that touches
        // _pageMgr, _liveStrokes, _inkSelection or _inkEraser depends on this call having run.
        reset();

        setLayoutForOrientation(isLandscapePageOrientation());

        // Since by now it may be that view is ready to display
        _bReady = true;
    }
    /**
     * Returns null when the page manager has no current page, and many callers below check for
     * that.
     */
    public ViewedPage getCurrentPage() {
        return _pageMgr.getCurrentPage();
    }

    /**
     * In pen mode, pending gesture ink is flushed first so that the new page does not take an
     * unfinished stroke.
     */
    @Override
    public void addEmptyPageToEndOfNotebook(boolean bScrollDown, final @Nullable Runnable runOnEnd) {

        if (isDrawingMode()) {
            stopGestureInking();
        }

        int scrollDown = _inkControl.getInkControlViewShift(null);

        // This branch runs only when a scroll down was asked for, the ink control is shifted by
        // more than one, and a one-step scroll of it moved. The page is then added and the rest of
        // the shift is animated away before scrolling down a page.
        if (bScrollDown && scrollDown > 0 && _inkControl.scrollInkControlBy(-1, false) != 0 && scrollDown > 1) {
            _notebooks.insertEmptyPageIntoEditingNotebook(_notebooks.getEditingNotebookPagesCount(), false);

            PageLayout pageLayout = getPageLayout();

            int pageHeight = pageLayout._viewHeight;

            // Duration grows with the distance to scroll
            int duration = 500 * 2 * Math.abs(scrollDown) / pageHeight + 10;

            // Combined mode is on, so each negative ink-control step also moves the content.
            // runOnEnd is passed on to scrollPageDown after the animation ends.
            new EdgeScrollPositionAnimation(0, -scrollDown, false, duration, true, new Runnable() {
                @Override
                public void run() {
                    scrollPageDown(runOnEnd);
                }
            });
        } else {
            // Otherwise the page is appended directly, and scrolling to it is posted with a 50 ms
            // delay rather than run at once.
            _notebooks.insertEmptyPageIntoEditingNotebook(_notebooks.getEditingNotebookPagesCount(), false);
            if (bScrollDown) {

                _handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollPageDown(runOnEnd);
                    }
                }, 50);
            }
        }
    }

    /**
     * With bPt2View the point is mapped from view to page coordinates, with the null page meaning
     * no page offset is subtracted. The point is dropped when no layout is available. The live
     * layer is asked to render after each point.
     */
    public void addPointToLiveStroke(float x, float y, double force, boolean bPt2View) {

        if (bPt2View) {
            _wrkFPts2[0] = x;
            _wrkFPts2[1] = y;
            if (!convertViewToPagePoints(null, _wrkFPts2)) {
                return;
            }
            x = _wrkFPts2[0];
            y = _wrkFPts2[1];
        }

        _liveStrokes.addPointToLiveStroke(x, y, force);

        renderLiveStroke();
    }

    /**
     * Adds a finished stroke inside a locked transaction and registers it for undo. The render
     * copy of the layers is then refreshed, and the finally block releases the write lock even
     * when adding the stroke throws.
     */
    public void addStrokeToPage(ViewedPage viewedPage, PageLayerStrokeObject stroke, PenStyle style) {

        viewedPage.lockPageForWriting();
        try {
            viewedPage._page.isEmpty();

            viewedPage._page.beginTransaction();

            stroke.getColor();

            viewedPage._page.addStroke(stroke, style);


            // Ending the transaction this way records the edit on the page's undo stack. The blank
            // date of 0 is passed through unchanged.
            viewedPage.endPageTransactionAndRegisterUndoEditListWithBlankDate(0);

            viewedPage.makeCopyLayersToRender();

        } finally {
            viewedPage.unlockPageAfterWriting();
        }
    }

    /**
     * Both the ink control and the page view update their buttons from the current tool, style,
     * page and undo state.
     */
    public void adjustPageButtons() {
        _inkControl.onPageStatusChanged();
        _view.adjustPageButtons();
    }

    /**
     * At the end of a touch, the inertia/settle step is posted to the view thread. During the
     * touch, the zoom and pan step is applied at once. renderPageRect(null) skips invalidation and
     * only requests a render.
     */
    public final void adjustScrollPos(Matrix transformMatrix, boolean bEndOfTouch) {

        if (bEndOfTouch) {
            performLastZoomTrasformationInercia(_panScrollTransformer, transformMatrix, true);
        } else {
            adjustZoomDuringTransform(_panScrollTransformer, transformMatrix, true);
        }


        renderPageRect(null);
    }

    /**
     * Applies the transformer's latest zoom or pan step to a copy of _viewZoomMatrix and clamps
     * the zoom range. It then pushes the viewport back inside the view, turning vertical overflow
     * into scroll changes, and finally commits and inverts the matrix. It returns false when pinch
     * zoom is off, the mode is not 2 or 3, or the step changes nothing.
     */
    public boolean adjustZoomDuringTransform(RiteTransformer transformer, Matrix transformMatrix, boolean bAllowOverZoom) {
        if (!_config._bUsePinchZoom) {
            return false;
        }
        // 2 - zoom, 3 - pan
        if ((transformer._lastTransMode != 2) && transformer._lastTransMode != 3) {
            return false;
        }

        // Slight over-zoom is tolerated while the flag is set
        float minZoom = bAllowOverZoom ? 0.95f : 1.0f;
        float maxZoom = _config._bMaxZoomFactor;
        if (bAllowOverZoom)
            maxZoom *= 1.05f;

        Matrix trans = new Matrix(_viewZoomMatrix);
        trans.getValues(_wrkFPts9);

        // Index 0 of Matrix.getValues is the x scale. With no rotation it equals the current zoom,
        // and for a pan both values stay unchanged.
        float newZoom = _wrkFPts9[0];
        float oldZoom = _wrkFPts9[0];

        switch (transformer._lastTransMode) {
            case 2: {
                float scaleDelta = transformer._lastZoomScaleDelta;

                if (scaleDelta == 1) {
                    return false;
                }

                trans.getValues(_wrkFPts9);

                oldZoom = _wrkFPts9[0];


                newZoom = oldZoom * scaleDelta;


                // At or below the minimum, the copy is reset to identity, which also drops any
                // pan, and newZoom becomes the minimum.
                if (newZoom <= minZoom) {
                    trans.reset();
                    newZoom = minZoom;
                } else {
                    // For example, oldZoom 2.8 and delta 1.2 give 3.36, which is above 3.15. The
                    // delta is then cut to 3.15 / 2.8 = 1.125, so newZoom lands exactly on the
                    // limit.
                    if (newZoom > maxZoom) {
                        scaleDelta = maxZoom / oldZoom;
                        newZoom = maxZoom;
                    }

                    // After clamping, a delta within 0.001 of 1 means the zoom is already at the
                    // limit, so nothing is changed.
                    if (Math.abs(scaleDelta - 1) < 0.001f) {
                        return false;
                    }

                    View view = (View) _inkControl;

                    // The gesture's zoom centre is in screen coordinates. Subtracting the view's
                    // on-screen position gives view-local coordinates.
                    view.getLocationOnScreen(_wrkIPts2);

                    // ZoomCenter should be relative if view moves
                    _wrkFPts2[0] = transformer._lastZoomCenter.x - _wrkIPts2[0];
                    _wrkFPts2[1] = transformer._lastZoomCenter.y - _wrkIPts2[1];

                    if (DEBUG) {
                        Logger.v(String.format("=========== adjustZoomDuringTransform: trans.postTranslate: scale=%f oldScale=%f newScale=%f", scaleDelta, oldZoom, newZoom));
                    }

                    // Scales about the zoom centre: move the centre to the origin, scale, then
                    // move it back, so the content under the fingers stays in place.
                    trans.postTranslate(-_wrkFPts2[0], -_wrkFPts2[1]);

                    trans.postScale(scaleDelta, scaleDelta);

                    trans.postTranslate(_wrkFPts2[0], _wrkFPts2[1]);
                }
                break;
            }

            case 3:

                if (DEBUG) {
                    Logger.v(String.format("=========== adjustZoomDuringTransform: translateDelta:{%f.%f}", transformer._lastPanDelta.x, transformer._lastPanDelta.y));
                }

                // A pan step adds the transformer's last finger movement to the copied matrix.
                trans.postTranslate(transformer._lastPanDelta.x, transformer._lastPanDelta.y);
                break;

            default:

                break;
        }

        float viewWidth = ((View) _inkControl).getWidth();
        float viewHeight = ((View) _inkControl).getHeight();

        // Quick check if zoom is < 1
        if (newZoom < 1 ) {
            // Below zoom 1 (possible only with over-zoom, down to 0.95), the stored matrix is
            // rebuilt as a pure scale about the view centre, dropping the copy and any pan. For
            // example, a 1000x1600 view at 0.97 shows the content in (15,24)-(985,1576). Edge
            // clamping and scrolling are skipped.
            _viewZoomMatrix.reset();
            _viewZoomMatrix.postTranslate(-viewWidth / 2 , - viewHeight / 2);
            _viewZoomMatrix.postScale(newZoom, newZoom);
            _viewZoomMatrix.postTranslate(viewWidth / 2, viewHeight / 2);

            _viewZoomMatrix.invert(_viewZoomMatrixInvert);

            requestRender();

            return true;
        } else if (oldZoom != newZoom && newZoom > this._config._bMaxZoomFactor) {
            _viewZoomMatrix.postTranslate(-viewWidth / 2, -viewHeight / 2 );
            _viewZoomMatrix.postScale(newZoom / oldZoom, newZoom / oldZoom);
            _viewZoomMatrix.postTranslate(viewWidth / 2,  viewHeight/ 2);

            _viewZoomMatrix.invert(_viewZoomMatrixInvert);

            requestRender();

            return true;
        }

        _wrkFPts4[0] = 0;
        _wrkFPts4[1] = 0;
        _wrkFPts4[2] = viewWidth;
        _wrkFPts4[3] = viewHeight;

        // Maps the view's corners through the new matrix to see where the zoomed content's
        // viewport edges land.
        trans.mapPoints(_wrkFPts4);

        if (DEBUG) {
            Logger.v(String.format("=========== adjustZoomDuringTransform: after map viewport(%f,%f) {%f,%f,%f,%f}", viewWidth, viewHeight, _wrkFPts4[0], _wrkFPts4[1],_wrkFPts4[2], _wrkFPts4[3]));
        }

        float disx = 0;
        float disy = 0;
        // Horizontal clamp. A left edge past 0 is pulled back. A right edge short of the width is
        // pushed right, but not past the point where the left edge reaches 0. For example, left
        // -50 and right 900 in a 1000 px view give disx = min(50, 100) = 50.
        if (_wrkFPts4[0] > 0) {
            disx =  - _wrkFPts4[0];
        } else if (_wrkFPts4[2] < viewWidth) {
            disx = Math.min(-_wrkFPts4[0], viewWidth - _wrkFPts4[2]);
        }

        // Vertical clamp, worked out like the horizontal one. The bottom check is not an else, so
        // when both edges show a gap its result wins.
        if (_wrkFPts4[1] > 0) {
            disy =  -_wrkFPts4[1];
        }
        if (_wrkFPts4[3] < viewHeight) {
            disy = Math.min(-_wrkFPts4[1], viewHeight - _wrkFPts4[3]);
        }

        int scrollBy = 0;
        // When the content already fills the view vertically, overflow of at least 1 px past the
        // top or bottom is taken from the ink control's current shift. For example, top -30 with
        // shift -20 gives scrollBy -20 and disy 30, which moves the content back so that its top
        // sits at 0.
        if (disy == 0) {

            int shiftInkControl = _inkControl.getInkControlViewShift(null);

            if (_wrkFPts4[1] <= -1 && shiftInkControl < 0) {

                scrollBy = -Math.min(-(int)_wrkFPts4[1], -shiftInkControl);
                disy = -_wrkFPts4[1];
                if (DEBUG) {
                    Logger.v(String.format("=========== adjustZoomDuringTransform: scrollInkControlBy %d  dy=%f", scrollBy, disy));
                }
            } else if (_wrkFPts4[3] >= viewHeight  + 1 && shiftInkControl > 0) {

                scrollBy = Math.min((int)(_wrkFPts4[3] - viewHeight), shiftInkControl);

                disy = - (_wrkFPts4[3] - viewHeight);
                if (DEBUG) {
                    Logger.v(String.format("=========== adjustZoomDuringTransform: scrollInkControlBy %d", -scrollBy));
                }
            }
        }

        // Otherwise the vertical correction becomes a scroll in unzoomed pixels. For example, disy
        // -40 at zoom 2 gives scrollBy 20, and the matrix then moves by -40.
        if (scrollBy == 0) {
            scrollBy = (int)(-disy / newZoom);
        }

        if (scrollBy != 0) {
            if (DEBUG) {
                Logger.v(String.format("=========== adjustZoomDuringTransform:  translateScrollPos(0, %d);", (int) -disy));
            }

            // Keeping the root view on screen is checked only when the zoom is not shrinking.
            translateScrollPos(0, scrollBy, newZoom >= oldZoom);

        }


        if (disx != 0 || disy != 0) {

            if (DEBUG) {
                Logger.v(String.format("=========== adjustZoomDuringTransform: dx=%f, dy=%f", disx, disy));
            }

            trans.postTranslate(disx, disy);
        }



        // Commits the clamped copy and refreshes the inverse, so view-to-page mapping uses the new
        // zoom from now on.
        _viewZoomMatrix.set(trans);

        _viewZoomMatrix.invert(_viewZoomMatrixInvert);

        _wrkFPts4[0] = 0;
        _wrkFPts4[1] = 0;
        // Maps the notebook rectangle through the new matrix; only the debug log below reads the
        // result.
        _wrkFPts4[2] = _pageLayout._notebookRect.width();
        _wrkFPts4[3] = _pageLayout._notebookRect.height();

        _viewZoomMatrix.mapPoints(_wrkFPts4);

        if (DEBUG) {
            Logger.v(String.format("=========== adjustZoomDuringTransform: {0,0,%f,%f} ==> {%f,%f,%f,%f} (w=%f h=%f) matrix=" + _viewZoomMatrix.toString(),
                    (float)_pageLayout._notebookRect.width(), (float)_pageLayout._notebookRect.height(), _wrkFPts4[0], _wrkFPts4[1],_wrkFPts4[2], _wrkFPts4[3], _wrkFPts4[2] - _wrkFPts4[0], _wrkFPts4[3] - _wrkFPts4[1]));
        }

        requestRender();

        return true;
    }
    /**
     * Settles the zoom once a gesture or key step ends. It resets to identity when asked, or when
     * the zoom is under 1.01. It scales down about the view centre when above the maximum, and
     * otherwise shifts the content so no empty band shows at any edge.
     */
    public void adjustZoomedLayout(boolean bCancelZoom, boolean bRepaintPages) {

        if (!_config._bUsePinchZoom) {
            return;
        }

        Matrix trans = new Matrix(_viewZoomMatrix);

        trans.getValues(_wrkFPts9);

        float zoom = _wrkFPts9[0];

        // Zoom below 1.01 counts as unzoomed. This also undoes any over-zoom below 1 and any pan
        // at zoom 1. For example, 1.005 snaps back to identity.
        if (bCancelZoom || (zoom - 1 < 0.01f)) {
            trans.reset();
        } else if (zoom > this._config._bMaxZoomFactor) {
            _wrkFPts2[0] = ((View)_inkControl).getWidth() / 2;
            _wrkFPts2[1] = ((View)_inkControl).getHeight() / 2;

            trans.postTranslate(-_wrkFPts2[0], -_wrkFPts2[1]);

            // For example, zoom 3.2 with a maximum of 3 scales by 3 / 3.2 = 0.9375 about the view
            // centre.
            trans.postScale(_config._bMaxZoomFactor / zoom, _config._bMaxZoomFactor / zoom);

            trans.postTranslate(_wrkFPts2[0], _wrkFPts2[1]);
        } else {
            float viewWidth = ((View)_inkControl).getWidth();
            float viewHeight = ((View)_inkControl).getHeight();

            _wrkFPts4[0] = 0;
            _wrkFPts4[1] = 0;
            _wrkFPts4[2] = viewWidth;
            _wrkFPts4[3] = viewHeight;

            trans.mapPoints(_wrkFPts4);

            // Snaps each axis to the nearer edge. For example, at zoom 2 in a 1000 px view,
            // corners at -1100 and 900 get +100, giving -1000..1000.
            if (_wrkFPts4[0] > 0) {
                trans.postTranslate(-_wrkFPts4[0],0 );
            } else if (_wrkFPts4[2] < viewWidth) {
                trans.postTranslate(viewWidth - _wrkFPts4[2], 0);
            }

            if (_wrkFPts4[1] > 0) {
                trans.postTranslate(0, -_wrkFPts4[1]);
            } else if (_wrkFPts4[3] < viewHeight) {
                trans.postTranslate(0, viewHeight - _wrkFPts4[3]);
            }
        }

        _viewZoomMatrix.set(trans);

        _viewZoomMatrix.invert(_viewZoomMatrixInvert);


        // bRepaintPages invalidates the whole current page; otherwise only a render is requested
        // with the existing invalidation.
        if (bRepaintPages) {
            renderEntirePage();
            if (DEBUG) {
                Logger.v(String.format("=========== adjustZoomedLayout: renderEntirePage();" ));
            }
        } else {
            requestRender();
        }
    }

    /**
     * Posts to the page view's message queue, so the settle runs after the current event has been
     * handled.
     */
    public void adjustZoomedLayoutAsynch(final boolean bCancelZoom, final boolean bRepaintPages) {
        _view.post(new Runnable() {
            @Override
            public void run() {
                adjustZoomedLayout(bCancelZoom, bRepaintPages);
            }
        });
    }

    /**
     * Undo/redo is blocked while a live stroke is being drawn.
     */
    public boolean canProcessUndoRedo() {
        return !_liveStrokes.isInProgress();
    }

    @Override
    public boolean canRedo() {
        // When the render view is the parent view type checked here, its current child view
        // answers. Any exception on that path is ignored, and the page's own state is used
        // instead.
        try {
            if (_renderView instanceof HuaWeiParentView) {
                return ((HuaWeiParentView) _renderView).getCurrentHuaWeiView().canRedo();
            }
        } catch (Exception e) {
        }


        ViewedPage page = getCurrentPage();
        if (page != null) {
            // Redo is reported as unavailable while completed gesture strokes are still waiting to
            // render.
            if (!_gestureController.hasCompletedStrokesToRender(page)) {
                return page.canRedo();
            }
        }
        return false;
    }

    @Override
    public boolean canUndo() {
        try {
            if (_renderView instanceof HuaWeiParentView) {
                return ((HuaWeiParentView) _renderView).getCurrentHuaWeiView().canUndo();
            }
        } catch (Exception ignored) {
        }

        // A tentative selection counts as undoable, because doUndo handles it before the page's
        // undo stack.
        if (_inkSelection.isTentative()) {
            return true;
        }

        ViewedPage page = getCurrentPage();

        if (page != null) {
            if (page.canUndo()) {
                return true;
            }
        }

        // Strokes that are complete but not yet rendered also count as undoable.
        return _gestureController.hasCompletedStrokesToRender(page);
    }

    public void cancelLiveStroke() {
        _liveStrokes.cancelStroke();
        renderLiveStroke();
    }

    @Override
    public boolean changeNavDownButton() {
        return _inkControl.isDownButtonAdded();
    }

    @Override
    public boolean changeNavUpButton() {
        return _inkControl.isUpButtonVisible();
    }

    /**
     * While a selection exists, drawing first clears it. A stroke smaller than twice the
     * small-stroke size is then treated as the tap that dismissed the selection, and it is dropped
     * instead of committed.
     */
    public void completeLiveStroke() {
        if (hasSelection()) {
            _inkSelection.clear();
            if (_liveStrokes.isCurrentStrokeSmall(_config._smallStrokeSize * 2)) {
                _liveStrokes.cancelStroke();
                renderLiveStroke();
                return;
            }
        }
        _liveStrokes.completeLiveStroke();
        renderLiveStroke();
    }
    /**
     * Maps points of the active page to view coordinates
     * @param pts points to map in place
     * @return false if no page layout is available
     */
    public boolean convertPageToViewPoints(float[] pts) {
        Matrix mat = getActivePageToViewMatrix();
        if (mat == null) {
            return false;
        }
        mat.mapPoints(pts);
        return true;
    }

    /**
     * Maps in place. A null page skips the page-offset step, and the method returns false without
     * changing pts when there is no layout.
     */
    public boolean convertViewToPagePoints(ViewedPage page, float[] pts) {
        Matrix mat = getViewToPageMatrix(page);
        if (mat == null) {
            return false;
        }

        mat.mapPoints(pts);
        return true;
    }

    /**
     * Does nothing while inking cannot be stopped. Leaving the eraser or selector cancels the
     * touch trace, and leaving the pen cancels shape recognition. Choosing the current tool again
     * clears the page (eraser), clears the selection (selector) or does nothing (pen).
     */
    @Override
    public void doChangeMarkupTool(int newTool) {


        if (!stopInkingIfPossible()) {
            return;
        }

        if (_currentTool != newTool) {

            if (_currentTool == TOOLTYPE_ERASER || _currentTool == TOOLTYPE_SELECTOR) {
                _touchMgr.cancelTrace();
            }

            if (_currentTool == TOOLTYPE_PEN) {
                _gestureController.cancelShapeReco();
            }

            // Switching from selector to eraser with a selection erases the selected strokes
            if (_currentTool == TOOLTYPE_SELECTOR && newTool == TOOLTYPE_ERASER && hasSelection()) {
                // _currentTool stays TOOLTYPE_SELECTOR in this branch, so the selector remains
                // active after the erase.
                _inkSelection.eraseSelected();
                renderEntirePage();
            } else {
                _prevTool = _currentTool;
                _currentTool = newTool;
                if (newTool != TOOLTYPE_SELECTOR) {
                    // Leaving selection mode drops the selection
                    _inkSelection.clear();
                }
            }
            adjustPageButtons();
            // Eraser state is cleared after every tool change, including the branch that only
            // erases the selection.
            _inkEraser.clear();
        } else {
            // Choosing the eraser again clears the page
            if (_currentTool == TOOLTYPE_ERASER) {
                ViewedPage page = getCurrentPage();
                if (page != null) {
                    // The clear runs in a transaction whose edit list goes onto the undo stack, so
                    // clearing the page can be undone like any other edit.
                    page.lockPageForWriting();
                    try {
                        page._page.beginTransaction();

                        page._page.clearPage();
                        page.endPageTransactionAndRegisterUndoEditListWithBlankDate(0);

                        page.makeCopyLayersToRender();

                        renderEntirePage();
                    } finally {
                        page.unlockPageAfterWriting();
                    }
                }
            } else if (_currentTool == TOOLTYPE_SELECTOR) {
                _inkSelection.clear();
            }
        }
    }

    /**
     * Any positive value moves to the next page; zero or a negative value moves to the previous
     * page.
     */
    public void doChangePage(int newPage) {

        if (!stopInkingIfPossible()) {
            return;
        }

        if (newPage > 0) {
            nextPage();
        } else {
            prevPage();
        }
    }

    /**
     * Sets the pen color for subsequent strokes
     * @param styleColor
     */
    @Override
    public void doChangePenColor(int styleColor) {

        if (!stopInkingIfPossible()) {
            return;
        }

        // The colour is stored both in the style used by new live strokes and in the config, so
        // the next controller starts with it.
        _penStyle._color = styleColor;
        _config._lastPenColor = styleColor;
        _liveStrokes.setStyle(_penStyle);

        adjustPageButtons();

        // In test rendering mode without a hardware keyboard, a colour change also runs the
        // live-render toggle that the R key triggers, 500 ms later.
        if (!hasHardwareKeyboard() && _inkControl.isTestRenderingModeOn()) {
            _view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleTestRenderOnSurfaceMode();
                }
            },500);
        }
    }

    /**
     * Pen style has effect since this moment of selecting.
     * @param styleWidth
     */
    @Override
    public void doChangePenWidth(int styleWidth) {

        if (!stopInkingIfPossible()) {
            return;
        }

        // The size style is stored both in the live style and in the config, like the pen colour.
        _penStyle._strokeWidth = styleWidth;
        _config._lastPenStyle = styleWidth;
        _liveStrokes.setStyle(_penStyle);

        adjustPageButtons();

        // In test rendering mode without a hardware keyboard, a width change runs the
        // shared-buffer toggle that the B key triggers. When that mode is supported, the toggle
        // closes the page view.
        if (!hasHardwareKeyboard() && _inkControl.isTestRenderingModeOn()) {
            _view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleTestSharedBufferMode();
                }
            },500);
        }
    }

    /**
     * Clears the current page as one undoable transaction, under the page's write lock, and
     * repaints it.
     */
    @Override
    public void doClearPage() {

        ViewedPage page = getCurrentPage();
        if (page != null) {
            page.lockPageForWriting();
            try {
                page._page.beginTransaction();

                page._page.clearPage();
                page.endPageTransactionAndRegisterUndoEditListWithBlankDate(0);

                page.makeCopyLayersToRender();

                renderEntirePage();
            } finally {
                page.unlockPageAfterWriting();
            }
        }
    }

    /**
     * Shape conversion comes from recognised gesture strokes in pen mode and from the selection in
     * selector mode. In eraser mode the result is false.
     */
    public boolean doConversionToShapeIfAvailable() {

        if (isDrawingMode()) {
            return _gestureController.doConversionToShapeIfAvailable();
        } else if (isSelectorMode()) {
            return _inkSelection.doConversionToShapeIfAvailable();
        }
        return false;
    }

    @Override
    public void doCutSelected() {
        // Erases the selected strokes only when a completed selection exists, and does not stop
        // inking first.
        if (hasSelection()) {
            _inkSelection.eraseSelected();
        }
    }

    public void doInsertImage() {
        _inkControl.requestInsertImageFromGallery();
    }

    @Override
    public void doRedo() {
        // The same delegation to the child view as in canRedo; after a delegated redo the page's
        // own redo is skipped.
        try {
            if (_renderView instanceof HuaWeiParentView) {
                ((HuaWeiParentView) _renderView).getCurrentHuaWeiView().redo();
                return;
            }
        } catch (Exception ignored) {
        }

        if (!stopInkingIfPossible()) {
            return;
        }

        ViewedPage page = getCurrentPage();
        if (page != null) {
            page.doRedo();
        }
    }

    /**
     * Cycles pen, eraser, selector, then back to pen. Any other tool value moves to the pen.
     */
    public void doRotateMarkupTool() {
        int nextTool;
        switch (_currentTool) {
            case TOOLTYPE_PEN: { nextTool = TOOLTYPE_ERASER; break; }
            case TOOLTYPE_ERASER: { nextTool = TOOLTYPE_SELECTOR; break; }
            default: { nextTool = TOOLTYPE_PEN; }
        }

        doChangeMarkupTool(nextTool);
    }

    @Override
    public void doUndo() {
        try {
            if (_renderView instanceof HuaWeiParentView) {
                ((HuaWeiParentView) _renderView).getCurrentHuaWeiView().undo();
                return;
            }
        } catch (Exception ignored) {
        }

        if (!stopInkingIfPossible()) {
            return;
        }

        // A tentative selection is undone first. If it reports nothing to undo, the page's undo
        // stack is used instead.
        if (_inkSelection.isTentative()) {
            if (_inkSelection.doUndo()){
                renderEntirePage();
                return;
            }
        }

        ViewedPage page = getCurrentPage();
        if (page != null) {
            page.doUndo();
        }
    }

    /**
     * Draws the selector's lasso or selection outline. It returns early when the path is empty, or
     * when a selection exists that was not created by a path. Line widths and dashes are set in
     * screen pixels and mapped into path units, so they look the same at any zoom.
     */
    public void drawPage(Canvas canvas, Matrix matrix) {

        if (_inkSelection._path.isEmpty() || (hasSelection() && !_inkSelection.isCreatedByPath())) {
            return;
        }
        _selTransform.set(matrix);
        _selTransform.preConcat(_inkSelection.getSelectionToViewMatrix());

        _selTransform.invert(_selInverse);

        // The inverse matrix turns screen pixels into path units. For example, at zoom 2 a 4 px
        // steady width becomes 2 units, and the outline is 4 px on screen. A moving selection uses
        // the thinner in-drag width.
        float strokeWidth = _selInverse.mapRadius(_inkSelection.isInMove() ? _selStrokeWidthInDrag : _selStrokeWidthSteady);
        if (hasSelection()) {
            // A completed selection is dashed. For example, a 10 px dash at zoom 2 becomes 5
            // units, giving the pattern {5, 2.5, 2.5, 2.5}.
            float dashSize = _selInverse.mapRadius(_selDashSize);
            float dashInterval = dashSize / 2;
            _selPathEffectArray[0] = dashSize;
            _selPathEffectArray[3] = _selPathEffectArray[2] = _selPathEffectArray[1] = dashInterval;

            DashPathEffect pathEffect = new DashPathEffect(_selPathEffectArray, 0);
            strokeWidth += 0.1f;
            _selectorPaint.setPathEffect(pathEffect);
        }
        else {
            _selectorPaint.setPathEffect(null);
        }
        _selectorPaint.setColor(Color.GRAY);
        _selectorPaint.setStrokeWidth(strokeWidth);

        canvas.save();
        if (matrix != null) {
            canvas.concat(matrix);
        }
        canvas.concat(_inkSelection.getSelectionToViewMatrix());
        canvas.drawPath(_inkSelection._path, _selectorPaint);
        canvas.restore();
    }

    @Override
    public void forcePageViewToClose(IPageViewControllerOwner.ReasonToClose reason) {


        // Does nothing while inking cannot be stopped. Otherwise the controller is marked not
        // ready before the owner is asked to close.
        if (!stopInkingIfPossible()) {
            return;
        }

        _bReady = false;

        ViewedPage page = getCurrentPage();
        if (page != null) {
            // The owner gets the current page's notebook id and page name, or 0 and null when
            // there is no current page.
            _inkControl.requestToCloseControl(_inkControl, page._notebookId, page._page.getPageName(), reason);
        } else {
            _inkControl.requestToCloseControl(_inkControl, 0, null, reason);
        }
    }

    /**
     * Matrix mapping the active page to view coordinates
     * @return
     */
    public final Matrix getActivePageToViewMatrix() {
        return getPageToViewMatrix(getCurrentPage());
    }

    @Override
    public int getCurrentPenColor() {
        return _penStyle._color;
    }

    @Override
    public int getCurrentPenSizeStyle() {
        return _penStyle._strokeWidth;
    }

    public PenStyle getCurrentPenStyle() {
        return _penStyle;
    }

    @Override
    public
    int getCurrentTool() {
        return _currentTool;
    }

    @Override
    public PUSizeF getDocSize() {
        // Looks up the editing notebook by id on every call, and uses its pad width and height as
        // the document size.
        PadStoreItem notebook =  _notebooks.getNotebookById(_notebookId);
        return new PUSizeF(notebook.getPadWidth(), notebook.getPadHeight());
    }

    @Override
    public IENInkControl getInkControl() {
        return _inkControl;
    }

    @Override
    public PageInkSelection getInkSelection() {
        return _inkSelection;
    }

    public float getLivePenToolScaleFactor() {
        // The scale is the pad width over 2000. For example, a pad 1000 wide gives 0.5, and one
        // 4000 wide gives 2.
        PadStoreItem nbk =  _notebooks.getNotebookById(_notebookId);

        return nbk.getPadWidth() / 2000.0f;
    }

    public float getLiveStrokeFixedWidth(PenStyle penStyle) {

        float liveToolScale = getLivePenToolScaleFactor();

        float strokeLen;

        // For example, style 1 on a pad 1000 wide gives 10 * 0.5 = 5. Any style outside 0..2 uses
        // the fourth entry.
        switch (penStyle._strokeWidth) {
            case 0:
                strokeLen = _penSizeFixed[0];
                break;
            case 1:
                strokeLen = _penSizeFixed[1];
                break;
            case 2:
                strokeLen = _penSizeFixed[2];
                break;
            default:
                strokeLen = _penSizeFixed[3];
                break;
        }

        return strokeLen * liveToolScale;
    }

    /**
     * Fills bounds with the min and max live stroke width for the pen size style
     * @param strokeType
     * @param bounds
     */
    public
    void getLiveStrokeWidthBounds(int strokeType, float bounds[]) {
        // Style n reads the pair at indexes 2n and 2n+1. Unknown styles log and use the last pair.
        // The pair is then scaled by the pad width, so style 2 on a pad 4000 wide gives {12, 28}.
        switch (strokeType) {
            case 0:
                bounds[0] = _penSizeBounds[0];
                bounds[1] = _penSizeBounds[1];
                break;
            case 1:
                bounds[0] = _penSizeBounds[2];
                bounds[1] = _penSizeBounds[3];
                break;
            case 2:
                bounds[0] = _penSizeBounds[4];
                bounds[1] = _penSizeBounds[5];
                break;
            default:
                Logger.v("============= pointSizeForVelocity(): Unexpected stroke width in pointillizer");
                bounds[0] = _penSizeBounds[6];
                bounds[1] = _penSizeBounds[7];
                break;
        }

        float scaleToFullSize = getLivePenToolScaleFactor();

        bounds[0] *= scaleToFullSize;
        bounds[1] *= scaleToFullSize;
    }

    @Override
    public
    LiveStrokesToRender getLiveStrokesToRender() {
        return _liveStrokes;
    }

    @Override
    public int getMaxPagesPerView() {
        return _pageMgr.getMaxPagesPerView();
    }

    /**
     * A negative bound for _viewScrollY. For example, 5 pages of 1000 px in a 1600 px view give
     * -(5000 - 1600) = -3400. It is positive when the pages are shorter than the view.
     */
    public int getMaxScrollPos() {
        PageLayout layout = getPageLayout();

        int pageHeight = layout._notebookRect.height() ;

        return -(_notebooks.getEditingNotebookPagesCount() * pageHeight - layout._viewHeight);
    }

    @Override
    public long getNotebookId() {
        return _notebookId;
    }

    @Override
    public PageLayout getPageLayout() {
        return _pageLayout;
    }


    public void getPageOffsetOnView(ViewedPage page, Point offset) {
        _pageMgr.getPageOffsetOnView(page, offset);
  }

    @Override
    public float getPageScrollPos() {
        return _pageScrollPos;
    }

    /**
     * Returns the inverse of getViewToPageMatrix for the page, as a new matrix on each call.
     */
    public final Matrix getPageToViewMatrix(ViewedPage page) {

        Matrix destMatrix = new Matrix();

        Matrix vpm = getViewToPageMatrix(page);

        vpm.invert(destMatrix);

        return destMatrix;
    }

    @Override
    public PageView getPageView() {
        return _view;
    }

    /**
     * Unlike getLiveStrokeFixedWidth, these widths are not scaled by the pad width.
     */
    @Override
    public float getPenSizeForSizeStyle(int sizeStyle) {

        switch (sizeStyle) {
            case 0:
                return _penSizeFixed[0];
            case 1:
                return _penSizeFixed[1];
            case 2:
                return _penSizeFixed[2];
            default:
                return _penSizeFixed[3];
        }
    }

    /**
     * Returns 0 in eraser mode; pen and selector modes ask their own recogniser.
     */
    public int getShapeConversionAvailable() {
        if (isDrawingMode()) {
            return _gestureController.getShapeConversionAvailable();
        } else if (isSelectorMode()) {
            return _inkSelection.getShapeConversionAvailable();
        }
        return 0;
    }

    /**
     * Matrix mapping view coordinates to the active page
     * @return
     */
    public final Matrix getViewToActivePageMatrix() {
        return getViewToPageMatrix(getCurrentPage());
    }

    /**
     * preTranslate and preConcat run first on a point, so a view point is unzoomed, then shifted
     * by the page's offset on the view, then mapped by the layout. For example, with zoom 2 about
     * the origin and a page offset of (0,1200), a touch at (100,2600) becomes (50,1300), then
     * (50,100), before the layout matrix.
     */
    public final Matrix getViewToPageMatrix(ViewedPage page) {
        PageLayout layout = getPageLayout();
        if (layout != null) {
            Matrix viewToRenderMatrix = new Matrix(layout._viewToPageMatrix);

            if (page != null) {

                Point xy = new Point();
                _pageMgr.getPageOffsetOnView(page, xy);

                viewToRenderMatrix.preTranslate(-xy.x, -xy.y);
            }


            if (_config._bUsePinchZoom) {
                viewToRenderMatrix.preConcat (_viewZoomMatrixInvert);
            }

            return viewToRenderMatrix;
        }
        return null;
    }

    /**
     * Finds the page under a screen point by unzooming it first. When a matrix is supplied, it is
     * filled with getViewToPageMatrix(page) in vertical mode, and horizontal mode throws.
     */
    public ViewedPage getViewedPageForPoint(float x, float y, Matrix pageToViewMatrix) {



        _wrkFPts2[0] = x;
        _wrkFPts2[1] = y;

        _viewZoomMatrixInvert.mapPoints(_wrkFPts2);


        ViewedPage page = _pageMgr.getIndexedViewedPageForTouch((int)_wrkFPts2[0], (int)_wrkFPts2[1]);
        if (page == null) {
            return null;
        }
        if (pageToViewMatrix != null) {

            if (isScrollVertical()) {

                pageToViewMatrix.set(getViewToPageMatrix(page));
            } else {
                throw new RuntimeException("getViewedPageForPoint() Not implemented for Horizontal scrolling yet");
            }
        }
        return page;
    }

    @Override
    public void getViewedPages(List<ViewedPage> pages, Point size, Point first) {
        _pageMgr.getViewedPages(pages, size, first);
    }

    /**
     * The viewport matrix is always identity here; the zoom lives in _viewZoomMatrix.
     */
    public void getViewportMatrix(Matrix dstMatrix) {
        dstMatrix.reset();
    }

    public boolean hasHardwareKeyboard() {
        Configuration config = _activity.getResources().getConfiguration();
        // Any keyboard type except KEYBOARD_NOKEYS counts as a hardware keyboard.
        return config.keyboard != Configuration.KEYBOARD_NOKEYS;
    }

    @Override
    public boolean hasSelection() {
        // Only a completed selection counts; a tentative one does not.
        return _inkSelection.isCompleted();
    }

    public void invalidatePageRect(PURectF rect) {

        ViewedPage page = getCurrentPage();

        // With a null rect (as from renderPageRect(null)) or no current page, nothing is
        // invalidated.
        if (page == null || rect == null) {
            return;
        }

        page.setInvalidRect(rect);
    }

    public void invalidateRenderingViewRect(PURectF rect) {
        _renderView.requestToRenderLiveStrokes(rect);
    }

    public void invalidateSelectionPath() {
        _view.postInvalidate();
    }

    @Override
    public boolean isControlInTransientState() {
        // Transient while any scroll, zoom or pan is running, or while gesture inking (including
        // stroke recognition) is in progress.
        return isScrollInProgress() || _gestureController.isInkingInProgress(true);
    }


    public boolean isDrawingMode() {
        return (_currentTool == TOOLTYPE_PEN);
    }

    public boolean isErasingMode() {
        return (_currentTool == TOOLTYPE_ERASER);
    }

    @Override
    public boolean isGestureInkingInProgress(boolean bStrokeReco) {
        return _gestureController.isInkingInProgress(bStrokeReco);
    }

    @Override
    public boolean isLandscapePageOrientation() {
        return _inkControl.isLandscapePageOrientation();
    }

    @Override
    public boolean isMultipageView() {
        return isScrollSupported() && _bMultiPageView;
    }

    @Override
    public boolean isReady() {
        return _bReady;
    }

    public boolean isScrollHorizontal() {
        return _scrollMode == SCROLL_MODE_HORIZONTAL;
    }

    @Override
    public boolean isScrollInProgress() {
        // True when the pan transformer or the gesture controller is transforming, or an inner
        // animation is running, provided scrolling is supported.
        return isScrollSupported() &&
                (_panScrollTransformer.isInTransform()
                   || _gestureController.isTransformInProgress()
                   || _scrollAnimation != null) ;
    }

    public boolean isScrollSupported() {
        return _scrollMode == SCROLL_MODE_VERTICAL || _scrollMode == SCROLL_MODE_HORIZONTAL;
    }
    public boolean isScrollVertical() {
        return _scrollMode == SCROLL_MODE_VERTICAL;
    }
    @Override
    public boolean isScrolledToBottom() {
        // Vertical mode only. For example, with getMaxScrollPos() at -3400, the view is at the
        // bottom once _viewScrollY is -3400 or lower.
        return isScrollVertical() && _viewScrollY <= getMaxScrollPos();
    }
    @Override
    public boolean isScrolledToTop() {
        return isScrollVertical() && _viewScrollY >= _initialScrollY;
    }

    public boolean isSelectorMode() {
        return  (_currentTool == TOOLTYPE_SELECTOR);
    }

    public boolean isZoomable() {
        return _config._bUsePinchZoom;
    }

    public boolean isZoomed() {
        // Zoomed means pinch zoom is on and the zoom matrix is not identity, so a pan alone also
        // counts.
        return  (_config._bUsePinchZoom && !_viewZoomMatrix.isIdentity());
    }

    @Override
    public void navDownButton(Context context, Runnable runOnClick, boolean bAdd) {
        // Builds a throwaway View carrying the add-page or down-button id, so the ink control's
        // click handler can tell the two actions apart.
        View view = new View(context);
        if (bAdd) {
            view.setId(ENInkControl.ADD_BUTTON_ID);
        } else {
            view.setId(ENInkControl.DOWN_BUTTON_ID);
        }

        _inkControl.click(view, runOnClick);
    }

    @Override
    public void navUpButton(Context context, Runnable runOnClick) {
        View view = new View(context);
        view.setId(ENInkControl.UP_BUTTON_ID);

        _inkControl.click(view, runOnClick);
    }

    public final void nextPage() {
        // The page manager is reset only when the notebook actually moved to another page.
        if (_notebooks.nextPage(true)) {
            _pageMgr.resetCurrentPage(_notebookId);
        }
    }

    @Override
    public void onActivityPaused() {
        // Reverses onActivityResumed: listeners are removed and touch collection stops. The store
        // is also closed here, while resuming does not reopen it.
        EditState.getInstance().unregisterChangeListener(this);

        adjustPageButtons();

        _notebooks.removeChangeListener(this);

        _inkControl.getStoreController().closeStore();

        _touchMgr.closeCollector();
    }

    @Override
    public void onActivityResumed() {

        EditState.getInstance().registerChangeListener(this);

        adjustPageButtons();

        _notebooks.addChangeListener(this);

        _touchMgr.startCollect();
    }

    /**
     * After a page change, the notebook is told the new current page by name, or null when there
     * is none.
     */
    public void onAfterCurrentPageChanged() {
        adjustPageButtons();

        ViewedPage page = getCurrentPage();
        _notebooks.setCurrentPageByName(page != null ? page._page.getPageName() : null);
    }

    /**
     * Before a page change, live strokes are told about the new page, selection and eraser state
     * are dropped, and the pen style is applied again.
     */
    public void onBeforeCurrentPageChanged(ViewedPage newPage) {
        _liveStrokes.onCurrentPageWillBeChanged(newPage);

        _inkSelection.clear();
        _inkEraser.clear();

        _liveStrokes.setStyle(_penStyle);
    }

    @Override
    public void onChangeOrientation(boolean bLandscapePageOrientation) {
        Logger.v("============= onChangeOrientation(): " );
    }

    /**
     * The base controller has no toolbars to lay out; subclasses with toolbars arrange them.
     */
    @Override
    public void setLayoutForOrientation(boolean bLandscapePageOrientation) {
        Logger.v("============= setLayoutForOrientation(): " + bLandscapePageOrientation);
    }

    /**
     * Stroke widths are kept in page units (the live widths already scale with the pad width), so
     * the renderers apply no further pen tool scale.
     */
    @Override
    public float getPenToolScaleFactor() {
        return 1.0f;
    }

    /**
     * The page view lies over the render view. Its touches are left to its buttons and then fall
     * through to the render view, which hands them to proceedTouchEvent; taking them here would
     * handle them twice.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onConfigChanged() {
        // Only a change of scroll mode matters here; other config changes are ignored.
        if (_config._pageScroll != _scrollMode) {
            // Scroll mode changed, so the view is closed to be fully reinitialized
            forcePageViewToClose(IPageViewControllerOwner.ReasonToClose.ReasonRestart);
        }
    }

    public void onEndContinousOperation() {

        // Render mode 1 is set when a continuous operation starts and 0 when it ends, each
        // followed by a render request.
        _renderView.setRenderMode(0);

        requestRender();
    }

    public
    void onEraserChangedPage(PURectF rect) {
        invalidatePageRect(rect);
    }

    /**
     * A cancelled eraser stroke repaints the whole page, as the eraser's preview may have changed
     * it.
     */
    public
    void onEraserStrokeCanceled() {
        _inkEraser.onEraserStrokeCanceled();
        renderEntirePage();
    }

    public
    void onEraserStrokeEnded() {
        _inkEraser.onEraserStrokeEnded();
    }

    public
    void onEraserTouchPoint(float x, float y, float pressure, boolean touchDown) {
        _inkEraser.onEraserTouchPoint(x, y, pressure, touchDown);
    }

    /**
     * Arrow keys scroll or pan by 1% of the view size (for example 16 px for a 1600 px height);
     * with Ctrl or Shift, up and down scroll a whole page. Minus and plus zoom by 0.9 and 1.1
     * about the centre. The test keys work only in test rendering mode, and unhandled keys return
     * false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (DEBUG) {
            Logger.v(String.format("=========== onKeyDown:  keyCode=%d", keyCode));
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: {
                if (isDrawingMode()) {
                    stopGestureInking();
                }
                if (event.isCtrlPressed() || event.isShiftPressed()) {
                    scrollPageUp(null);
                } else {
                    // A positive dy moves _viewScrollY toward zero, toward the start of the
                    // notebook.
                    translateScrollPos(0, ((View)_inkControl).getHeight() / 100, true);
                }
                return true;
            }

            case KeyEvent.KEYCODE_DPAD_DOWN: {
                if (isDrawingMode()) {
                    stopGestureInking();
                }
                if (event.isCtrlPressed() || event.isShiftPressed()) {
                    scrollPageDown(null);
                } else {
                    translateScrollPos(0, -((View)_inkControl).getHeight() / 100, true);
                }
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if (isDrawingMode()) {
                    stopGestureInking();
                }
                // Horizontal arrows pan the zoom matrix. At zoom 1 the settle step undoes the pan
                // again.
                translateOnView(-((View)_inkControl).getWidth() / 100, 0);
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                if (isDrawingMode()) {
                    stopGestureInking();
                }
                translateOnView(((View)_inkControl).getWidth() / 100, 0);
                return true;
            }
            case KeyEvent.KEYCODE_MINUS: {
                scaleOverViewCenter(0.9f);
                return true;
            }
            case KeyEvent.KEYCODE_PLUS:
            case KeyEvent.KEYCODE_EQUALS: {
                scaleOverViewCenter(1.1f);
                return true;
            }
            case KeyEvent.KEYCODE_R: {
                if (_inkControl.isTestRenderingModeOn()) {
                    if (isDrawingMode()) {
                        stopGestureInking();
                    }
                 return toggleTestRenderOnSurfaceMode();
                }
                break;
            }
            case KeyEvent.KEYCODE_B: {
                if (_inkControl.isTestRenderingModeOn()) {
                    if (isDrawingMode()) {
                        stopGestureInking();
                    }
                    return toggleTestSharedBufferMode();
                }
                break;
            }
            case KeyEvent.KEYCODE_D: {
                if (_inkControl.isTestRenderingModeOn()) {
                    LiveStrokesOverlayView.setNextDebugLevel(_inkControl.getContext());
                    return true;
                }
                break;
            }
            case KeyEvent.KEYCODE_P: {
                if (_inkControl.isTestRenderingModeOn()) {
                    LiveStrokesOverlayView.setNextPredictionLevel(_inkControl.getContext());
                    return true;
                }
                break;
            }
        }
        return false;
    }

    @Override
    public void onLayoutDone(View v) {

        if (_view != null) {
            _view.resetButtonsLayout();
            _view.postInvalidate();
        }

        // A layout pass cancels any zoom, without a full repaint.
        adjustZoomedLayout(true, false);

        // When the stored position causes no scroll change, the page manager is still told to
        // refresh the pages it shows.
        if (!setPageScrollPos(_pageScrollPos)) {
            _pageMgr.onScrollChanged();
        }

        requestRender();
    }

    @Override
    public void onNewImage(Uri imageUri, int angle) {

    }

    public void onNotebookPageDataChangedInWritingView() {

    }

    @Override
    public void onNotebookResized() {
        reset();
    }

    @Override
    public void onPenSizeChanged(int oldPenStyle, int newPenStyle) {
        _liveStrokes.setStyle(_penStyle);
    }

    @Override
    public void onColorChanged(int oldColor, int newColor) {
        _liveStrokes.setStyle(_penStyle);
    }

    @Override
    public void onCurrentPageChanged() {
        // The page buttons show the current page's position in the notebook
        adjustPageButtons();
    }

    @Override
    public void onToolChanged(int oldTool, int newTool) {
        // The gesture controller picks the recognizers for the current tool
        _gestureController.onToolChanged();
    }

    /**
     * Recomputes the layout from the document size and the new surface, applies the saved page
     * position again, and reloads the current page. In vertical multipage mode, empty pages are
     * added until they fill the surface height.
     */
    @Override
    public void onRenderingSurfaceChanged(int surfaceWidth, int surfaceHeight) {

        PointF docSize = getDocSize();

        if (docSize == null) {
            return;
        }

        boolean LandscapePageOrientation = isLandscapePageOrientation();

        PageLayout pageLayout = getPageLayout();


        pageLayout.recalcLayout(docSize.x, docSize.y, surfaceWidth, surfaceHeight,
                LandscapePageOrientation);

        setPageScrollPos(_pageScrollPos);

        if (isMultipageView() && isScrollVertical()) {

            int pageHeight = pageLayout._notebookRect.height();

            int nPages = _notebooks.getEditingNotebookPagesCount();
            // For example, a page height of 700 on a 1600 px surface with one page adds two pages,
            // as 700 and 1400 fall short and 2100 does not.
            while (pageHeight * nPages < surfaceHeight) {
                _notebooks.insertEmptyPageIntoEditingNotebook(nPages, false);
                nPages++;
            }
        }
        _notebooks.getEditingNotebookPagesCount();

        _pageMgr.resetCurrentPage(_notebookId);

        if (_view != null) {
            _view.resetButtonsLayout();
            _view.postInvalidate();
        }

        renderEntirePage();
    }

    public void onSelectionChanged(boolean isEmpty, boolean isTentative, boolean canRetry, boolean bUpdatePath) {


        // The outline is redrawn when the selection becomes tentative or empty.
        if (isTentative || isEmpty) {
            invalidateSelectionPath();
        }

        // When the path changed, the current page's render copy is rebuilt and everything
        // repainted; this step expects a current page. Otherwise an empty or retryable completed
        // selection is rendered again.
        if (bUpdatePath) {
            getCurrentPage().makeCopyLayersToRender();
            renderEntirePage();
        } else if (isEmpty || (canRetry && hasSelection())) {
            renderSelection(false);
        }
    }

    /**
     * A touch-down while a selection is being moved clears it and rejects the start. Otherwise the
     * point is kept, and the next moves decide between a tap and a trace.
     */
    public boolean onSelectorStartPoint(int x, int y) {
        if (_inkSelection.isInMove()) {
            _inkSelection.clear();
            return false;
        }
        _bSelectorWaitingForTrace = true;
        _selectorStartPoint.set(x, y);
        return true;
    }


    public void onSelectorStrokeCanceled() {

        if (!hasSelection()) {
            _inkSelection.clear();
        }
    }

    public boolean onSelectorStrokeEnded() {

        // When the finger never passed the movement threshold, the gesture is a tap. The trace is
        // cancelled, the point is offered as an external click, and otherwise strokes under it are
        // selected. The false result tells the caller no trace finished.
        if (_bSelectorWaitingForTrace) {
            _bSelectorWaitingForTrace = false;
            _touchMgr.cancelTrace();

            if (!proceedAsExternalClick(_selectorStartPoint.x, _selectorStartPoint.y, true)) {
                if (hasSelection()) {
                    _inkSelection.clear();
                }

                ViewedPage page = getCurrentPage();
                selectItemsUnderPoint(page, _selectorStartPoint.x, _selectorStartPoint.y, true);
            }
            return false;
        } else if (hasSelection()) {
            _inkSelection.endSelectionMove();
        } else {
            _inkSelection.completeSelectionStroke();
        }

        return true;
    }

    public boolean onSelectorTouchPoint(int x, int y) {
        if (_bSelectorWaitingForTrace) {
            float dx = x - _selectorStartPoint.x;
            float dy = y - _selectorStartPoint.y;

            // The squared distance is compared with _smallStrokeSize itself. For example, with 25,
            // moves under 5 px still count as a tap.
            if (((dx * dx + dy * dy) < _config._smallStrokeSize)) {
                // Movement is still too small to start a selector trace
                return true;
            }
            _bSelectorWaitingForTrace = false;

            // With an existing selection, the selection is cleared; without one, the lasso begins
            // at the touch-down point, so the moves below continue from it.
            if (hasSelection()) {
                _inkSelection.clear();
            } else {
                _inkSelection.clear();
                _inkSelection.addPointToSelectionStroke(_selectorStartPoint.x, _selectorStartPoint.y);
            }
        }
        if (hasSelection()) {
            _inkSelection.moveSelectionToViewPoint(x, y);
        } else {
            _inkSelection.addPointToSelectionStroke(x, y);
        }
        return true;
    }
    public void onShapeConversionAvailable(final int conversionType, final PURectF bbox, final PUPointF strokeStart) {
        // Posts to the page view's message queue, so the buttons and the shape hint are updated
        // there.
        _view.post(new Runnable() {
            @Override
            public void run() {
                adjustPageButtons();
                _view.onShapeConversionAvailable(conversionType, bbox, strokeStart);
            }
        });
    }


    public void onStartContinousOperation() {
        _renderView.setRenderMode(1);

        requestRender();
    }

    public void onStartPanning() {

        // Pending gesture ink is flushed before panning starts.
        _gestureController.flushAll();


        _inkControl.onStartPanning();

    }

    public void onStopPanning() {
        _inkControl.onStartPanning();
    }


    /**
     * Refreshes the viewed pages after a store change
     * @param storeId
     * @param modelId
     */
    @Override
    public void onStoreChanged(long storeId, int modelId) {
        // Model ids 2 and 3 reload the current page, 5 rebuilds the controller state through
        // reset(), and 6 resets the page manager; other ids are ignored. The null checks skip the
        // page manager when it does not exist yet.
        switch (modelId) {
            case 2:
            case 3:
                if (_pageMgr != null) {
                    _pageMgr.resetCurrentPage(_notebookId);
                }
                break;

            case 5:
                reset();
                break;

            case 6:

                if (_pageMgr != null) {
                    _pageMgr.reset();
                }
                break;

            default:
                break;
        }
    }

    /**
     * A long press selects strokes under the point unless the page is in a transaction. The live
     * stroke is completed first unless bReplacement is set, and the touch trace is cancelled.
     */
    public void onTouchHold(int x, int y, boolean bReplacement) {
        ViewedPage page = getCurrentPage();
        if (page != null) {
            PageObject pageObject = page._page;
            if (pageObject != null && !pageObject.isInTransaction()) {
                if (!bReplacement) {
                    completeLiveStroke();
                }
                _touchMgr.cancelTrace();
                selectItemsUnderPoint(page, x, y, true);
            }
        }
    }

    public void onUndoRedoStacksChanged(boolean bCompleteLiveStroke) {
        // The page buttons are refreshed only when the caller asks for it with
        // bCompleteLiveStroke.
        if (bCompleteLiveStroke) {
            adjustPageButtons();
        }
    }

    public void performLastZoomTrasformationInercia(final RiteTransformer transformer, final Matrix transformMatrix, final boolean bEndOfTransformation) {
        _view.post(new Runnable() {
            @Override
            public void run() {
                performLastZoomTrasformationInerciaSynch(transformer, transformMatrix, bEndOfTransformation);
            }
        });
    }

    /**
     * Chooses between an immediate settle and an inertia animation for the gesture that just
     * ended. It also reports the gesture type to the ink control and schedules the stop-touch
     * notice.
     */
    public boolean performLastZoomTrasformationInerciaSynch(final RiteTransformer transformer, Matrix transformMatrix, boolean bEndOfTransformation) {
        int duration = 400;

        boolean simple = false;
        switch (transformer._lastTransMode) {
            case 2:
                // Inertia only for a fast enough zoom
                simple = !(Math.abs(transformer._lastChangeSpeed) > 0.2f);

                if (transformer._lastZoomScaleDelta > 1.0f) {
                    _inkControl.onGestureEnd(IENInkControl.GestureType.ZoomIn);
                } else {
                    _inkControl.onGestureEnd(IENInkControl.GestureType.ZoomOut);
                }

                break;
            case 3:

                // calculate a current speed for pan gesture
                float speed = Math.abs(transformer._lastChangeSpeed);

                // For example, with a small-stroke size of 25, a pan faster than 50 gets 1000 ms
                // of linear inertia.
                if (speed > _config._smallStrokeSize * 2) {
                    simple = false;
                } else {
                    simple = true;
                }

                duration = 1000;

                _inkControl.onGestureEnd(IENInkControl.GestureType.Pan);

                break;

            default:

                simple = true;
                break;
        }

        reportStopTouchActivity();

        // A slow gesture, or any other mode, settles at once and repaints the pages if the
        // transform included zoom.
        if (simple) {
            adjustZoomedLayout(false, transformer._transformWithZoom);
            return true;
        }

        Runnable runOnFinish = null;
        // The settle after the inertia is queued only at the end of a transformation; otherwise
        // the animation just runs out.
        if (bEndOfTransformation) {
            runOnFinish = new Runnable() {
                @Override
                public void run() {
                    adjustZoomedLayout(false, transformer._transformWithZoom);
                }
            };
        }
        new ZoomPanInertiaAnimation(transformer,transformMatrix, duration, runOnFinish);
        return true;
    }

    public final void prepareStartTransformScrollPos() {
        _transformStartX = _viewScrollX; _transformStartY = _viewScrollY;
    }

    public final void prevPage() {
        if (_notebooks.prevPage()) {
            _pageMgr.resetCurrentPage(_notebookId);
        }
    }

    /**
     * Lets the page view or the ink control handle the point as a click
     * @param x
     * @param y
     * @param bAs  External click simulation
     * @return true if the click was handled
     */
    public boolean proceedAsExternalClick(int x, int y, boolean bAs) {
        // The page view gets the click first; the ink control is asked only when the view does not
        // handle it.
        return _view.proceedAsExternalClick(x, y, bAs) || _inkControl.proceedAsExternalClick(x, y, bAs);
    }
    public boolean proceedTouchEvent(View v, MotionEvent event) {
        // While an animation runs, events are refused. The exception is a touch-down during
        // zoom/pan inertia: the inertia is stopped and the event goes on as a new touch.
        if (_scrollAnimation != null) {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action != MotionEvent.ACTION_DOWN || !( _scrollAnimation instanceof ZoomPanInertiaAnimation)) {
                return false;
            } else {
                // Cancel scroll / zoom with inertia, and proceed smoothly
                if (DEBUG) {
                    Logger.v(String.format("=========== proceedTouchEvent: before clearAnimation" ));
                }
                ((View)_renderView).clearAnimation();
                _scrollAnimation = null;
            }
        }

        int action = event.getAction() & MotionEvent.ACTION_MASK;

        // Down and up drive the start/stop touch-activity notices; the stop notice is sent 500 ms
        // later.
        if (action == MotionEvent.ACTION_DOWN) {
            reportStartTouchActivity();
        } else if (action == MotionEvent.ACTION_UP) {
            reportStopTouchActivity();
        }

        // In pen mode the gesture controller gets the whole stream; every branch below runs in
        // eraser or selector mode.
        if (isDrawingMode()) {
            return _gestureController.onTouchEvent(event);
        }

        if (_panScrollTransformer.isInTransform()) {

            // A result of 0 ends the transform. The final step settles with inertia and returns
            // false, so the touch manager does not see this event.
            if (_panScrollTransformer.continueRemoteTransform(event, _transformPanScrollMatrix) == 0) {
                adjustScrollPos(_transformPanScrollMatrix, true);

                return false;
            }

            adjustScrollPos(_transformPanScrollMatrix, false);

            return true;
        }

        // A completed selection gets the event first; when it takes it, any touch trace is
        // cancelled.
        if (hasSelection() && _inkSelection.proceedTouchEvent(v, event)) {
            _touchMgr.cancelTrace();
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {


                _lastTouchPtX = event.getX();
                _lastTouchPtY = event.getY();
                _lastTouchDownTime = event.getEventTime();
                _lastTouchStrokeLen = 0;

                // The id of the first pointer, so moves and pointer-ups from other fingers can be
                // told apart.
                _lastTouchDownPointerId = event.getPointerId(event.getActionIndex());

                // Touches outside of the page start panning
                boolean check = false;
                // In vertical mode, a touch whose x (less the first page's x scroll) falls outside
                // the page rect starts panning. In horizontal mode, the layout decides whether the
                // y falls above or below the page.
                if (isScrollVertical()) {
                    float rel = event.getX() - _pageMgr._firstPageScroll.x;
                    Rect pageRect = getPageLayout()._pageRect;

                    check = (rel <= pageRect.left) || (rel >= pageRect.right);
                } else if (isScrollHorizontal()) {
                    float rel = event.getY() - _pageMgr._firstPageScroll.y;

                    PageLayout layout = getPageLayout();

                    PageLayout.PointOver ptOver = layout.getViewPointOver(0, (int)(rel));

                    check =  (ptOver == PageLayout.PointOver.ptOverOutUp) || (ptOver == PageLayout.PointOver.ptOverOutDown);

                }

                if (check) {
                    _transformPanScrollMatrix.reset();
                    prepareStartTransformScrollPos();
                    // When the transformer accepts the start, the touch trace is cancelled and the
                    // first pan step is applied at once.
                    if (_panScrollTransformer.startTransform(event, 1, _transformPanScrollMatrix, true)) {
                        _touchMgr.cancelTrace();

                        adjustScrollPos(_transformPanScrollMatrix, false);

                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // Moves are swallowed when no touch is tracked or when the first pointer is not
                // the one that went down; the others add to the path length.
                if (_lastTouchDownTime == 0 || event.getPointerId(0) != _lastTouchDownPointerId) {
                    return true;
                }

                float x = event.getX();
                float y = event.getY();

                float dx = x - _lastTouchPtX;
                float dy = y - _lastTouchPtY;


                double length = Math.sqrt(dx * dx + dy * dy);
                _lastTouchStrokeLen += length;

                _lastTouchPtX = x;
                _lastTouchPtY = y;
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                if (_lastTouchDownTime == 0) {
                    return true;
                }

                // The up time is saved whether or not a click fires. For example, with a
                // small-stroke size of 25, a path under 50 px more than 1000 ms after the previous
                // up is offered as a click; a second quick tap goes to the touch manager.
                long prevTouchUpTime = _lastTouchUpTime;

                long time = event.getEventTime();
                _lastTouchUpTime = time;
                if ((time - prevTouchUpTime > MIN_CLICK_WAIT_BEFORE_CLICK_TIME_MS) &&
                        (_lastTouchStrokeLen < _config._smallStrokeSize * 2) &&
                        proceedAsExternalClick((int)_lastTouchPtX, (int)_lastTouchPtY, true)) {
                    _touchMgr.cancelTrace();
                    _lastTouchDownTime = 0;
                    return true;
                }

                _lastTouchDownTime = 0;
                break;
            }

            // A cancel drops the touch trace and stops tracking this touch.
            case MotionEvent.ACTION_CANCEL: {
                _touchMgr.cancelTrace();
                _lastTouchDownTime = 0;
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {

                event.getX();
                event.getY();
                long pressTime = event.getEventTime() - _lastTouchDownTime;


                // A second finger starts a pan/zoom transform only within 500 ms of the first
                // touch and before the first finger moved twice the small-stroke size; later
                // second fingers are swallowed.
                if ( pressTime > 500 || _lastTouchStrokeLen > _config._smallStrokeSize * 2) {
                    return true;
                }

                _transformPanScrollMatrix.reset();
                prepareStartTransformScrollPos();
                if (_panScrollTransformer.startTransform(event, 6, _transformPanScrollMatrix, true)) {
                    _touchMgr.cancelTrace();
                    adjustScrollPos(_transformPanScrollMatrix, false);
                    return true;
                }

                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {

                // The lifting of a non-primary finger is swallowed. Lifting the primary one ends
                // tracking and goes on to the touch manager.
                if (event.getPointerId(event.getActionIndex()) != _lastTouchDownPointerId) {
                    return true;
                }

                _lastTouchDownTime = 0;
            }
         }

        // Events that no branch consumed go to the touch manager, which handles ink traces for the
        // eraser and selector.
        return _touchMgr.proceedTouchEvent(v, event);
    }

    /**
     * Only writing undo items are handled; any other item type is ignored.
     */
    public void processUndoRedo(PageUndoItem item) {
        if (item instanceof PageWritingUndoItem) {
            processWritingUndoRedoItem((PageWritingUndoItem)item);
        }
    }

    /**
     * Applies an undo or redo item to the current page inside a locked transaction. The changes
     * produced become the counter item, so applying that item returns the page to its earlier
     * state.
     */
    public void processWritingUndoRedoItem(PageWritingUndoItem item) {
        ViewedPage page = getCurrentPage();
        if (page == null) {
            Logger.v("============= processWritingUndoRedoItem(): page==null");
            return;
        }
        page.lockPageForWriting();
        try {

            // In selector mode, an open transaction held by a tentative selection is rolled back
            // before the item is applied.
            if (isSelectorMode() && _inkSelection.isTentative()) {
                page._page.rollbackTransaction();
            }


            // The blank date is read before applying the item, so the counter item can restore it.
            long undoableBlankDate = page._page.getBlankDate();

            page._page.beginTransaction();
            page._page.applyEditList(item._pageEditList);
            page._page.setBlankDate(item._pageBlankDate);

            HashSet<String> removedResourceIds = new HashSet<>();
            List<PageEdit> changes = page._page.endTransactionGetRemovedResourceIds(removedResourceIds);

            // A live selection is matched to the item's selection session, layers and transform.
            if (hasSelection()) {
                _inkSelection.refreshInkSelectionWithSessionId(item._selectionSessionId, item._isSessionBoundary, item._selectionLayerIds, item._selectionTransformation);
            }

            // An apply that changed nothing registers no counter item.
            if (changes.size() > 0) {

                PageWritingUndoItem counterUndo = new PageWritingUndoItem();

                counterUndo._pageEditList = changes;
                counterUndo._pageBlankDate = undoableBlankDate;


                counterUndo._selectionSessionId = item._selectionSessionId;
                counterUndo._isSessionBoundary = item._isSessionBoundary;
                // The counter item carries the inverse of the selection transform, so a move
                // undone by this item is redone by its counter.
                if (item._selectionTransformation != null) {
                    Matrix invertedMatrix = new Matrix();
                    item._selectionTransformation.invert(invertedMatrix);
                    counterUndo._selectionTransformation = invertedMatrix;
                }

                page.registerUndoItem(counterUndo);
            }

            page.makeCopyLayersToRender();

            renderEntirePage();

        } finally {
            page.unlockPageAfterWriting();
        }
    }

    /**
     * Passes a new, non-null PURectF, so unlike renderPageRect(null) it reaches setInvalidRect on
     * the current page before rendering.
     */
    @Override
    public
    void renderEntirePage() {
        renderPageRect(new PURectF());
    }

    public
    void renderLiveStroke() {
        _renderView.requestToRenderLiveStrokes(null);
    }

    public void renderPageRect(PURectF rect) {
        invalidatePageRect(rect);
        requestRender();
    }

    /**
     * Requests a render and redraws the page view; bUpdatePath also redraws the selection path.
     */
    public
    void renderSelection(boolean bUpdatePath) {

        requestRender();

        _view.postInvalidate();

        if (bUpdatePath) {
            invalidateSelectionPath();
        }
    }

    /**
     * Swaps one item for another in a locked transaction. The edit is registered for undo only
     * when the swap succeeds; otherwise the transaction is rolled back and false returned.
     */
    public boolean replacePageItems(ViewedPage page, PageLayerItemObject itemWas, PageLayerItemObject itemToBe) {
        boolean success = false;
        page.lockPageForWriting();
        try {
            page._page.isEmpty();

            page._page.beginTransaction();

            if (page._page.replaceItem(itemWas, itemToBe)) {
                success = true;

                page.endPageTransactionAndRegisterUndoEditListWithBlankDate(0);

                page.makeCopyLayersToRender();
            } else {
                page._page.rollbackTransaction();
            }

        } finally {
            page.unlockPageAfterWriting();
        }
        return success;
    }

    /**
     * Cancels the stop notice still pending from the last reportStopTouchActivity, so a quick new
     * touch does not report a stop.
     */
    public void reportStartTouchActivity() {

        Runnable runnable = _stopTouchRunnable;
        _stopTouchRunnable = null;
        _inkControl.onStartTouchActivity();

        _handler.removeCallbacks(runnable);
    }

    public void reportStopTouchActivity() {

        // The ink control hears of the end of touch activity 500 ms after the call, unless a new
        // touch cancels it first.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                _inkControl.onStopTouchActivity();
            }
        };

        _handler.postDelayed(runnable, 500);

        _stopTouchRunnable = runnable;
    }

    public
    void requestRender() {
        _renderView.requestRender();
    }

    /**
     * Builds fresh per-notebook state. It is called by the constructor, onNotebookResized and
     * store model id 5, and any earlier live stroke, selection or eraser state is discarded.
     */
    public final void reset() {

        _pageMgr = new ViewedPagesManager(this);

        _notebooks = _inkControl.getNotebooksController();
        _notebookId = _notebooks.getEditingNotebookId();

        _pageMgr.resetCurrentPage(_notebookId);


        _liveStrokes = new LiveStrokesToRender(this, _penStyle);
        _inkSelection = new PageInkSelection(this);
        _inkEraser = new PageInkEraser(this);
    }
    /**
     * Pending ink is flushed and a completed selection cleared before saving, so both end up in
     * the saved pages.
     */
    @Override
    public void saveDirtyPages(boolean bDeferred) {

        stopGestureInking();

        if (_inkSelection.isCompleted()) {
            _inkSelection.clear();
        }

        _pageMgr.saveDirtyPages(bDeferred);
    }

    /**
     * Scales about the view centre, then settles with a full repaint. For example, minus at zoom 1
     * gives 0.9, which the settle step resets to 1.
     */
    public final void scaleOverViewCenter(float scale) {

        if (isDrawingMode()) {
            stopGestureInking();
        }

        float viewWidth = ((View)_inkControl).getWidth();
        float viewHeight = ((View)_inkControl).getHeight();

        _viewZoomMatrix.postTranslate(-viewWidth / 2 , - viewHeight / 2);
        _viewZoomMatrix.postScale(scale, scale);
        _viewZoomMatrix.postTranslate(viewWidth / 2, viewHeight / 2);

        _viewZoomMatrix.invert(_viewZoomMatrixInvert);

        adjustZoomedLayout(false, true);
    }

    /**
     * Scrolls to the top of the next page, or by one view height when a page is taller than the
     * view, limited to the last position. For example, with 1000 px pages, a 1600 px view and 5
     * pages, from 300 the target is 1000 over 500 * 700 / 1600 = 218 ms.
     */
    @Override
    public boolean scrollPageDown(Runnable runOnFinish) {
        if (isDrawingMode()) {
            stopGestureInking();
        }

        PageLayout pageLayout = getPageLayout();

        int minPageStep = 20;
        int pageStep = pageLayout._notebookRect.height();
        int viewHeight = pageLayout._viewHeight;
        if (isScrollVertical()) {

            int curPageStart = (-_viewScrollY);
            int curPageNo = curPageStart / pageStep;

            // By default scroll to the top of the next page
            int nextPageStart = (curPageNo + 1) * pageStep;
            int nextPageRemains = nextPageStart - curPageStart;

            // A page taller than the view is scrolled by the view height
            if (nextPageRemains >= minPageStep && viewHeight < pageStep && viewHeight <= nextPageRemains) {

                // For example, with 2000 px pages and a 1200 px view, scrolling down from 0 goes
                // to 1200 rather than 2000.
                nextPageStart = curPageStart + viewHeight;
            }

            int maxScrollPos = _notebooks.getEditingNotebookPagesCount()* pageStep - viewHeight;

            nextPageStart = Math.min(nextPageStart, maxScrollPos);

            // Nothing happens when the target is not past the current position.
            if (nextPageStart <= -_viewScrollY) {
                return false;
            }

            // 500 ms per view height of scroll distance
            int duration = 500 * Math.abs(_viewScrollY + nextPageStart) / viewHeight;

            new ScrollPositionAnimation(_viewScrollX, _viewScrollY, _viewScrollX, -nextPageStart, duration, runOnFinish);
        }
        return false;
    }

    /**
     * Scrolls back to the start of the current page. When already within 20 px of it, the target
     * is the page before, or one view height up for pages taller than the view.
     */
    @Override
    public boolean scrollPageUp(Runnable runOnFinish) {
        if (isDrawingMode()) {
            stopGestureInking();
        }

        PageLayout pageLayout = getPageLayout();

        int minPageStep = 20;
        int pageStep = pageLayout._notebookRect.height();
        int viewHeight = pageLayout._viewHeight;
        if (isScrollVertical()) {
            int curPageStart = (-_viewScrollY);
            int curPageNo = curPageStart / pageStep;

            int prevPageStart = pageStep * (curPageNo);

            int prevPageRemains = curPageStart - prevPageStart;

            // For example, with 1000 px pages, a 1600 px view and a position of 1010 (10 px into
            // page 1), the target is page 0 at 0.
            if (viewHeight >= pageStep) {
                if (prevPageRemains < minPageStep) {

                    prevPageStart -= pageStep;
                }
            } else {
                // With 2000 px pages and a 1200 px view: from 3500, one view height up (2300) is
                // still in page 1, so that is the target; from 2500 it would cross into page 0, so
                // the target is the page start, 2000.
                int prevPageBottom = curPageStart - viewHeight;
                if (prevPageBottom / pageStep == curPageNo) {
                    prevPageStart = prevPageBottom;
                } else if (prevPageRemains <= minPageStep) {

                    prevPageStart -= viewHeight;
                }
            }

            // 500 ms per view height of scroll distance
            int duration = 500 * Math.abs(_viewScrollY + prevPageStart) / viewHeight;

            new ScrollPositionAnimation(_viewScrollX, _viewScrollY, _viewScrollX, -prevPageStart, duration, runOnFinish);
            return true;
        }
        return false;
    }

    /**
     * Selects strokes near a view point on a page that exists and has no open transaction. The
     * point is mapped to page coordinates and a square of side 2 * delta is tested around it. For
     * example, a small-stroke size of 25 at a view-to-page scale of 2 tests ±50 units.
     */
    public boolean selectItemsUnderPoint(ViewedPage page, int x, int y, boolean bInitialSelection) {


        if (page != null) {
            PageObject pageObject = page._page;
            if (pageObject == null || pageObject.isInTransaction()) {
                return false;
            }
        } else {
            return false;
        }
        float pageDxy[] = { x, y };

        convertViewToPagePoints(page, pageDxy);

        if (DEBUG) {
            Logger.v(String.format("============= selectItemsUnderPoint():  check for pt={%.1f,%.1f}", pageDxy[0], pageDxy[1]));
        }


        float deltaPt = getViewToPageMatrix(page).mapRadius( _config._smallStrokeSize);

        PURectF boundingRect = new PURectF(pageDxy[0] - deltaPt, pageDxy[1] - deltaPt, pageDxy[0] + deltaPt, pageDxy[1] + deltaPt);

        List<PageLayerStrokeObject> strokesUnderPoint = page._page.getStrokesUnderPoint(boundingRect, false);


        if (strokesUnderPoint != null && strokesUnderPoint.size() > 0) {


            PageLayerStrokeObject stroke = strokesUnderPoint.get(0);

            PURectF bbox = new PURectF(stroke.getBoundingRect());

            bbox.union(stroke.getBoundingRect());

            // Every stroke found is passed to the selection, and bInitialSelection is passed on
            // unchanged.
            _inkSelection.selectStrokes(strokesUnderPoint, bInitialSelection);
            if (DEBUG) {
                Logger.v("============= selectItemsUnderPoint(): STROKE FOUND 2");
            }
            return true;
        }
        return false;
    }

    public void setActivePageForTouch(float x, float y) {

        // With pinch zoom on, the touch is unzoomed before the page manager picks the page under
        // it.
        if (_config._bUsePinchZoom) {
            _wrkFPts2[0] = x;
            _wrkFPts2[1] = y;

            _viewZoomMatrixInvert.mapPoints(_wrkFPts2);

            _pageMgr.getIndexedViewedPageForTouch((int) _wrkFPts2[0], (int) _wrkFPts2[1]);
            _pageMgr.setActivePageForTouch((int) _wrkFPts2[0], (int) _wrkFPts2[1]);
        } else {
            _pageMgr.setActivePageForTouch((int) x, (int) y);
        }
    }
    @Override
    public void setAutoAddEmptyPage(boolean bAutoAddEmptyPage) {
        _autoAddEmptyPage = bAutoAddEmptyPage;
    }

    @Override
    public void setInitialScrollOffset(int xInitialScrollPos, int yInitialScrollPos) {
        // Negative offsets are ignored. Otherwise the offset becomes the top reference for
        // isScrolledToTop and is applied through the keep-on-screen check.
        if (xInitialScrollPos >= 0 && yInitialScrollPos >= 0) {
            _initialScrollX = xInitialScrollPos;
            _initialScrollY = yInitialScrollPos;
            setScrollPos(xInitialScrollPos, yInitialScrollPos);
        }

    }

    @Override
    public boolean setPageScrollPos(float pageScrollPos) {
        if (isScrollVertical()) {
            PageLayout layout = getPageLayout();
            int pageHeight = layout._notebookRect.height();

            // Before layout the page height is 0, so the position is only stored, and onLayoutDone
            // or a surface change applies it later.
            if (pageHeight == 0) {
                // Wait layout
                _pageScrollPos = pageScrollPos;
                return false;
            }
            // For example, a position of 2.5 with 1000 px pages gives scrollY -2500, which the ink
            // control is also told to scroll to.
            int scrollY = - (int) (pageScrollPos * pageHeight);
            _inkControl.penKitScrollToPosition(scrollY);
            return setScrollPos(_viewScrollX, scrollY);
        } else if (isScrollHorizontal()) {
            PageLayout layout = getPageLayout();
            int pageWidth = layout._notebookRect.width();
            return setScrollPos(_viewScrollX, - (int)(pageScrollPos * pageWidth));
        }
        return false;
    }

    public boolean setScrollPos(int x, int y) {
        return setScrollPos(x, y, true);
    }

    /**
     * Shifts the ink control by whole steps. The first step runs at once; if it does not move, the
     * call returns false, as it does for 0 or a single step. The rest is animated unless the
     * duration would be under 20 ms.
     */
    @Override
    public boolean shiftViewAnimated(int nPages,boolean bCanShiftContent) {

        if (isDrawingMode()) {
            stopGestureInking();
        }

        if (nPages == 0) {
            return false;
        }

        if (_inkControl.scrollInkControlBy(nPages > 0 ? 1 : -1, bCanShiftContent) == 0) {
            return false;
        }

        int multiplier = Math.abs(nPages) - 1;

        if (multiplier == 0) {
            return false;
        }

        int pageHeight = getPageLayout()._viewHeight;

        // For example, 5 steps with a 1600 px view height give 500 * 4 / 1600 = 1 ms. That is
        // under 20, so the ink control is moved by the full count at once.
        int duration = 500 * multiplier / pageHeight;

        if (duration < 20) {
            _inkControl.scrollInkControlBy(nPages, bCanShiftContent);
            return true;
        }

        new EdgeScrollPositionAnimation(0, nPages, bCanShiftContent, duration, false, null);

        return true;
    }

    /**
     * With bPt2View the start point is mapped to page coordinates, with no page offset; the stroke
     * is not started when there is no layout.
     */
    public void startLiveStroke(float x, float y, boolean bPt2View) {

        if (bPt2View) {
            _wrkFPts2[0] = x;
            _wrkFPts2[1] = y;
            if (!convertViewToPagePoints(null, _wrkFPts2)) {
                return;
            }
            x = _wrkFPts2[0];
            y = _wrkFPts2[1];
        }

        _liveStrokes.startLiveStroke(x, y);
    }

    @Override
    public
    void stopGestureInking() {
        // Drops any pending shape recognition and flushes the gesture controller's buffered ink.
        _gestureController.cancelShapeReco();
        _gestureController.flushAll();
    }

    /**
     * In pen mode inking stops unless a stroke is in progress, which returns false. In other modes
     * the result is false while the touch manager has async work running.
     */
    public final boolean stopInkingIfPossible() {

        if (isDrawingMode()) {
            if (isGestureInkingInProgress(false)) {
                return false;
            }

            stopGestureInking();
            return true;
        }

        return !_touchMgr.checkIfAsynchInProgress();
    }

    /**
     * Only a PageCanvasRenderView can switch live-stroke rendering; a toast names the new mode,
     * and the toast's view, when there is one, is brought to front.
     */
    public final boolean toggleTestRenderOnSurfaceMode() {
        if (_inkControl.isTestRenderingModeOn()) {
            if (_renderView instanceof PageCanvasRenderView) {
                boolean renderOnSurface = ((PageCanvasRenderView)_renderView).testToggleLiveRenderMode();

                Toast toast = Toast.makeText(_view.getContext(), (renderOnSurface)?
                    "Live Strokes rendering on surface" : "Live Strokes rendering at onDraw()",
                                Toast.LENGTH_SHORT);
                toast.show();

                View toastView = toast.getView();
                if (toastView != null) {
                    toastView.bringToFront();
                }
                return true;
            }
        }
        return false;


    }

    /**
     * The new shared-buffer mode takes effect only after reopening, so a successful toggle closes
     * the page view. True is returned even when the device lacks support.
     */
    public final boolean toggleTestSharedBufferMode() {
        if (_inkControl.isTestRenderingModeOn()) {
            if (_renderView instanceof PageCanvasRenderView) {

                if (SharedBufferModeHelper.hasSharedBufferModeSupport(_activity)) {

                    boolean bSharedBufferMode = ((PageCanvasRenderView) _renderView).testToggleSharedBufferMode();

                    Toast toast = Toast.makeText(_view.getContext(), ((bSharedBufferMode) ?
                                    "SharedBufferMode is ON " : "SharedBufferMode is OFF") +
                                    "\n Please reenter handriting to make it effective",
                            Toast.LENGTH_SHORT);
                    toast.show();

                    View toastView = toast.getView();
                    if (toastView != null) {
                        toastView.bringToFront();
                    }
                    forcePageViewToClose(IPageViewControllerOwner.ReasonToClose.ReasonTest);
                } else {
                    Toast.makeText(_view.getContext(), "SharedBufferMode is not supported by device", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Pans the zoom matrix, then settles with edge snapping and a full repaint; at zoom 1 the
     * settle resets the pan.
     */
    public final void translateOnView(int dx, int dy) {

        if (isDrawingMode()) {
            stopGestureInking();
        }

        _viewZoomMatrix.postTranslate(dx, dy);

        _viewZoomMatrix.invert(_viewZoomMatrixInvert);

        adjustZoomedLayout(false, true);

    }

    /**
     * A zero move does nothing; the page is rendered again only when the position really changed.
     */
    public void translateScrollPos(int dx, int dy, boolean bKeepRootViewOnScreen) {
        if (dx != 0 || dy != 0) {

            if (DEBUG) {
                Logger.v(String.format("=========== translateScrollPos: dy=%d", dy));
            }

            if (setScrollPos(_viewScrollX + dx, _viewScrollY + dy, bKeepRootViewOnScreen)) {
                renderPageRect(null);
            }
        }
    }

    @Override
    public void onChangeOrientation(int oldOrientation, int orientation) {

        // Buttons are rotated only when the config locks the layout to portrait.
        if (_view != null && _config._bLockToPortrait) {
            _view.rotateButtons(oldOrientation, orientation);
        }
    }

    /**
     * The keep-on-screen check hands the ink control positive offsets for the old and new position
     * and the range 0..-getMaxScrollPos(), and a refusal leaves the scroll unchanged. For example,
     * scrollY -2500 is checked as 2500 within 0..3400.
     */
    public boolean setScrollPos(int scrollX, int scrollY, boolean bKeepRootViewOnScreen) {

        getPageLayout()._notebookRect.height();

        _notebooks.getEditingNotebookPagesCount();

        int oldScrollX = _viewScrollX;
        int oldScrollY = _viewScrollY;


        if (bKeepRootViewOnScreen
                && !_inkControl.canScrollToPosition(-oldScrollX, -oldScrollY, -scrollX, -scrollY, 0, -getMaxScrollPos())) {
            return false;
        }

        if (scrollX == _viewScrollX && scrollY == _viewScrollY) {
            return false;
        }

        // Only the component of the active scroll axis is stored; the other is ignored.
        if (isScrollVertical()) {
            _viewScrollY = scrollY;
        }

        if (isScrollHorizontal()) {
            _viewScrollX = scrollX;
        }

        // The page manager and the ink control are told after the new value is stored, so both
        // read the new position.
        _pageMgr.onScrollChanged();

        _inkControl.onContentScrollChanged();


        if (DEBUG) {
            Logger.v(String.format("============= setPageScrollPos(): {%d.%d}", _viewScrollX, _viewScrollY));
        }

        return scrollX != oldScrollX || scrollY != oldScrollY;
    }

    /**
     * Animates a shift of the ink control by _dY steps over the duration. Each frame moves it by
     * the change since the last frame, and when a step does not move it the animation is cancelled
     * and finished early.
     */
    public class EdgeScrollPositionAnimation extends SimpleAnimation {
        public int _dX = 0;
        public int _dY = 0;
        public boolean _bCombined;

        public int _lastdX;
        public int _lastdY;
        public Runnable _runOnFinish;
        public boolean _bToEdge;

        public EdgeScrollPositionAnimation(int dX, int dY, boolean bToEdge, long duration, boolean bCombined, Runnable runOnFinish) {
            super(1, duration);

            _bToEdge = bToEdge;

            _dX = dX;
            _dY = dY;
            // Setting _scrollAnimation here makes proceedTouchEvent refuse touches until the
            // finish handler clears it.
            _scrollAnimation = this;


            _runOnFinish = runOnFinish;

            _bCombined = bCombined;

            ((View)_renderView).startAnimation(this);
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation transformation) {

            super.applyTransformation(interpolatedTime, transformation);

            int dX = (int)(interpolatedTime * _dX);
            int dY = (int)(interpolatedTime * _dY);

            if (dX != _lastdX || dY != _lastdY) {

                // _bToEdge is passed as the can-shift-content flag. For example, _dY -300 at half
                // time gives -150, and the step is -150 minus the value from the last frame.
                int scrollBy = _inkControl.scrollInkControlBy(dY - _lastdY , _bToEdge);

                if (scrollBy == 0) {
                    cancel();
                    onFinishAnimation();
                } else if (_bCombined && scrollBy < 0) {
                    // In combined mode a negative step also moves the content by twice that
                    // amount. For example, a -150 step lowers _viewScrollY by 300.
                    setScrollPos(_viewScrollX, _viewScrollY + 2 * scrollBy, false);
                    renderEntirePage();
                }

                _lastdX = dX;
                _lastdY = dY;
             }

            if (interpolatedTime >= 1) {
                onFinishAnimation();
            }
        }

        public void onFinishAnimation() {

            _scrollAnimation = null;
            if (_runOnFinish != null) {

                // The runnable is cleared before posting, so a cancel followed by the end of the
                // animation cannot run it twice.
                Runnable runnable = _runOnFinish;
                _runOnFinish = null;
                _view.postDelayed(runnable, 10);
            }
        }

    }

    /**
     * Animation for smooth scroll by pages or part of the screen
     */
    public class ScrollPositionAnimation extends SimpleAnimation {
        /**
         * Start and end scroll positions in the negative _viewScrollX/Y convention, interpolated
         * on each frame.
         */
        public int _startX;
        public int _startY;
        public int _endX;
        public int _endY;
        public Runnable _runOnFinish;

        public ScrollPositionAnimation(int startX, int startY, int endX, int endY, long duration, Runnable runOnFinish) {
            super(1, duration);
            _startX = startX;
            _startY = startY;
            _endX = endX;
            _endY = endY;
            _scrollAnimation = this;


            _runOnFinish = runOnFinish;

            if (DEBUG) {
                Logger.v(String.format("=========== ScrollPositionAnimation: init constructor {%d,%d}=>{%d,%d}", _startX, _startY, _endX, _endY));
            }

            ((View)_renderView).startAnimation(this);
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation transformation) {
            super.applyTransformation(interpolatedTime, transformation);

            // Linear interpolation between start and end. For example, from -300 to -1000 at time
            // 0.5 gives -650.
            int dX = (int)(interpolatedTime * (_endX - _startX) + _startX);
            int dY = (int)(interpolatedTime * (_endY - _startY) + _startY);

            // The position is applied when it changed, or always when the enabled check on this
            // line returns true; each applied frame repaints the whole page.
            if (dX != _viewScrollX || dY != _viewScrollY || PenkitUtils.isEnabledPenKit()) {

                if (DEBUG) {
                    Logger.v(String.format("=========== ScrollPositionAnimation: applyTransformation to {%d,%d} interpolatedTime = %f", dX, dY, interpolatedTime));
                }
                setScrollPos(dX, dY);

                renderEntirePage();
            }

            if (interpolatedTime >= 1) {
                onFinishAnimation();
            }
        }

        public void onFinishAnimation() {


            _scrollAnimation = null;
            if (_runOnFinish != null) {
                if (DEBUG) {
                    Logger.v(String.format("=========== ScrollPositionAnimation: onFinishAnimation " ));
                }
                // Cleared before posting, so the callback runs once, 10 ms after the animation
                // ends.
                Runnable runnable = _runOnFinish;
                _runOnFinish = null;
                _view.postDelayed(runnable, 10);
            }
        }
    }

    /**
     * Keeps a zoom or pan going after the fingers lift by feeding shrinking steps back into
     * adjustZoomDuringTransform, without over-zoom. Zoom eases its scale delta to 1 with a
     * decelerating curve, and pan slows its velocity to 0 linearly.
     */
    public class ZoomPanInertiaAnimation extends SimpleAnimation {

        public final static boolean USE_VELOCITY = true;
        public int _trans_mode;
        public RiteTransformer _transformer;
        public float _startX;
        public float _endX;
        public float _startY;
        public float _endY;
        public float _prevInterpolatedTime = 0;
        public Runnable _runOnFinish;
        public float _startVelocity;
        public float _endVelocity;
        public Matrix _transMatrix;

        public ZoomPanInertiaAnimation(RiteTransformer transformer, Matrix transformMatrix, long duration, Runnable runOnFinish) {
            super(1, duration);

            _transformer = transformer;

            _scrollAnimation = this;

            _trans_mode = transformer._lastTransMode;

            _runOnFinish = runOnFinish;

            _transMatrix = transformMatrix;

            if (DEBUG) {
                Logger.v(String.format("=========== ZoomPanInertiaAnimation: init _trans_mode=%d", _trans_mode));
            }

            // 2 - zoom, 3 - pan, 6 - rotate
            switch (_trans_mode) {
                case 2:
                    setInterpolator(new DecelerateInterpolator());
                    // For example, a last delta of 1.1 at time 0.5, where the decelerate curve
                    // gives 0.75, becomes 1.1 - 0.1 * 0.75 = 1.025 for that frame.
                    _startX = _transformer._lastZoomScaleDelta;
                    if (DEBUG) {
                        Logger.v(String.format("=========== ZoomPanInertiaAnimation: _startX=%f", _startX));
                    }
                    _endX = 1;
                    break;
                case 3:
                    setInterpolator(new LinearInterpolator());
                    // The last pan step divided by its interval gives a velocity in px/s. For
                    // example, 20 px over 16 ms is 1250 px/s.
                    _startX = _transformer._lastPanDelta.x * 1000 / _transformer._lastChangeInterval;
                    _startY = _transformer._lastPanDelta.y * 1000 / _transformer._lastChangeInterval;
                    _endX = 0;
                    _endY = 0;

                    break;
                case 6:
                    _startX = _transformer._lastRotationAngleDelta * 1000 / _transformer._lastChangeInterval;

                    _endX = 0;
                    break;
            }

            ((View)_renderView).startAnimation(this);
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation transformation) {
            super.applyTransformation(interpolatedTime, transformation);


            float x = (_endX - _startX) * interpolatedTime + _startX;
            float y = (_endY - _startY) * interpolatedTime + _startY;


            boolean applyValue = true;

            switch (_trans_mode) {
                case 2:
                    _transformer._lastZoomScaleDelta = x;
                    break;
                case 3:
                    // Each frame moves by velocity times the elapsed fraction; since pan inertia
                    // lasts 1000 ms, that fraction is in seconds. For example, 1250 px/s at t =
                    // 0.2 is 1000, and over a 0.1 step moves 100 px.
                    _transformer._lastPanDelta.x = x * (interpolatedTime - _prevInterpolatedTime);
                    _transformer._lastPanDelta.y = y * (interpolatedTime - _prevInterpolatedTime);
                    break;
                case 6:
                    _transformer._lastRotationAngleDelta = x;
                    break;
                default:
                    applyValue = false;

            }



            if (applyValue) {

                // Each frame reuses the zoom/pan clamping, so the inertia cannot leave the zoom
                // range or open a gap at an edge.
                adjustZoomDuringTransform(_transformer, _transMatrix, false);

            }
            _prevInterpolatedTime = interpolatedTime;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            super.onAnimationEnd(animation);

            _scrollAnimation = null;

            if (DEBUG) {
                Logger.v(String.format("=========== onAnimationEnd: _lastInterpolatedTime=%f", _lastInterpolatedTime));
            }

            // The queued settle runs only when the animation reached its end; an animation that
            // stops earlier skips it.
            if (_lastInterpolatedTime >= 1) {

                if (_runOnFinish != null) {
                    Runnable runnable = _runOnFinish;
                    _runOnFinish = null;
                    _view.postDelayed(runnable, 10);
                }
            }
        }

        @Override
        public void onAnimationStart(Animation animation) {
            super.onAnimationStart(animation);
        }
    }
}
