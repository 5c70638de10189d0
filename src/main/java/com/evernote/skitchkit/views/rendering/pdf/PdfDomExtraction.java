/*
 * Pairs a multipage DOM document with an int file length so both can be returned together from PDF
 * extraction; the fields are public and also reachable through getters and setters.
 */
package com.evernote.skitchkit.views.rendering.pdf;

import com.evernote.skitchkit.models.SkitchMultipageDomDocument;

/**
 * Container class for the Output from Pdf extraction.
 *
 */
public class PdfDomExtraction {

    /**
     * Stored as given; nothing here checks it against the document.
     */
    public int mOriginalFileLength;
    public SkitchMultipageDomDocument mDomDoc;

    public PdfDomExtraction(int originalFileLength, SkitchMultipageDomDocument domDoc) {
        mOriginalFileLength = originalFileLength;
        mDomDoc = domDoc;
    }

    public int getOriginalFileLength() {
        return mOriginalFileLength;
    }

    public void setOriginalFileLength(int mOriginalFileLength) {
        this.mOriginalFileLength = mOriginalFileLength;
    }

    public SkitchMultipageDomDocument getmDomDoc() {
        return mDomDoc;
    }

    public void setDomDoc(SkitchMultipageDomDocument domDoc) {
        this.mDomDoc = domDoc;
    }

}
