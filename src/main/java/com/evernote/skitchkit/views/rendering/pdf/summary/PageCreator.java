/*
 * Contract for inserting a page sized to a summary page's snippets.
 */
package com.evernote.skitchkit.views.rendering.pdf.summary;

import com.itextpdf.text.pdf.PdfStamper;

public interface PageCreator {

    public void addPageToPdfAtIndex(PdfStamper stamper, int atIndex, SummaryPage forPage);
}
