/*
 * Background task that writes a multipage document's markup into a PDF, copies the result over the
 * file behind mOrigPdfUri, then broadcasts the outcome and elapsed time. doInBackground reads
 * mDocFile and uses an iText stamper to embed the document and draw each page's markup into a
 * temporary file. When a summary page is requested, that file goes through CreateSummaryPageTask,
 * which produces the final output. The timer starts in doInBackground and stops in onPostExecute,
 * so the reported duration covers the whole save.
 */
package com.evernote.markup.tasks;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.evernote.skitchkit.analytics.MarkupTimer;
import com.evernote.skitchkit.definitions.SkitchResourceFactoryImpl;
import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.evernote.skitchkit.views.rendering.pdf.PdfRenderInfo;
import com.evernote.skitchkit.views.rendering.pdf.SkitchDocumentPdfRenderer;
import com.evernote.skitchkit.views.rendering.pdf.SkitchDomPdfEmbedder;
import com.evernote.skitchkit.views.rendering.shadowing.ShadowInfo;
import com.evernote.util.FileUtils;
import com.itextpdf.license.LicenseKey;
import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;

import ext.android.content.ContextKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CreateRichPDFTask extends AsyncTask<Void, Void, Boolean> {
    public Uri mOrigPdfUri;

    public SkitchMultipageDomDocument mMultiDomDoc;
    public SkitchDocumentPdfRenderer mRenderer;
    public Context mContext;
    public Resources mResources;
    public final File mDocFile;
    public MarkupTimer mTimer = new MarkupTimer();
    public boolean mShouldRenderSummaryPage;
    public String mUsername;

    public CreateRichPDFTask(Context context, Uri origPdfUri, File tempFile, SkitchMultipageDomDocument sample,
                             boolean shouldRenderSummaryPage, String username) {
        mContext = context;
        mOrigPdfUri = origPdfUri;
        mMultiDomDoc = sample;
        mDocFile = tempFile;
        mResources = context.getResources();
        mShouldRenderSummaryPage = shouldRenderSummaryPage;
        mUsername = username;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        mTimer.start();
        // A missing document or child list fails at once; the timer keeps running until
        // onPostExecute stops it.
        if (mMultiDomDoc == null || mMultiDomDoc.getChildren() == null) {
            return Boolean.FALSE;
        }
        try {
            InputStream licenseInputStream = mContext.getAssets().open("itextkey.xml");
            LicenseKey.loadLicenseFile(licenseInputStream);
            mContext.getContentResolver();
            InputStream inputStream = new FileInputStream(mDocFile);
            File outputFile = File.createTempFile("pdf", "pdf");
            File tempSummaryPdfFile = File.createTempFile("summarypdf", "summarypdf");
            Document document = new Document();
            OutputStream outputStream;

            // With a summary page, the stamped PDF is an intermediate written to the summary temp
            // file; without one, it goes straight to outputFile.
            if (mShouldRenderSummaryPage) {
                outputStream = new FileOutputStream(tempSummaryPdfFile);
            } else {
                outputStream = new FileOutputStream(outputFile);
            }

            PdfReader reader = new PdfReader(new RandomAccessFileOrArray(inputStream), "".getBytes());
            // The final true argument opens the stamper in append mode, so the markup is added as
            // an incremental update after the original PDF bytes.
            PdfStamper stamper = new PdfStamper(reader, outputStream, '1', true);
            document.open();
            PdfRenderInfo pdfRenderInfo = new PdfRenderInfo(stamper, reader, document, mContext.getResources());
            mRenderer = new SkitchDocumentPdfRenderer(pdfRenderInfo);
            SkitchResourceFactoryImpl resourceFactory = new SkitchResourceFactoryImpl(mContext);
            ShadowInfo info = resourceFactory.getShadowInfo();
            mRenderer.setShadowInfo(info);

            SkitchDomPdfEmbedder embedder = new SkitchDomPdfEmbedder();

            embedder.embedDomDocument(mMultiDomDoc, stamper);

            // PDF page numbers start at 1, so the loop runs from 1 to getNumberOfPages inclusive
            // and asks the document for the page with the same index; a 3-page PDF renders pages
            // 1, 2 and 3.
            for (int i = 1; i <= reader.getNumberOfPages(); i++) {
                mRenderer.renderPdfPageToPdf(mMultiDomDoc.getPage(i), i);
            }

            document.close();
            // Closing the stamper finishes writing the stamped PDF; only after that are the
            // streams closed.
            stamper.close();
            outputStream.close();
            inputStream.close();

            if (mShouldRenderSummaryPage) {
                CreateSummaryPageTask task = new CreateSummaryPageTask();
                // The summary step reads the stamped temp file and writes its result to
                // outputFile. If it fails, the task reports failure before anything is copied over
                // the original.
                if (!task.createSummary(mContext, Uri.fromFile(tempSummaryPdfFile), mMultiDomDoc, outputFile,
                        mResources, mUsername)) {
                    return Boolean.FALSE;
                }
            }

            // The URI's path is used as a plain file path, so mOrigPdfUri must point at a writable
            // local file.
            FileUtils.copyFile(outputFile, new File(mOrigPdfUri.getPath()));

            if (outputFile.exists()) {
                outputFile.delete();
            }

            if (tempSummaryPdfFile.exists()) {
                tempSummaryPdfFile.delete();
            }
        } catch (Exception e) {
            Log.e("CreatePdfTask", e.toString(), e);
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    @Override
    public void onPostExecute(Boolean result) {
        mTimer.stop();

        Intent saveDone = new Intent("com.evernote.markup.pdfDone");
        saveDone.putExtra("uri", mOrigPdfUri);
        saveDone.putExtra("success", result);
        saveDone.putExtra("included_summary_page", mShouldRenderSummaryPage);
        saveDone.putExtra("timeToSave", mTimer.getDuration());
        ContextKt.sendEvernoteBroadcast(mContext, saveDone);
    }

    private boolean shouldRenderSummaryPageBasedOnCriteria() {
        return false;
    }

}
