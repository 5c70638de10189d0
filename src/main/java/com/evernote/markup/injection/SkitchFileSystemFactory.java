/*
 * Returns a new internal-storage file system on each call, so every caller's paths resolve under
 * the app's private files directory.
 */
package com.evernote.markup.injection;

import android.content.Context;

import com.evernote.markup.filesystem.SkitchFileSystem;
import com.evernote.markup.filesystem.SkitchInternalFileSystem;

public class SkitchFileSystemFactory {
    public final Context mContext;

    public SkitchFileSystemFactory(Context context) {
        mContext = context;
    }

    public SkitchFileSystem getFileSystem() {
        return new SkitchInternalFileSystem(mContext);
    }
}
