/*
 * Contract for collecting the snippets of a document page.
 */
package com.evernote.skitchkit.views.rendering.pdf.summary;

import java.util.List;

public interface PageSnippetFinder {

    public List<Snippet> findSnippetsInDocument();
}
