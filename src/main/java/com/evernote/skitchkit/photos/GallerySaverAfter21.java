/*
 * Asks the media scanner to index a saved photo file so it shows up in the gallery, and logs the
 * path and the resulting URI once scanning completes.
 */
package com.evernote.skitchkit.photos;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.evernote.android.arch.log.compat.Logger;

public class GallerySaverAfter21 implements SkitchMediaStore {
    public Context mContext;

    public GallerySaverAfter21(Context context) {
        mContext = context;
    }

    /**
     * Add this file to media store.
     * @param fileUri uri of the photo file
     */
    public void addPhotoToMediaStore(final Uri fileUri) {
        String fileName = fileUri.toString();
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);

        MediaScannerConnection.scanFile(mContext,
                new String[] {fileUri.getPath()},
                new String[] {"image/" + extension},
                new MediaScannerConnection.OnScanCompletedListener() {
                    // Called by the scanner after the scan finishes, not before scanFile returns.
                    public void onScanCompleted(String path, Uri uri) {
                        Logger.v("Scanned " + path + ":");
                        Logger.v("-> uri=" + uri);
                    }
                });

    }
}
