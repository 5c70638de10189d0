/*
 * Turns the view the user is drawing or editing into an undoable SkitchOperation on a multi-page
 * layout. produceOperation clears the previous result and lets the view dispatch to the matching
 * execute overload through acceptProducerVisitor. Most overloads first call setPageForPoint with a
 * screen point, which sets mDocument and mViewToModelTransform for that page, and then build an
 * operation from them. Overloads for pixelate, crop and generic views build nothing, so they yield
 * null. The multi-page view must be set with setMultiPageView before producing, otherwise every
 * call returns null.
 */
package com.evernote.skitchkit.operations;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.views.MultipageSkitchView;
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
import com.evernote.skitchkit.views.rendering.SkitchGraphicsDocumentRenderer;

public class MultiDocumentViewOperationProducer implements SkitchOperationProducer {

    /**
     * Result of the latest visit. Overloads write it, and produceOperation returns it after
     * dispatch.
     */
    public SkitchOperation mCurrentOperation = null;

    public MultipageSkitchView mMultiPageView = null;

    public SkitchActiveDrawingView mActiveView;

    /**
     * mDocument and mViewToModelTransform are set only together by setPageForPoint, so they always
     * describe the same page until the next lookup.
     */
    public SkitchDomDocument mDocument = null;

    public SkitchDomAdjustedMatrix mViewToModelTransform = null;

    public SkitchGraphicsDocumentRenderer mRenderer;


    /**
     * Targets whatever page the latest setPageForPoint selected.
     */
    public final void createAddTextOperation(SkitchDomText node) {
        mCurrentOperation = new SkitchAddTextOperation(node, mDocument, mRenderer);
    }

    public final void setPageForPoint(float x, float y) {
        // Screen point to page index, then the page's document and its view-to-document transform
        // are fetched by that same index.
        int pageIndex = mMultiPageView.getPageForScreenPoint(x, y);
        mDocument = mMultiPageView.getDocumentForPage(pageIndex);
        mViewToModelTransform = mMultiPageView.getViewToDocumentTransformForPage(pageIndex);
    }

    public MultiDocumentViewOperationProducer(SkitchActiveDrawingView activeView) {
        mActiveView = activeView;
    }

    public SkitchOperation produceDeleteOperation(SkitchDomNode node) {
        // Searching starts at the page under screen point (0,0) and moves forward page by page
        // until a document that contains the node is found.
        int pageIndexWithNode = mMultiPageView.getPageForScreenPoint(0, 0);

        SkitchDomDocument d = mMultiPageView.getDocumentForPage(pageIndexWithNode);

        while (pageIndexWithNode < mMultiPageView.getPageCount() && !d.containsNode(node)) {
            pageIndexWithNode++;
            d = mMultiPageView.getDocumentForPage(pageIndexWithNode);
        }

        return new SkitchDeleteNodesOperation(d, node);
    }

    public SkitchOperation produceOperation(CurrentlyBeingDrawnView view) {

        if (view == null) {
            return null;
        }

        // Cleared before dispatch so an overload that builds nothing yields null rather than the
        // previous operation.
        mCurrentOperation = null;

        // Without the multi-page view no page can be resolved, so nothing is produced.
        if (mMultiPageView == null) {
            return null;
        }

        view.acceptProducerVisitor(this);

        return mCurrentOperation;
    }

    //region Producer Visitor
    @Override
    public void execute(CurrentlyBeingDrawnVector view) {

        //set the document
        float[] point = view.getEnumerablePath().getPts();

        // At least one x,y pair is needed; an empty path yields no operation.
        if (point == null || point.length < 2) {
            return;
        }

        // The page under the first point of the stroke receives the whole vector.
        setPageForPoint(point[0], point[1]);

        mCurrentOperation = new SkitchAddVectorOperation(view, mViewToModelTransform, mDocument);
    }

    @Override
    public void execute(CurrentlyBeingDrawnView view) {


    }

    @Override
    public void execute(CurrentlyBeingScaledViews view) {
        // Scaling does not resolve a page; it passes this producer on to the operation.
        mCurrentOperation = new SkitchScaleViewsOperation(view.getScalingViews(), this);
    }

    @Override
    public void execute(CircleDrawingView view) {
        PointF startPoint = view.getFirstTouch();

        //set the document
        setPageForPoint(startPoint.x, startPoint.y);

        mCurrentOperation = new SkitchAddCircleOperation(view, mViewToModelTransform, mDocument);
    }

    @Override
    public void execute(ArrowDrawingView view) {
        // The end point is tried first. If no page lies under it, for example when the arrow is
        // dragged below the last page, the start point picks the page instead.
        PointF startPoint = new PointF(view.getEndX(), view.getEndY());

        if (!mMultiPageView.doesPageExistForPoint(startPoint)) {
            startPoint.set(view.getStartX(), view.getStartY());
        }

        setPageForPoint(startPoint.x, startPoint.y);

        mCurrentOperation = new SkitchAddArrowOperation(view, mViewToModelTransform, mDocument);
    }

    @Override
    public void execute(RectangleBoundDrawingView view) {
        PointF startPoint = view.getFirstTouch();

        //set the document
        setPageForPoint(startPoint.x, startPoint.y);

        mCurrentOperation = new SkitchAddRectangleOperation(view, mViewToModelTransform, mDocument);
    }

