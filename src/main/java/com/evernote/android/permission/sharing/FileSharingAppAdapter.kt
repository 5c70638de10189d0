/*
 * Host-app callbacks that name a shared file and map a user's resource GUID to its note, linked
 * flag and hash.
 */
package com.evernote.android.permission.sharing

import java.io.File

interface FileSharingAppAdapter {
    data class SharingResource(internal val noteGuid: String, internal val linked: Boolean, internal val hash: String)

    fun findFileName(file: File): String?
    fun findNoteGuidForResource(userId: Int, resourceGuid: String): SharingResource?
}
