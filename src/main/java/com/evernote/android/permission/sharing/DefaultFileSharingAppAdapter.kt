/*
 * Injectable no-argument implementation whose two lookups return null for any file, user id or
 * resource guid.
 */
package com.evernote.android.permission.sharing

import java.io.File
import javax.inject.Inject

/**
 * Adapter for an app without a note database: shared files keep their own names and resource uris
 * can't be resolved.
 */
class DefaultFileSharingAppAdapter @Inject constructor() : FileSharingAppAdapter {

    override fun findFileName(file: File): String? = null

    override fun findNoteGuidForResource(userId: Int, resourceGuid: String): FileSharingAppAdapter.SharingResource? = null
}
