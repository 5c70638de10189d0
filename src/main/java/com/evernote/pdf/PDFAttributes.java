package com.evernote.pdf;

import android.graphics.RectF;

/**
 * This class will contain attributes from an PDF file such as the page number, the rotation, the crop size and the page size.
 * 
 *
 */
public class PDFAttributes {
    /**
     * The media box defines the boundaries of the physical medium on which
     * the page is to be printed. It may include any extended area surrounding
     * the finished page for bleed, printing marks, or the like. The media box
     * is always present and may be inherited from an ancestor node.
     */
    public RectF mMediaBox;

    /**
     * The crop box defines the region to which the contents of the page
     * should be clipped when displayed or printed. It may be inherited from
     * an ancestor node.
     * 
     * The default value is the page's media box.
     */
    public RectF mCropBox;

    /**
     * The number of the page
     */
    public int mPageNumber;

    /**
     * The rotation to display the pdf
     */
    public int mRotation;

    /**
     * This method will return the crop box for a PDF file.
     * 
     * @return The crop box of the PDF
     */
    public RectF getCropBox() {
        // Returns the stored instance, not a copy, so edits to it change this object.
        return mCropBox;
    }

    /**
     * This method will return the media box for a PDF file.
     * 
     * @return The media box of the PDF
     */
    public RectF getMediaBox() {
        return mMediaBox;
    }

    /**
     * This method will return the page number of the PDFAttributes.
     *
     * @return The page number
     */
    public int getPageNumber() {
        return mPageNumber;
    }

    /**
     * This method will return the rotation.
     *
     * @return The rotation.
     */
    public int getRotation() {
        return mRotation;
    }

    /**
     * This method will set the crop box for this PDFAttributes.
     *
     * @param cropBox The PDF crop box
     *
     * @see #getCropBox()
     */
    public void setCropBox(RectF cropBox) {
        // Stored by reference; later changes to the passed RectF show through here.
        mCropBox = cropBox;
    }

    /**
     * This method will set the media box for this PDFAttributes.
     *
     * @param mediaBox The PDF media box
     *
     * @see #getMediaBox()
     */
    public void setMediaBox(RectF mediaBox) {
        // Stored by reference; later changes to the passed RectF show through here.
        mMediaBox = mediaBox;
    }

    /**
     * This method will set the page number of this PDF attribute.
     *
     * @param pageNumber The page number
     */
    public void setPageNumber(int pageNumber) {
        // ITextPDFInfoExtractor stores 1-based page numbers here.
        mPageNumber = pageNumber;
    }

    /**
     * This method will set the rotation of the page.
     *
     * @param rotation The rotation
     */
    public void setRotation(int rotation) {
        // ITextPDFInfoExtractor fills this from iText getPageRotation, which gives degrees (0, 90,
        // 180 or 270).
        mRotation = rotation;
    }
}
