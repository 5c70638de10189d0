/*
 * Creates the summary page builder, always a FirstPassSummaryPageBuilder given the same stamper,
 * page, resources, context, URI and username; any exception from its constructor reaches the
 * caller.
 */
package com.evernote.skitchkit.views.rendering.pdf.summary;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.itextpdf.text.pdf.PdfStamper;

public class SummaryPageBuilderFactoryMethod {

    public SummaryPageBuilder getInstance(PdfStamper skitchMultipageStamper,
                                          SummaryPage summaryPage,
                                          Resources res,
                                          Context context,
                                          Uri pdfUri,
                                          String username) throws Exception {
        return new FirstPassSummaryPageBuilder(skitchMultipageStamper, summaryPage, res, context, pdfUri, username);
    }
}
