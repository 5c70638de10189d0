package com.evernote.skitchkit.photos;

import android.content.Context;
import android.net.Uri;

import com.evernote.android.arch.log.compat.Logger;

public class GallerySaver21AndBelow implements SkitchMediaStore {
    public Context mContext;
    public static final String TAG = "GallerySaver21AndBelow";

    public GallerySaver21AndBelow(Context context) {
        mContext = context;
    }

    /**
     * Adding to the media store isn't supported here, so this only logs the file.
     * @param fileUri uri of the photo file
     */
    public void addPhotoToMediaStore(Uri fileUri) {
        // Only logs; the file is not indexed. getPath() must be non-null, since its result is
        // dereferenced.
        Logger.v("Cannot add to media store: " + fileUri.getPath().toString());
    }
}
