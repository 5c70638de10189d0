package com.evernote.android.arch.common.util

import android.net.Uri
import java.io.File

interface MimeTypeFinder {

    /**
     * @return valid mime type for specified file
     */
    fun forFile(file: File): String


    /**
     * @return valid mime type for specified uri
     */
    fun forUri(uri: Uri): String

    companion object {
        /**
         * Generic binary type returned whenever no mapping is found.
         */
        const val DEFAULT_MIME_TYPE = "application/octet-stream"
    }
}
