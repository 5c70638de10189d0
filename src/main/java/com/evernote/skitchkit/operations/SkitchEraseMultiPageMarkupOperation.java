/*
 * Erases markup on every page of a multipage document by adding one erase operation for each page,
 * from 0 to n-1. Each of these collects its page's erasable nodes when it is constructed. A
 * document with no pages yields no children, so apply and unapply do nothing.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.SkitchMultipageDomDocument;

public class SkitchEraseMultiPageMarkupOperation extends SkitchCompositeOperation {
    public SkitchEraseMultiPageMarkupOperation(SkitchMultipageDomDocument doc) {
        for (int i = 0; i < doc.getNumberOfPages(); i++) {
            addOperation(new SkitchEraseMarkupOperation(doc.getPage(i)));
        }
    }

    @Override
    public boolean shouldAddToBackstack() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }
}
