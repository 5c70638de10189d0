/*
 * Returns a new SnippetBorderPathRendererImpl on each getInstance call.
 */
package com.evernote.skitchkit.views.rendering.pdf.summary;

public class SnippetBorderPathRendererFactoryMethod {

    public SnippetBorderPathRenderer getInstance() {
        return new SnippetBorderPathRendererImpl();
    }
}
