/*
 * Hosts one Skitch document for viewing and editing. It is a gesture overlay that stacks a
 * rendering view, an active drawing view, an off-screen frame and a contextual popup. Each
 * constructor builds the children before the gesture recognizer, because the touch manager is
 * handed the drawing view, hit detector and popup that initViews creates. Touches that reach the
 * drawing view come back through onTouch into onTouchEvent, which feeds the pan, scale and tap
 * detectors; all three report to one shared touch manager. A SkitchViewState set through
 * setViewState is shared with every child and observed here, and most methods return early or fail
 * until it is set.
 */
package com.evernote.skitchkit.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evernote.skitchkit.R;
import com.evernote.skitchkit.definitions.SkitchToolType;
import com.evernote.skitchkit.gestures.GestureDetector;
import com.evernote.skitchkit.gestures.ScaleGestureDetector;
import com.evernote.skitchkit.gestures.TwoFingerPanGestureDetector;
import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.hitdetection.SkitchDocumentRenderingHitDetector;
import com.evernote.skitchkit.keyboard.KeyboardResultReceiver;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.stamps.StampRenderer;
import com.evernote.skitchkit.touch.SkitchTouchManager;
import com.evernote.skitchkit.utils.BitmapUtil;
import com.evernote.skitchkit.utils.ThreadMonitor;
import com.evernote.skitchkit.views.contextualpopup.ContextualPopupView;
import com.evernote.skitchkit.views.state.SkitchViewState;

import java.util.Observable;
import java.util.Observer;

