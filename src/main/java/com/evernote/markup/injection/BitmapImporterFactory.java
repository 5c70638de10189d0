/*
 * Returns a new OverGingerbreadBitmapImporter bound to the stored context on every call; no
 * instance is cached.
 */
package com.evernote.markup.injection;

import android.content.Context;

import com.evernote.skitchkit.photos.BitmapImporter;
import com.evernote.skitchkit.photos.OverGingerbreadBitmapImporter;

public class BitmapImporterFactory {

    public final Context mContext;

    public BitmapImporterFactory(Context context) {
        mContext = context;
    }

    public BitmapImporter getBitmapImporter() {
        return new OverGingerbreadBitmapImporter(mContext);
    }
}
