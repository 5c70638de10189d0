/*
 * Builds the snippet footer renderer around the text writer it draws with.
 */
package com.evernote.skitchkit.views.rendering.pdf.summary;

public class SnippetFooterTextRendererFactoryMethod {

    public SnippetFooterTextRenderer getInstance(PdfContentByteTextWriter writer) {
        return new SnippetFooterTextRendererImpl(writer);
    }

}
