/*
 * Per-item record for the gallery. The final fields are fixed by the constructor, while the file
 * paths, hash uri, orientation, original size, low-res sample size and dirty flag are mutable and
 * left for other code to fill in.
 */
package com.evernote.ui.gallery;

import android.net.Uri;

/**
 * Information for a view/item that is present on the gallery panel/
 */
public class ItemData {
    public final boolean    mImage;
    public final boolean    mLinked;
    public final Uri        mDataUri;
    public final String     mMimeType;
    public final double     mLatitude;
    public final double     mLongitude;
    public final long       mTimeStamp;
    public final String     mFileName;
    public       String     mFilePath;
    public       String     mThumbFilePath;
    public final String     mGuid;
    public final String     mResourceHash;

    /**
     * The constructor does not set these fields. The reference starts null, and the int and
     * boolean fields start at 0 and false until assigned.
     */
    public Uri              mHashUri;
    public int              mOrientationData;

    public int              mOriginalWidth;
    public int              mOriginalHeight;
    public int              mLowResSampleSize;

    public boolean          mBitmapDirty;

    public ItemData(Uri dataUri, boolean isImage, boolean isLinked, String mimeType, double latitude, double longitude,
             long timeStamp, String fileName, String filePath, String thumbFilePath, String guid, String resourceHash) {
        mDataUri = dataUri;
        mImage = isImage;
        mLinked = isLinked;
        mMimeType = mimeType;
        mLatitude = latitude;
        mLongitude = longitude;
        mTimeStamp = timeStamp;
        mFileName = fileName;
        mFilePath = filePath;
        mThumbFilePath = thumbFilePath;
        mGuid = guid;
        mResourceHash = resourceHash;
    }
}
