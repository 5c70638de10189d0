/*
 * A criterion decided only from the document passed in, ignoring visited nodes, and a null
 * document counts as met. E.g. one page gives 1 < 2, which is met; three pages are not.
 */
package com.evernote.skitchkit.models.traversal.criteria;

import com.evernote.skitchkit.models.SkitchMultipageDomDocument;

/**
 * Met when the document has fewer than two pages: a single page needs no summary of its own.
 */
public class DocumentPageCountCriteria extends SkitchDomCriteria {

    public static final int MIN_PAGES = 2;

    private final SkitchMultipageDomDocument mDocument;

    public DocumentPageCountCriteria(SkitchMultipageDomDocument document) {
        mDocument = document;
    }

    @Override
    public boolean isCriteriaMet() {
        return mDocument == null || mDocument.getNumberOfPages() < MIN_PAGES;
    }
}
