/*
 * Maps a Uri to a path string, or null when none resolves.
 */
package com.evernote.android.media.processor

import android.net.Uri

interface PathResolver {
    fun resolvePath(uri: Uri): String?
}
