/*
 * Maps a uri to a local file path by its scheme, asking the content resolver only for content
 * uris.
 */
package com.evernote.android.media.processor

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/**
 * Resolves the file path of a uri: the path of a file uri, or the data column of the media store for a
 * content uri. Null if the uri has no local file.
 */
class AndroidPathResolver(private val context: Context) : PathResolver {

    override fun resolvePath(uri: Uri): String? {
        // A null or unknown scheme falls to else and gives null.
        return when (uri.scheme) {
            ContentResolver.SCHEME_FILE -> uri.path
            ContentResolver.SCHEME_CONTENT -> queryDataColumn(uri)
            else -> null
        }
    }

    /**
     * The suppression covers MediaStore's deprecated DATA column.
     */
    @Suppress("DEPRECATION")
    private fun queryDataColumn(uri: Uri): String? {
        return try {
            // use closes the cursor even if reading throws; a null cursor or an empty result gives
            // null, otherwise the first row's only column.
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0) else null
            }
        } catch (e: Exception) {
            // providers without a data column throw
            null
        }
    }
}
