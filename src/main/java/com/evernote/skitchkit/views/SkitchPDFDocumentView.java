/*
 * Hosts a scrollable PDF with Skitch annotations, stacking a PDF view, an active drawing view
 * above it and a UI frame layout on top. It intercepts every touch except during full-screen text
 * editing, feeding events to pan, scale and gesture detectors that all report to one touch
 * manager. A single SkitchPDFViewState is shared with the drawing view and the touch manager;
 * whenever it changes, the active node is mirrored into the view states of the pages on screen.
 * Invalidations of this view are dropped while a touch is being handled, and the page under the
 * finger is redrawn when the touch ends.
 */
package com.evernote.skitchkit.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evernote.pdf.PDFProducer;
import com.evernote.skitchkit.definitions.SkitchToolType;
import com.evernote.skitchkit.gestures.GestureDetector;
import com.evernote.skitchkit.gestures.ScaleGestureDetector;
import com.evernote.skitchkit.gestures.TwoFingerPanGestureDetector;
import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.hitdetection.SkitchDocumentRenderingHitDetector;
import com.evernote.skitchkit.hitdetection.SkitchHitDetector;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.evernote.skitchkit.operations.MultiDocumentViewOperationProducer;
import com.evernote.skitchkit.stamps.StampPackLoader;
import com.evernote.skitchkit.touch.MultiSkitchTouchAndKeyboardManager;
import com.evernote.skitchkit.utils.ThreadMonitor;
import com.evernote.skitchkit.views.active.NonPanningNewAnnotationDrawingViewProducer;
import com.evernote.skitchkit.views.state.SkitchPDFViewState;
import com.evernote.skitchkit.views.state.SkitchViewState;

