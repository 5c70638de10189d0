/*
 * Bundles the iText stamper, reader and output document with Android Resources so PDF rendering
 * code can pass them as one object; every field is public and also has a getter and setter, and
 * none is checked for null.
 */
package com.evernote.skitchkit.views.rendering.pdf;

import android.content.res.Resources;

import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

public class PdfRenderInfo {

    /**
     * Held by reference only; no method here opens or closes the stamper, reader or document.
     */
    public PdfStamper mPdfStamper;
    public PdfReader mReader;
    public Document mOutputDocument;
    public Resources mResources;

    public PdfRenderInfo(PdfStamper pdfStamper, PdfReader reader, Document outputDocument, Resources resources) {
        mPdfStamper = pdfStamper;
        mReader = reader;
        mOutputDocument = outputDocument;
        mResources = resources;
    }

    public Document getOutputDocument() {
        return mOutputDocument;
    }

    public PdfStamper getPdfStamper() {
        return mPdfStamper;
    }

    public PdfReader getReader() {
        return mReader;
    }

    public Resources getResources() {
        return mResources;
    }

    public void setOutputDocument(Document outputDocument) {
        this.mOutputDocument = outputDocument;
    }

    public void setPdfStamper(PdfStamper pdfStamper) {
        this.mPdfStamper = pdfStamper;
    }

    public void setReader(PdfReader reader) {
        this.mReader = reader;
    }

    public void setResources(Resources resources) {
        this.mResources = resources;
    }

}
