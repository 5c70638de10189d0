/*
 * Creates the snippet overlay renderer; each call returns a new instance.
 */
package com.evernote.skitchkit.views.rendering.pdf.summary;

public class SnippetOverlayRendererFactoryMethod {

    public SnippetOverlayRenderer getInstance() {
        return new SnippetOverlayRendererImpl();
    }

}
