/*
 * Reloads an existing PDF file into a PDFResources bundle for a multipage document that is already
 * known. loadInBackground opens the file twice through separate viewer producers, one for
 * thumbnails and one for full size. It copies in the document, the file and the original URI,
 * takes the title from the PDF when none was given, and marks the bundle read-only when the PDF is
 * write-protected. Any exception yields null.
 */
package com.evernote.markup.loaders;

import android.content.Context;
import android.net.Uri;

import androidx.loader.content.AsyncTaskLoader;

import com.evernote.markup.resources.PDFResources;
import com.evernote.pdf.PDFProducer;
import com.evernote.pdf.producers.PDFViewerProducer;
import com.evernote.skitchkit.models.SkitchMultipageDomDocument;

import java.io.File;

public class PDFRotationLoader extends AsyncTaskLoader<PDFResources> {
    public final File mFile;
    public final SkitchMultipageDomDocument mDoc;
    public final String mNoteGuid;
    /**
     * Not final because a null title is replaced by the PDF's own title during the first load.
     */
    public String mTitle;
    public Uri mOriginalUri;

    public PDFRotationLoader(Context context, SkitchMultipageDomDocument doc, File file, String title, String noteGuid, final Uri originalUri) {
        super(context);
        mFile = file;
        mDoc = doc;
        mTitle = title;
        mNoteGuid = noteGuid;
        mOriginalUri = originalUri;
    }

    @Override
    public PDFResources loadInBackground() {
        try {
            PDFProducer producer = new PDFViewerProducer();
            producer.setFile(mFile);
            producer.load();

            // A second, separately loaded producer over the same file serves full-size rendering,
            // so the two roles do not share one object.
            PDFProducer fullSizeProducer = new PDFViewerProducer();
            fullSizeProducer.setFile(mFile);
            fullSizeProducer.load();

            PDFResources resources = new PDFResources();
            resources.setDocument(mDoc);
            resources.setPdfFile(mFile);
            resources.setOriginalUri(mOriginalUri);
            resources.setFullSizeProducer(fullSizeProducer);
            resources.setThumbnailProducer(producer);
            if (mTitle == null) {
                // Stored back into mTitle, so a later load reuses this title without asking the
                // producer again.
                mTitle = producer.getTitle();
            }
            resources.setTitle(mTitle);
            resources.setReadOnly(producer.isWriteProtected());
            return resources;
        } catch (Exception e) {
            e.printStackTrace();
            // Callers must handle null as the only failure signal.
            return null;
        }
    }
}
