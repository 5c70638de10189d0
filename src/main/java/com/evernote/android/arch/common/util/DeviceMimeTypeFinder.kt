/*
 * Maps file and Uri extensions to MIME types via Android's MimeTypeMap, falling back to the
 * default type.
 */
package com.evernote.android.arch.common.util

import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File
import com.evernote.android.arch.common.util.MimeTypeFinder.Companion.DEFAULT_MIME_TYPE

object DeviceMimeTypeFinder : MimeTypeFinder {
    override fun forFile(file: File): String {
        return MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(file.extension) ?: DEFAULT_MIME_TYPE
    }

    override fun forUri(uri: Uri): String {
        // The Uri is read as a URL string; a null extension goes straight to the default type.
        val extension: String? = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
        return if (extension == null) DEFAULT_MIME_TYPE
        else MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: DEFAULT_MIME_TYPE
    }
}