public class SkitchSingleDocumentView extends GestureOverlayView implements Observer, SkitchDrawingSurface,
        OnTouchListener {

    /**
     * Loaded from the raw gestures resource when the children are built.
     */
    public GestureLibrary mLibrary;

    public ContextualPopupView mPopupView;

    public KeyboardResultReceiver mKeyboardReceiver;

    public SkitchTouchManager mKeyboardAndGestureListener;

    public SkitchViewListener mListener;

    public SkitchDocumentRenderingHitDetector mHitDetector;

    public ScaleGestureDetector mScaleGestureDetector;
    public GestureDetector mGestureDetector;
    public TwoFingerPanGestureDetector mTwoFingerPanDetector;

    public SkitchDocumentView mDocumentView;

    public SkitchActiveDrawingView mActiveDrawingView;

    public SkitchViewState mViewState;

    /**
     * True while a touch is being dispatched; both invalidate overrides skip redrawing while it is
     * set.
     */
    public boolean mInsideGestureRecognition;

    public SkitchSingleDocumentView(Context context) {
        super(context);
        initViews();
        initGestureRecognizer();

    }

    public SkitchSingleDocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initGestureRecognizer();

    }

    public SkitchSingleDocumentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        initGestureRecognizer();

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so child views such as the active drawing view receive touches first;
        // the drawing view's touch listener then forwards them to onTouchEvent.
        return false;
    }

    public void setStampRenderer(StampRenderer renderer) {

    }

    /**
     * Renders the document frame at default zoom, with no active node, into a new RGB_565 bitmap,
     * and returns null when no view state is set. As a side effect it changes the view state's
     * zoom and clears its active node.
     */
    @SuppressLint("WrongCall")
    public Bitmap captureViewBitmap() {
        if (mViewState == null) {
            return null;
        }

        mViewState.setDefaultZoomLevel();
        mViewState.removeActiveNode();
        // The frame starts in model coordinates; when a model-to-view transform exists it is
        // mapped to view coordinates and truncated to ints.
        Rect frame = mViewState.getDocument().getFrame().getRect();

        SkitchDomAdjustedMatrix displayMatrix = mViewState.getModelToViewTransform();
        if (displayMatrix != null) {
            RectF rect = new RectF(frame);
            displayMatrix.mapRect(rect);
            frame.set((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        }

        int width = frame.right - frame.left;
        int height = frame.bottom - frame.top;
        // A zero width or height is raised to 1 so the bitmap always has at least one pixel per
        // side; for example a 0x600 frame yields a 1x600 bitmap.
        Bitmap drawingCache = BitmapUtil.loadBitmap("SkitchSingleDocumentView", (width == 0) ? 1 : width, (height == 0) ? 1 : height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(drawingCache);
        // Shifting by the centering padding and half the frame padding moves the frame's top-left
        // corner to the canvas origin, so the bitmap is cropped to the frame.
        if (displayMatrix != null) {
            canvas.translate(-displayMatrix.getCenterPaddingX(), -displayMatrix.getCenterPaddingY());
        }
        canvas.translate(-mViewState.getFramePadding() / 2.0f, -mViewState.getFramePadding() / 2.0f);
        // Draws through the document view directly rather than through invalidation, so the
        // capture finishes before the method returns.
        mDocumentView.onDraw(canvas);

        return drawingCache;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The flag is raised around the whole dispatch so redraw requests from the detectors and
        // children are dropped, then cleared after super returns.
        mInsideGestureRecognition = true;
        boolean retval = super.dispatchTouchEvent(ev);
        mInsideGestureRecognition = false;
        return retval;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mViewState != null) {
            // Keeps the view state's screen size in step with each measure pass, since
            // setViewState may run before the view is measured and then passes zero.
            mViewState.setScreenWidthAndHeight(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    /**
     * Must run after initViews, because the touch manager captures the drawing view, hit detector
     * and popup created there. mListener is still null when this is called from a constructor, so
     * setListener pushes the real listener later.
     */
    public final void initGestureRecognizer() {
        mKeyboardAndGestureListener = new SkitchTouchManager();
        mKeyboardAndGestureListener.setActiveDrawingView(mActiveDrawingView);
        mKeyboardAndGestureListener.setHitDetector(mHitDetector);
        mKeyboardAndGestureListener.setListener(mListener);
        mKeyboardAndGestureListener.setContextualPopup(mPopupView);

        // The scale detector, the tap detector and the two-finger pan detector all report to the
        // same touch manager.
        mScaleGestureDetector = new ScaleGestureDetector(getContext(), mKeyboardAndGestureListener);

        mGestureDetector = new GestureDetector(getContext(), mKeyboardAndGestureListener);

        mTwoFingerPanDetector = new TwoFingerPanGestureDetector();
        mTwoFingerPanDetector.setListener(mKeyboardAndGestureListener);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initViews() {

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Children are added in this order so later ones draw above earlier ones: document, active
        // drawing view, off-screen frame, then the popup on top.
        mDocumentView = new SkitchDocumentView(getContext());
        mDocumentView.setLayoutParams(layoutParams);
        addView(mDocumentView);
        mDocumentView.getDocumentRenderer().setRenderingShadows(true);

        // Holder for off-screen rendering handed to the active drawing view; it shares the
        // full-size layout params.
        FrameLayout offScreenRenderer = new FrameLayout(getContext());
        offScreenRenderer.setLayoutParams(layoutParams);

        mActiveDrawingView = new SkitchActiveDrawingView(getContext());
        mActiveDrawingView.setLayoutParams(layoutParams);
        mActiveDrawingView.setFrameLayout(offScreenRenderer);
        mActiveDrawingView.setDocView(this);

        addView(mActiveDrawingView);
        addView(offScreenRenderer);

        mLibrary = GestureLibraries.fromRawResource(getContext(), R.raw.gestures);
        mLibrary.load();

        // Hides the overlay's gesture trail while gestures are still recognized.
        setGestureVisible(false);

        mPopupView = new ContextualPopupView(getContext());
        // The popup uses the drawing view's operation producer, so popup actions go through the
        // same producer as drawing.
        mPopupView.setOperationProducer(mActiveDrawingView.getOperationProducer());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupView.setLayoutParams(params);
        addView(mPopupView);

        mHitDetector = new SkitchDocumentRenderingHitDetector();
        mActiveDrawingView.setHitDetector(mHitDetector);
        // Routes the drawing view's touches back into this view's onTouchEvent.
        mActiveDrawingView.setOnTouchListener(this);
    }

    /**
     * Return the document view object
     * 
     * @return SkitchDocumentView
     */
    public SkitchDocumentView getDocumentView() {
        return mDocumentView;
    }

    /**
     * Return the active drawing view
     * 
     * @return SkitchActiveDrawingView
     */
    public SkitchActiveDrawingView getDrawingView() {
        return mActiveDrawingView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a view state every touch is ignored.
        if (mViewState == null) {
            return false;
        }

        // The overlay's own handling takes priority; if it consumes the event, the detectors never
        // see it.
        if (super.onTouchEvent(ev)) {
            return true;
        }

        mInsideGestureRecognition = true;

        // The pan detector sees every event; the tap and scroll detector only sees events the
        // scale detector did not handle.
        mTwoFingerPanDetector.onTouchEvent(ev);

        if (!mScaleGestureDetector.onTouchEvent(ev)) {
            mGestureDetector.onTouchEvent(ev);
        }

        // On release the drawing view finishes its current touch, the document redraws, and false
        // is returned. With the pan tool the document redraws on every other event.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            mActiveDrawingView.userFinishedTouch();
            mDocumentView.invalidate();

            return false;
        } else if (mViewState.getCurrentlySelectedTool() == SkitchToolType.PAN) {
            mDocumentView.invalidate();
            return true;
        }

        return true;
    }

    public SkitchViewState getViewState() {
        return mViewState;
    }

    /**
     * Set the view state for this document view.
     * 
     * @param viewState
     */
    public void setViewState(SkitchViewState viewState) {
        // Moves the observer registration so only the current state notifies update. The new state
        // gets the measured size at once, which is zero if the view is not yet measured.
        if (mViewState != null) {
            mViewState.deleteObserver(this);
        }
        mViewState = viewState;
        if (mViewState != null) {
            mViewState.addObserver(this);
            mViewState.setScreenWidthAndHeight(getMeasuredWidth(), getMeasuredHeight());
        }
        // The state, even when null, is pushed to each child and to the touch manager so all of
        // them share one instance.
        mDocumentView.setViewState(mViewState);
        mActiveDrawingView.setState(mViewState);
        mKeyboardAndGestureListener.setViewState(mViewState);
        mPopupView.setViewState(mViewState);
    }

    public void setDocument(SkitchDomDocument document) {
        // Requires setViewState to have been called first; with no view state this throws a
        // NullPointerException.
        mViewState.setDocument(document);
    }

    /**
     * Set the view listener for this document surface.
     * 
     * @param listener
     *            the SkitchViewListener to notify
     */
    public void setListener(SkitchViewListener listener) {
        mListener = listener;
        mKeyboardAndGestureListener.setListener(mListener);
    }

    /**
     * Cause the view to redraw itself.
     */
    @Override
    public void invalidate(Rect rect) {
        // Both invalidate overrides drop redraw requests while touch dispatch is in progress.
        if (!mInsideGestureRecognition)
            super.invalidate(rect);
    }

    /**
     * Cause the view to redraw itself.
     */
    @Override
    public void invalidate() {
        if (!mInsideGestureRecognition) {
            super.invalidate();
            if (mDocumentView != null) {
                // Also invalidates the document view so the rendered document redraws together
                // with this view.
                mDocumentView.invalidate();
            }
        }
    }

    public void finishActionNow() {
        // Commits pending drawing actions as operations first, then stops and removes every thread
        // registered with ThreadMonitor.
        mActiveDrawingView.applyOperationForActions();
        ThreadMonitor.getInstance().stopAndRemoveAllThreads();
    }

    public SkitchTouchManager getSkitchTouchManager() {
        return mKeyboardAndGestureListener;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only notifications from the current view state count. The first one creates the popup's
        // stamp renderer from the stamp pack loader, and later ones leave it unchanged.
        if (observable == mViewState) {
            if (mPopupView.getStampRenderer() == null) {
                mPopupView.setStampRenderer(mViewState.getStampPackLoader().createStampRenderer());
            }
        }
    }

    public void startEditingCurrentNode() {
        mActiveDrawingView.startEditingCurrentNode();

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Listener for the active drawing view, so its events are handled exactly like this view's
        // own touches.
        return onTouchEvent(event);
    }

    public void startCropping() {
        // Guarded against a null drawing view.
        if (mActiveDrawingView != null) {
            mActiveDrawingView.startCropping();
        }
    }

}
