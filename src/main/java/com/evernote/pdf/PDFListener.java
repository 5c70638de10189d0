/*
 * Reports per page and for the whole document whether loading succeeded; ready pages arrive with a
 * pooled bitmap.
 */
package com.evernote.pdf;

import com.evernote.pdf.caching.PoolableBitmap;

public interface PDFListener
{
    void pageIsReady(int pageNum, PoolableBitmap poolableBitmap);

    void pageCouldNotBeLoaded(int pageNum);
    
    void pdfHasLoaded();
    
    void pdfCouldNotBeLoaded();
}
