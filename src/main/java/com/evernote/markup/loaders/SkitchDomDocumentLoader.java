/*
 * Loads the document described by an intent. It builds the resource record, then asks a
 * format-detecting container reader whether the data is an archive. For a plain image, a
 * SkitchDomFromImageLoader builds a one-bitmap document on this same thread. For an archive, the
 * contents are unpacked into the record, the metadata file is parsed into a document, and its
 * bitmaps are retrieved. Any exception gives null.
 */
package com.evernote.markup.loaders;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.evernote.markup.container.MultiFormatContainerReader;
import com.evernote.markup.resources.EvernoteResourceInformation;
import com.evernote.skitchkit.container.ContainerReader;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.parsing.SkitchDomDocumentParser;
import com.evernote.skitchkit.photos.PhotoRetrieverTraverser;

import java.io.FileReader;

public class SkitchDomDocumentLoader extends EvernoteInformationLoader<Pair<EvernoteResourceInformation, SkitchDomDocument>> {

    public Intent mIntent;
    public PhotoRetrieverTraverser mPhotoRetriever;
    public EvernoteResourceInformation mInfo;

    public SkitchDomDocumentLoader(Context context, Intent intent) {
        super(context);
        mIntent = intent;
    }

    @Override
    public void onStartLoading() {
        super.onStartLoading();
        // Forces a fresh load on every start, so no earlier result is reused.
        forceLoad();
    }

    @Override
    public Pair<EvernoteResourceInformation, SkitchDomDocument> loadInBackground() {
        try {
            mInfo = getEvernoteInformationIntent(mIntent);
            mPhotoRetriever = new PhotoRetrieverTraverser(mInfo, mBitmapImporter);

            ContainerReader reader = new MultiFormatContainerReader(getContext(), mInfo);
            if (!reader.isArchive()) {
                // Calls loadInBackground directly and synchronously on this worker thread, passing
                // mInfo so the image is stored in this record's directory.
                return new SkitchDomFromImageLoader(getContext(), reader.getUri(), mInfo).loadInBackground();
            } else {
                // Unpacking must come first: the metadata file is created empty, and parsing it
                // beforehand would find no content.
                reader.unpackArchive(mInfo);
                FileReader xmlReader = new FileReader(mInfo.getMetadataFile());
                SkitchDomDocument domDocument = new SkitchDomDocumentParser().parse(xmlReader);
                fetchBitmaps(mPhotoRetriever, domDocument);
                xmlReader.close();
                return new Pair<EvernoteResourceInformation, SkitchDomDocument>(mInfo, domDocument);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
