/*
 * Renders a summary for a multipage markup document into a PDF. It reads the PDF at the given URI,
 * lets the renderer draw the summary through an append-mode iText stamper, and writes the result
 * to the given file. Failures come back as FALSE instead of being thrown.
 */
package com.evernote.markup.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.evernote.skitchkit.views.rendering.pdf.PdfRenderInfo;
import com.evernote.skitchkit.views.rendering.pdf.SkitchDocumentPdfRenderer;
import com.itextpdf.license.LicenseKey;
import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CreateSummaryPageTask {

    public Boolean createSummary(Context context, Uri origPdfUri, SkitchMultipageDomDocument multiDomDoc,
                                 File tempSummaryPdfFile, Resources resources, String username) {
        // A missing document or child list returns FALSE without touching either file.
        if (multiDomDoc == null || multiDomDoc.getChildren() == null) {
            return Boolean.FALSE;
        }
        try {
            InputStream licenseInputStream = context.getAssets().open("itextkey.xml");
            LicenseKey.loadLicenseFile(licenseInputStream);
            InputStream inputStream;
            ContentResolver resolver = context.getContentResolver();
            // The source is opened through the content resolver, so file URIs such as the one
            // CreateRichPDFTask builds with Uri.fromFile work as well as content URIs.
            inputStream = resolver.openInputStream(origPdfUri);
            Document document = new Document();
            OutputStream outputStream = new FileOutputStream(tempSummaryPdfFile);

            PdfReader reader = new PdfReader(inputStream, "".getBytes());
            PdfStamper stamper = new PdfStamper(reader, outputStream, '1', true);
            document.open();
            SkitchDocumentPdfRenderer renderer;
            PdfRenderInfo pdfRenderInfo = new PdfRenderInfo(stamper, reader, document, context.getResources());
            renderer = new SkitchDocumentPdfRenderer(pdfRenderInfo);

            renderer.renderSummary(multiDomDoc, resources, context, origPdfUri, username);

            document.close();
            // Closing the stamper completes the output PDF in the destination file; an exception
            // at any step is logged and gives FALSE.
            stamper.close();
            outputStream.close();
        } catch (Exception e) {
            Log.e("CreatePdfTask", e.toString(), e);
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }
}
