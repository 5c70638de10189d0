/*
 * Declares rendering of a notebook page to a bitmap. The ViewedPage overload unpacks the notebook
 * id and page object and forwards to the abstract method, and subclasses also receive size
 * changes.
 */
package com.evernote.eninkcontrol.pageview;

import android.graphics.Bitmap;

import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.model.PageObject;

/**
 * Renders pages to bitmaps outside of the page view.
 */
public abstract class PageOfflineRenderer {

    public abstract Bitmap getBitmapForPage(long notebookId, PageObject poPage, boolean removeVoice);

    public Bitmap getBitmapForPage(ViewedPage vp, boolean removeVoice) {
        return getBitmapForPage(vp._notebookId, vp._page, removeVoice);
    }


    public abstract void onSizesChanged(PUSizeF size, int width, int height);
}
