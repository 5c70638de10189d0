/*
 * Builds the summary header renderer around the text writer it draws with.
 */
package com.evernote.skitchkit.views.rendering.pdf.summary;

public class SummaryHeaderRendererFactoryMethod {

    public SummaryHeaderRenderer getInstance(PdfContentByteTextWriter writer) {
        return new SummaryHeaderRendererImpl(writer);
    }

}
