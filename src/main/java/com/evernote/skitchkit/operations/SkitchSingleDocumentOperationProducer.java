/*
 * Turns a finished on-screen gesture into one document operation by double dispatch.
 * produceOperation holds mLock while it copies the drawing view's state, document and
 * view-to-model transform into fields. It then calls acceptProducerVisitor, which calls back one
 * of the execute overloads. That overload builds an operation from those fields and leaves it in
 * mCurrentOperation for produceOperation to return. Many add and reshape operations go through
 * makeOperationExpandableIfNeeded so the canvas can grow around them, while produceDeleteOperation
 * reads the state directly without the lock or the fields.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.views.SkitchActiveDrawingView;
import com.evernote.skitchkit.views.active.ArrowDrawingView;
import com.evernote.skitchkit.views.active.CircleDrawingView;
import com.evernote.skitchkit.views.active.CurrentlyBeingCroppedView;
import com.evernote.skitchkit.views.active.CurrentlyBeingDrawnVector;
import com.evernote.skitchkit.views.active.CurrentlyBeingDrawnView;
import com.evernote.skitchkit.views.active.CurrentlyBeingScaledViews;
import com.evernote.skitchkit.views.active.CurrentlyDrawingStampView;
import com.evernote.skitchkit.views.active.EditDomTextView;
import com.evernote.skitchkit.views.active.EditStampTextView;
import com.evernote.skitchkit.views.active.LineDrawingView;
import com.evernote.skitchkit.views.active.PixelateDrawingView;
import com.evernote.skitchkit.views.active.RectangleBoundDrawingView;
import com.evernote.skitchkit.views.active.RoundedRectangleBoundDrawingView;
import com.evernote.skitchkit.views.active.TransformExistingArrowDrawingView;
import com.evernote.skitchkit.views.active.TransformExistingCircleDrawingView;
import com.evernote.skitchkit.views.active.TransformExistingItemDrawingView;
import com.evernote.skitchkit.views.active.TransformExistingLineDrawingView;
import com.evernote.skitchkit.views.active.TransformExistingPolygonDrawingView;
import com.evernote.skitchkit.views.active.TranslateExistingStampView;
import com.evernote.skitchkit.views.active.TranslateExistingTextDrawingView;
import com.evernote.skitchkit.views.active.wetpen.WetPenView;
import com.evernote.skitchkit.views.state.SkitchViewState;

import java.util.concurrent.locks.ReentrantLock;

public class SkitchSingleDocumentOperationProducer implements SkitchOperationProducer {

    public SkitchActiveDrawingView mDrawingView;
    /**
     * Result slot written by the execute overloads and returned by produceOperation; it is cleared
     * at the start of each call, so a visit that sets nothing yields null.
     */
    public SkitchOperation mCurrentOperation;
    /**
     * This field, mCurrentDoc and mCurrentState are copies refreshed at the start of each produce
     * call under mLock, and the execute overloads read them; outside such a call they hold
     * whatever the last call left.
     */
    public SkitchDomAdjustedMatrix mViewToModelTransform;
    public SkitchDomDocument mCurrentDoc;
    public SkitchViewState mCurrentState;
    public ReentrantLock mLock;
    /**
     * Starts true, so operations are wrapped for canvas expansion unless
     * setCanvasExpandable(false) is called.
     */
    public boolean mCanvasExpandable;

    public SkitchSingleDocumentOperationProducer(SkitchActiveDrawingView drawingView){
        mDrawingView = drawingView;
        mCanvasExpandable = true;
        mLock = new ReentrantLock();
    }

    @Override
    public SkitchOperation produceStampStateOperation(SkitchDomStamp stamp, String stateIdentifier, Integer tailAngle) {
        // Refreshes the shared state, document and transform fields under the same lock as
        // produceOperation, although only the document is passed to the stamp-state operation.
        mLock.lock();
        try {
            mCurrentState = mDrawingView.getState();
            mCurrentDoc = mCurrentState.getDocument();
            mViewToModelTransform = mCurrentState.getViewToModelTransform();

            return new SkitchChangeStampStateAndExpandOperation(stamp, stateIdentifier, tailAngle, mCurrentDoc);
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public SkitchOperation produceDeleteOperation(SkitchDomNode nodeToDelete) {
        // Returns null when there is no drawing view or it has no state; this path takes no lock
        // and leaves the shared fields unchanged.
        if(mDrawingView == null || mDrawingView.getState() == null){
            return null;
        }

        return new SkitchDeleteNodesOperation(mDrawingView.getState().getDocument(), nodeToDelete);
    }

    @Override
    public SkitchOperation produceOperation(CurrentlyBeingDrawnView drawingView) {
        // A null view returns null before the lock is taken, so nothing is reset.
        if(drawingView == null){
            return null;
        }
        mLock.lock();
        try {
            // Cleared first so a result from an earlier call can never be returned for this view.
            mCurrentOperation = null;
            mCurrentState = mDrawingView.getState();
            mCurrentDoc = mCurrentState.getDocument();
            mViewToModelTransform =  mCurrentState.getViewToModelTransform();
            // The view picks the matching execute overload, which runs inside this locked block
            // and so sees the fields just set.
            drawingView.acceptProducerVisitor(this);

            return mCurrentOperation;
        } finally {
            mLock.unlock();
        }
    }

    public void setCanvasExpandable(boolean expandable){
        mCanvasExpandable = expandable;
    }

    public boolean isCanvasExpandable(){
        return mCanvasExpandable;
    }

    /**
     * Stores the bare operation, and when expansion is on replaces it with a composite that also
     * grows the canvas, then updates the content scale factor on the state. It reads
     * mCurrentState, so it expects to run inside a produce call.
     */
    public final void makeOperationExpandableIfNeeded(RectangleBoundOperation operation){
        mCurrentOperation = operation;
        if (isCanvasExpandable()) {
            mCurrentOperation = new SkitchExpandAndRetainCompositeOperation(operation, mCurrentState);
            mCurrentState.setContentScaleFactorIfNeeded();
        }
    }

    /**
     * Used for text nodes that are not yet in the document, so adding them goes through the same
     * expansion wrapping as other new content.
     */
    public final void createAddTextOperation(SkitchDomText text) {
        SkitchAddTextOperation operation = new SkitchAddTextOperation(text, mCurrentDoc, mDrawingView.getRenderer());
        makeOperationExpandableIfNeeded(operation);
    }

    @Override
    public void execute(CurrentlyBeingDrawnVector vector) {
        makeOperationExpandableIfNeeded(new SkitchAddVectorOperation(vector, mViewToModelTransform, mCurrentDoc));
    }

    @Override
    public void execute(CircleDrawingView circleDrawingView) {
        makeOperationExpandableIfNeeded(new SkitchAddCircleOperation(circleDrawingView, mViewToModelTransform, mCurrentDoc));
    }

    @Override
    public void execute(RectangleBoundDrawingView rectangleDrawingView) {
        makeOperationExpandableIfNeeded(new SkitchAddRectangleOperation(rectangleDrawingView, mViewToModelTransform, mCurrentDoc));
    }

    @Override
    public void execute(RoundedRectangleBoundDrawingView roundedRectangleDrawingView) {
        makeOperationExpandableIfNeeded(new SkitchAddRoundedRectangleOperation(roundedRectangleDrawingView, mViewToModelTransform, mCurrentDoc));
    }

    @Override
    public void execute(LineDrawingView lineDrawingView) {
        makeOperationExpandableIfNeeded(new SkitchAddLineOperation(lineDrawingView, mViewToModelTransform, mCurrentDoc));
    }

    @Override
    public void execute(ArrowDrawingView arrowDrawingView) {
        makeOperationExpandableIfNeeded(new SkitchAddArrowOperation(arrowDrawingView, mViewToModelTransform, mCurrentDoc));
    }

    @Override
    public void execute(EditDomTextView editDomTextView) {
        // An existing node gets an edit operation, which is not wrapped for expansion; a node not
        // in the document is treated as new text and added instead.
        if (mCurrentDoc.containsNode(editDomTextView.getWrappedNode())) {
            mCurrentOperation = new SkitchEditTextOperation(editDomTextView, mDrawingView);
        } else {
            createAddTextOperation(editDomTextView.getWrappedNode());
        }
    }

    @Override
    public void execute(TranslateExistingTextDrawingView translateExistingTextDrawingView) {
        mCurrentOperation = new SkitchTranslateTextOperation(translateExistingTextDrawingView, mCurrentDoc, mDrawingView.getRenderer());
    }

    @Override
    public void execute(EditStampTextView editStampTextDrawingView) {
        mCurrentOperation = new SkitchEditStampTextOperation(editStampTextDrawingView, mCurrentDoc);
    }

    @Override
    public void execute(PixelateDrawingView pixelateDrawingView) {
        mCurrentOperation = new SkitchPixelateOperation(pixelateDrawingView, mDrawingView);
    }

    @Override
    public void execute(TransformExistingItemDrawingView transformView) {
        // Transform operations receive only the view, with no document or transform from this
        // producer.
        makeOperationExpandableIfNeeded(new SkitchModifiedPathOperation(transformView));
    }

    @Override
    public void execute(TransformExistingLineDrawingView lineDrawingView) {
        makeOperationExpandableIfNeeded(new SkitchModifiedLinePathOperation(lineDrawingView));
    }

    @Override
    public void execute(TransformExistingArrowDrawingView arrowDrawingView) {
        // Unlike the line, circle and polygon transforms, the arrow transform is stored unwrapped,
        // so it never goes through the expansion composite.
        mCurrentOperation = new SkitchModifiedArrowOperation(arrowDrawingView, mCurrentDoc);
    }

    @Override
    public void execute(TransformExistingCircleDrawingView transformExistingItemDrawingView) {
        makeOperationExpandableIfNeeded(new SkitchModifiedEllipseOperation(transformExistingItemDrawingView));
    }

    @Override
    public void execute(WetPenView wetPenView) {
        mCurrentOperation = new SkitchDryInkOperation(wetPenView, mDrawingView);
    }
 
    @Override
    public void execute(TransformExistingPolygonDrawingView transformExistingPolygonDrawingView) {
        makeOperationExpandableIfNeeded(new SkitchModifiedPolygonPathOperation(transformExistingPolygonDrawingView));
    }

    @Override
    public void execute(TranslateExistingStampView translateExistingStampView) {
        mCurrentOperation = new SkitchTranslateStampOperation(translateExistingStampView, mCurrentDoc);
    }

    @Override
    public void execute(CurrentlyDrawingStampView currentlyDrawingStampView) {
        makeOperationExpandableIfNeeded(new SkitchAddStampOperation(currentlyDrawingStampView, mViewToModelTransform, mCurrentDoc, mCurrentState.getStampPackLoader()));
    }

    @Override
    public void execute(CurrentlyBeingScaledViews currentlyBeingScaledViews) {
        // Passes this producer to the scale operation along with the views being scaled.
        mCurrentOperation = new SkitchScaleViewsOperation(currentlyBeingScaledViews.getScalingViews(), this);
    }

    /**
     * Fallback overload that leaves mCurrentOperation null, so produceOperation returns null for a
     * view that dispatches here.
     */
    @Override
    public void execute(CurrentlyBeingDrawnView view) {
        /* Nothing */
    }

    @Override
    public void execute(CurrentlyBeingCroppedView currentlyBeingCroppedView) {
        // The crop operation receives the whole view state instead of just the document.
        mCurrentOperation = new SkitchCropOperation(currentlyBeingCroppedView, mCurrentState);
    }
}
