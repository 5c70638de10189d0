/*
 * Android view that hosts the page's Canvas rendering: setController builds a PageCanvasRenderer
 * for it, and attach, detach, layout, draw and touch events are passed to that renderer or to the
 * controller. When the device supports shared buffer mode, or test rendering is on, a full-size
 * transparent LiveStrokesOverlayView is added as a child and linked to the renderer so live
 * strokes draw on their own surface. Render requests go to the renderer when one exists; otherwise
 * they invalidate this view directly.
 */
package com.evernote.eninkcontrol.pageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.surface.zerolatency.LiveStrokesOverlayView;
import com.evernote.eninkcontrol.surface.zerolatency.SharedBufferModeHelper;

public class PageCanvasRenderView extends FrameLayout implements IPageRenderView
{
    public static final String TAG = "PageCanvasRenderView";
    public static final boolean DEBUG = false;

    public static final float CANVAS_STROKEWIDTH_SCALE = 0.3f;

    public PageViewControllerBase _controller;
    public LiveStrokesOverlayView _liveStrokesSurface;
    public PageCanvasRenderer _renderer;
    /**
     * Mode 0 redraws on request; mode 1 asks for another frame after every draw.
     */
    public int _renderMode = 0;

    public PageCanvasRenderView(Context context) {
        super(context);
        init();
    }

    public PageCanvasRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageCanvasRenderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        Paint linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(0xFF000060);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(2f);

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The renderer exists only after setController, so an attach before that is not passed on.
        if (_renderer != null) {
            _renderer.onSurfaceCreated();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (_renderer != null) {
            _renderer.onSurfaceDestroyed();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (_renderer == null) {
            // Before a controller is set the view shows a flat grey fill.
            canvas.drawRGB(192, 192, 192);
        } else {
            _renderer.drawRenderedPages(canvas);
        }
        // render mode 1: render continuously
        if (_renderMode == 1) {
            // Mode 1 keeps a loop going, since each draw requests the next.
            requestRender();
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The renderer learns the new size only when the layout actually changed.
        if (changed && _renderer != null) {
            _renderer.onSurfaceChanged(this.getWidth(), this.getHeight());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a controller touches are not consumed.
        return _controller != null && _controller.proceedTouchEvent(this, event);
    }

    @Override
    public void onPause() {
        // nothing to do
    }

    @Override
    public void onResume() {
        // nothing to do
    }

    @Override
    public void requestRender() {
        if (_renderer != null) {
            // A null rect means the whole area.
            _renderer.requestToRenderLiveStrokes(null);
        } else {
            postInvalidate();
        }
    }

    @Override
    public void requestToRenderLiveStrokes(PURectF rect) {
        if (_renderer != null) {
            _renderer.requestToRenderLiveStrokes(rect);
        } else if (rect == null) {
            postInvalidate();
        } else {
            // Adding and subtracting half a pixel before the int cast: left 10.7 and right 20.2
            // become 10 and 20.
            postInvalidate((int)(rect.left-0.5f), (int)(rect.top-0.5f), (int)(rect.right+0.5f), (int)(rect.bottom+0.5f));
        }
    }

    @Override
    public void setController(PageViewControllerBase controller) {
        _controller = controller;
        // Each call builds a fresh renderer tied to this view.
        _renderer = new PageCanvasRenderer(_controller, this);

        // The overlay is added only with shared buffer support or the test rendering mode, so
        // _liveStrokesSurface stays null otherwise.
        if (SharedBufferModeHelper.hasSharedBufferModeSupport(getContext()) || _controller._inkControl.isTestRenderingModeOn()) {
            LiveStrokesOverlayView liveStrokesSurface = new LiveStrokesOverlayView(getContext(), _renderer);
            liveStrokesSurface.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            liveStrokesSurface.setBackgroundColor(Color.TRANSPARENT);
            this.addView(liveStrokesSurface);      // the live stroke surface is the partner of this surface

            _liveStrokesSurface = liveStrokesSurface;
            _renderer.setLiveStrokesSurface(liveStrokesSurface);    // set renderer's reference to just created liveStrokesSurface
        }

        // A new controller always starts in on-demand mode.
        setRenderMode(0);
        clearAnimation();

    }

    @Override
    public void setRenderMode(int renderMode) {
        _renderMode = renderMode;
    }

    /**
     * Test hooks below return the toggle's result, or false when there is nothing to toggle.
     */
    public boolean testToggleLiveRenderMode() {
        if (_renderer != null) {
            return _renderer.toggleLiveStrokeSurfaceRendering();
        }

        return false;
    }


    public boolean testToggleSharedBufferMode() {

        // The toggle is a static helper call, tried only when the overlay exists.
        if (_liveStrokesSurface != null) {
            boolean sharedBufferMode = SharedBufferModeHelper.testToggleSharedBufferMode();
            return sharedBufferMode;
        }

        return false;
    }

    public boolean testToggleSynchDraw() {
        if (_renderer != null) {
            return _renderer.testToggleAsynchDraw();
        }

        return false;
    }

}
