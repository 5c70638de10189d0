/*
 * Routes touch, scroll, scale and tap events to one current drawing view at a time, then turns the
 * finished view into an operation that is applied and may be pushed onto the state's undo stack.
 * New views come from the annotation producer (new marks, edits, taps), the translation producer
 * (dragging an existing node) or are built directly for scaling and cropping. A finished view can
 * linger as a ghost for FLICKER_DELAY before it is dropped. The view observes its SkitchViewState
 * to keep the renderer's matrix current, and onDraw keeps posting redraws while anything active
 * remains. setHitDetector should precede setState, and setState must precede any gesture, since
 * most paths dereference mState and mHitDetector.
 */
package com.evernote.skitchkit.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.skitchkit.R;
import com.evernote.skitchkit.gestures.ScaleGestureCompat;
import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.graphics.SkitchMatrixAdjustingPaint;
import com.evernote.skitchkit.hitdetection.SkitchHitDetector;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchEditModeNode;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.SkitchOperation;
import com.evernote.skitchkit.operations.SkitchOperationProducer;
import com.evernote.skitchkit.operations.SkitchSingleDocumentOperationProducer;
import com.evernote.skitchkit.stamps.StampPackLoader;
import com.evernote.skitchkit.views.active.CurrentlyBeingCroppedView;
import com.evernote.skitchkit.views.active.CurrentlyBeingDrawnVector;
import com.evernote.skitchkit.views.active.CurrentlyBeingDrawnView;
import com.evernote.skitchkit.views.active.CurrentlyBeingScaledViews;
import com.evernote.skitchkit.views.active.GhostCurrentlyDrawingView;
import com.evernote.skitchkit.views.active.NewAnnotationDrawingViewProducer;
import com.evernote.skitchkit.views.active.NewAnnotationViewProducer;
import com.evernote.skitchkit.views.active.PathDrawingView;
import com.evernote.skitchkit.views.active.SingleSkitchTranslationViewProducer;
import com.evernote.skitchkit.views.active.TranslationViewProducer;
import com.evernote.skitchkit.views.rendering.SkitchActiveNodeRenderer;
import com.evernote.skitchkit.views.rendering.SkitchActiveViewRendererImpl;
import com.evernote.skitchkit.views.rendering.SkitchGraphicsDocumentRenderer;
import com.evernote.skitchkit.views.state.SkitchViewState;

import java.util.Observable;
import java.util.Observer;

/**
 * The active drawing view draws the areas of the screen that should update quickly: everything currently being
 * scaled, panned, or rotated, and everything that a user is actively drawing. The view passes the canvas from its
 * onDraw to the active document renderer and relies on other objects to render themselves. The object consists
 * mostly of switchboard logic, directing user actions to the different drawing views that get rendered into the
 * canvas during a redraw.
 */
public class SkitchActiveDrawingView extends View implements Observer, SkitchViewListener, PathDrawingView.DrawnVectorOwner {

    /**
     * Passed to Handler.postDelayed, so the unit is milliseconds: a finished or cleared view stays
     * drawn for 250 ms.
     */
    public static final long FLICKER_DELAY = 250; // this is how long we wait till we fade out the drawing view to the
    // background

