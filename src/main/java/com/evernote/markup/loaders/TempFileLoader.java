/*
 * Prepares a PDF from a URI as PDFResources, backed by a temp file in the cache directory. It
 * first runs the Skitch extractor on the file at the URI path, passing the temp file too. If the
 * PDF is not a Skitch PDF, the raw bytes are copied into the temp file through the content
 * resolver, and an empty multipage document stands in. Two producers are then loaded over the temp
 * file, and the title comes from the PDF metadata or, when that is empty, from a title creator. A
 * bad password sets a flag and returns null; other failures are reported and return null.
 */
package com.evernote.markup.loaders;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.loader.content.AsyncTaskLoader;

import com.evernote.markup.SkitchNoteTitleCreator;
import com.evernote.markup.resources.PDFResources;
import com.evernote.pdf.PDFProducer;
import com.evernote.pdf.producers.PDFViewerProducer;
import com.evernote.skitchkit.models.SkitchMultiPageDomDocumentImpl;
import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.evernote.skitchkit.views.rendering.pdf.NotSkitchPdfException;
import com.evernote.skitchkit.views.rendering.pdf.SkitchDomPdfExtractor;
import com.evernote.util.SystemUtils;
import com.itextpdf.text.exceptions.BadPasswordException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Takes the temp PDF and makes it into a PDF Resource.
 *
 */
public class TempFileLoader extends AsyncTaskLoader<PDFResources> {
    public final Uri mUri;
    /**
     * Lets callers tell a password failure apart from other null results; read it through
     * isHasBadPassword after the load.
     */
    public boolean mHasBadPassword;

    public TempFileLoader(final Context context, final Uri uri) {
        super(context);
        mUri = uri;
    }

    public boolean isHasBadPassword() {
        return mHasBadPassword;
    }

    @Override
    public PDFResources loadInBackground() {
        // Reset at the start of each load, so a flag from an earlier run does not carry over.
        mHasBadPassword = false;
        // A null URI returns null without setting the bad-password flag.
        if (mUri == null) {
            return null;
        }

        ContentResolver resolver = getContext().getContentResolver();
        File cacheDirectory = getContext().getCacheDir();
        try {
            // The suffix has no dot, so names look like temp<number>pdf.
            File tempFile = File.createTempFile("temp", "pdf", cacheDirectory);

            SkitchMultipageDomDocument doc = null;

            try {
                SkitchDomPdfExtractor extractor = new SkitchDomPdfExtractor();
                // The extractor opens the URI path as a plain file, while the fallback below reads
                // the URI through the content resolver.
                doc = extractor.getDomExtractionFromPdf(new File(mUri.getPath()), tempFile).getmDomDoc();
            } catch (NotSkitchPdfException e) {
                FileOutputStream stream = new FileOutputStream(tempFile);
                InputStream inputStream = resolver.openInputStream(mUri);

                // 512 KiB buffer, 524,288 bytes. The loop copies until read returns -1, so a
                // 1,200,000-byte PDF needs at least three reads.
                byte[] buffer = new byte[1024 * 512];

                int size = inputStream.read(buffer);
                while (size != -1) {
                    stream.write(buffer, 0, size);
                    size = inputStream.read(buffer);
                }

                stream.close();
                inputStream.close();
            } catch (BadPasswordException e) {
                mHasBadPassword = true;
                return null;
            }

            PDFProducer producer = new PDFViewerProducer();
            producer.setFile(tempFile);
            producer.load();

            PDFProducer fullSizeProducer = new PDFViewerProducer();
            fullSizeProducer.setFile(tempFile);
            fullSizeProducer.load();

            PDFResources resources = new PDFResources();
            if (doc == null) {
                // doc stays null only on the non-Skitch path, where an empty document is used.
                doc = new SkitchMultiPageDomDocumentImpl();
            }

            resources.setDocument(doc);
            resources.setPdfFile(tempFile);
            resources.setFullSizeProducer(fullSizeProducer);
            resources.setThumbnailProducer(producer);
            resources.setOriginalUri(mUri);

            String noteTitle = producer.getTitle();
            // A null or empty PDF title falls back to a title built from the URI.
            if (TextUtils.isEmpty(noteTitle)) {
                SkitchNoteTitleCreator creator = new SkitchNoteTitleCreator();
                noteTitle = creator.getNoteTitleForPDF(mUri, getContext().getContentResolver());
            }

            resources.setTitle(noteTitle);
            resources.setReadOnly(producer.isWriteProtected());
            return resources;
        } catch (Exception e) {
            try {
                // If reporting itself fails, that error is swallowed, so the stack trace is still
                // printed and null is returned.
                SystemUtils.reportException(e);
            } catch (Exception e1) {
            }
            e.printStackTrace();
        }

        return null;
    }
}
