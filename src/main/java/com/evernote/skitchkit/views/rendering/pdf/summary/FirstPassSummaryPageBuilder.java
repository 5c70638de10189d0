package com.evernote.skitchkit.views.rendering.pdf.summary;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.itextpdf.text.pdf.PdfStamper;

/**
 * 1st pass summary page builder class that will add summary page first, then the snippets
 * onto the summary page.
 */

public class FirstPassSummaryPageBuilder extends SummaryPageBuilder {

    /**
     * Constructor takes in all needed params to built up a summary page within a PDF
     *
     * @param stamper  - PdfStamper used to make the PDF
     * @param page     - SummaryPage that will write snippets onto the in coming summary page and write the page to the PDF
     * @param res      - Resources from the service calling this class
     * @param context  - Application context from the service calling this class
     * @param stampUri - URI for the source PDF
     * @param filename - File name for the source PDF
     * @throws Exception
     */
    public FirstPassSummaryPageBuilder(PdfStamper stamper,
                                       SummaryPage page,
                                       Resources res,
                                       Context context,
                                       Uri stampUri,
                                       String filename) throws Exception {
        super(stamper, page, res, context, stampUri, filename);
    }

    /**
     * Order matters here: the summary page is inserted first, and the snippets are then written
     * onto that page.
     */
    @Override
    public void buildSummary() {
        addSummaryPage();
        // Runs only after addSummaryPage, so the target page already exists when snippets are
        // added.
        addSnippetsToPage(1);
    }
}