    public SkitchSingleDocumentView docView;
    /**
     * The single view that receives gesture input; swapped only through
     * setCurrentlyBeingDrawnView, and null when nothing is being drawn, translated, scaled or
     * cropped.
     */
    public CurrentlyBeingDrawnView mCurrentlyDrawingView; // current drawing view
    /**
     * True only while the current view is a PathDrawingView, which invalidates itself through
     * forceRedrawDrawnVector; onDraw and onScroll then skip their own postInvalidate calls.
     */
    public boolean mInvalidateByDrawingViewRequest = false;
    public NewAnnotationViewProducer mAnnotationViewProducer;
    public SkitchViewState mState;
    public SkitchHitDetector mHitDetector;
    public SkitchOperationProducer mOperationProducer;
    public SkitchMatrixAdjustingPaint mPaint;
    /**
     * Written by setRendering; turning it on wakes anything waiting on mSleepyWakeyDrawingLock.
     */
    public boolean mRendering;
    public SkitchActiveNodeRenderer mRenderer;
    /**
     * When false, onDraw skips the active node; it is cleared while a translation or scale view
     * takes over the node and set back when the touch or scale finishes.
     */
    public boolean mRenderingActiveNode;
    /**
     * True from onScaleBegin to onScaleEnd; onScroll ignores all events in that span.
     */
    public boolean mScalingActive;
    public TranslationViewProducer mTranslateViewProducer;
    public Context mContext;
    // The handler and the ghost view fade the last finished drawing view into the background to prevent flickering
    // after a view is done drawing
    public Handler mHandler = new Handler();
    /**
     * The last finished view, still drawn until a delayed runnable clears it.
     */
    public CurrentlyBeingDrawnView mGhostDrawingView;
    /**
     * Notified by setRendering(true).
     */
    public final Object mSleepyWakeyDrawingLock = new Object();

    /**
     * Guards swaps of the current and ghost views; getters and onDraw read both fields without
     * taking it.
     */
    public final Object mDrawingViewSync = new Object();

    public FrameLayout mUILayerFrameLayout;

    public SkitchActiveDrawingView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public SkitchActiveDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public SkitchActiveDrawingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * Builds the operation from the current view before finish() is called on it, so the producer
     * sees the unfinished view. A null operation just drops the view; otherwise the operation is
     * applied, maybe pushed to undo, and decides whether the view lingers as a ghost, vanishes now
     * or stays.
     */
    public void applyOperationForActions() {
        SkitchOperation currentOp = mOperationProducer.produceOperation(mCurrentlyDrawingView);

        if (mCurrentlyDrawingView != null) {
            mCurrentlyDrawingView.finish();
        }
        if (currentOp != null) {
            currentOp.apply();
            if (mState != null && currentOp.shouldAddToBackstack()) {
                mState.addOperationToUndoStack(currentOp);
            }
            if (currentOp.shouldRemoveCurrentDrawingViewWithDelay()) {
                removeCurrentDrawingViewWithDelay();
            } else if (currentOp.shouldRemoveCurrentDrawingViewImmediately()) {
                removeCurrentDrawingViewImmediately();
            }
            if (currentOp.shouldResetToDefaultTool()) {
                // Unlike the undo push, this uses mState without a null check.
                mState.setDefaultToolAfterMark();
            }
        } else {
            removeCurrentDrawingViewImmediately();
        }
    }

    /**
     * Hands the active node to a ghost wrapper so it stays visible for FLICKER_DELAY after the
     * state forgets it, which avoids a gap before the background redraws it.
     */
    public void clearActiveView() {
        if (mState.hasActiveNode()) {
            final CurrentlyBeingDrawnView editableNode =
                  new GhostCurrentlyDrawingView(mState.getActiveNode());
            setGhostDrawingView(editableNode);
            setRenderingActiveNode(true);
            fadeGhostView();
            mState.removeActiveNode();
        }
    }

