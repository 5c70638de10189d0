/*
 * Mutable bundle for an open PDF: the multipage markup document, the URI it came from, the PDF
 * file on disk, separate PDFProducer instances for thumbnail and full-size output, a title and a
 * read-only flag. The fields are public, so callers can read and write them directly as well as
 * through the accessors, and no accessor checks or transforms its value.
 */
package com.evernote.markup.resources;

import android.net.Uri;

import com.evernote.pdf.PDFProducer;
import com.evernote.skitchkit.models.SkitchMultipageDomDocument;

import java.io.File;

public class PDFResources {
    public SkitchMultipageDomDocument document;
    public Uri originalUri;
    public File pdfFile;
    public PDFProducer thumbnailProducer;
    public PDFProducer fullSizeProducer;
    public String title;
    /**
     * False until setReadOnly(true) is called, because a Java boolean field starts as false.
     */
    public boolean readOnly;

    public SkitchMultipageDomDocument getDocument() {
        return document;
    }

    public PDFProducer getFullSizeProducer() {
        return fullSizeProducer;
    }

    public Uri getOriginalUri() {
        return originalUri;
    }

    public File getPdfFile() {
        return pdfFile;
    }

    public PDFProducer getThumbnailProducer() {
        return thumbnailProducer;
    }

    public String getTitle() {
        return title;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setDocument(SkitchMultipageDomDocument document) {
        this.document = document;
    }

    public void setFullSizeProducer(PDFProducer fullSizeProducer) {
        this.fullSizeProducer = fullSizeProducer;
    }

    public void setOriginalUri(Uri originalUri) {
        this.originalUri = originalUri;
    }

    public void setPdfFile(File pdfFile) {
        this.pdfFile = pdfFile;
    }

    public void setReadOnly(boolean isReadOnly) {
        this.readOnly = isReadOnly;
    }

    public void setThumbnailProducer(PDFProducer thumbnailProducer) {
        this.thumbnailProducer = thumbnailProducer;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