import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SkitchPDFDocumentView extends FrameLayout implements MultipageSkitchView, Observer, SkitchDrawingSurface, View.OnTouchListener
{

    public MultiSkitchTouchAndKeyboardManager mTouchManager;
    public MultiDocumentViewOperationProducer mOperationProducer;
    public TwoFingerPanGestureDetector mTwoFingerPanDetector;
    public ScaleGestureDetector mScaleGestureDetector;
    public GestureDetector mGestureDetector;
    public SkitchActiveDrawingView mDrawingView;
    public FrameLayout mUILayerFrameLayout;
    public ScrollableSkitchPDFView mPDFView;
    public SkitchPDFViewState mState;
    public StampPackLoader mStampPackLoader;
    public SkitchHitDetector mHitDetector;
    /**
     * Set while a touch is being dispatched or processed; while it is true, invalidate calls on
     * this view are ignored.
     */
    public boolean mGestureStartedOnNode;
    public boolean mInsideGestureRecognition;
    /**
     * Records read-only mode; setReadOnly removes or restores the hit detector to match.
     */
    public boolean mReadOnlyMode;

    public SkitchPDFDocumentView(Context context)
    {
        super(context);
        init();
    }

    public SkitchPDFDocumentView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public SkitchPDFDocumentView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // The flag wraps the whole dispatch, so redraw requests raised by children or detectors
        // during the event are dropped. onTouchEvent also sets it, and this reset clears it once
        // dispatch returns.
        mInsideGestureRecognition = true;
        boolean retVal = super.dispatchTouchEvent(ev);
        mInsideGestureRecognition = false;

        return retVal;
    }


    @Override
    public boolean doesPageExistForPoint(PointF point)
    {
        // Returns false when there is no PDF view.
        if(mPDFView!=null)
            return mPDFView.doesPageExistForPoint(point.x, point.y);
        return false;
    }

    public void finishActionNow()
    {
        // Pending drawing actions are applied before the tracked threads are stopped.
        mDrawingView.applyOperationForActions();

        ThreadMonitor.getInstance().stopAndRemoveAllThreads();
    }

    @Override
    public void fling(float dx, float dy)
    {
        mPDFView.fling(dx, dy);
    }

    @Override
    public SkitchDomDocument getDocumentForPage(int pageNumber)
    {
        return mPDFView.getDocumentForPage(pageNumber);
    }

    @Override
    public SkitchDomAdjustedMatrix getDocumentToViewTransformForPage(int pageNumber)
    {
        return mPDFView.getDocumentToViewTransformForPage(pageNumber);
    }

    @Override
    public SkitchActiveDrawingView getDrawingView()
    {
        return mDrawingView;
    }

    @Override
    public SkitchMultipageDomDocument getMultipageDocument()
    {
        if (mPDFView != null)
        {
            return mPDFView.getMultipageDocument();
        }
        return null;
    }

    public float getPDFScrolledPercent()
    {
        return mPDFView.getScrolledPercentage();
    }

    @Override
    public int getPageCount()
    {
        return mPDFView.getPageCount();
    }

    @Override
    public int getPageForScreenPoint(float x, float y)
    {
        return mPDFView.getPageForScreenPoint(x, y);
    }

    public List<Integer> getPagesWithAnnotations()
    {
        // Collects, in page order, the zero-based indices of pages whose document exists and
        // contains annotations; the list is empty when no page qualifies.
        int pages = mPDFView.getPageCount();

        List<Integer> pagesWithAnnotations = new LinkedList<Integer>();
        for (int i = 0; i < pages; i++)
        {
            SkitchDomDocument doc = getDocumentForPage(i);
            if (doc != null && doc.containsAnnotations())
            {
                pagesWithAnnotations.add(i);
            }
        }
        return pagesWithAnnotations;
    }

    public Uri getPdfUri()
    {
        Uri pdfUri = null;
        // Returns null when there is no PDF view or no producer; otherwise returns a file URI for
        // the producer's file.
        if (mPDFView != null)
        {
            PDFProducer producer = mPDFView.getProducer();
            if (producer != null)
            {
                pdfUri = Uri.fromFile(producer.getFile());
            }
        }
        return pdfUri;
    }


    public StampPackLoader getStampPackLoader()
    {
        return mStampPackLoader;
    }

    public SkitchPDFViewState getState()
    {
        return mState;
    }

    public MultiSkitchTouchAndKeyboardManager getTouchManager()
    {
        return mTouchManager;
    }

    @Override
    public SkitchDomAdjustedMatrix getViewToDocumentTransformForPage(int pageNumber)
    {
        return mPDFView.getViewToDocumentTransformForPage(pageNumber);
    }

    @Override
    public void goToPage(int pageNumber)
    {
        mPDFView.goToPage(pageNumber);
    }

    public final void init()
    {
        // Children are added in drawing order: the PDF view first, the drawing view over it, and
        // the UI layer last so it sits on top. The UI layer is handed to the drawing view before
        // being added.
        mPDFView = new ScrollableSkitchPDFView(getContext());
        mPDFView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mPDFView);

        mUILayerFrameLayout = new FrameLayout(getContext());
        mUILayerFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        mDrawingView = new MultiSkitchActiveDrawingView(getContext(), this);
        mDrawingView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        NonPanningNewAnnotationDrawingViewProducer newAnnotationViewProducer = new NonPanningNewAnnotationDrawingViewProducer(
                mDrawingView);
        mDrawingView.setAnnotationViewProducer(newAnnotationViewProducer);
        mDrawingView.setFrameLayout(mUILayerFrameLayout);
        addView(mDrawingView);

        // Links the operation producer and the drawing view in both directions, and also gives the
        // producer this multipage view and, below, the drawing view's renderer.
        mOperationProducer = new MultiDocumentViewOperationProducer(mDrawingView);
        mOperationProducer.setMultiPageView(this);
        mDrawingView.setOperationProducer(mOperationProducer);

        // Always true when called from a constructor, and the new state starts on the pan tool. It
        // is registered both here and in setState, but only one registration remains because
        // setState removes it first.
        if (mState == null)
        {
            mState = new SkitchPDFViewState(getContext(), mPDFView);
            mState.setCurrentlySelectedTool(SkitchToolType.PAN);
            mState.addObserver(this);
        }
        mOperationProducer.setRenderer(mDrawingView.getRenderer());

        // Also kept in mHitDetector so that setReadOnly can restore it after clearing it.
        SkitchDocumentRenderingHitDetector hitDetector = new SkitchDocumentRenderingHitDetector();
        mHitDetector = hitDetector;
        mDrawingView.setHitDetector(hitDetector);

        mTouchManager = new MultiSkitchTouchAndKeyboardManager();
        mTouchManager.setActiveDrawingView(mDrawingView);
        mTouchManager.setHitDetector(mHitDetector);
        mTouchManager.setScrollView(mPDFView);
        mTouchManager.setMultiPageSkitchView(this);

        // All three detectors report to the touch manager.
        mGestureDetector = new GestureDetector(getContext(), mTouchManager);
        mScaleGestureDetector = new ScaleGestureDetector(getContext(), mTouchManager);
        mTwoFingerPanDetector = new TwoFingerPanGestureDetector();
        mTwoFingerPanDetector.setListener(mTouchManager);

        // setState hands the state to the drawing view and touch manager,
        // so they have to be created first.
        setState(mState);

        addView(mUILayerFrameLayout);
    }

    @Override
    public void invalidate()
    {
        // Skips redraws requested while a gesture is being processed.
        if (!mInsideGestureRecognition)
        {
            super.invalidate();
        }
    }

    @Override
    public void invalidate(Rect dirty)
    {
        if (!mInsideGestureRecognition)
        {
            super.invalidate(dirty);
        }
    }

    @Override
    public void invalidatePage(int page)
    {
        mPDFView.invalidatePage(page);
    }

    public final void invalidatePageUnderPoint(float eventX, float eventY)
    {
        try
        {
            // getPageForScreenPoint throws when the point lies on no page.
            int pageNumber = mPDFView.getPageForScreenPoint(eventX, eventY);
            mPDFView.invalidatePage(pageNumber);
        }
        catch (IllegalArgumentException e)
        {
            // Thrown if the point is not on any page, in which case we don't have to invalidate
            // anything anyway
        }
    }


    public boolean isEditingTextFullScreen()
    {
        return mState.isEditingTextFullScreen();
    }

    public final boolean isPageOffScreen(int page)
    {
        // Check if that page is off screen, don't want to try to render it
        Rect localBounds = new Rect();
        // getLocalVisibleRect overwrites localBounds with the visible part of the page's view and
        // returns false when none of it is visible, so a true result here means the page is
        // entirely off screen.
        mPDFView.getHitRect(localBounds);
        return !mPDFView.getPdfPage(page).getView().getLocalVisibleRect(localBounds);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Don't intercept while editing text full screen
        if (mState.isEditingTextFullScreen())
        {
            // Still process the event here
            onTouchEvent(ev);
            return false;
        }
        return true;
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec)
    {
        super.onMeasure(widthSpec, heightSpec);
        // Keeps the state's screen size in step with each measure pass; init always sets mState
        // before this can run.
        mState.setScreenWidthAndHeight(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev)
    {
        return onTouchEvent(ev);
    }

    /**
     * We just pass touch events to various listeners, which handle them accordingly
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // While the PDF view is not touchable, events are consumed and ignored.
        if (!mPDFView.isTouchable())
        {
            return true;
        }
        mInsideGestureRecognition = true;
        boolean handled = false;

        // Pan and scale detection are skipped during full-screen text editing. When the scale
        // detector reports that it handled the event, the generic gesture detector does not see
        // it.
        if (!mState.isEditingTextFullScreen())
        {
            mTwoFingerPanDetector.onTouchEvent(ev);
            handled = mScaleGestureDetector.onTouchEvent(ev);
        }

        if (!handled)
        {
            mGestureDetector.onTouchEvent(ev);
        }

        // The end-of-touch work runs only once the touch manager reports scaling finished. The
        // page under the lift point is redrawn through the PDF view, because invalidate calls on
        // this view are still being suppressed at this point.
        if (ev.getAction() == MotionEvent.ACTION_UP && mTouchManager.isScalingFinished())
        {
            mGestureStartedOnNode = false;

            mDrawingView.userFinishedTouch();

            invalidatePageUnderPoint(ev.getX(), ev.getY());
        }

        // Always reports the event as consumed.
        return true;
    }

    @Override
    public void releasePages()
    {
        // Does nothing when there is no PDF view.
        if (mPDFView == null)
        {
            return;
        }
        mPDFView.releasePages();
    }

    @Override
    public void scrollBy(int x, int y)
    {
        mPDFView.scrollBy(x, y);
    }


    /**
     * Set the scroll, when it's laid out.
     * 
     * @param scrollPercent
     */
    public void scrollToPercentOnLoad(float scrollPercent)
    {
        mPDFView.scrollToPositionOnLoad(scrollPercent);
    }

    public void setMultipageDocument(SkitchMultipageDomDocument xdoc)
    {
        mPDFView.setMultipageDocument(xdoc);
    }

    /**
     * Clears the selection. While optimize is true, the drawing view stops rendering.
     */
    public void setOptimizeForTranslation(boolean optimize)
    {
        // The selection is cleared whether optimize is true or false; only rendering follows the
        // flag.
        if (mState.hasActiveNode())
        {
            mState.removeActiveNode();
        }
        mDrawingView.setRendering(!optimize);

    }

    public void setPDFProducer(PDFProducer pdfProducer) throws Exception
    {
        mPDFView.setPdfProducer(pdfProducer);
    }

    public void setReadOnly(boolean readOnlyMode)
    {
        mReadOnlyMode = readOnlyMode;
        // Read-only mode clears the touch manager's hit detector; leaving read-only mode restores
        // the one created in init.
        if (mReadOnlyMode)
        {
            mTouchManager.setHitDetector(null);
        }
        else
        {
            mTouchManager.setHitDetector(mHitDetector);
        }
    }

    public void setScrollingEnabled(boolean scrollingEnabled)
    {
        // Both the PDF view and the touch manager receive the flag, so both scrolling paths follow
        // it.
        mPDFView.setScrollingEnabled(scrollingEnabled);
        mTouchManager.setScrollingEnabled(scrollingEnabled);
    }

    public void setStampPackLoader(StampPackLoader stampPackLoader)
    {
        // The loader is stored even when there is no state, so updateSkitchViewsWithNewActiveNode
        // can still assign it to the page states.
        mStampPackLoader = stampPackLoader;
        if (mState != null)
        {
            mState.setStampPackLoader(stampPackLoader);
            mPDFView.setStampPackLoader(stampPackLoader);
        }
    }

    public void setState(SkitchPDFViewState viewState)
    {
        // Removing the old registration also prevents a double registration when init passes in
        // the state it has already registered. viewState must not be null.
        if (mState != null)
        {
            mState.deleteObserver(this);
        }
        mState = viewState;
        mState.addObserver(this);

        // The drawing view and the touch manager must already exist; init creates them before
        // calling this method.
        mDrawingView.setState(mState);
        mTouchManager.setViewState(mState);

        mState.setMultiSkitchView(mPDFView);

    }

    public void setTouchManager(MultiSkitchTouchAndKeyboardManager touchManager)
    {
        this.mTouchManager = touchManager;
    }


    public void startEditingCurrentNode()
    {
        mDrawingView.startEditingCurrentNode();
    }

    // Find the active node and change the view state of the 
    // corresponding sub view
    public final void updateSkitchViewsWithNewActiveNode()
    {
        try
        {
            // Determine the topmost visible page
            int topMostVisiblePage = mPDFView.getPageForScreenPoint(0, 0);
            // Starts at the page under the top-left screen corner and walks down, giving each
            // page's state the stamp loader and either mirroring or clearing the active node. The
            // off-screen check comes after the update, so the first page below the visible area is
            // updated too: with pages 3 and 4 visible, pages 3, 4 and 5 are updated and then the
            // loop stops. If the corner lies on no page, the exception skips the whole update.
            for (int page = topMostVisiblePage; page < mPDFView.getPageCount(); page++)
            {
                SkitchPDFPageView pageView = mPDFView.getPdfPage(page);
                SkitchViewState viewState = pageView.getViewState();

                // Since we're dealing with a new view state, assign it our stamp pack loader
                // so everything works properly
                viewState.setStampPackLoader(mStampPackLoader);

                if (mState.hasActiveNode())
                {
                    viewState.setActiveNode(mState.getActiveNode());
                }
                else
                {
                    viewState.removeActiveNode();

                }
                if (isPageOffScreen(page))
                {
                    return;
                }
            }
        }
        catch (IllegalArgumentException e)
        {
            // Thrown for an invalid page number, in which case there is nothing to update
        }
    }

    //
    // Observer
    //
    @Override
    public void update(Observable observable, Object data)
    {
        // Every change of the PDF state pushes the active node to the pages and schedules a
        // redraw, which is safe to request from any thread.
        if (observable == mState)
        {
            updateSkitchViewsWithNewActiveNode();
            postInvalidate();
        }
    }

    @Override
    public void zoomBy(float scaleY, float scaleX, float focusX, float focusY)
    {
        mPDFView.zoomBy(scaleY, scaleX, focusX, focusY);
    }

    public void finishEditingText()
    {
    }
}