    /**
     * Only clears the ghost; onDraw keeps posting redraws while a ghost exists, so the next frame
     * after this runs no longer shows it.
     */
    public void fadeGhostView() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setGhostDrawingView(null);
            }
        }, FLICKER_DELAY);
    }

    /**
     * Detaches from the state so the state stops calling update on this view.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        if (mState != null) {
            mState.deleteObserver(this);
        }
    }

    /**
     * Called by a PathDrawingView owned by this view.
     */
    @Override
    public void forceRedrawDrawnVector(CurrentlyBeingDrawnVector vector, Rect dirtyRect) {
        // pad the dirty area by the line width so that the whole line is invalidated
        if (dirtyRect != null) {
            // Adding .5f before the int cast rounds to nearest: width 3.4 gives 3, width 3.6 gives
            // 4. With width 4, a dirty rect (10,10,20,20) becomes (6,6,24,24).
            int currentLineWidth = (int) (mState.getMatrixAdjustedLineWidth() + .5f);
            postInvalidate(dirtyRect.left - currentLineWidth, dirtyRect.top - currentLineWidth, dirtyRect.right
                  + currentLineWidth,
                  dirtyRect.bottom + currentLineWidth);
        } else {
            postInvalidate();
        }
    }

    public NewAnnotationViewProducer getAnnotationViewProducer() {
        return mAnnotationViewProducer;
    }

    public CurrentlyBeingDrawnView getCurrentlyDrawingView() {
        return mCurrentlyDrawingView;
    }

    public SkitchSingleDocumentView getDocView() {
        return docView;
    }

    /**
     * Needs setState first; mState starts null.
     */
    public SkitchDomDocument getDocument() {
        return mState.getDocument();
    }

    public FrameLayout getFrameLayout() {
        return mUILayerFrameLayout;
    }

    public SkitchDomAdjustedMatrix getModelToViewMatrix() {
        return mRenderer.getModelToViewMatrix();
    }

    public SkitchOperationProducer getOperationProducer() {
        return mOperationProducer;
    }

    public SkitchGraphicsDocumentRenderer getRenderer() {
        return mRenderer;
    }

    public SkitchViewState getState() {
        return mState;
    }

    public TranslationViewProducer getTranslateViewProducer() {
        return mTranslateViewProducer;
    }

    /**
     * Renderer, paint and producers are built fresh here; each producer gets this view as its
     * owner.
     */
    @TargetApi(5)
    public final void init() {
        mRendering = true;
        mRenderingActiveNode = true;
        mPaint = new SkitchMatrixAdjustingPaint();
        // Round joins and caps keep stroke ends and corners smooth at any line width.
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mRenderer = new SkitchActiveViewRendererImpl();
        mRenderer.setPaint(mPaint);
        mRenderer.setHighlightedColor(getContext().getResources().getColor(R.color.selected_color));
        mRenderer.setHighlightWidth(getContext().getResources().getDimension(R.dimen.highlight_size));
        // Shadows and frame clipping are off for this fast layer.
        mRenderer.setRenderingShadows(false);
        mRenderer.setRenderInsideFrame(false);
        mOperationProducer = new SkitchSingleDocumentOperationProducer(this);
        mAnnotationViewProducer = new NewAnnotationDrawingViewProducer(this);
        mTranslateViewProducer = new SingleSkitchTranslationViewProducer();
    }

    /**
     * Builds an edit view just to test for one; startEditingCurrentNode asks the producer again
     * for the view it actually uses.
     */
    public final boolean isCurrentNodeEditable() {
        return mState.getActiveNode() != null
              && mAnnotationViewProducer.getDrawingViewForEdit(mState.getActiveNode(), this) != null;
    }

    /**
     * Needs setHitDetector first.
     */
    public boolean isPointOnCurrentlyDrawingView(float x, float y) {
        return mHitDetector.isObjectTouched(mCurrentlyDrawingView, x, y);
    }

    public boolean isRenderingActiveNode() {
        return mRenderingActiveNode;
    }

    /**
     * Draw order is active node, then current view, then ghost, so the ghost lands on top.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRenderer != null && mState != null) {

            mRenderer.setCanvas(canvas);

            if (mState.hasActiveNode() && isRenderingActiveNode()) {
                mState.getActiveNode().acceptVisitor(mRenderer);
            }
            if (mCurrentlyDrawingView != null) {
                // The renderer must also implement SkitchCurrentDrawingVisitor; the cast fails
                // otherwise.
                mCurrentlyDrawingView.acceptVisitor((SkitchCurrentDrawingVisitor) mRenderer);
            }
            if (mGhostDrawingView != null) {
                mGhostDrawingView.acceptVisitor((SkitchCurrentDrawingVisitor) mRenderer);
            }
            // Request a redraw if something needs it, except when the current drawing view requests its own
            // invalidation
            if (mState.getActiveNode() != null || (mCurrentlyDrawingView != null && !mInvalidateByDrawingViewRequest)
                  || mGhostDrawingView != null) {
                // Self-scheduling redraw: while an active node, a ghost or a non-self-invalidating
                // current view exists, every frame requests the next one.
                this.postInvalidate();
            }
        }
    }

    /**
     * Returns true only when a current view took the scale step.
     */
    public boolean onScale(ScaleGestureCompat detector) {
        if (mCurrentlyDrawingView != null) {
            mCurrentlyDrawingView.onScale(detector);
            return true;
        }
        return false;
    }

    /**
     * Three outcomes: a view that ends on a new scale is applied and replaced by a scaling view if
     * a node is active; a view that does not end keeps receiving scale steps; with no view, an
     * active node gets a scaling view.
     */
    public void onScaleBegin() {
        if (mState == null) {
            return;
        }
        if (mCurrentlyDrawingView != null) {
            if (mCurrentlyDrawingView.isFinishedOnNewScale()) {

                applyOperationForActions();
                // Clears the view even if the operation chose to keep it, so the scaling view
                // starts from nothing.
                synchronized (mDrawingViewSync) {
                    setCurrentlyBeingDrawnView(null);
                }
                if (mState.hasActiveNode()) {
                    // Unlike the branch below, this leaves active-node rendering unchanged.
                    setCurrentlyBeingDrawnView(new CurrentlyBeingScaledViews(mTranslateViewProducer, mState));
                }
            }
        } else {
            if (mState.hasActiveNode()) {
                setCurrentlyBeingDrawnView(new CurrentlyBeingScaledViews(mTranslateViewProducer, mState));
                // The scaling view draws the node, so the normal active-node pass is hidden.
                setRenderingActiveNode(false);
            }
        }

        mScalingActive = true;
    }

    /**
     * Views that do not finish on scale end stay current after scaling stops.
     */
    public void onScaleEnd() {
        if (mCurrentlyDrawingView != null && mCurrentlyDrawingView.isFinishedOnScaleEnd()) {
            applyOperationForActions();
            setRenderingActiveNode(true);
        }
        mScalingActive = false;
    }

    /**
     * Only the first scroll of a gesture creates a view; later scrolls feed the same view.
     */
    @Override
    public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, SkitchDomNode nodeHit) {
        if (mScalingActive) {
            return;
        }

        // No currently being drawn view, so start either a translation or a new node
        if (mCurrentlyDrawingView == null) {
            // Empty space or a fixed node starts a new mark with the previous tool, dropping any
            // active node first. The producer may return null, in which case the later block does
            // nothing.
            if (nodeHit == null || !mState.isNodeTranslatable(nodeHit)) {
                mState.setCurrentToolToPreviouslySelectedTool();
                clearActiveView();
                setCurrentlyBeingDrawnView(mAnnotationViewProducer.getDrawingViewForState(mState));
            } else {
                // A translatable node becomes active, if it was not already, and is dragged from
                // the first touch point.
                if (mState.getActiveNode() != nodeHit) {
                    mState.setActiveNode(nodeHit);
                }
                startTranslationFromExistingNodeAtPoint(nodeHit, e1.getX(), e1.getY());
            }
        }
        // With no node hit, a draggable drawing view under the touch becomes the target
        Traversable selectedNode = nodeHit;
        // Lets a draggable view still being drawn be moved when no document node was hit.
        if (nodeHit == null) {
            if (mHitDetector != null && mCurrentlyDrawingView != null && mCurrentlyDrawingView
                  .isDraggableWhileDrawing()) {
                if (mHitDetector.isObjectTouched(mCurrentlyDrawingView, e1.getX(), e1.getY())) {
                    selectedNode = mCurrentlyDrawingView;
                }
            }
        }
        if (mCurrentlyDrawingView != null) {
            mCurrentlyDrawingView.onNewPoint(e1, e2, distanceX, distanceY, selectedNode);
            if (!mInvalidateByDrawingViewRequest) {
                // Path views invalidate only their dirty area themselves, so a full redraw is
                // skipped for them.
                postInvalidate();
            }
        }
    }

    /**
     * Wipes delayed state first so nothing of the view lingers; no ghost is left.
     */
    public void removeCurrentDrawingViewImmediately() {
        synchronized (mDrawingViewSync) {
            if (mCurrentlyDrawingView != null) {
                mCurrentlyDrawingView.wipeDelayedDrawingState();
            }
            setCurrentlyBeingDrawnView(null);
        }
    }

    /**
     * The finished view becomes the ghost, so it stays on screen until the runnable clears it 250
     * ms later and requests a redraw.
     */
    public void removeCurrentDrawingViewWithDelay() {
        synchronized (mDrawingViewSync) {
            setGhostDrawingView(mCurrentlyDrawingView);
            setCurrentlyBeingDrawnView(null);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setGhostDrawingView(null);
                    postInvalidate();
                }
            }, FLICKER_DELAY);
        }
    }

    public void setAnnotationViewProducer(NewAnnotationViewProducer annotationViewProducer) {
        mAnnotationViewProducer = annotationViewProducer;
    }

    /**
     * Path views get this as owner so they can call forceRedrawDrawnVector. The closing
     * invalidate() is the UI-thread call, unlike postInvalidate.
     */
    public void setCurrentlyBeingDrawnView(CurrentlyBeingDrawnView v) {
        synchronized (mDrawingViewSync) {
            mCurrentlyDrawingView = v;
            if (mCurrentlyDrawingView instanceof PathDrawingView) {
                mInvalidateByDrawingViewRequest = true;
                ((PathDrawingView) mCurrentlyDrawingView).setOwner(this);
            } else {
                mInvalidateByDrawingViewRequest = false;
            }
        }
        invalidate();
    }

    public void setDocView(SkitchSingleDocumentView docView) {
        this.docView = docView;
    }

    public void setFrameLayout(FrameLayout mUILayerFrameLayout) {
        this.mUILayerFrameLayout = mUILayerFrameLayout;
    }

    public void setGhostDrawingView(CurrentlyBeingDrawnView v) {
        synchronized (mDrawingViewSync) {
            mGhostDrawingView = v;
        }
    }

    public void setHitDetector(SkitchHitDetector mHitDetector) {
        this.mHitDetector = mHitDetector;
    }

    public void setOperationProducer(SkitchOperationProducer producer) {
        mOperationProducer = producer;
    }

    /**
     * Only the true transition notifies waiters; false just records the flag.
     */
    public void setRendering(final boolean rendering) {
        mRendering = rendering;
        if (rendering) {
            synchronized (mSleepyWakeyDrawingLock) {
                mSleepyWakeyDrawingLock.notifyAll();
            }
        }
    }

    public void setRenderingActiveNode(boolean renderingActiveNode) {
        mRenderingActiveNode = renderingActiveNode;
    }

    /**
     * Detaches from any old state so its changes stop reaching update. The renderer takes the new
     * matrix at once rather than waiting for an update.
     */
    public void setState(SkitchViewState newState) {
        if (mState != null) {
            mState.deleteObserver(this);
        }
        mState = newState;
        mState.addObserver(this);
        mRenderer.setModelToViewMatrix(mState.getModelToViewTransform());

        StampPackLoader stampPackLoader = mState.getStampPackLoader();
        if (stampPackLoader != null) {
            // mHitDetector must already be set here. Each call to createStampRenderer feeds a
            // separate consumer.
            mHitDetector.setStampRenderer(stampPackLoader.createStampRenderer());
            mRenderer.setStampRenderer(stampPackLoader.createStampRenderer());
        }
    }

    public void setTranslateViewProducer(TranslationViewProducer producer) {
        mTranslateViewProducer = producer;
    }

    /**
     * Discards any current view without applying it, then starts cropping; does nothing before a
     * state is set.
     */
    public void startCropping() {
        if (mState != null) {
            removeCurrentDrawingViewImmediately();
            CurrentlyBeingCroppedView newCurrentDrawing = new CurrentlyBeingCroppedView(mState,
                  getResources());
            setCurrentlyBeingDrawnView(newCurrentDrawing);
        }
    }

    /**
     * The active node is reset to the node wrapped by the edit view, which keeps the state
     * pointing at the edited node.
     */
    public void startEditingCurrentNode() {
        if (isCurrentNodeEditable()) {
            SkitchEditModeNode editableNode = mAnnotationViewProducer.getDrawingViewForEdit(
                  mState.getActiveNode(), this);
            editableNode.startEdit(this);
            setCurrentlyBeingDrawnView((CurrentlyBeingDrawnView) editableNode);
            mState.setActiveNode(editableNode.getWrappedNode());
        } else {
            // Reached when there is no active node or the producer offers no edit view.
            Logger.v("Tried to call edit on non-editable node");
        }
    }

    public void startTextActionBar() {
        mState.setEditingTextFullScreen(true);
    }

    /**
     * The translation view takes over drawing the node, so the normal active-node pass is hidden
     * until the touch ends.
     */
    public void startTranslationFromExistingNodeAtPoint(SkitchDomNode node, float xCoord, float yCoord) {
        setRenderingActiveNode(false);
        setCurrentlyBeingDrawnView(mTranslateViewProducer.getTranslateViewForNodeAtPoint(node,
              mState.getModelToViewTransform(), xCoord, yCoord));
    }

    /**
     * Leaving full-screen text editing also drops the active node.
     */
    public void stopTextActionBar() {
        mState.setEditingTextFullScreen(false);
        clearActiveView();
    }

    /**
     * Ignores other observables; redraws only when there is something on this layer to draw.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable == mState) {
            mRenderer.setModelToViewMatrix(mState.getModelToViewTransform());
            if (mState.getActiveNode() != null || mCurrentlyDrawingView != null || mGhostDrawingView != null) {
                invalidate();
            }
        }
    }

    /**
     * Views that do not finish on touch up, such as ones also ending on scale, stay current.
     */
    public void userFinishedTouch() {
        if (mCurrentlyDrawingView != null && mCurrentlyDrawingView.isFinishedOnTouchUp()) {
            // Re-enabled before the operation runs, so the node shows again once the translation
            // view is removed.
            setRenderingActiveNode(true);
            applyOperationForActions();
        }
    }

    @Override
    public void userPressedDownOnNode(SkitchDomNode touchedNode, MotionEvent b) {
    }

    /**
     * A tap on the node the current view wraps ends that view with finish() alone, producing no
     * operation.
     */
    @Override
    public void userTappedOnNode(SkitchDomNode nodeHit, MotionEvent tapEvent) {
        if (nodeHit != null && mCurrentlyDrawingView != null && mCurrentlyDrawingView.isWrappingCurrentNode
              () && mCurrentlyDrawingView.getWrappedNode() == nodeHit) {
            clearActiveView();
            mCurrentlyDrawingView.finish();
            setCurrentlyBeingDrawnView(null);
            return;
        }
        // The remaining cases are checked in order, and only the first that matches acts.
        if (mState.hasActiveNode() && mState.getActiveNode() == nodeHit) {
            // If the active node touched we have two options
            if (isCurrentNodeEditable()) {
                // 1) That node is editable, we start the editing process
                startEditingCurrentNode();
                return;
            } else {
                // 2) That node is not editable, and we clear the state
                clearActiveView();
            }
        } else if (nodeHit != null && !mState.isCropping()) {
            // We hit a node, and its not the active one, and we are not
            // Cropping So set it to the new active node
            mState.setActiveNode(nodeHit);
        } else if (mState.hasActiveNode() && !mState.isEditingTextFullScreen()) {
            // While editing text full screen the active node is kept
            clearActiveView();
        } else if (mCurrentlyDrawingView == null) {
            // If there are no other conditions that apply
            // we logically move to the final case
            // of assigning a currently drawn view.
            setCurrentlyBeingDrawnView(mAnnotationViewProducer.getDrawingViewforTap(mState));
        }
        // Any current view, including one created just above, gets the tap, but not after an edit
        // starts or the wrapped-node tap.
        if (mCurrentlyDrawingView != null) {
            mCurrentlyDrawingView.onSingleTapUp(tapEvent);
        }
    }

    @Override
    public void onDrawnVectorFinish(CurrentlyBeingDrawnVector drawnVector) {
    }
}
