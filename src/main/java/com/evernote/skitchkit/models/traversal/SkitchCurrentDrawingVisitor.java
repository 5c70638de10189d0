/*
 * Declares one handler for each kind of in-progress drawing view, covering arrows, vectors, text,
 * stamps, pixelation and cropping. An implementation supplies separate behaviour for each of the
 * eleven view types.
 */
package com.evernote.skitchkit.models.traversal;

import com.evernote.skitchkit.views.active.ArrowDrawingView;
import com.evernote.skitchkit.views.active.CurrentlyBeingCroppedView;
import com.evernote.skitchkit.views.active.CurrentlyBeingDrawnText;
import com.evernote.skitchkit.views.active.CurrentlyBeingDrawnVector;
import com.evernote.skitchkit.views.active.CurrentlyDrawingStampView;
import com.evernote.skitchkit.views.active.EditDomTextView;
import com.evernote.skitchkit.views.active.EditStampTextView;
import com.evernote.skitchkit.views.active.PixelateDrawingView;
import com.evernote.skitchkit.views.active.TransformExistingItemDrawingView;
import com.evernote.skitchkit.views.active.TranslateExistingStampView;
import com.evernote.skitchkit.views.active.TranslateExistingTextDrawingView;

/**
 * Java picks among these overloads by the argument's compile-time type, so the handler that runs
 * is fixed by the static type the caller passes, not by the view's runtime class.
 */
public interface SkitchCurrentDrawingVisitor {
    void execute(ArrowDrawingView drawingView);
    void execute(TransformExistingItemDrawingView drawingView);
    void execute(TranslateExistingTextDrawingView drawingView);
    void execute(TranslateExistingStampView drawingView);
    void execute(CurrentlyBeingDrawnText drawingView);
    void execute(CurrentlyBeingDrawnVector drawingView);
    void execute(EditDomTextView drawingView);
    void execute(EditStampTextView drawingView);
    void execute(PixelateDrawingView drawingView);
    void execute(CurrentlyBeingCroppedView drawingView);
    void execute(CurrentlyDrawingStampView drawingView);
}
