/*
 * Builds the summary footer renderer around the text writer it draws with.
 */
package com.evernote.skitchkit.views.rendering.pdf.summary;

public class SummaryFooterRendererFactoryMethod {

    public SummaryFooterRenderer getInstance(PdfContentByteTextWriter writer) {
        return new SummaryFooterRendererImpl(writer);
    }

}
