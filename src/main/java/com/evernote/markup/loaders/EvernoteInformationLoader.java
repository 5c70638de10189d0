/*
 * Base for background loaders that prepare a resource record. A record holds a fresh UUID-named
 * storage directory with an empty metadata file, plus the intent's data URI when the intent has
 * extras. The constructor builds the bitmap importer, the internal file system and the default
 * shared preferences that subclasses use. fetchBitmaps hands a parsed document to a photo
 * retriever.
 */
package com.evernote.markup.loaders;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.loader.content.AsyncTaskLoader;

import com.evernote.markup.filesystem.SkitchFileSystem;
import com.evernote.markup.injection.BitmapImporterFactory;
import com.evernote.markup.injection.SkitchFileSystemFactory;
import com.evernote.markup.resources.EvernoteResourceInformation;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.photos.BitmapImporter;
import com.evernote.skitchkit.photos.PhotoRetrieverTraverser;

import java.io.File;
import java.io.IOException;

/**
 * Base loader for Skitch
 *
 */
public abstract class EvernoteInformationLoader<D> extends AsyncTaskLoader<D> {
    public BitmapImporter mBitmapImporter;
    public SkitchFileSystem mFileSystem;
    public SharedPreferences mPreferences;

    public EvernoteInformationLoader(Context context) {
        super(context);
        mBitmapImporter = new BitmapImporterFactory(context).getBitmapImporter();
        mFileSystem = new SkitchFileSystemFactory(context).getFileSystem();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    public BitmapImporter getBitmapImporter() {
        return mBitmapImporter;
    }

    public EvernoteResourceInformation createNewEvernoteInformation() throws IOException {
        EvernoteResourceInformation evernoteData = new EvernoteResourceInformation();

        // Each call creates a new folder, so building a record twice leaves two directories on
        // disk.
        File dataDirectory = mFileSystem.createSkitchStorageDirectory();
        File metadataFile = mFileSystem.createMetadataFileInDirectory(dataDirectory);

        evernoteData.setExternalStorageDirectory(dataDirectory);
        evernoteData.setMetadataFile(metadataFile);
        return evernoteData;
    }

    public EvernoteResourceInformation getEvernoteInformationIntent(Intent intent) throws IOException {
        // With no extras, intent.getData() is ignored, so the record has no data URI even if the
        // intent carries one.
        if (intent.getExtras() == null) {
            return createNewEvernoteInformation();
        }

        EvernoteResourceInformation evernoteData = new EvernoteResourceInformation();
        // If the intent has extras but no data, a null URI is stored as is.
        evernoteData.setDataUri(intent.getData());
        File dataDirectory = mFileSystem.createSkitchStorageDirectory();
        File metadataFile = mFileSystem.createMetadataFileInDirectory(dataDirectory);
        evernoteData.setExternalStorageDirectory(dataDirectory);
        evernoteData.setMetadataFile(metadataFile);
        return evernoteData;
    }

    public void fetchBitmaps(PhotoRetrieverTraverser retriever, SkitchDomDocument doc) throws IOException {
        retriever.retrieveBitmaps(doc);
    }
}
