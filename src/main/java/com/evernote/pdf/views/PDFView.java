package com.evernote.pdf.views;

import android.view.View;

import com.evernote.pdf.caching.PoolableBitmap;

/**
 * A view that displays the rendered bitmap of a PDF page.
 */
public interface PDFView {

    /**
     * May be null before a bitmap has been set.
     */
    PoolableBitmap getPDFBitmap();

    View getView();

    void setPDFBitmap(PoolableBitmap b);
}
