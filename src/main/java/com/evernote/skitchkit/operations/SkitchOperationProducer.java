/*
 * Declares what the drawing layer needs from an operation builder. It builds operations for a
 * finished drawing view, a stamp state change or a node deletion, and has one execute overload for
 * each kind of active view. The execute overloads return nothing, so any change they cause happens
 * inside the implementation rather than being handed back to the caller.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomStamp;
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

public interface SkitchOperationProducer {

    /**
     * Takes the general view type, so one method covers every view that callers hold only as a
     * CurrentlyBeingDrawnView.
     */
    public SkitchOperation produceOperation(CurrentlyBeingDrawnView view);

    /**
     * backgroundColorOption is a boxed Integer, so the signature accepts null for it.
     */
    public SkitchOperation produceStampStateOperation(SkitchDomStamp stamp, String state, Integer backgroundColorOption);

    public SkitchOperation produceDeleteOperation(SkitchDomNode node);

    public void execute(ArrowDrawingView arrowDrawingView);

    public void execute(CircleDrawingView activeDrawingView);

    /**
     * Overloads are picked at compile time from the argument's static type. A view held as a
     * CurrentlyBeingDrawnView reaches this method even when its class has its own overload below.
     */
    public void execute(CurrentlyBeingDrawnView currentlyBeingDrawnView);

    public void execute(CurrentlyDrawingStampView currentlyDrawingStampView);

    public void execute(LineDrawingView lineDrawingView);

    public void execute(RectangleBoundDrawingView rectangleBoundDrawingView);

    public void execute(RoundedRectangleBoundDrawingView roundedRectangleBoundDrawingView);

    public void execute(TransformExistingArrowDrawingView transformExistingArrowDrawingView);

    public void execute(TransformExistingCircleDrawingView transformExistingCircleDrawingView);

    /**
     * The same rule applies to the transform family: a circle, line or polygon transform view held
     * as a TransformExistingItemDrawingView lands here instead of on its own overload.
     */
    public void execute(TransformExistingItemDrawingView transformExistingItemDrawingView);

    public void execute(TransformExistingLineDrawingView transformExistingLineDrawingView);

    public void execute(TransformExistingPolygonDrawingView transformExistingArrowDrawingView);

    public void execute(TranslateExistingStampView translateExistingStampView);
    
    public void execute(TranslateExistingTextDrawingView translateExistingTextDrawingView);
    
    public void execute(EditDomTextView editDomTextView);
    
    public void execute(EditStampTextView editStampTextView);

    public void execute(WetPenView wetPenView);

    public void execute(CurrentlyBeingScaledViews currentlyBeingScaledViews);

    /**
     * These methods lack the public keyword but are public anyway, as every interface method is.
     */
    void execute(CurrentlyBeingDrawnVector currentlyBeingDrawnVector);

    void execute(PixelateDrawingView pixelDrawingView);

    void execute(CurrentlyBeingCroppedView currentlyBeingCroppedView);
}