    @Override
    public void execute(RoundedRectangleBoundDrawingView view) {
        PointF startPoint = view.getFirstTouch();

        //set the document
        setPageForPoint(startPoint.x, startPoint.y);

        mCurrentOperation = new SkitchAddRoundedRectangleOperation(view, mViewToModelTransform, mDocument);
    }

    @Override
    public void execute(LineDrawingView view) {
        SkitchDomPoint startPoint = view.getStartPoint();

        //set the document
        setPageForPoint(startPoint.getX(), startPoint.getY());

        mCurrentOperation = new SkitchAddLineOperation(view, mViewToModelTransform, mDocument);
    }

    @Override
    public void execute(WetPenView view) {
        // Dry ink works through the active view, with no page lookup.
        mCurrentOperation = new SkitchDryInkOperation(view, mActiveView);
    }

    @Override
    public void execute(EditDomTextView view) {
        SkitchDomText node = view.getWrappedNode();

        SkitchDomPoint origin = view.getPDFTouchPoint();

        // The PDF touch point picks the page whose document is checked for the node.
        setPageForPoint(origin.getX(), origin.getY());

        // A node already in that page's document is edited in place; otherwise it is added as new
        // text.
        if (mDocument.containsNode(node)) {
            //create an edit operation
            mCurrentOperation = new SkitchEditTextOperation(view, mActiveView);
        } else {
            createAddTextOperation(view.getWrappedNode());
        }
    }

    @Override
    public void execute(PixelateDrawingView view) {
    }

    @Override
    public void execute(TranslateExistingTextDrawingView view) {
        SkitchDomPoint origin = view.getOrigin();

        try {
            setPageForPoint(origin.getX(), origin.getY());

            // Any IllegalArgumentException thrown while resolving the page or building the
            // operation is turned into a delete of the wrapped node.
            mCurrentOperation = new SkitchTranslateTextOperation(view, null, mRenderer);
        } catch (IllegalArgumentException ex) {
            //our node was not on any page
            mCurrentOperation = produceDeleteOperation(view.getWrappedNode());
        }

    }

    @Override
    public void execute(TransformExistingLineDrawingView view) {
        // Transforms of existing items build their operation from the view alone, without a page
        // lookup.
        mCurrentOperation = new SkitchModifiedLinePathOperation(view);
    }

    @Override
    public void execute(TransformExistingArrowDrawingView view) {
        mCurrentOperation = new SkitchModifiedArrowOperation(view, null);
    }

    @Override
    public void execute(TransformExistingPolygonDrawingView view) {
        mCurrentOperation = new SkitchModifiedPolygonPathOperation(view);
    }

    @Override
    public void execute(TransformExistingItemDrawingView view) {
        mCurrentOperation = new SkitchModifiedPathOperation(view);
    }

    @Override
    public void execute(TransformExistingCircleDrawingView view) {
        mCurrentOperation = new SkitchModifiedEllipseOperation(view);
    }

    @Override
    public void execute(TranslateExistingStampView view) {
        // The page comes from the stamp's own frame rather than from a touch point.
        setupPageForStamp(view.getWrappedNode(), view);

        SkitchTranslateStampOperation operation = new SkitchTranslateStampOperation(view, mDocument);
        operation.setExpandingCanvas(false);
        mCurrentOperation = operation;
    }

    @Override
    public void execute(EditStampTextView view) {
        setupPageForStamp(view.getWrappedNode(), view);

        mCurrentOperation = new SkitchEditStampTextOperation(view, mDocument);
    }

    @Override
    public void execute(CurrentlyBeingCroppedView view) {

    }

    @Override
    public void execute(CurrentlyDrawingStampView view) {
        SkitchDomRect rect = view.getFrame();

        // The frame's top-left x and y are passed straight in as the screen point for the page
        // lookup.
        setPageForPoint(rect.getX(), rect.getY());

        // The stamp pack loader is taken from the active view's state at the moment the operation
        // is built.
        mCurrentOperation = new SkitchAddStampOperation(view, mViewToModelTransform, mDocument, mActiveView.getState().getStampPackLoader());


    }

    //endregion

    public void setRenderer(SkitchGraphicsDocumentRenderer renderer) {
        mRenderer = renderer;
    }

    public MultipageSkitchView getMultiPageView() {
        return mMultiPageView;
    }

    public void setMultiPageView(MultipageSkitchView multiPageView) {
        mMultiPageView = multiPageView;
    }

    public SkitchGraphicsDocumentRenderer getRenderer() {
        return mRenderer;
    }

    public final void setupPageForStamp(SkitchDomStamp node, TranslateExistingStampView view) {
        // find the origin of the stamp

        SkitchDomRect rect = node.getFrame();

        // The stamp frame is in model coordinates, so it is mapped to view coordinates before its
        // top-left corner picks the page.
        Matrix modelToViewMatrix = view.getModelToViewMatrix();

        RectF mappedDoc = rect.getRectF();

        modelToViewMatrix.mapRect(mappedDoc);

        float x = mappedDoc.left;
        float y = mappedDoc.top;

        setPageForPoint(x, y);
    }

    @Override
    public SkitchOperation produceStampStateOperation(SkitchDomStamp node, String selectedState, Integer contentHash) {
        // Changing a stamp's state is bound to the node itself, with no page lookup.
        return new SkitchChangeStampStateOperation(node, selectedState, contentHash);
    }
}
