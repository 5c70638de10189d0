package com.evernote.skitchkit.views.rendering.pdf.summary;

import android.graphics.RectF;

/**
 * The snippet inside of a page, used to determine how much of a page we need for
 * a rect.
 */
public class Snippet {

    /**
     * The rect is held by reference, so later changes by the caller show through here.
     */
    public RectF mSnippetRect;
    public int mPageNumber;

    /**
     * Pairs a region of a page with that page's number.
     */
    public Snippet(RectF snippetRect, int pageNumber) {

        mSnippetRect = snippetRect;
        mPageNumber = pageNumber;
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    public RectF getSnippetRect() {
        return mSnippetRect;
    }

    public void setPageNumber(int pageNumber) {
        mPageNumber = pageNumber;
    }

    public void setSnippetRect(RectF snippetRect) {
        mSnippetRect = snippetRect;
    }
}
