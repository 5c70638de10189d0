/*
 * Returns a new PageSnippetFinderImpl for the given document, which splits it into the minimum
 * three sections.
 */
package com.evernote.skitchkit.views.rendering.pdf.summary;

import com.evernote.skitchkit.models.SkitchDomDocument;

public class PageSnippetFinderFactoryMethod {

    public PageSnippetFinder getInstance(SkitchDomDocument doc) {
        return new PageSnippetFinderImpl(doc);
    }

}
