/*
 * Holds the input for one summary page: the ordered snippet list that SummaryPageBuilder draws and
 * links, and the multipage document the header counts annotations from. With no document set, the
 * header is skipped.
 */
package com.evernote.skitchkit.views.rendering.pdf.summary;

import com.evernote.skitchkit.models.SkitchMultipageDomDocument;

import java.util.List;

public class SummaryPage {

    public List<Snippet> mSnippetList;
    public SkitchMultipageDomDocument mSkitchMultipageDomDocument;

    public List<Snippet> getSnippetList() {
        return mSnippetList;
    }

    public void setSnippetList(List<Snippet> list) {
        this.mSnippetList = list;
    }

    public SkitchMultipageDomDocument getSkitchMultipageDomDocument() {
        return mSkitchMultipageDomDocument;
    }

    public void setmSkitchMultipageDomDocument(SkitchMultipageDomDocument skitchMultipageDomDocument) {
        mSkitchMultipageDomDocument = skitchMultipageDomDocument;
    }
}
