package com.evernote.skitchkit.views;

import com.evernote.pdf.views.PDFView;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.views.state.SkitchViewState;

/**
 * A PDF page view that also holds a Skitch document and its view state.
 */
public interface SkitchPDFPageView extends PDFView
{
    /**
     * Each page pairs its PDF rendering with its own Skitch document and view state.
     */
    void setDocument(SkitchDomDocument document);
    SkitchDomDocument getDocument();
    void setViewState(SkitchViewState viewState);
    SkitchViewState getViewState();
}
