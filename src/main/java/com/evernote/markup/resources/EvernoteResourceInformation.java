/*
 * Serializable holder for one resource's working data: a storage directory, a data URI, an
 * identifier string, a title and a metadata file. The directory and the metadata file are also
 * exposed through the ContainerInformation interface. Setters store values and getters return them
 * unchanged, except the URI, which is stored as text.
 */
package com.evernote.markup.resources;

import android.net.Uri;

import com.evernote.skitchkit.container.ContainerInformation;

import java.io.File;
import java.io.Serializable;

public class EvernoteResourceInformation implements Serializable, ContainerInformation {

    private File mExternalStorageDirectory;
    /**
     * Kept as a String rather than a Uri because android.net.Uri is not Serializable; the setter
     * converts it and the getter parses it again.
     */
    private String mDataUri;
    private String mGuid;
    private String mTitle;
    private File mMetadataFile;

    public Uri getDataUri() {
        // A null stored string gives a null Uri; otherwise each call parses a new Uri from the
        // text.
        return mDataUri == null ? null : Uri.parse(mDataUri);
    }

    @Override
    public File getExternalStorageDirectory() {
        return mExternalStorageDirectory;
    }

    public String getGuid() {
        return mGuid;
    }

    @Override
    public File getMetadataFile() {
        return mMetadataFile;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setDataUri(Uri mDataUri) {
        if (mDataUri == null) {
            this.mDataUri = null;
        } else {
            this.mDataUri = mDataUri.toString();
        }
    }

    public void setExternalStorageDirectory(File externalStorageDirectory) {
        this.mExternalStorageDirectory = externalStorageDirectory;
    }

    public void setGuid(String guid) {
        this.mGuid = guid;
    }

    public void setMetadataFile(File metadataFile) {
        this.mMetadataFile = metadataFile;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }
}
